/*
 * Exercises the offline and online source detail screens against bundled source rows and files
 * served by Host. open launches a screen with a sourceId extra and waits for the author text,
 * which shows the row has loaded. The online tests follow a topo through download, the viewer
 * intent, reopening once the file exists, the case with no viewer, and a failed download. The last
 * test points Host at an empty folder and serves stubs/www again in finally, so later tests still
 * find their files.
 */
package ch.lanneto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import ch.lanneto.android.ui.activities.SourceDetailsOffline;
import ch.lanneto.android.ui.activities.SourceDetailsOnline;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SourceDetailsTest extends AppTest {

    /**
     * The author view id differs between the two screens, so the caller passes the id to wait on.
     */
    private <T extends android.app.Activity> View open(Class<T> type, long sourceId, int authorId) throws Exception {
        View screen = launch(type, new Intent(app, type).putExtra("sourceId", sourceId)).getWindow().getDecorView();
        Host.runUntil(() -> text(screen, authorId).length() > 0);
        return screen;
    }

    @Test
    public void offlineSourceShowsAuthorTitleYearPublisherAndUrl() throws Exception {
        View screen = open(SourceDetailsOffline.class, 1, R.id.source_detail_offline_author_value);

        assertEquals("A. Muster", text(screen, R.id.source_detail_offline_author_value));
        assertEquals("Jura Sport Topo", text(screen, R.id.source_detail_offline_title_value));
        assertEquals("2011", text(screen, R.id.source_detail_offline_year_value));
        assertEquals("Topo Verlag", text(screen, R.id.source_detail_offline_publisher_value));
        assertEquals("http://www.alpine-routes.example/", text(screen, R.id.source_detail_offline_url_value));

        // A source id without a row leaves the screen empty.
        View missing = launch(SourceDetailsOffline.class, new Intent(app, SourceDetailsOffline.class).putExtra("sourceId", 99L))
                .getWindow().getDecorView();
        // With no row there is nothing to wait for, so the test lets one second of wall time pass
        // and then checks that the field is still empty.
        long loaded = System.currentTimeMillis() + 1000;
        Host.runUntil(() -> System.currentTimeMillis() > loaded);
        assertEquals("", text(missing, R.id.source_detail_offline_author_value));
    }

    @Test
    public void onlineTopoDownloadsThenOpensAndOpensDirectlyOnceThere() throws Exception {
        View screen = open(SourceDetailsOnline.class, 1, R.id.source_detail_online_author_value);
        Button button = (Button) screen.findViewById(R.id.source_detail_online_download_button);
        assertEquals("Download topo", button.getText().toString());

        button.performClick();
        Host.runUntil(() -> "Open topo".equals(button.getText().toString()));
        // The topo is saved under the app's files directory by file name, and 316 is the length of
        // the served file.
        File topo = new File(app.getFilesDir(), "jura.pdf");
        assertEquals(316, topo.length());
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(topo), viewer.getData());

        // Because the file now exists, the reopened screen shows "Open topo" from the start and
        // needs no download.
        View reopened = open(SourceDetailsOnline.class, 1, R.id.source_detail_online_author_value);
        assertEquals("Open topo", text(reopened, R.id.source_detail_online_download_button));
        // With no viewer installed the app says so.
        shadowOf(app).checkActivities(true);
        reopened.findViewById(R.id.source_detail_online_download_button).performClick();
        assertEquals(app.getString(R.string.pdf_viewer_dialog_title, "PDF"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void gifAndJpgTopoOpenInTheirViewers() throws Exception {
        // Sources 2 and 3 carry a gif and a jpg topo, each checked for its own MIME type.
        for (long sourceId = 2; sourceId <= 3; sourceId++) {
            View screen = open(SourceDetailsOnline.class, sourceId, R.id.source_detail_online_author_value);
            screen.findViewById(R.id.source_detail_online_download_button).performClick();
            Host.runUntil(() -> "Open topo".equals(text(screen, R.id.source_detail_online_download_button)));
            assertEquals(sourceId == 2 ? "image/gif" : "image/jpg", nextStarted().getType());
        }
    }

    @Test
    public void failedDownloadToastsAndKeepsTheDownloadButton() throws Exception {
        File emptyFolder = java.nio.file.Files.createTempDirectory("no-topos").toFile();
        try {
            // Serving an empty folder makes the download of source 3 fail.
            Host.serve(emptyFolder);
            View screen = open(SourceDetailsOnline.class, 3, R.id.source_detail_online_author_value);
            screen.findViewById(R.id.source_detail_online_download_button).performClick();
            Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.topo_download_exception_message), ShadowToast.getTextOfLatestToast());
            assertEquals("Download topo", text(screen, R.id.source_detail_online_download_button));
            // Nothing of the failed download is kept as the topo.
            assertFalse(new File(app.getFilesDir(), "granite.jpg").exists());
        } finally {
            // The usual stub folder is served again even when an assertion fails.
            Host.serve(new File("stubs/www"));
        }
    }
}
