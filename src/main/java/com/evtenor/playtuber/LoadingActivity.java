/*
 * Shows a splash screen that downloads remote settings, stores them in Preferences and then opens
 * one of three screens. With a network connection, start() initialises ads and fetchSettings()
 * runs an HTTP request on a worker thread while a non-cancelable dialog is shown. The thread posts
 * what=1 to the handler, which runs on the UI thread, dismisses the dialog and starts the screen
 * chosen by the stored launch mode. Without a network, the launch mode already stored is used at
 * once. A touch anywhere while canSkip is true opens TemplateActivity directly.
 */
package com.evtenor.playtuber;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evtenor.playtuber.util.AdsLoader;
import com.evtenor.playtuber.util.AppInfo;
import com.evtenor.playtuber.util.AppUtils;
import com.evtenor.playtuber.util.HttpHelper;
import com.evtenor.playtuber.util.Preferences;

import org.json.JSONObject;

public class LoadingActivity extends Activity implements View.OnTouchListener {

	/**
	 * While true, any touch on the content view opens TemplateActivity and ignores the launch
	 * mode.
	 */
	private boolean canSkip = true;
	/**
	 * Created only on the network path, so the handler checks it for null before dismissing.
	 */
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Attached to the root content view so a tap anywhere on the layout reaches onTouch.
		findViewById(android.R.id.content).setOnTouchListener(this);
		start();
	}

	private void start() {
		// Offline path: nothing is fetched and the launch mode saved by an earlier run decides the
		// screen.
		if (AppUtils.isNetworkAvailable(this)) {
			AdsLoader.init(this);
			fetchSettings();
		} else {
			Toast.makeText(this, "Network is not available!",
					Toast.LENGTH_SHORT).show();
			
			// Launch mode 0 opens MainActivity, 1 opens MainActivityPlayer and any other value
			// opens TemplateActivity.
			startActivity(Preferences.getLaunchMode(getApplicationContext()) == 0 ? new Intent(
					getApplicationContext(), MainActivity.class)
					: Preferences.getLaunchMode(getApplicationContext()) == 1 ? new Intent(
							getApplicationContext(), MainActivityPlayer.class)
							: new Intent(getApplicationContext(),
									TemplateActivity.class));
			
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	}

	private void fetchSettings() {
		// The config-loaded flag is cleared before the request starts.
		Preferences.setConfigLoaded(this, false);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("Loading...");
		// The user cannot dismiss the dialog; only the handler does so, once the worker thread
		// posts its message.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request URL is the base URL with the package name appended. An empty or
				// failed response skips parsing, but the app still continues to the next screen.
				String data = HttpHelper.get(AppInfo.getBaseUrl("")
						+ getPackageName());

				if (!TextUtils.isEmpty(data)) {

					try {
						// Keys are read in order. A missing or mistyped key throws and jumps to
						// the catch, so values stored before it stay saved and later keys keep
						// their old values. launchMode is one of these keys.
						JSONObject jsonObject = new JSONObject(data);
						Preferences.setAdmobEnable(getApplicationContext(),
								jsonObject.getInt("admobEnable"));

						Preferences.setSmall(getApplicationContext(),
								jsonObject.getString("small"));
						Preferences.setLarge(getApplicationContext(),
								jsonObject.getString("large"));
						Preferences.setPackageNameMarketing(getApplicationContext(),
								jsonObject.getString("packageNameMarketing"));

						Preferences.setDeveloper(getApplicationContext(),
								jsonObject.getString("developer"));
						Preferences.setSeparatorYT(getApplicationContext(), jsonObject
								.getString("strSeparatorYT"));
						Preferences.setIsDownload(getApplicationContext(),
								jsonObject.getInt("isDownload"));
						Preferences.setIsParserOnline(getApplicationContext(),
								jsonObject.getInt("isParserOnline"));
						Preferences.setIsHD(getApplicationContext(),
								jsonObject.getInt("isHD"));
						Preferences.setIsParserOnlineGD(getApplicationContext(),
								jsonObject.getInt("isParserOnlineGD"));

						Preferences.setYoutubeApiKey(getApplicationContext(),
								jsonObject.getString("youtube_api_key"));
						Preferences.setLaunchMode(getApplicationContext(),
								jsonObject.getInt("launchMode"));
						Preferences.setEnablePlayer(getApplicationContext(),
								jsonObject.getInt("isEnablePlayer"));

						String strVersionValue = jsonObject
								.getString("versionApp");

						String strCurVersion = Preferences
								.getVersionApp(getApplicationContext());
						// First run: with nothing stored yet, the whole new string is saved as it
						// is.
						if (TextUtils.isEmpty(strCurVersion)) {
							Preferences.setVersionApp(getApplicationContext(),
									strVersionValue);
						} else {
							// Only the first ';'-separated part is compared
							String[] arrayVersion = strVersionValue.split(";");
							String[] arrayCurVersion = strCurVersion.split(";");
							String strNewVersion = arrayVersion[0];
							// Example: stored "1.2;a" and received "1.3;b" compare "1.2" with
							// "1.3", so "1.3;b" is saved. Received "1.2;c" matches, and the stored
							// value is left unchanged.
							if (!strNewVersion.equals(arrayCurVersion[0])) {
								Preferences.setVersionApp(getApplicationContext(),
										strVersionValue);
								// Both this path and the fall-through post what=1. The return only
								// keeps a second message from being posted.
								handler.sendEmptyMessage(1);
								return;
							}
						}

					} catch (Exception e) {
						// Parse errors are only logged, and startup continues with whatever
						// settings were saved.
						e.printStackTrace();

					}
				}
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * The handler is built during field initialization on the main thread, so its callback runs on
	 * the UI thread, where the dialog and startActivity calls belong.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				
				// The launch mode is read after the fetch, so a newly downloaded value already
				// applies on this launch.
				Intent intent = Preferences.getLaunchMode(getApplicationContext()) == 0 ? new Intent(
						getApplicationContext(), MainActivity.class)
						: Preferences.getLaunchMode(getApplicationContext()) == 1 ? new Intent(
								getApplicationContext(),
								MainActivityPlayer.class)
								: new Intent(getApplicationContext(),
										TemplateActivity.class);
				startActivity(intent);
				
				finish();
			}

			// Every message is reported as handled, including values other than 1.
			return true;
		}
	});

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (canSkip) {
			Intent intent = new Intent(getApplicationContext(), TemplateActivity.class);

			startActivity(intent);
			
			finish();
		}

		// Consumes the touch so it is not passed on.
		return true;
	}

}
