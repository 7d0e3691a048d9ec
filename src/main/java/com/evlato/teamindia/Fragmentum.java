/*
 * Runs the main signed-in screen. It reads the stored profile and per-feature permission integers
 * from shared preferences, builds a navigation drawer whose entries depend on those values, and
 * swaps fragments or starts activities when an entry is picked. The profile picture is decoded
 * from a cached file named in a second preference store; if no name is recorded, LoadImage fetches
 * it over HTTP, saves it to external storage and records the name so later launches read it from
 * disk. Tapping the picture shows it full screen as a WindowManager overlay, which a tap on the
 * overlay or onStop removes. The update entry runs GetDeviceTask, whose reply reaches onTaskFinish
 * and is checked against the app's default version.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.adapter.NavDrawerListAdapter;
import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.GetDeviceRequest;
import com.evlato.teamindia.model.NavDrawerItem;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.GetDeviceTask;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Fragmentum class. Host Fragmentum to display main Activities.
 */

@SuppressLint({ "SdCardPath" })
public class Fragmentum extends Activity implements
		OnTaskFinishListener {
	private ListView mDrawerList;
	private LinearLayout leftdrawer;
	private DrawerLayout mDrawerLayout;

	private ArrayList<NavDrawerItem> navDrawerItems;
	private NavDrawerListAdapter adapter;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private SharedPreferences pref;
	// Static so the static LoadImage task can record or drop the saved image name after a
	// download.
	private static SharedPreferences imagePrefs;
	private SQLiteDatabase sqLiteDatabase;
	private PersistenceManager manager;

	private DeviceListResponseWrapper listResponse;
	public static DeviceListResponseWrapper listResponsefrg;
	private String newversion;
	private static String imageUrlEncoded;
	static String profileImageUrl;
	// Static because LoadImage's onPostExecute sets its bitmap and visibility after the download
	// ends.
	private static CircularImageView profilepic;
	private String name;
	public static int alertcount = 1, welcomecount = 1;

	private ImageView fullimage;
	private WindowManager windowManager;
	// bitimage is what the full-screen overlay shows; profileBitmap is the one decoded from disk
	// in onCreate and is null when the download path is taken.
	static Bitmap bitimage, profileBitmap;
	static String imagename;
	// Application context kept statically so the static storeImage can reach the content resolver.
	static Context context;
	// Set to 1 when "Check for Update" starts a request, so onTaskFinish knows to compare
	// versions; it goes back to 0 after a handled reply.
	private int update = 0;
	// Feature gates read in onCreate: a permission of 0 denies its feature, and any other value
	// allows it, including the default 10 used when a key is missing. A nonzero isFvFlag lists
	// every entry, but clicking a denied one still shows "Permission issue".
	static int isFvFlag, isLrFlag;
	static int dashboardPermission, gotoMapPermission, lastLocationPermission,
			lastActivitiesPermission, ignitionPermission, parkingPermission,
			distanceReportPermission, liveTrackPermission,
			historyTrackPermission, viewAllVehiclePermission,
			allActivitiesPermission, updatePermission, settingsPermission,
			rateAppPermission, logOutPermission;
	static String app_name_folder;
	// Together with backTapCount, drives the three-press exit in onBackPressed.
	boolean doubleBackToExitPressedOnce = false;
	int backTapCount = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment);

		// Kept in static fields because storeImage and LoadImage are static and have no activity
		// reference.
		context = getApplicationContext();
		app_name_folder = getResources().getString(R.string.app_name_folder);

		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Full-screen, dimmed, translucent overlay settings for the enlarged picture; addView can
		// throw if this window type is not allowed, and the click handler catches that.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_PHONE,
				LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		fullimage = new ImageView(this);

		manager = PersistenceManager.getInstance(getApplicationContext());
		sqLiteDatabase = manager.getWriteHandle();

		mTitle = mDrawerTitle = getTitle();
		pref = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);
		imagePrefs = getApplicationContext().getSharedPreferences(
				"IMGPref", Context.MODE_PRIVATE);

		profileImageUrl = pref.getString("profilepicPreference", "");
		// The file name is the URL with a fixed prefix removed, and only spaces are encoded for
		// the request. For example, the prefix plus "pic 1.jpg" gives imagename "pic 1.jpg" and a
		// fetched URL ending in "pic%201.jpg".
		imagename = profileImageUrl.replace("http://www.vts-host.example/vts/UploadedImages/", "");
		imageUrlEncoded = profileImageUrl.replaceAll(" ", "%20");
		name = pref.getString("namePreference", null);
		System.out.println("PROFILE PIC " + profileImageUrl);

		String prefimagename = imagePrefs.getString("imagename", null);
		System.out.println(" PROOF OUT " + prefimagename);
		// No recorded name means no image was saved yet, so download it. Otherwise decode the
		// cached file, and decodeFile returns null if the file is gone, which leaves the picture
		// blank.
		if (prefimagename == null) {
			new LoadImage().execute(imageUrlEncoded);
		} else {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/"
						+ app_name_folder + "/" + prefimagename);
				profileBitmap = bitmap;
				bitimage = bitmap;
			} catch (Exception e) {

			}
		}

		// A default of 10 means that a key the login never stored counts as allowed.
		dashboardPermission = pref.getInt("S1DashboardPreference", 10);
		liveTrackPermission = pref.getInt("S2LiveTrackPreference", 10);
		historyTrackPermission = pref.getInt("S3HistoryTrackPreference", 10);
		viewAllVehiclePermission = pref.getInt("S4ViewAllVehiclePreference", 10);
		allActivitiesPermission = pref.getInt("S5AllActivitiesPreference", 10);
		updatePermission = pref.getInt("S6UpdatePreference", 10);
		settingsPermission = pref.getInt("S7SettingsPreference", 10);
		rateAppPermission = pref.getInt("S8RateAppPreference", 10);
		logOutPermission = pref.getInt("S9LogOutPreference", 10);
		gotoMapPermission = pref.getInt("S10GotoMapPreference", 10);
		lastLocationPermission = pref.getInt("S11LastLocationPreference",
				10);
		lastActivitiesPermission = pref.getInt("S12LastActivitiesPreference",
				10);
		ignitionPermission = pref.getInt("S13IgnitionPreference", 10);
		parkingPermission = pref.getInt("S14ParkingPreference", 10);
		distanceReportPermission = pref.getInt("S15DistanceReportPreference",
				10);
		isLrFlag = pref.getInt("IsLRPreference", 10);
		isFvFlag = pref.getInt("IsFVPreference", 10);

		// A stored IsLR value of 1 wipes MyPref and returns to MainActivity. finish() only
		// schedules teardown, so the rest of onCreate still runs.
		if (isLrFlag == 1) {
			Editor editor = pref.edit();
			editor.clear();
			editor.commit();

			finish();
			Intent mainView = new Intent(this, MainActivity.class);
			startActivity(mainView);
			finish();
		}

		System.out.println("S1 = " + dashboardPermission + " S2 = "
				+ liveTrackPermission + " S3 = " + historyTrackPermission
				+ " S4 = " + viewAllVehiclePermission + " S5 = "
				+ allActivitiesPermission + " S6 = " + updatePermission
				+ " S7 = " + settingsPermission + " S8 = " + rateAppPermission
				+ " S9 = " + logOutPermission + " S10 = " + gotoMapPermission
				+ " S11 = " + lastLocationPermission + " S12 = "
				+ lastActivitiesPermission + " S13 = " + ignitionPermission
				+ " S14 = " + parkingPermission + " Islr = " + isLrFlag);

		// Titles and icons are read in parallel by index, and both arrays need at least 11 entries
		// because indices 0 to 10 are used below.
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

		leftdrawer = (LinearLayout) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		TextView textname = (TextView) findViewById(R.id.textname);
		// The underline covers the whole text; a missing name is concatenated as "null".
		SpannableString content = new SpannableString("Welcome,\n" + name);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		textname.setText(content);

		profilepic = (CircularImageView) findViewById(R.id.ivwLogo);
		LinearLayout ln = (LinearLayout) findViewById(R.id.linear);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		profilepic.setBorderColor(getResources()
				.getColor(R.color.white_color));
		profilepic.setBorderWidth(5);
		profilepic.addShadow();
		// May be null here; LoadImage sets the bitmap later if a download is running.
		profilepic.setImageBitmap(profileBitmap);

		// A second tap while the overlay is already added makes addView throw, and the catch
		// ignores it.
		profilepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullimage.setImageBitmap(bitimage);
				try {
					windowManager.addView(fullimage, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		fullimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					windowManager.removeView(fullimage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Setting a listener makes the header clickable, so taps on it are consumed there and do
		// not pass through to views beneath.
		ln.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Entries 0 to 8 are skipped when their gate fails, so positions shift; with isFvFlag and
		// dashboardPermission both 0, "View All Vehicles" lands at position 0. That is why
		// displayView matches by title, not position.
		if (isFvFlag != 0 || dashboardPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[0],
					navMenuIcons.getResourceId(0, -1)));

		if (isFvFlag != 0 || viewAllVehiclePermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[1],
					navMenuIcons.getResourceId(1, -1)));

		if (isFvFlag != 0 || historyTrackPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[2],
					navMenuIcons.getResourceId(2, -1)));

		if (isFvFlag != 0 || distanceReportPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[3],
					navMenuIcons.getResourceId(3, -1)));

		if (isFvFlag != 0 || allActivitiesPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[4],
					navMenuIcons.getResourceId(4, -1)));

		if (isFvFlag != 0 || updatePermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[5],
					navMenuIcons.getResourceId(5, -1)));

		if (isFvFlag != 0 || settingsPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[6],
					navMenuIcons.getResourceId(6, -1)));

		if (isFvFlag != 0 || rateAppPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[7],
					navMenuIcons.getResourceId(7, -1)));

		if (isFvFlag != 0 || logOutPermission != 0)
			navDrawerItems.add(new NavDrawerItem(navMenuTitles[8],
					navMenuIcons.getResourceId(8, -1)));

		// The last two entries are always listed, whatever the flags.
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[9], navMenuIcons
				.getResourceId(9, -1)));
		navDrawerItems.add(new NavDrawerItem(navMenuTitles[10], navMenuIcons
				.getResourceId(10, -1)));
		// The icon ids have already been copied into the items; navMenuIcons must not be read
		// after this.
		navMenuIcons.recycle();

		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems);
		mDrawerList.setAdapter(adapter);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Shows the drawer title while open and the current screen title when closed;
		// invalidateOptionsMenu reruns onPrepareOptionsMenu so the settings item hides or
		// reappears.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On recreation the FragmentManager restores the shown fragment, so only a fresh start
		// opens position 0, which is whichever entry was listed first.
		if (savedInstanceState == null) {
			displayView(0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button so it opens and closes the drawer before any menu
		// case is checked.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		switch (item.getItemId()) {

		case R.id.clear_log:
			AlertDialog.Builder adg = new AlertDialog.Builder(this);
			adg.setTitle("Clear Log...");
			adg.setMessage("Are you sure you want to Clear Log?");
			adg.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// Fetches the write handle again and deletes from the GCMDetails table with
					// null selection and arguments; the toast is shown without checking the
					// result.
					manager = PersistenceManager
							.getInstance(getApplicationContext());
					sqLiteDatabase = manager.getWriteHandle();
					manager.deleteValues(sqLiteDatabase,
							Constants.GCMDetails_Table,null, null);

					Toast.makeText(getApplicationContext(), "Log cleared",
							Toast.LENGTH_LONG).show();
				}
			});
			adg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			adg.show();
			break;

		case R.id.volume_new:
			// Same gate as the drawer's Settings entry.
			if (settingsPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else {
				Intent as = new Intent(this, Settings.class);
				startActivity(as);
			}
			break;

		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(leftdrawer);
		// The settings action is hidden while the drawer is open and shown again once it closes.
		menu.findItem(R.id.volume_new).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Every displayView adds to the back stack, including the first screen, so one entry means
		// the first screen; popping it would leave the container empty.
		if (fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			finish();
		} else {
			// The first press sets backTapCount and toasts, the second sets the flag, and the
			// third exits. Every press posts a 3-second reset, so the first press's reset clears
			// everything: presses at 0 s, 1 s and 2 s exit, but a third press at 3.5 s starts
			// over.
			if (backTapCount == 1) {
				doubleBackToExitPressedOnce = true;
			}

			if (backTapCount == 0) {
				backTapCount = 1;
				Toast.makeText(this, "Triple tap to exit", Toast.LENGTH_SHORT)
						.show();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
					backTapCount = 0;
				}
			}, 3000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Removes the overlay so it does not stay on screen after the activity is gone;
			// removeView throws when it is not attached, which is caught.
			windowManager.removeView(fullimage);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(position);
		}
	}

	@SuppressLint("NewApi")
	private void displayView(int position) {
		Fragment fragment = null;
		// Items are matched by title text, so the drawer title resources must equal these literals
		// exactly.
		String title_name = navDrawerItems.get(position).getTitle();

		// The outer test repeats the listing gate; inside it, a permission of 0 can only occur
		// when isFvFlag listed the entry anyway, and that case gets the toast.
		if (title_name.equals("Home")

				&& (isFvFlag != 0 || dashboardPermission != 0)) {
			if (dashboardPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else
				fragment = new FragmentHome();
		}

		if (title_name.equals("View All Vehicles")
				&& (isFvFlag != 0 || viewAllVehiclePermission != 0)) {
			if (viewAllVehiclePermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else
				fragment = new FragmentAllVehicles();
		}

		if (title_name.equals("History Replay")
				&& (isFvFlag != 0 || historyTrackPermission != 0)) {
			if (historyTrackPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else
				fragment = new FragmentHistoryReplay();
		}

		// Starts an activity without any gate. fragment stays null, so the log branch at the end
		// runs.
		if (title_name.equals("Trip Report")) {
			Intent i = new Intent(this, TripReport.class);
			startActivity(i);
		}

		if (title_name.equals("Distance Report")
				&& (isFvFlag != 0 || distanceReportPermission != 0)) {
			if (distanceReportPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else
				fragment = new FragmentDistanceReport();
		}

		if (title_name.equals("All Activities")
				&& (isFvFlag != 0 || allActivitiesPermission != 0)) {
			if (allActivitiesPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else
				fragment = new FragmentAllNotification();
		}

		// Sends the stored credentials and marks update, so onTaskFinish treats the reply as a
		// version check.
		if (title_name.equals("Check for Update")
				&& (isFvFlag != 0 || updatePermission != 0))
			if (updatePermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else {
				GetDeviceTask gt = new GetDeviceTask(this);
				gt.execute(getDeviceListPayload());
				update = 1;
			}

		if (title_name.equals("Track Team India helpline No. is 9999926020")) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			AlertDialog.Builder adg = new AlertDialog.Builder(this);
			adg.setTitle("Fleet Support");
			adg.setMessage("Do you want to call Customer care?");
			adg.setNegativeButton(android.R.string.no, null);
			adg.setPositiveButton("Call", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								Intent in = new Intent(
										"android.intent.action.DIAL",
										Uri.parse("tel:910000000000"));
								startActivity(in);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).create().show();
		}

		if (title_name.equals("Settings")
				&& (isFvFlag != 0 || settingsPermission != 0)) {
			if (settingsPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else {
				Intent as = new Intent(this, Settings.class);
				startActivity(as);
			}
		}

		if (title_name.equals("Rate this App")
				&& (isFvFlag != 0 || rateAppPermission != 0)) {
			if (rateAppPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else {
				// Opens the store page for the package named in resources; startActivity throws if
				// no app handles the market scheme.
				Uri marketUri = Uri.parse("market://details?id="
						+ getResources().getString(R.string.package_name));
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			}
		}

		if (title_name.equals("Logout")
				&& (isFvFlag != 0 || logOutPermission != 0)) {
			if (logOutPermission == 0)
				Toast.makeText(getApplicationContext(), "Permission issue",
						Toast.LENGTH_SHORT).show();
			else {
				AlertDialog.Builder adg = new AlertDialog.Builder(this);
				adg.setTitle("Confirm Logout...");
				adg.setMessage("Are you sure you want to Logout?");
				adg.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Clearing both stores forces a fresh login and, on the next
								// launch, a new picture download.
								Editor editor = pref.edit();
								editor.clear();
								editor.commit();

								Editor editorq = imagePrefs.edit();
								editorq.clear();
								editorq.commit();

								finish();
								Intent mainView = new Intent(Fragmentum.this,
										MainActivity.class);
								startActivity(mainView);
							}
						});
				adg.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				adg.show();
			}
		}

		// Only fragment entries change the container, highlight the item, set the title and close
		// the drawer; entries that start activities or dialogs leave the drawer open.
		if (fragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);
			setTitle(title_name);
			mDrawerLayout.closeDrawer(leftdrawer);
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setTitle(CharSequence title) {
		// mTitle is restored by onDrawerClosed, so a screen title set while the drawer is open
		// reappears once it closes.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator after state restore so it matches whether the drawer is open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			// Parses the reply into the device-list wrapper and reads AppVer from the raw JSON. A
			// non-success status shows the server message, but the version check below still runs.
			if (!serviceResponse.isHavingException()) {
				String result = serviceResponse.getResponseMessage();
				ServiceResponse outputObject = VTSUtills.parseServiceResponse(
						result, DeviceListResponseWrapper.class, this);
				listResponse = (DeviceListResponseWrapper) outputObject
						.getResponseObject();
				System.out.println(" device list result " + result);
				// getString throws JSONException when AppVer is missing, which lands in the catch;
				// that skips the reset of update, so it stays 1 until a later reply is handled.
				newversion = new JSONObject(result).getString("AppVer");
				System.out.println(" Latest App Version " + newversion);
				if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
				} else
					VTSUtills.openAlert(this, listResponse.getResultStatus()
							.getStatusMessage() + " Please Log out and login again.");

				if (update == 1) {
					// Any difference, older or newer, opens the store page; only an exact match
					// reports the app as up to date.
					if (!newversion.equals(Constants.DEFAULT_APP_VERSION)) {
						Uri marketUri = Uri.parse("market://details?id="
								+ getResources().getString(R.string.package_name));
						startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
					} else
						VTSUtills.openAlert(this, "Your app is up to date.");
					update = 0;
				}
			} else {
				VTSUtills.openAlert(this,
						serviceResponse.getResponseMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			VTSUtills.openAlert(this, "The server is under maintenance. Please try again.");
		}
	}

	// Builds the request from values saved at login; a missing key leaves that field null. Returns
	// null if Jackson serialization fails, and that null is passed on to the task.
	private String getDeviceListPayload() {
		pref = getApplicationContext().getSharedPreferences(
				"MyPref", Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setMobileOS(android.os.Build.VERSION.RELEASE);
		payload.setProjectID(Constants.SENDERID);
		ObjectMapper objectMapper = new ObjectMapper();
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

	private static boolean storeImage(Bitmap imageData, String filename) {
		boolean saved = false;
		// mkdirs' result is ignored; if the folder cannot be made, opening the stream throws
		// FileNotFoundException, caught below, and false is returned.
		String iconsStoragePath = Environment.getExternalStorageDirectory()
				+ "/" + app_name_folder + "/";
		File sdIconStorageDir = new File(iconsStoragePath);
		sdIconStorageDir.mkdirs();
		try {
			File ftr = new File(iconsStoragePath, filename);
			String baseDirPath = sdIconStorageDir.getCanonicalPath()
					+ File.separator;
			// Rejects names that resolve outside the folder; for example "../x.jpg" resolves to
			// the parent directory, fails the prefix check, and nothing is written.
			if (!ftr.getCanonicalPath().startsWith(baseDirPath)) {
				Log.w("TAG", "Error saving image file: invalid file name "
						+ filename);
				return false;
			}
			FileOutputStream fileOutputStream = new FileOutputStream(ftr);
			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);
			try {
				// JPEG at quality 90, so any transparency in the bitmap is lost; the finally block
				// closes the stream even if compress throws.
				imageData.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
			} finally {
				bos.close();
			}
			// Also copies the file into the media store; insertImage can throw
			// FileNotFoundException, so saved is true only after both the write and the insert
			// succeed.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					ftr.getAbsolutePath(), ftr.getName(), ftr.getName());
			saved = true;
		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}
		return saved;
	}

	/**
	 * Background Async Task to Load Image by making HTTP Request
	 */
	static class LoadImage extends AsyncTask<String, String, Bitmap> {
		private Bitmap bitmap;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Any exception leaves bitmap null; decodeStream also returns null for data it cannot
		 * decode, and null makes onPostExecute hide the picture.
		 */
		protected Bitmap doInBackground(String... args) {
			try {
				System.out.println("IMAGE URL " + args[0]);
				URL url = new URL(args[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;

		}

		/**
		 * Runs on the UI thread. A downloaded image is shown, made clickable and saved. Its name
		 * is recorded only if the save worked; storing null removes the key, so the next onCreate
		 * downloads again.
		 */
		protected void onPostExecute(Bitmap image) {
			if (image != null) {
				profilepic.setVisibility(View.VISIBLE);
				bitimage = image;
				profilepic.setImageBitmap(image);
				profilepic.setClickable(true);
				Boolean isimgsaved = storeImage(image, imagename);
				System.out.println("SAVED " + isimgsaved);
				if (isimgsaved) {
					Editor editor = imagePrefs.edit();
					editor.putString("imagename", imagename);
					editor.commit();
				} else {
					Editor editor = imagePrefs.edit();
					editor.putString("imagename", null);
					editor.commit();
				}
			} else {
				profilepic.setVisibility(View.GONE);
			}
		}
	}

}
