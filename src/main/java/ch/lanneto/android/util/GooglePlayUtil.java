package ch.lanneto.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GooglePlayUtil {

	/**
	 * Checks if the Google Play Services are available. If not shows the dialog for download.
	 * 
	 * @param callingActivity the activity calling this method
	 */
	public static void checkForGooglePlayServices(Activity callingActivity) {
		int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(callingActivity);
		// A dialog is shown only when the status is not SUCCESS.
		if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
			// A negative request code means no result is delivered back to the activity. An error
			// that the user cannot recover from has no dialog.
			Dialog googlePlayServicesDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatus, callingActivity, -1);
			if (googlePlayServicesDialog != null) {
				googlePlayServicesDialog.show();
			}
		}
	}

	/**
	 * Checks if the Google Play Services are available. If not shows the dialog for download.
	 * 
	 * @param callingActivity the activity calling this method 
	 * @param cancelListener the listener for the cancel button
	 */
	public static void checkForGooglePlayServices(Activity callingActivity, DialogInterface.OnCancelListener cancelListener) {
		int googlePlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(callingActivity);
		if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
			// The cancel listener lets the caller react when the user backs out of the dialog.
			Dialog googlePlayServicesDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesStatus, callingActivity, -1, cancelListener);
			if (googlePlayServicesDialog != null) {
				googlePlayServicesDialog.show();
			}
		}		
	}
}
