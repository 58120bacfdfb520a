/*
 * Static helpers for showing alerts and for storing string settings. Settings live in the app's
 * private SharedPreferences file named after the package and are keyed by a string resource's
 * text; getSetting returns "" for a missing key.
 */
package id.co.solnoren.android.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Static {
	/**
	 * Must run on the main thread, as its callers here do from onPostExecute; the OK button only
	 * dismisses the dialog.
	 */
	public static void alert(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Notification");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void handleError(Activity activity, String errorMessage) {
		Static.alert(activity, errorMessage);
	}
	
	public static String getSetting(Activity activity, int resource) {
		Context context = activity.getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPreferences.getString(context.getString(resource), "");
	}
	
	public static void setSetting(Activity activity, int resource, String textValue) {
		Context context = activity.getApplicationContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(context.getString(resource), textValue);
		// commit writes synchronously on the calling thread before setSetting returns.
		editor.commit();
	}

}
