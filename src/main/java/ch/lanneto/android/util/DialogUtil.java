/*
 * Builds two AlertDialogs and returns them without showing them, so the caller must call show().
 * The about dialog inflates its own layout with HTML-formatted text. Both its free edition text
 * and its store logo send the same ACTION_VIEW intent, whose URI comes from a string resource. The
 * viewer-not-found dialog puts the given file type into its title and message.
 */
package ch.lanneto.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.lanneto.android.R;

public class DialogUtil {
	
	public static final AlertDialog createAboutDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because the builder places the view inside the dialog.
		View layout = inflater.inflate(R.layout.about_dialog, null);
		builder.setTitle(R.string.about_title);
		builder.setView(layout);
		TextView aboutText = (TextView) layout.findViewById(R.id.about_dialog_text);
		// The string resource holds HTML markup, which Html.fromHtml turns into styled text.
		aboutText.setText(Html.fromHtml(context.getString(R.string.about_text)));
		TextView aboutTextFreeEdition = (TextView) layout.findViewById(R.id.about_dialog_free_edition_text);
		// The text and the logo share one action, so either tap opens the same store page.
		aboutTextFreeEdition.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openLanneToFullOnGooglePlay(context);				
			}
		});
		ImageView googlePlayLogo = (ImageView) layout.findViewById(R.id.about_dialog_free_edition_google_play_logo);
		googlePlayLogo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				openLanneToFullOnGooglePlay(context);								
			}
		});		
		builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// cancel() closes the dialog and also calls any cancel listener set on it.
				dialog.cancel();
			}
		});
		return builder.create();
	}
	
	/**
	 * startActivity runs on the given context, which is the same one that built the dialog.
	 */
	private static void openLanneToFullOnGooglePlay(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(context.getResources().getString(R.string.google_play_full_app)));
		context.startActivity(intent);
	}
	
	public static final AlertDialog createViewerNotFoundDialog(Context context, String fileType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// fileType fills the placeholder in both the title and the message resources, for example
		// "PDF".
		builder.setTitle(context.getString(R.string.pdf_viewer_dialog_title,	fileType));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(context.getString(R.string.pdf_viewer_dialog_text, fileType));
		builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		return builder.create();		
	}
}
