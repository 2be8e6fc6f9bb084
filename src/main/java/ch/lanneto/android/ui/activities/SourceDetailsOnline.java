/*
 * Shows one source's details from the app's content provider and lets the user download its online
 * topo once and then open it in an external viewer. Loading works as in the offline view: onCreate
 * reads the id and binds the views, then a CursorLoader listener fills the fields and stores
 * onlineTopoUrl. The button handler checks whether a file with the name derived from that URL
 * already exists in the app's private files. If it does, the handler opens the file. Otherwise an
 * AsyncTask streams the URL into that file, feeds progress to the bar, and on success opens the
 * file and relabels the button. The file type taken from the name picks the MIME type sent to the
 * viewer.
 */
package ch.lanneto.android.ui.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SourceDetailsQuery;
import ch.lanneto.android.types.FileType;
import ch.lanneto.android.util.DialogUtil;
import ch.lanneto.android.util.FileUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SourceDetailsOnline extends SherlockActivity {

    private static final String TAG = SourceDetailsOnline.class.getSimpleName();

    /**
     * Intent extra key holding the source id. Bundle.getLong returns 0 when the extra is missing.
     */
    public static final String KEY_SOURCE_ID = "sourceId";

    private long sourceId;

    /**
     * Set only when the loaded row arrives. The downloaded check, the download and the open step
     * all derive the local file name from it, so they depend on the load having finished.
     */
    private String onlineTopoUrl;

    private TextView author;

    private TextView title;

    private TextView year;

    private TextView publisher;

    private ProgressBar progressBar;

    private Button downloadOpenButton;

    /**
     * Kept as a field so that onDestroy can reset the loader created in loadSourceDetails.
     */
    private CursorLoader cursorLoader;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.source_details_online);

        sourceId = getIntent().getExtras().getLong(KEY_SOURCE_ID);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Must run before loadSourceDetails, because the load listener writes into these view
        // fields.
        findViews();

        loadSourceDetails();
    }

    private void findViews() {
        author = (TextView) findViewById(R.id.source_detail_online_author_value);
        title = (TextView) findViewById(R.id.source_detail_online_title_value);
        year = (TextView) findViewById(R.id.source_detail_online_year_value);
        publisher = (TextView) findViewById(R.id.source_detail_online_publisher_value);
        progressBar = (ProgressBar) findViewById(R.id.source_detail_online_progressbar);
        downloadOpenButton = (Button) findViewById(R.id.source_detail_online_download_button);
    }

    private void loadSourceDetails() {
        cursorLoader = new CursorLoader(this);
        Uri uri = Uri.withAppendedPath(SourceDetailsQuery.CONTENT_URI, String.valueOf(sourceId));
        cursorLoader.setUri(uri);
        // A null projection returns all columns; the SourceDetailsQuery indexes depend on their
        // order.
        cursorLoader.setProjection(null);
        // Registered before startLoading so the first result reaches setSourceDetails.
        cursorLoader.registerListener(1, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor resultCursor) {
                setSourceDetails(resultCursor);
            }
        });
        cursorLoader.startLoading();
    }

    private void setSourceDetails(Cursor sourceDetails) {
        // An id without a row leaves the fields empty and the button without a topo.
        if (!sourceDetails.moveToFirst()) {
            downloadOpenButton.setEnabled(false);
            return;
        }
        author.setText(sourceDetails.getString(SourceDetailsQuery.AUTHOR));
        year.setText(sourceDetails.getString(SourceDetailsQuery.YEAR));
        title.setText(sourceDetails.getString(SourceDetailsQuery.TITLE));
        publisher.setText(sourceDetails.getString(SourceDetailsQuery.PUBLISHER));
        
        onlineTopoUrl = sourceDetails.getString(SourceDetailsQuery.ONLINE_TOPO_URL);
        // The button keeps its layout label unless the topo file already exists locally, in which
        // case it offers to open the file instead.
        if (isOnlineTopoAlreadyDownloaded()) {
            downloadOpenButton.setText(R.string.open_online_topo);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the loader's cursor and stops it watching the source
        cursorLoader.reset();
        super.onDestroy();
    }

    /**
     * True when the app's private files directory holds a file with the name FileUtil derives from
     * the URL.
     */
    private boolean isOnlineTopoAlreadyDownloaded() {
        String filename = FileUtil.extractFilenameFromURL(onlineTopoUrl);
        return getFileStreamPath(filename).exists();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    
    /**
     * Click handler for the download/open button. It checks the file again on each tap instead of
     * relying on the button label, so a file that has since disappeared is downloaded again.
     */
    public boolean onDownloadButtonClick(View v) {
        if (isOnlineTopoAlreadyDownloaded()) {
            openSource();
        } else {
            downloadSource();
        }
        return true;
    }

    private void downloadSource() {
        // Made visible here and hidden again in onPostExecute on both the success and the failure
        // path.
        progressBar.setVisibility(ProgressBar.VISIBLE);
        // No second tap while the file is being written, which would open it half done
        downloadOpenButton.setEnabled(false);
        
        // Final locals let the anonymous task use them. Inside the task, "online" refers to this
        // activity, where "this" would mean the task.
        final String filename = FileUtil.extractFilenameFromURL(onlineTopoUrl);
        final SourceDetailsOnline online = this;

        AsyncTask<Void, Integer, Void> downloadTopoTask = new AsyncTask<Void, Integer, Void>() {

            // Records the failure caught in doInBackground. onPostExecute reads it on the UI
            // thread after the background work has ended.
            private Exception exception;

            private boolean exceptionOccured() {
                return exception != null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL(onlineTopoUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // world readable so that an external viewer can open the file
                    outputStream = online.openFileOutput(filename, Context.MODE_WORLD_READABLE);

                    // The output file already exists at this point, so a failure while reading the
                    // response leaves a file behind that the deleteFile call below removes.
                    inputStream = urlConnection.getInputStream();

                    // Returns -1 when the response gives no length; onProgressUpdate then switches
                    // the bar to indeterminate.
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;

                    // Copies the body in chunks of up to 1 KB until read returns -1 at the end of
                    // the stream. After each chunk it publishes the running byte count and the
                    // total; for example, three full chunks give 3072.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                        publishProgress(downloadedSize, totalSize);
                    }

                    outputStream.close();

                } catch (Exception e) {
                    exception = e;
                } finally {
                    // Releases both streams and the connection whether the copy succeeded or not.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        // Nothing more to release
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                // A partial file would pass as downloaded
                if (exceptionOccured()) {
                    online.deleteFile(filename);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                downloadOpenButton.setEnabled(true);
                if (exceptionOccured()) {
                    Toast.makeText(online, R.string.topo_download_exception_message, Toast.LENGTH_LONG).show();
                } else {
                    openSource();
                    downloadOpenButton.setText(R.string.open_online_topo);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the running byte count and values[1] the content length, as
                // published in the copy loop.
                float downloadedSize = values[0];
                float totalSize = values[1];
                
                // For example, 512 of 2048 bytes gives (100 / 2048) * 512 = 25.0, shown as 25.
                // Without a content length (-1) the progress is unknown.
                progressBar.setIndeterminate(totalSize <= 0);
                float progressPercent = (100.0f / totalSize) * downloadedSize;
                progressBar.setProgress(Math.round(progressPercent));                
            }
        };

        // Starts the task and returns at once; the result arrives later in onPostExecute.
        downloadTopoTask.execute();
    }

    /**
     * The type taken from the file name chooses the viewer. A FileType other than PDF, GIF or JPG
     * opens nothing.
     */
    private void openSource() {
        String filename = FileUtil.extractFilenameFromURL(onlineTopoUrl);
        FileType fileType = FileUtil.extractFileTypeFromFilename(filename);

        switch (fileType) {
        case PDF:
            openPdfTopo(this, filename);
            break;
        case GIF:
            openGifTopo(this, filename);
            break;
        case JPG:
            openJpgTopo(this, filename);
            break;
        }
    }

    /**
     * Asks the system for an activity that can view the private file as application/pdf. If none
     * can, startActivity throws ActivityNotFoundException and a dialog naming the format is shown
     * instead.
     */
    private void openPdfTopo(Context context, String filename) {
        try {
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(Uri.fromFile(getFileStreamPath(filename)), "application/pdf");
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            Dialog dialog = DialogUtil.createViewerNotFoundDialog(context, "PDF");
            dialog.show();
        }
    }

    /**
     * Same flow as openPdfTopo, using the image/jpg type and the "JPEG" label for the
     * viewer-not-found dialog.
     */
    private void openJpgTopo(Context context, String filename) {
        try {
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(Uri.fromFile(getFileStreamPath(filename)), "image/jpg");
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            Dialog dialog = DialogUtil.createViewerNotFoundDialog(context, "JPEG");
            dialog.show();
        }
    }

    /**
     * Same flow as openPdfTopo, using the image/gif type and the "GIF" label for the
     * viewer-not-found dialog.
     */
    private void openGifTopo(Context context, String filename) {
        try {
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(Uri.fromFile(getFileStreamPath(filename)), "image/gif");
            startActivity(openFileIntent);
        } catch (ActivityNotFoundException e) {
            Dialog dialog = DialogUtil.createViewerNotFoundDialog(context, "GIF");
            dialog.show();
        }
    }

}
