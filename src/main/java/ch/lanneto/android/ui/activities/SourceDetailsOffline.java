/*
 * Shows the author, title, year, publisher and URL of one source, read from the app's content
 * provider for the id passed in the launching intent. onCreate reads the id, binds the text views
 * and then starts a CursorLoader on the provider URI with the id appended. The loader's completion
 * listener fills the views from the first row of the result. The views must be bound before
 * loading starts because the listener writes into them, and onDestroy resets the loader. Analytics
 * tracking runs between onStart and onStop.
 */
package ch.lanneto.android.ui.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.TextView;

import ch.lanneto.android.R;
import ch.lanneto.android.data.queries.SourceDetailsQuery;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class SourceDetailsOffline extends SherlockActivity {

    private static final String TAG = SourceDetailsOffline.class.getSimpleName();

    /**
     * Intent extra key holding the source id. Bundle.getLong returns 0 when the extra is missing.
     */
    public static final String KEY_SOURCE_ID = "sourceId";

    private long sourceId;

    private TextView author;

    private TextView title;

    private TextView year;

    private TextView publisher;

    private TextView url;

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
        setContentView(R.layout.source_details_offline);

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
        author = (TextView) findViewById(R.id.source_detail_offline_author_value);
        title = (TextView) findViewById(R.id.source_detail_offline_title_value);
        year = (TextView) findViewById(R.id.source_detail_offline_year_value);
        publisher = (TextView) findViewById(R.id.source_detail_offline_publisher_value);
        url = (TextView) findViewById(R.id.source_detail_offline_url_value);
    }

    private void loadSourceDetails() {
        cursorLoader = new CursorLoader(this);
        // For example, id 42 gives CONTENT_URI with "/42" appended, so the provider is asked for
        // that single source.
        Uri uri = Uri.withAppendedPath(SourceDetailsQuery.CONTENT_URI, String.valueOf(sourceId));
        cursorLoader.setUri(uri);
        // A null projection returns all columns, so the SourceDetailsQuery indexes in
        // setSourceDetails follow the provider's column order.
        cursorLoader.setProjection(null);
        // The listener is registered before startLoading so that the first result reaches
        // setSourceDetails. The cursor arrives through this callback rather than through a
        // LoaderManager.
        cursorLoader.registerListener(1, new Loader.OnLoadCompleteListener<Cursor>() {
            @Override
            public void onLoadComplete(Loader<Cursor> loader, Cursor resultCursor) {
                setSourceDetails(resultCursor);
            }
        });
        cursorLoader.startLoading();
    }

    private void setSourceDetails(Cursor sourceDetails) {
        // Only the first row is read. An id without a row leaves the fields empty.
        if (sourceDetails.moveToFirst()) {
            author.setText(sourceDetails.getString(SourceDetailsQuery.AUTHOR));
            year.setText(sourceDetails.getString(SourceDetailsQuery.YEAR));
            title.setText(sourceDetails.getString(SourceDetailsQuery.TITLE));
            publisher.setText(sourceDetails.getString(SourceDetailsQuery.PUBLISHER));
            url.setText(sourceDetails.getString(SourceDetailsQuery.URL));
        }
    }

    @Override
    public void onDestroy() {
        // Closes the loader's cursor and stops it watching the source
        cursorLoader.reset();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates up to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                // Items other than Home are left to the superclass, whose answer is returned
                // unchanged.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
