/*
 * Shows a full-screen splash layout, checks connectivity through ConnectionDetector and, when
 * online, fetches a JSON document from a fixed endpoint with AQuery. The callback stores the
 * returned base URL and version string in preferences under "base_url" and "version_code". It then
 * either opens ActivityVehicleNumber or, when the server's version number is above 8, shows a
 * non-cancelable dialog that sends the user to the store listing. When there is no network or no
 * JSON, a non-cancelable error dialog finishes the activity once dismissed.
 */
package com.acme.fta_fitment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.acme.fta_fitment.utils.ConnectionDetector;
import com.acme.fta_fitment.utils.PreferenceConnector;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public class ActivitySplashScreen extends Activity{
	
	protected boolean _active=true;
	protected int _splashTime=1000;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are requested before setContentView, because
		// requestWindowFeature throws if content has already been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);		
		
		ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
			aqueryCallGetURL();
		} else {
			alert_connection(this, "Error","No Network Connection Found!!! Please Connect to the Internet.");
		}
		
	}
	
	/**
	 * The dialog is non-cancelable, so OK is the only way out, and OK finishes the splash. Both
	 * the no-network case and the empty-response case end here.
	 */
	private void alert_connection(Context context, String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		builder.show();
	}

	//URL API
	void aqueryCallGetURL() {
		String url = "http://fitment-api.example/appacme/url_api.php?action=getUrl&appName=dealer_new";
		Log.e("Base URL",url);

		AQuery aq = new AQuery(this);

		// A null json in the callback routes to the "Server not responding..." dialog instead of
		// the preference writes.
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					Log.e("Base URL",json.toString());
					String responseURL = json.optString("ResponseURL");
					// Removes every double quote from the URL, so "\"P?\"" becomes P?.
					// ActivityVehicleNumber appends "action=..." straight onto this stored value,
					// so it must end where a query string begins.
					responseURL = responseURL.replace("\"", "");
					
					Log.d("url", responseURL);

					PreferenceConnector.writeString(ActivitySplashScreen.this,"base_url", responseURL);
					// The version is stored as the raw string, and the check below parses the same
					// field. For example, "9" opens the update dialog, while "8" or "7" goes on to
					// the next screen. An empty or non-numeric value makes Integer.valueOf throw
					// NumberFormatException inside the callback.
					PreferenceConnector.writeString(ActivitySplashScreen.this,"version_code", json.optString("virson"));

					// Server reports a newer app version than this build (8): ask for an update
					if (8 != Integer.valueOf(json.optString("virson"))
							&& 8 < Integer.valueOf(json.optString("virson"))) {
						Log.e("Version Code", String.valueOf(8));
						Log.e("Virson Code",json.optString("virson"));
						Log.e("virsonMessage",json.optString("virsonMessage"));
						alert_error(ActivitySplashScreen.this,"HSRP", json.optString("virsonMessage"),json.optString("virson"));
                    } else {
						Log.e("Version Code", String.valueOf(8));
						// The transition animation is turned off and the splash is finished, so
						// Back from the next screen does not return here.
						Intent intent = new Intent(ActivitySplashScreen.this,
								ActivityVehicleNumber.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						Log.e("Virson Code", json.optString("virson"));
						finish();
					}
				} else {
					alert_connection(ActivitySplashScreen.this, "Error", "Server not responding...");
				}
			}
		});

	}

	/**
	 * Non-cancelable update prompt. The OK handler opens the store page for this package through a
	 * market: URI and falls back to a web URL when no app handles that intent.
	 */
	public void alert_error(Context context, String title, String message, final String code) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});
		// When code equals "8", the activity is finished before the dialog appears. Otherwise the
		// result of create() is discarded, and show() below builds and displays the dialog in both
		// cases.
		if (!code.equals(String.valueOf(8)))
			builder.create();
		else
			finish();

		builder.show();

	}
	
}
