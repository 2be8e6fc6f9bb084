/*
 * Every AppTest calls start before its test: it points the web server at stubs/www, resets the
 * preference singletons and the weather cache, grants permissions and brings up both providers.
 * runStartedServices and runUntil take over the device's scheduling, running queued services on
 * the test thread and pumping the main looper.
 */
package ch.lanneto.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import ch.lanneto.android.data.WeatherHelper;
import ch.lanneto.android.preferences.LanneToPreferences;
import ch.lanneto.android.preferences.SpotPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import standin.FolderWebServer;

/**
 * Does the device's part that Robolectric leaves out: a fresh process (the app's singletons
 * anew), the manifest's permissions granted at install, both content providers created at process
 * start, and each started service run by its intent. The stand-in web server serves stubs/www.
 */
public final class Host {

    private static FolderWebServer webServer;
    /**
     * Remembered with the server so that serve can keep a server already serving the requested
     * folder.
     */
    private static File servedFolder;

    public static Application start() throws Exception {
        serve(new File("stubs/www"));
        // Clears the cached INSTANCE fields so that no earlier test's preference objects are
        // reused.
        setStatic(LanneToPreferences.class, "INSTANCE", null);
        setStatic(SpotPreferences.class, "INSTANCE", null);
        // WeatherHelper keeps its instance, but its spot weather map is replaced by an empty one
        // and its timestamp cleared, so no earlier weather leaks in.
        Field weather = WeatherHelper.class.getDeclaredField("spotWeatherContainer");
        weather.setAccessible(true);
        weather.set(WeatherHelper.getInstance(), new HashMap<Long, Object>());
        WeatherHelper.getInstance().setTimestamp(null);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Acquiring and closing a client makes the resolver create each provider now, so its
        // onCreate runs before the test's first query.
        app.getContentResolver().acquireContentProviderClient(app.getString(R.string.spot_content_provider_authority)).close();
        app.getContentResolver().acquireContentProviderClient(app.getString(R.string.weather_content_provider_authority)).close();
        return app;
    }

    /** Points the stand-in web server at a folder. */
    public static void serve(File folder) throws Exception {
        // File.equals compares paths, so the same folder keeps the running server.
        if (folder.equals(servedFolder)) {
            return;
        }
        if (webServer != null) {
            webServer.stop();
        }
        webServer = FolderWebServer.start(folder, 80);
        servedFolder = folder;
    }

    /** Runs the services started so far, each by its intent, as the device would. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        // getNextStartedService removes each intent, so services started while this loop handles
        // one are run too, and the loop ends when the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(type, intent).create();
            // getDeclaredMethod finds only a method declared on that class itself; the call runs
            // the work synchronously on this thread.
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
            // Destroying after each intent mirrors an IntentService stopping once its work is
            // done.
            controller.destroy();
        }
    }

    /** Lets the main thread, the background work and the started services run until done. */
    public static void runUntil(BooleanSupplier done) throws Exception {
        // Gives up after twenty seconds with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task queued on the main looper, such as AsyncTask results.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A short sleep lets background threads progress between rounds.
            Thread.sleep(10);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target, since the field is static.
        field.set(null, value);
    }
}
