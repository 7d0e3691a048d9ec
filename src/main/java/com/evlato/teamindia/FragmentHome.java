/*
 * Shows the user's tracked devices in a grid and lets them search, refresh and act on each one. A
 * JSON payload built from the "MyPref" preferences goes to a SOAP service through an AsyncTask.
 * Its onPostExecute parses the reply into listResponse, fills the adapter, copies each device's
 * last location into a local SQLite table and, when "prefrefreshtiming" is non-zero, schedules the
 * next fetch on mHandler. Text typed or spoken into autoSearch filters listResponse locally.
 * Long-press actions read flags that Fragmentum holds in static fields. The static deviceID and
 * requestFor are set by clicks and read later when getPowerStatusPayload builds an ignition or
 * parking command. onAttach must receive a Fragmentum host, and onCreate must set context and the
 * preferences before onCreateView and the tasks use them.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.GetDeviceRequest;
import com.evlato.teamindia.model.LoginRequest;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fragment is itself the listener for search text changes, text-to-speech startup, grid taps
 * and long presses, and swipe-to-refresh, so all of those callbacks land in the methods below.
 */
@SuppressLint("NewApi")
public class FragmentHome extends Fragment implements TextWatcher,
		OnInitListener, OnItemClickListener, OnItemLongClickListener,
		OnRefreshListener {
	/**
	 * Last device list parsed from the server; onTextChanged filters it. It stays null until the
	 * first successful fetch, so typing before then builds no filtered list.
	 */
	DeviceListResponseWrapper listResponse;
	String appversion, newversn;
	GridView devicesList;
	/**
	 * Static, so the device picked by the latest tap or long press is still there when a later
	 * power or parking button builds its payload through getPowerStatusPayload.
	 */
	static int deviceID;
	/**
	 * pref is the "MyPref" file holding login data, which a forced logout clears. sharedprefs and
	 * sharedpreferences both point at the default preferences file that holds the settings
	 * "prefselectvolume" and "prefrefreshtiming".
	 */
	SharedPreferences pref, imagePrefs, sharedpreferences, sharedprefs;
	SwipeRefreshLayout swipeRefreshLayout;
	Context context;
	private Typeface typeface;
	private TranslateAnimation animationToLeft;
	private TextView text_banner;
	/**
	 * Read again from "prefselectvolume" just before the refresh announcement, so a settings
	 * change takes effect without recreating the fragment.
	 */
	private boolean voiceEnabled;
	/**
	 * Host activity, stored by onAttach; any other host type is rejected there.
	 */
	Fragmentum communicator;
	EditText autoSearch;
	ImageView refresh, record;
	TextView no_internet;
	String name = "", password, username, phonemodel, imei, regid;
	TextToSpeech textToSpeech = null;
	/**
	 * Text that onInit speaks once the TextToSpeech engine is ready. It holds the welcome text
	 * only on the first creation of the process, and the empty string otherwise.
	 */
	String textForSpeech = "";
	private long lastUpdateTime;
	/**
	 * Set by isOnline and read right after each call. It is true for any active network that is
	 * connected or connecting, whatever its type.
	 */
	boolean m_haveConnectedWifi = false;
	private PersistenceManager manager;
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Carries the delayed automatic refresh. onStop clears it, and each new schedule clears the
	 * previous one first, so at most one refresh is pending.
	 */
	private Handler mHandler = new Handler();
	private Handler newHandler = new Handler();
	/**
	 * Counts automatic retries of a failed device-list fetch; both fetch task classes share it.
	 */
	public int counterror = 0;
	RelativeLayout rel;
	/**
	 * Static command code (ignition or parking, on or off). A button sets it just before
	 * getPowerStatusPayload copies it into the request.
	 */
	static int requestFor;

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		if (a instanceof Fragmentum) {
			communicator = (Fragmentum) a;
		} else {
			throw new ClassCastException(a.toString()
					+ " must implemenet MyListFragment.Communicator");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context serves preferences, toasts, TextToSpeech and services. Dialogs
		// below use getActivity() instead, because they need an activity window.
		context = getActivity().getApplicationContext();
		sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		imagePrefs = context.getSharedPreferences("IMGPref", Context.MODE_PRIVATE);
		name = pref.getString("namePreference", null);
		voiceEnabled = sharedprefs.getBoolean("prefselectvolume", true);
		// Fragmentum.welcomecount moves from 1 to 2 here, so the spoken welcome happens at most
		// once while that static value lasts, even if the fragment is recreated.
		if (voiceEnabled == true && Fragmentum.welcomecount == 1) {
			textForSpeech = "Welcome " + name;
			Fragmentum.welcomecount = 2;
		}
		// onInit runs after this returns and speaks textForSpeech, so the welcome text must
		// already be set at this point.
		textToSpeech = new TextToSpeech(context, this);
		sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// An "intdevice" extra of 1 marks an activity started from a push notification; the
		// default of 0 skips the notification handling below.
		int intgcmdata = getActivity().getIntent().getIntExtra("intdevice", 0);
		Intent intent = new Intent(context, MyService.class);
		// Stops MyService whenever this screen is created.
		getActivity().stopService(intent);
		WindowManager wm = getActivity().getWindowManager();
		Display d = wm.getDefaultDisplay();
		// The banner slides from +width to -width. On a 1080 px wide display it moves from 1080 to
		// -1080, 2160 px over 12 seconds, restarting forever, so the text enters at the right edge
		// and leaves at the left.
		int wi = d.getWidth();
		float toTimes = Float.valueOf(wi);
		float fromTimes = -Float.valueOf(wi);

		animationToLeft = new TranslateAnimation(toTimes, fromTimes, 0, 0);
		animationToLeft.setDuration(12000);
		animationToLeft.setRepeatMode(Animation.RESTART);
		animationToLeft.setRepeatCount(Animation.INFINITE);
		String fontPath = "fonts/world of water.ttf";
		// createFromAsset throws if the font file is missing from the assets, which would abort
		// onCreate.
		typeface = Typeface.createFromAsset(context.getAssets(), fontPath);

		System.out.println(" INT DATA " + intgcmdata);
		if (intgcmdata == 1) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);
			// Cancels notification id 1 and resets the counters and message list in
			// GCMIntentService, so the next push starts a fresh notification.
			mNotificationManager.cancel(1);
			GCMIntentService.numMessages = 0;
			GCMIntentService.list_line.clear();
			GCMIntentService.intdevice = 0;
			final String msg = getActivity().getIntent().getStringExtra(
					"msgtouser");
			final String pv = getActivity().getIntent().getStringExtra(
					"alerttype");
			final String title = getActivity().getIntent().getStringExtra(
					"title");
			System.out.println("PV " + pv + " , " + msg);
			// pv is dereferenced directly, so a launch with intdevice 1 must also carry
			// "alerttype". Only type "105" shows the message dialog.
			if (pv.equals("105")) {
				// Fragmentum.alertcount goes above 1 after the first dialog, so later recreations
				// with the same intent do not pop the dialog again.
				if (Fragmentum.alertcount == 1) {
					AlertDialog.Builder adg = new AlertDialog.Builder(
							getActivity());
					adg.setTitle(title);
					adg.setMessage(msg);
					adg.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					adg.show();
					Fragmentum.alertcount++;
				}
			}
		}

		// getActivity().getPreferences reads the activity's own private file, not "MyPref", so
		// clearing "MyPref" on logout leaves lastUpdateTime in place.
		SharedPreferences prefs = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_list, container, false);
		devicesList = (GridView) view.findViewById(R.id.deviceList);
		autoSearch = (EditText) view.findViewById(R.id.autoSearch);
		record = (ImageView) view.findViewById(R.id.rec);
		no_internet = (TextView) view.findViewById(R.id.nointernet);
		refresh = (ImageView) view.findViewById(R.id.refreshList);
		text_banner = (TextView) view.findViewById(R.id.bannertext);
		no_internet.setText("No Internet Connectivity!");

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.lySwipeRefresh);
		// A pull-down gesture calls onRefresh on this fragment, which uses the dialog-free refresh
		// task.
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorScheme(
				android.R.color.holo_blue_dark,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_green_dark);

		record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				promptSpeechInput();
			}
		});

		// The manual refresh checks connectivity, then fetches with the blocking progress dialog.
		// The "Data Refreshed" phrase is spoken as soon as the task starts, not when it finishes.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isOnline();
				if (m_haveConnectedWifi) {
					no_internet.setVisibility(View.INVISIBLE);
					// Clearing the field fires onTextChanged with an empty string, which matches
					// every name, so the grid shows the full cached list until the new fetch
					// replaces it.
					autoSearch.setText("");
					GetDeviceTask task = new GetDeviceTask(getActivity());
					task.execute(getDeviceListPayload());
					textForSpeech = "Data Refreshed";
					voiceEnabled = sharedprefs.getBoolean("prefselectvolume",
							true);
					if (voiceEnabled == true) {
						textToSpeech.speak(textForSpeech,
								TextToSpeech.QUEUE_FLUSH, null);
					}
				} else {
					no_internet.setVisibility(View.VISIBLE);
					Toast.makeText(context, "No Internet Connectivity",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Both grid listeners are this fragment. onItemLongClick returns true, so a long press
		// never also fires onItemClick.
		devicesList.setOnItemLongClickListener(this);
		devicesList.setOnItemClickListener(this);
		autoSearch.addTextChangedListener(this);
		// builds the payload for its side effects (imei, regid) without logging credentials
		getPowerStatusPayload();
		// With no refresh interval this makes the single initial fetch. With an interval,
		// onResume, which runs right after view creation, makes it instead, so exactly one initial
		// fetch happens either way.
		loadDevicesOnStart();
		return view;
	}

	/**
	 * Starts the system speech recognizer in free-form mode for US English. The transcript returns
	 * through onActivityResult with REQ_CODE_SPEECH_INPUT, and a device without a recognizer gets
	 * a toast instead of a crash.
	 */
	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException ate) {
			Toast.makeText(context, getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the speech request is handled. data is null when the user cancels, so nothing
		// changes then; resultCode is not checked.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("REQUSET CODE " + requestCode);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The first, most likely transcript becomes the search text, and the TextWatcher
				// then filters the grid by it exactly as if it were typed.
				autoSearch.setText(result.get(0));
			}
			break;
		}
		}
	}

	/**
	 * Must stay final with a constant initializer: the switch in onActivityResult uses it as a
	 * case label, and only a constant variable is allowed there.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;

	void loadDevicesOnStart() {
		// The "0" default means no periodic refresh. Non-zero intervals are left to onResume,
		// which is the exact complement of this check.
		if (sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {
			isOnline();
			if (m_haveConnectedWifi) {
				no_internet.setVisibility(View.INVISIBLE);
				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			} else {
				no_internet.setVisibility(View.VISIBLE);
				Toast.makeText(context, "No Internet Connectivity",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Connectivity is checked first, even though the tap itself only opens another screen.
		isOnline();
		if (m_haveConnectedWifi) {
			// The row view's tag is cast to Result, so the adapter must tag every row view with
			// its Result.
			final Result itemClickResult = (Result) arg1.getTag();
			// A device with no last location ignores taps without any message, unlike the
			// long-press map button, which shows an alert.
			if (itemClickResult.getLastLocation() != null) {
				if (Fragmentum.gotoMapPermission == 0) {
					Toast.makeText(context, "Permission issue",
							Toast.LENGTH_SHORT).show();
				} else {
					// Integer.parseInt throws NumberFormatException for a non-numeric id. The
					// value is kept in the static deviceID for later commands.
					String m_deviceId = itemClickResult.DeviceID.toString();
					deviceID = Integer.parseInt(m_deviceId);
					System.out.println("SENDING DEVICE ID "
							+ String.valueOf(deviceID));
					Intent mapView = new Intent(context, MapView.class);
					// Most location values are turned into strings with "" + value, so a null
					// getter result arrives as the text "null". Status, AC status, temperature and
					// vehicle type are passed with their own types.
					mapView.putExtra(Constants.DISPLAY_NAME, ""
							+ itemClickResult.getDisplayName());
					mapView.putExtra(Constants.LATITUDE, ""
							+ itemClickResult.getLastLocation().getLatitude());
					mapView.putExtra(
							Constants.LONGITUDE,
							""
									+ itemClickResult.getLastLocation()
											.getLongitude());
					mapView.putExtra(Constants.DATETIME, ""
							+ itemClickResult.getLastLocation().getDateTime());
					mapView.putExtra(Constants.HEADING, ""
							+ itemClickResult.getLastLocation().getHeading());
					mapView.putExtra(Constants.SPEED, ""
							+ itemClickResult.getLastLocation().getSpeedKPH());
					mapView.putExtra(Constants.DISTANCE, ""
							+ itemClickResult.getLastLocation()
									.getTotalDistance());
					mapView.putExtra(Constants.IGNITION, ""
							+ itemClickResult.getLastLocation().getIgnition());
					mapView.putExtra(Constants.STATUS, itemClickResult
							.getLastLocation().getStatus());
					mapView.putExtra(Constants.ACSTATUS1, itemClickResult
							.getLastLocation().getACStatus1());
					mapView.putExtra(Constants.TEMPERATURE, itemClickResult
							.getLastLocation().getTemp1());
					mapView.putExtra(Constants.VEHICLE_TYPE,
							itemClickResult.getVehicletype());
					mapView.putExtra("device_id", deviceID);
					startActivity(mapView);
				}
			}
		} else {
			Toast.makeText(context, "Please connect to the Internet!",
					Toast.LENGTH_SHORT).show();
		}

	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int position, long arg3) {
		isOnline();
		if (m_haveConnectedWifi) {
			// The menu opens only if at least one flag is non-zero; otherwise the long press does
			// nothing visible, though it still returns true.
			if ((Fragmentum.isFvFlag != 0 || Fragmentum.liveTrackPermission != 0
					|| Fragmentum.lastLocationPermission != 0 || Fragmentum.gotoMapPermission != 0
					|| Fragmentum.lastActivitiesPermission != 0 || Fragmentum.ignitionPermission != 0 || Fragmentum.parkingPermission != 0)) {
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog);
				// deviceID is set here, before any button is pressed, so a power or parking
				// command targets the device that was long-pressed.
				final Result itemClickResult = (Result) arg1.getTag();
				String m_deviceId = itemClickResult.DeviceID.toString();
				deviceID = Integer.parseInt(m_deviceId);
				dialog.setTitle(itemClickResult.DisplayName.toString());

				Button m_gotomap = (Button) dialog.findViewById(R.id.gotomap);
				Button m_liveTracking = (Button) dialog
						.findViewById(R.id.live_tracking);
				Button m_getLastLocation = (Button) dialog
						.findViewById(R.id.getlastlocation);

				Button m_getLastNotification = (Button) dialog
						.findViewById(R.id.getlastnotifications);

				Button m_getIgnitionStatus = (Button) dialog
						.findViewById(R.id.getignitionstatus);

				Button m_getParkingStatus = (Button) dialog.findViewById(R.id.getparkingstatus);
				System.out.println("SSSSSSSSSS " + Fragmentum.isFvFlag);
				// A button is hidden only when isFvFlag is 0 and its own permission is 0. With
				// isFvFlag 1 and liveTrackPermission 0 the live-tracking button is shown, and
				// pressing it hits the permission check in its handler and shows the "Permission
				// issue" toast.
				if (Fragmentum.isFvFlag == 0 && Fragmentum.liveTrackPermission == 0) {
					m_liveTracking.setVisibility(View.GONE);
				}

				if (Fragmentum.isFvFlag == 0 && Fragmentum.gotoMapPermission == 0) {
					m_gotomap.setVisibility(View.GONE);
				}
				if (Fragmentum.isFvFlag == 0 && Fragmentum.lastLocationPermission == 0) {
					m_getLastLocation.setVisibility(View.GONE);
				}
				if (Fragmentum.isFvFlag == 0 && Fragmentum.lastActivitiesPermission == 0) {
					m_getLastNotification.setVisibility(View.GONE);
				}
				if (Fragmentum.isFvFlag == 0 && Fragmentum.ignitionPermission == 0) {
					m_getIgnitionStatus.setVisibility(View.GONE);
				}
				if (Fragmentum.isFvFlag == 0 && Fragmentum.parkingPermission == 0) {
					m_getParkingStatus.setVisibility(View.GONE);
				}

				/* LIVE TRACKING OF DEVICE */

				m_liveTracking.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The menu stays open after a permission toast, so the user can pick
						// another action.
						if (Fragmentum.liveTrackPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else if (itemClickResult.getLastLocation() == null) {
							dialog.dismiss();
							VTSUtills.openAlert(context, "Oops! No device location found.");
						} else {
							dialog.dismiss();
							Intent mapView = new Intent(context,
									LiveTracking.class);
							// LiveTracking gets the id as a String and the last fix time as its
							// starting point.
							mapView.putExtra("live_tracking",
									String.valueOf(deviceID));
							mapView.putExtra("live_lasttime",
									itemClickResult.getLastLocation()
											.getDateTime());
							startActivity(mapView);
						}
					}
				});

				/*
				 * GET LAST LOCATION OF DEVICE
				 */

				m_getLastLocation.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Fragmentum.lastLocationPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else {
							// The menu is dismissed before the location check, so the alert below
							// appears with no menu behind it.
							dialog.dismiss();
							if (itemClickResult.getLastLocation() != null) {
								// The device id is passed as a string built with "" +.
								Intent dataView = new Intent(context,
										DeviceListDataBase.class);
								dataView.putExtra(Constants.DEVICEID, ""
										+ itemClickResult.getDeviceID());
								startActivity(dataView);
							} else {
								VTSUtills
										.openAlert(context,
												"Oops! No device location found.");
							}
						}
					}
				});

				/*
				 * GET LAST NOTIFICATIONS OF DEVICE
				 */

				m_getLastNotification.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Fragmentum.lastActivitiesPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else {
							// Unlike the map and location actions, this one has no last-location
							// check; notifications open even for a device that has never reported
							// a position.
							dialog.dismiss();
							Intent intent = new Intent(context,
									NotificationList.class);
							intent.putExtra("deviceId",
									itemClickResult.getDeviceID());
							intent.putExtra(
									"vehichle_name",
									itemClickResult.DisplayName.toString());
							startActivity(intent);
						}
					}
				});

				/*
				 * GO TO MAP OF DEVICE
				 */
				m_gotomap.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Fragmentum.gotoMapPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							// Sends the same extras as onItemClick. The difference is that a
							// missing location shows an alert here instead of being ignored.
							if (itemClickResult.getLastLocation() != null) {
								Intent mapView = new Intent(context,
										MapView.class);
								mapView.putExtra(Constants.DISPLAY_NAME, ""
										+ itemClickResult.getDisplayName());
								mapView.putExtra(Constants.LATITUDE, ""
										+ itemClickResult.getLastLocation()
												.getLatitude());
								mapView.putExtra(Constants.LONGITUDE, ""
										+ itemClickResult.getLastLocation()
												.getLongitude());
								mapView.putExtra(Constants.DATETIME, ""
										+ itemClickResult.getLastLocation()
												.getDateTime());
								mapView.putExtra(Constants.HEADING, ""
										+ itemClickResult.getLastLocation()
												.getHeading());
								mapView.putExtra(Constants.SPEED, ""
										+ itemClickResult.getLastLocation()
												.getSpeedKPH());
								mapView.putExtra(Constants.DISTANCE, ""
										+ itemClickResult.getLastLocation()
												.getTotalDistance());
								mapView.putExtra(Constants.IGNITION, ""
										+ itemClickResult.getLastLocation()
												.getIgnition());
								mapView.putExtra(Constants.STATUS,
										itemClickResult.getLastLocation()
												.getStatus());
								mapView.putExtra(Constants.ACSTATUS1,
										itemClickResult.getLastLocation()
												.getACStatus1());
								mapView.putExtra(Constants.TEMPERATURE,
										itemClickResult.getLastLocation()
												.getTemp1());
								mapView.putExtra(Constants.VEHICLE_TYPE,
										itemClickResult.getVehicletype());
								mapView.putExtra("device_id", deviceID);
								System.out.println("put veh "
										+ itemClickResult.getVehicletype());
								startActivity(mapView);
							} else {
								VTSUtills
										.openAlert(context,
												"Oops! No device location found.");
							}
						}
					}
				});

				/*
				 * SET IGNITION STATUS OF DEVICE
				 */

				m_getIgnitionStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.ignitionPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							// This new dialog hides the outer menu's dialog variable inside this
							// method, so the ignition buttons below dismiss only this second
							// dialog. The menu was already dismissed above.
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.power_dialog);
							dialog.setTitle(itemClickResult.DisplayName
									.toString());
							Button m_power_on = (Button) dialog
									.findViewById(R.id.ignition_on);
							Button m_Power_off = (Button) dialog
									.findViewById(R.id.ignition_off);

							m_power_on.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// requestFor must be set before getPowerStatusPayload runs,
									// because the payload reads the static at build time.
									requestFor = Constants.IGNITION_STATUS_ON;
									// Gets the application context, used for its network check and
									// result toast; its progress dialog still uses getActivity().
									GetPowerTask task = new GetPowerTask(context);
									task.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});

							m_Power_off.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									requestFor = Constants.IGNITION_STATUS_OFF;
									GetPowerTask newtask = new GetPowerTask(
											context);
									newtask.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});

				/*
				 * SET PARKING STATUS OF DEVICE
				 */

				m_getParkingStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Fragmentum.parkingPermission == 0) {
							Toast.makeText(context, "Permission issue",
									Toast.LENGTH_SHORT).show();
						} else {
							dialog.dismiss();
							// Same two-dialog pattern as ignition: the menu closes and a second
							// dialog with enable and disable buttons opens under the same variable
							// name.
							final Dialog dialog = new Dialog(getActivity());
							dialog.setContentView(R.layout.parking_dialog);
							dialog.setTitle(itemClickResult.DisplayName.toString());
							Button m_parking_on = (Button) dialog
									.findViewById(R.id.parking_enable);
							Button m_parking_off = (Button) dialog
									.findViewById(R.id.parking_disable);

							m_parking_on.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// The parking codes share GetPowerTask and its service method
									// with ignition; only requestFor tells them apart.
									requestFor = Constants.PARKING_STATUS_ON;
									GetPowerTask task = new GetPowerTask(context);
									task.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});

							m_parking_off.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									requestFor = Constants.PARKING_STATUS_OFF;
									GetPowerTask newtask = new GetPowerTask(context);
									newtask.execute(getPowerStatusPayload());
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}
				});

				dialog.show();
			}

		} else {
			Toast.makeText(context, "Please connect to the Internet!",
					Toast.LENGTH_SHORT).show();
		}
		// Returning true consumes the long press in every branch, including when offline or when
		// no menu is shown.
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			Log.d("Text : ", "" + s);
			ArrayList<Result> resultList = new ArrayList<Result>();
			for (Result result : listResponse.getResult()) {

				// toLowerCase uses the default locale, which is why the DefaultLocale lint warning
				// is suppressed on this method.
				if (result.getDisplayName().toLowerCase()
						.contains(s.toString().toLowerCase())) {
					resultList.add(result);
				}
			}
			DeviceListAdapter adapter = new DeviceListAdapter(context,
					resultList);
			// A fresh adapter is set each time, so notifyDataSetChanged on it adds nothing that
			// setAdapter has not already caused.
			devicesList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public void onInit(int status) {

		if (status == TextToSpeech.SUCCESS) {

			int result = textToSpeech.setLanguage(Locale.UK);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				// QUEUE_FLUSH drops any speech still queued, so this text replaces it rather than
				// waiting behind it.
				textToSpeech
						.speak(textForSpeech, TextToSpeech.QUEUE_FLUSH, null);
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}

	}


	/**
	 * Reloads "MyPref" on every call, so credentials saved after onCreate are picked up. Missing
	 * keys become null fields. The key "passwordPreferenmce" must match, letter for letter, the
	 * name used when it was stored.
	 */
	private String getDeviceListPayload() {
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference",
				null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setMobileOS(Build.VERSION.RELEASE);
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setProjectID(Constants.SENDERID);

		// On a Jackson serialization failure the error is printed and null is returned; the
		// calling task then sends null as the SOAP argument.
		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return payloadData;
	}

	/**
	 * Builds the command request from the static deviceID and requestFor as they stand at call
	 * time. The app version is the literal "7" here, not Constants.DEFAULT_APP_VERSION as in the
	 * list payload.
	 */
	private String getPowerStatusPayload() {
		LoginRequest payload = new LoginRequest();
		payload.setAppVersion("7");
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		// IMEI comes from the device through VTSUtills, not from "MyPref" as in the list payload.
		imei = VTSUtills.getIMEI(context);
		payload.setIMEI(imei);
		payload.setPhoneModel(pref.getString("phoneModelPreference",
				null));
		regid = GCMRegistrar.getRegistrationId(getActivity());
		// The request carries the reg id stored in preferences; the value just fetched into regid
		// is not put into it.
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setDeviceID(deviceID);
		payload.setRequestFor(requestFor);
		payload.setProjectID(Constants.SENDERID);
		ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
		} catch (JsonGenerationException e1) {
			e1.printStackTrace();
		} catch (JsonMappingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return payloadData;
	}

	/**
	 * Delivers its result through m_haveConnectedWifi. Every caller here ignores the returned
	 * value, which is false on both paths.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			m_haveConnectedWifi = true;
		} else
			m_haveConnectedWifi = false;
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With a non-zero interval, every resume starts a fetch, and that fetch schedules the
		// following one, restarting the cycle that onStop cancelled.
		if (!sharedpreferences.getString("prefrefreshtiming", "0").equals("0")) {
			isOnline();
			if (m_haveConnectedWifi) {
				no_internet.setVisibility(View.INVISIBLE);
				GetDeviceTask task = new GetDeviceTask(getActivity());
				task.execute(getDeviceListPayload());
			} else {
				no_internet.setVisibility(View.VISIBLE);
				Toast.makeText(context, "No Internet Connectivity",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (textToSpeech != null) {
			// shutdown releases the speech engine; onStop's stop only halts the current utterance,
			// so both are needed.
			textToSpeech.shutdown();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		// postDelayed Runnables carry message code 0, so removeMessages(0) also drops the pending
		// automatic refresh, and no fetch fires while the fragment is stopped.
		mHandler.removeMessages(0);
		newHandler.removeMessages(0);
	}

	@Override
	public void onRefresh() {
		Log.d("REFRESH", "onRefresh SwipeRefreshLayout");
		isOnline();
		if (m_haveConnectedWifi) {
			no_internet.setVisibility(View.INVISIBLE);
			GetDeviceTaskRefresh task = new GetDeviceTaskRefresh(getActivity());
			task.execute(getDeviceListPayload());
		} else {
			stopSwipeRefresh();
			no_internet.setVisibility(View.VISIBLE);
			Toast.makeText(context, "No Internet Connectivity",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void stopSwipeRefresh() {
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Fetches the device list behind a blocking progress dialog. It is used for the first load,
	 * manual refresh, scheduled refresh and every retry.
	 */
	class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {
		/**
		 * This field hides the fragment's context. It holds the activity passed in, and the
		 * Runnable scheduled below resolves context to this field.
		 */
		private Context context = null;
		private ProgressDialog progressDialog = null;

		public GetDeviceTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "Loading",
					"Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				if (VTSUtills.isNetworkAvailable(getActivity())) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					// Prepare HTTP Transport Envelope
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);
					// Make service call
					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);

					// Get SOAPResponse
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsrequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsrequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsrequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// The dialog is dismissed before any parsing, so a failure below still closes it.
			progressDialog.dismiss();

			if (serviceResponse != null) {
				try {

					if (!serviceResponse.isHavingException()) {
						String result = serviceResponse.getResponseMessage();
						// The typed parse feeds listResponse, and the same text is parsed again as
						// raw JSON below for fields the wrapper does not expose.
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,
										DeviceListResponseWrapper.class,
										getActivity());
						listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();
						System.out.println(" device list result " + result);

						JSONObject job = new JSONObject(result);
						// The value is not used, but getString throws when "Add" is absent, and
						// the catch below then shows the generic server alert instead of updating
						// the list.
						job.getString("Add");
						String img1 = job.getString("ImgURL");

						final int islrp = job.getInt("IsLR");
						System.out.println("GETISLR = " + islrp);
						// An "IsLR" of 1 forces a logout: "MyPref" is cleared, MainActivity
						// starts, and the host finishes, so no list update happens.
						if (islrp == 1) {
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
							Intent intent = new Intent(context,
									MainActivity.class);
							startActivity(intent);
							getActivity().finish();

						} else {
							System.out.println("Image url device list " + img1);
							// The image is reloaded only when the URL differs from
							// Fragmentum.profileImageUrl.
							if (img1.equals(Fragmentum.profileImageUrl)) {
								System.out.println("Same Image ");
							} else {
								System.out.println("NEW Image ");
								// Spaces are encoded for the download, so "my pic.png" becomes
								// "my%20pic.png". The preference keeps the original, unencoded
								// URL, and imagename keeps the encoded one with the fixed prefix
								// removed.
								String img = img1.replaceAll(" ", "%20");
								new Fragmentum.LoadImage().execute(img);
								Fragmentum.imagename = img
										.replace(
												"http://images.example/vts/UploadedImages/",
												"");
								SharedPreferences.Editor editor = pref.edit();
								editor.putString(
										"profilepicPreference", img1);
								editor.commit();
							}

							text_banner
									.setText("Fleetline Helpline Number is +91-9000000001,9000000002");
							text_banner.setTypeface(typeface);
							text_banner.setAnimation(animationToLeft);
							// getString throws if "AppVer" is missing, which aborts the update
							// before the adapter is set.
							System.out.println("version = " + job.getString("AppVer"));
							System.out
									.println(" Latest App Version "
											+ newversn);
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {

								// Published on the host's static field so other screens can read
								// the latest list without fetching again.
								Fragmentum.listResponsefrg = listResponse;
								DeviceListAdapter adapter = new DeviceListAdapter(
										context, listResponse.getResult());
								devicesList.setAdapter(adapter);
								manager = PersistenceManager
										.getInstance(getActivity());
								sqLiteDatabase = manager.getWriteHandle();
								for (Result resultIteration : listResponse
										.getResult()) {
									// Devices with no last location are left out of the local
									// table but still shown in the grid.
									if (resultIteration.getLastLocation() == null)
										continue;
									ContentValues contentValues = new ContentValues();
									contentValues.put(Constants.ACStatus_Column,
											resultIteration.getLastLocation()
													.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues
											.put(Constants.DeviceId_Column,
													resultIteration
															.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues
											.put(Constants.DisplayName_Column,
													resultIteration
															.getDisplayName());
									contentValues.put(Constants.Heading_Column,
											resultIteration.getLastLocation()
													.getHeading());
									contentValues.put(Constants.Ignition_Column,
											resultIteration.getLastLocation()
													.getIgnition());
									contentValues.put(Constants.Latitude_Column,
											resultIteration.getLastLocation()
													.getLatitude());
									contentValues.put(
											Constants.Longitude_Column,
											resultIteration.getLastLocation()
													.getLongitude());
									contentValues.put(
											Constants.SpeedKPH_Column,
											resultIteration.getLastLocation()
													.getSpeedKPH());
									contentValues.put(Constants.Status_Column,
											""
													+ resultIteration
															.getLastLocation()
															.getStatus());
									contentValues.put(
											Constants.AcStatus1_Column,
											resultIteration.getLastLocation()
													.getACStatus1());
									contentValues.put(
											Constants.Temperature_Column,
											resultIteration.getLastLocation()
													.getTemp1());
									// The address column always gets the same placeholder literal;
									// no address comes from the server here.
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues.put(Constants.Vehicle_type,
											resultIteration.getVehicletype());

									manager.insertValues(sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);
								}
								// The table write and this helper run on the main thread inside
								// onPostExecute.
								VTSUtills.getTables(context);
								String interval = sharedpreferences.getString(
										"prefrefreshtiming", "0");
								// The interval is read as milliseconds for postDelayed, so "30000"
								// schedules the next fetch 30 seconds later. A non-numeric value
								// throws, and the catch below turns it into the generic alert.
								if (!interval.equals("0")) {
									// Clearing first keeps a single pending refresh, even when
									// manual and scheduled fetches overlap.
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));
								}
							} else {
								VTSUtills
										.openAlert(
												context,
												listResponse
														.getResultStatus()
														.getStatusMessage()
														+ " Please Log out and login again.");
							}
						}
					} else {
						// An error response retries while counterror is below 3: it goes 0 to 1, 1
						// to 2 and 2 to 3, three retries, and at 3 the message is shown. Each
						// retry opens its own progress dialog.
						if (counterror < 3) {
							GetDeviceTask task = new GetDeviceTask(
									getActivity());
							task.execute(getDeviceListPayload());
							counterror = counterror + 1;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}

					}
				} catch (Exception e) {
					// Covers parse failures, missing JSON fields, a bad interval value and a null
					// status, all with one generic alert.
					e.printStackTrace();
					VTSUtills.openAlert(getActivity(), "There is a problem on server.Please try again.");
				}
			} else {
				if (counterror < 2) {
					GetDeviceTask task = new GetDeviceTask(getActivity());
					task.execute(getDeviceListPayload());
					counterror = counterror + 1;
				}
			}
		}
	}

	/**
	 * Same request and reply handling as GetDeviceTask, but with no progress dialog, because the
	 * swipe spinner shows progress instead.
	 */
	class GetDeviceTaskRefresh extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;

		public GetDeviceTaskRefresh(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				// The network and SOAP call are the same as in GetDeviceTask, including the
				// 90-second timeout and the three fallback messages.
				if (VTSUtills.isNetworkAvailable(getActivity())) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					// Prepare HTTP Transport Envelope
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);
					// Make service call
					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);

					// Get SOAPResponse
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsrequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsrequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsrequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("The server is under maintenance. Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available. Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// The spinner stops before parsing, so it never stays stuck on a failure.
			stopSwipeRefresh();
			if (serviceResponse != null) {
				try {

					if (!serviceResponse.isHavingException()) {
						String result = serviceResponse.getResponseMessage();
						ServiceResponse outputObject = VTSUtills
								.parseServiceResponse(result,
										DeviceListResponseWrapper.class,
										getActivity());
						listResponse = (DeviceListResponseWrapper) outputObject
								.getResponseObject();
						System.out.println(" device list result " + result);

						JSONObject job = new JSONObject(result);
						job.getString("Add");
						String img1 = job.getString("ImgURL");
						final int islrp = job.getInt("IsLR");
						System.out.println("GETISLR = " + islrp);
						// The forced-logout case is handled the same way for a swipe as for a
						// normal fetch.
						if (islrp == 1) {
							SharedPreferences.Editor editor = pref.edit();
							editor.clear();
							editor.commit();
							Intent intent = new Intent(context,
									MainActivity.class);
							startActivity(intent);
							getActivity().finish();
						} else {
							System.out.println("Image url device list " + img1);
							if (img1.equals(Fragmentum.profileImageUrl)) {
								System.out.println("Same Image ");
							} else {
								System.out.println("NEW Image ");
								String img = img1.replaceAll(" ", "%20");
								new Fragmentum.LoadImage().execute(img);
								Fragmentum.imagename = img
										.replace(
												"http://images.example/vts/UploadedImages/",
												"");
								SharedPreferences.Editor editor = pref.edit();
								editor.putString(
										"profilepicPreference", img1);
								editor.commit();
							}

							text_banner
									.setText("Fleetline Helpline Number is +91-9000000001,9000000002");
							text_banner.setTypeface(typeface);
							text_banner.setAnimation(animationToLeft);
							System.out.println("version = " + job.getString("AppVer"));
							System.out
									.println(" Latest App Version "
											+ newversn);
							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {

								// The success path matches GetDeviceTask: publish, adapt, store
								// the locations and schedule the next fetch.
								Fragmentum.listResponsefrg = listResponse;
								DeviceListAdapter adapter = new DeviceListAdapter(
										context, listResponse.getResult());
								devicesList.setAdapter(adapter);
								manager = PersistenceManager
										.getInstance(getActivity());
								sqLiteDatabase = manager.getWriteHandle();
								for (Result resultIteration : listResponse
										.getResult()) {
									if (resultIteration.getLastLocation() == null)
										continue;
									ContentValues contentValues = new ContentValues();
									contentValues.put(Constants.ACStatus_Column,
											resultIteration.getLastLocation()
													.isACStatus());
									contentValues
											.put(Constants.DateTime_Column,
													resultIteration
															.getLastLocation()
															.getDateTime());
									contentValues
											.put(Constants.DeviceId_Column,
													resultIteration
															.getDeviceID());
									contentValues
											.put(Constants.DeviceType_Column,
													resultIteration
															.getDeviceType());
									contentValues
											.put(Constants.DisplayName_Column,
													resultIteration
															.getDisplayName());
									contentValues.put(Constants.Heading_Column,
											resultIteration.getLastLocation()
													.getHeading());
									contentValues.put(Constants.Ignition_Column,
											resultIteration.getLastLocation()
													.getIgnition());
									contentValues.put(Constants.Latitude_Column,
											resultIteration.getLastLocation()
													.getLatitude());
									contentValues.put(
											Constants.Longitude_Column,
											resultIteration.getLastLocation()
													.getLongitude());
									contentValues.put(
											Constants.SpeedKPH_Column,
											resultIteration.getLastLocation()
													.getSpeedKPH());
									contentValues.put(Constants.Status_Column,
											""
													+ resultIteration
															.getLastLocation()
															.getStatus());
									contentValues.put(
											Constants.AcStatus1_Column,
											resultIteration.getLastLocation()
													.getACStatus1());
									contentValues.put(
											Constants.Temperature_Column,
											resultIteration.getLastLocation()
													.getTemp1());
									contentValues.put(Constants.Address_Column,
											"abc");
									contentValues.put(Constants.Vehicle_type,
											resultIteration.getVehicletype());

									manager.insertValues(sqLiteDatabase,
											Constants.LocationDetails_Table,
											null, contentValues);
								}
								VTSUtills.getTables(context);
								String interval = sharedpreferences.getString(
										"prefrefreshtiming", "0");
								if (!interval.equals("0")) {
									mHandler.removeMessages(0);
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// The scheduled follow-up uses GetDeviceTask, so
											// automatic refreshes after a swipe show the progress
											// dialog.
											GetDeviceTask task = new GetDeviceTask(
													context);
											task.execute(getDeviceListPayload());
										}
									}, Integer.parseInt(interval));
								}
							} else {
								VTSUtills
										.openAlert(
												context,
												listResponse
														.getResultStatus()
														.getStatusMessage()
														+ " Please Log out and login again.");
							}
						}
					} else {
						// Retries started from a swipe also go through GetDeviceTask and share the
						// same counterror limit of three.
						if (counterror < 3) {
							GetDeviceTask task = new GetDeviceTask(
									getActivity());
							task.execute(getDeviceListPayload());
							counterror = counterror + 1;
						} else {
							VTSUtills.openAlert(getActivity(),
									serviceResponse.getResponseMessage());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					VTSUtills.openAlert(getActivity(), "There is a problem on server.Please try again.");
				}
			} else {
				if (counterror < 2) {
					GetDeviceTask task = new GetDeviceTask(getActivity());
					task.execute(getDeviceListPayload());
					counterror = counterror + 1;
				}
			}
		}
	}

	/**
	 * Sends one ignition or parking command and shows the server's answer as a long toast.
	 */
	class GetPowerTask extends AsyncTask<String, Void, ServiceResponse> {
		private Context context = null;
		private ProgressDialog progressDialog = null;
		private String msg;

		public GetPowerTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "Loading",
					"Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("power request");
			try {
				// The network check uses the context passed in, which the callers give as the
				// application context.
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.REQUEST_SERVICE_METHOD);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					// Prepare HTTP Transport Envelope
					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 60000);
					// Make service call
					androidHttpTransport.call(
							Constants.GET_REQUEST_SERVICE_ACTION, envelope);

					// Get SOAPResponse
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsrequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsrequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsrequestSOAP));
					}
					if (result != null) {
						serviceResponse.setResponseMessage(result);
						serviceResponse.setHavingException(false);
					} else {
						serviceResponse.setHavingException(true);
						serviceResponse
								.setResponseMessage("There is a problem on server.Please try again.");
					}
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("Internet is not available.Please check you internet connection.");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found");
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			System.out.println("result = " + result.getResponseMessage());
			try {
				// A successful reply is JSON whose "Result" text is shown. An error message set in
				// doInBackground is plain text, so it throws JSONException, and that text is shown
				// instead; "Error Found", for example, becomes the toast.
				msg = new JSONObject(result.getResponseMessage())
						.getString("Result");
				System.out.println(" msg -= " + msg);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = result.getResponseMessage();
			}
			// Toasts use the stored context, so the message still appears if the fragment's
			// activity has gone.
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

		}

	}

}
