/*
 * Login screen: if MyPref already holds a username it forwards straight to Fragmentum, otherwise
 * it collects credentials. A tap on the login image shows a progress dialog, ensures a GCM
 * registration exists, registers mHandleMessageReceiver and sends a broadcast. When the receiver
 * gets a message containing Constants.SERVER_SUCCESS it runs LoginTask, built with this activity
 * as its OnTaskFinishListener, on the JSON from getLoginPayload. onTaskFinish parses the reply and
 * its feature flags, saves them through setUserDetails and opens Fragmentum. getLoginPayload must
 * run before onTaskFinish, because it fills the username, password, imei, phonemodel and regid
 * fields that are later passed on and stored.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.evlato.teamindia.model.LoginRequest;
import com.evlato.teamindia.model.LoginResponseWrapper;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.LoginTask;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, OnTaskFinishListener, TextToSpeech.OnInitListener {

	EditText userName, passWord;
	String username, password, appversion, imei, regid, phonemodel, name, profile_pic;
	Button enter;
	/**
	 * Shown when a login attempt starts. It is public and static, so it can be reached without a
	 * reference to this activity.
	 */
	public static ProgressDialog progressDialog = null;
	private String partnerID;
	TextView registerme;
	int firsttime = 0;
	ImageView passwordoption;
	int passvalue = 0;
	ImageView login_button;
	TextToSpeech tts;
	/**
	 * Assigned in onCreate. Being static, the handles stay reachable after this instance ends.
	 */
	static SharedPreferences loginprefs;
	static SharedPreferences pref, firsttimepref;
	public static final String LOGINPREFERENCES = "LOGINPrefs";
	CheckBox cb;
	/**
	 * Each permission field is filled from one key of the login reply's Features object, S1
	 * through S15. The starting value 10 is only kept if onTaskFinish never reaches the
	 * assignments, and in that case setUserDetails is never called either.
	 */
	int dashboardPermission = 10;
	int liveTrackPermission = 10;
	int historyTrackPermission = 10;
	int viewAllVehiclePermission = 10;
	int allActivitiesPermission = 10;
	int updatePermission = 10;
	int settingsPermission = 10;
	int rateAppPermission = 10;
	int logOutPermission = 10;
	int gotoMapPermission = 10;

	int lastLocationPermission = 10;
	int lastActivitiesPermission = 10;
	int ignitionPermission = 10;
	int parkingPermission = 10;
	int distanceReportPermission = 10;
	/**
	 * Filled from the Features keys IsLR and IsFV and stored as IsLRPreference and IsFVPreference.
	 */
	int isLrFlag = 10, isFvFlag = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.login_page);
		TextView txtloadsavedcriteria = (TextView) findViewById(R.id.please_login);
		cb = (CheckBox) findViewById(R.id.checkBox1);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"fonts/world of water.ttf");
		txtloadsavedcriteria.setTypeface(typeface);
		userName = (EditText) findViewById(R.id.username);
		passWord = (EditText) findViewById(R.id.password);
		passwordoption = (ImageView) findViewById(R.id.passwordoption);
		registerme = (TextView) findViewById(R.id.registerme);
		tts = new TextToSpeech(this, this);

		login_button = (ImageView) findViewById(R.id.login_btn);

		pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		loginprefs = getApplicationContext().getSharedPreferences("Loginprefs", Context.MODE_PRIVATE);
		firsttimepref = getApplicationContext().getSharedPreferences("firsttimepref", Context.MODE_PRIVATE);
		cb.setChecked(false);
		// Restores the remember-me checkbox. The flag is written as true only when a successful
		// login happened with the box ticked.
		if (loginprefs.getBoolean("CHECKEDPreference", false)) {
			cb.setChecked(true);
		}

		firsttime = firsttimepref.getInt("firsttime", 0);

		// setUserDetails writes this key after a successful login, so a stored value skips the
		// login form and sends the saved details to Fragmentum. finish() does not return from
		// onCreate, so the rest of the setup below still runs.
		if (pref.getString("userNamePreference", null) != null) {
			Intent deviceList = new Intent(this, Fragmentum.class);
			deviceList.putExtra(Constants.USERNAME, pref.getString("userNamePreference", null));
			// The key is spelled "passwordPreferenmce" and must match the spelling used in
			// setUserDetails, or this extra comes through as null.
			deviceList.putExtra(Constants.PASSWORD, pref.getString("passwordPreferenmce", null));
			deviceList.putExtra(Constants.REGID, pref.getString("regIdPreference", null));
			deviceList.putExtra(Constants.IMEI, pref.getString("imeiPreference", null));
			deviceList.putExtra(Constants.PHONEMODEL, pref.getString("phoneModelPreference", null));
			deviceList.putExtra(Constants.NAME, pref.getString("namePreference", null));
			deviceList.putExtra(Constants.PROFILE_PIC, pref.getString("profilepicPreference", null));
			deviceList.putExtra(Constants.APPVERSION, Constants.DEFAULT_APP_VERSION);
			startActivity(deviceList);
			finish();
		} 
		
		// Prefills the form from the remember-me values saved in onTaskFinish. Both fields are set
		// only when a remembered username exists.
		if(loginprefs.getString("RememberUserNamePreference", null)!=null) {
			userName.setText(loginprefs.getString("RememberUserNamePreference", null));
			passWord.setText(loginprefs.getString("RememberPasswordPreferenmce", null));
		}

		registerme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent reg = new Intent(MainActivity.this, RegisterMe.class);
				startActivity(reg);
				finish();
			}
		});

		login_button.setOnClickListener(this);

		passwordoption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.passwordoption:
					// passvalue tracks the current mode: 0 means the password is hidden and 1
					// means it is shown. Each tap flips the mode and the icon, and any other value
					// falls back to hidden with passvalue 0.
					switch (passvalue) {
					case 0:
						passvalue = 1;
						passWord.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						passwordoption.setImageResource(R.drawable.showpassword);
						break;
					case 1:
						passwordoption.setImageResource(R.drawable.hidepassword);
						passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passvalue = 0;
						break;
					default:
						passWord.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordoption.setImageResource(R.drawable.hidepassword);
						passvalue = 0;
						break;
					}

					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The login flow doesn't call LoginTask directly. It goes through the GCM registration
		// check, and LoginTask is started later from mHandleMessageReceiver.
		progressDialog = ProgressDialog.show(MainActivity.this, "Loading", "Please Wait..."); 

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// The receiver must be registered before any broadcast below is sent, or the
		// SERVER_SUCCESS message would arrive with nobody listening and login would never start.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty registration id means the device isn't registered yet. Login then waits for a
		// SERVER_SUCCESS message to reach the receiver after GCMRegistrar.register.
		if (regId.equals("")) {
			GCMRegistrar.register(this, Constants.SENDERID);
		} else {
			// Both branches send the same SERVER_SUCCESS broadcast, so any existing registration
			// id leads straight to the login request, whether or not it is marked as registered on
			// the server.
			if (!GCMRegistrar.isRegisteredOnServer(this)) {
				VTSUtills.GCMSendBroadCast(getApplicationContext(), Constants.SERVER_SUCCESS);
			} else {
				VTSUtills.GCMSendBroadCast(getApplicationContext(), Constants.SERVER_SUCCESS);
			}
		}
	}

	/**
	 * Builds the LoginRequest and serializes it with Jackson. As a side effect it copies the form
	 * and device values into fields that onTaskFinish and setUserDetails read later.
	 */
	private String getLoginPayload() {

		LoginRequest payload = new LoginRequest();
		// The request always carries the literal version "7", while the extras sent to Fragmentum
		// use Constants.DEFAULT_APP_VERSION.
		payload.setAppVersion("7");
		username = userName.getText().toString();
		payload.setUserName(username);
		password = passWord.getText().toString();
		payload.setPassword(password);
		imei = VTSUtills.getIMEI(getApplicationContext());
		payload.setIMEI(imei);
		phonemodel = VTSUtills.getDeviceName();
		payload.setMobileOS(Build.VERSION.RELEASE);
		payload.setPhoneModel(phonemodel);
		regid = GCMRegistrar.getRegistrationId(this);
		payload.setRegID(regid);
		payload.setProjectID(Constants.SENDERID);
		ObjectMapper objectMapper = new ObjectMapper();
		// Stays null if serialization throws. In that case LoginTask receives null as its payload.
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return payloadData;
	}

	/**
	 * ---------------------------------Login Task Handler---------------------------------.
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			if (!serviceResponse.isHavingException()) {
				// Strips the SOAP-style wrapper to leave the JSON body, for example
				// "LOGIN_METHODResponse{LOGIN_METHODResult={...}; }" becomes "{...}". The same
				// string is parsed again below for the Features object.
				String result = serviceResponse.getResponseMessage().replace("LOGIN_METHODResponse{LOGIN_METHODResult=", "").replace("; }", "");
				ServiceResponse outputObject = VTSUtills.parseServiceResponse(result, LoginResponseWrapper.class, this);
				LoginResponseWrapper loginResponse = (LoginResponseWrapper) outputObject.getResponseObject();

				if (loginResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
					// Remember-me ticked: store the credentials and the checkbox state for the
					// next onCreate.
					if (cb.isChecked()) {
						SharedPreferences.Editor editor = loginprefs.edit();
						editor.putString("RememberUserNamePreference", username);
						editor.putString("RememberPasswordPreferenmce", password);
						editor.putBoolean("CHECKEDPreference", true);
						editor.commit();
					} else {
						// Unticked: every Loginprefs key is wiped, including the checkbox flag.
						// finish() only marks the activity to close, so the method still goes on
						// to save the details and start Fragmentum.
						SharedPreferences.Editor editor = loginprefs.edit();
						editor.clear();
						editor.commit();
						finish();
					}

					// ====== Feature Checking =============//

					JSONObject mainjson = new JSONObject(result);
					// Result and Features are read with getString and then parsed again. This
					// works whether the server sends them as nested objects or as JSON-encoded
					// strings.
					JSONObject jsonreslt = new JSONObject(mainjson.getString("Result"));
					JSONObject featurejson = new JSONObject(jsonreslt.getString("Features"));
					System.out.println("FEATURE = " + featurejson);

					Intent deviceList = new Intent(this, Fragmentum.class);
					deviceList.putExtra(Constants.USERNAME, username);
					deviceList.putExtra(Constants.PASSWORD, password);
					deviceList.putExtra(Constants.REGID, regid);
					deviceList.putExtra(Constants.IMEI, imei);
					deviceList.putExtra(Constants.PHONEMODEL, phonemodel);
					deviceList.putExtra(Constants.NAME, loginResponse.getResult().getUserName()); 
					name = loginResponse.getResult().getUserName();
					deviceList.putExtra(Constants.PROFILE_PIC, loginResponse.getResult().getImgURL());
					profile_pic = loginResponse.getResult().getImgURL();

					// getInt throws a JSONException on a missing or non-numeric key. The outer
					// catch then shows the server-problem alert, and nothing is saved to MyPref.
					dashboardPermission = featurejson.getInt("S1");
					liveTrackPermission = featurejson.getInt("S2");
					historyTrackPermission = featurejson.getInt("S3");
					viewAllVehiclePermission = featurejson.getInt("S4");
					allActivitiesPermission = featurejson.getInt("S5");
					updatePermission = featurejson.getInt("S6");
					settingsPermission = featurejson.getInt("S7");
					rateAppPermission = featurejson.getInt("S8");
					logOutPermission = featurejson.getInt("S9");
					gotoMapPermission = featurejson.getInt("S10");
					lastLocationPermission = featurejson.getInt("S11");
					lastActivitiesPermission = featurejson.getInt("S12");
					ignitionPermission = featurejson.getInt("S13");
					parkingPermission = featurejson.getInt("S14");
					distanceReportPermission = featurejson.getInt("S15");
					isLrFlag = featurejson.getInt("IsLR");
					isFvFlag = featurejson.getInt("IsFV");
					
					System.out.println("S1 = "+dashboardPermission+" S2 = "+liveTrackPermission+" S3 = "+historyTrackPermission
							+ " S4 = "+viewAllVehiclePermission+" S5 = "+allActivitiesPermission+" S6 = "+updatePermission
									+ " S7 = "+settingsPermission+" S8 = "+rateAppPermission+" S9 = "+logOutPermission
											+ " S10 = "+gotoMapPermission+" S11 = "+lastLocationPermission+" S12 = "+ 
													lastActivitiesPermission+" S13 = "+ignitionPermission+" S14 = "+parkingPermission  
											+" S15 = "+distanceReportPermission + " Islr = " + isLrFlag + " IsFV = " + isFvFlag);
					
					deviceList.putExtra(Constants.APPVERSION, Constants.DEFAULT_APP_VERSION);

					partnerID = loginResponse.getResult().getPartnerID();
					// The details are written to MyPref before Fragmentum starts. This is the same
					// store that onCreate checks to skip the login form next time.
					setUserDetails(pref);
					startActivity(deviceList);
					finish();
				} else {
					// The server answered but with a failure status, so its own status message is
					// shown instead of navigating.
					VTSUtills.openAlert(this, loginResponse.getResultStatus().getStatusMessage());
				} 
			} else {
				VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
			}
		} catch (Exception e) { 
			e.printStackTrace();
			VTSUtills.openAlert(this, "There is a problem on server.Please try again.");
		}
	}

	/**
	 * ---------------------------------Store User Details In Preference---------------------------------.
	 */
	private void setUserDetails(SharedPreferences pref) {
		// Writes every login field and feature flag into the given preferences with a single
		// commit. onCreate reads back only some of these keys.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userNamePreference", username);
		editor.putString("passwordPreferenmce", password);
		editor.putString("appVersionPreference", appversion);
		editor.putString("imeiPreference", imei);
		editor.putString("regIdPreference", regid);
		editor.putString("phoneModelPreference", phonemodel);
		editor.putString("namePreference", name);
		editor.putString("partnerPreference", partnerID);
		editor.putString("profilepicPreference", profile_pic);

		editor.putInt("S1DashboardPreference", dashboardPermission);
		editor.putInt("S2LiveTrackPreference", liveTrackPermission);
		editor.putInt("S3HistoryTrackPreference", historyTrackPermission);
		editor.putInt("S4ViewAllVehiclePreference", viewAllVehiclePermission);
		editor.putInt("S5AllActivitiesPreference", allActivitiesPermission);
		editor.putInt("S6UpdatePreference", updatePermission);
		editor.putInt("S7SettingsPreference", settingsPermission);
		editor.putInt("S8RateAppPreference", rateAppPermission);
		editor.putInt("S9LogOutPreference", logOutPermission);
		editor.putInt("S10GotoMapPreference", gotoMapPermission);
		editor.putInt("S11LastLocationPreference", lastLocationPermission);
		editor.putInt("S12LastActivitiesPreference", lastActivitiesPermission);
		editor.putInt("S13IgnitionPreference", ignitionPermission);
		editor.putInt("S14ParkingPreference", parkingPermission);
		editor.putInt("S15DistanceReportPreference", distanceReportPermission);
		editor.putInt("IsLRPreference",isLrFlag);
		editor.putInt("IsFVPreference",isFvFlag);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		// The receiver may never have been registered, if login wasn't tapped, or it may have
		// unregistered itself in onReceive. Either way unregisterReceiver throws
		// IllegalArgumentException, which is ignored here.
		try {
			unregisterReceiver(mHandleMessageReceiver);
		} catch (IllegalArgumentException e) {
			// not registered, or already unregistered by onReceive
		}
		finish();
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			// Runs once the TextToSpeech engine created in onCreate is ready. It sets UK English
			// and speaks an empty string only when that language is available.
			int result = tts.setLanguage(Locale.UK);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				String str = "";
				tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
			}
		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}

	/**
	 * Reacts to the registration-status broadcast. A message containing Constants.SERVER_SUCCESS
	 * marks the device as registered on the server and starts LoginTask with a freshly built
	 * payload.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			String message = intent.getExtras().getString("message");
			Log.d("Message From Server", "" + message);

			if (message.contains(Constants.SERVER_SUCCESS)) {
				GCMRegistrar.setRegisteredOnServer(context, true);
				LoginTask task = new LoginTask(MainActivity.this);
				task.execute(getLoginPayload());
			}
			// The receiver unregisters itself after the first message, whatever its content.
			// Another attempt therefore needs another tap, which registers it again.
			unregisterReceiver(mHandleMessageReceiver);
		}
	};

}
