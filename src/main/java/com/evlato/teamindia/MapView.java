/*
 * Shows one vehicle as a marker on a Google map, built from values passed in the starting intent.
 * onCreate converts the extras into fields and requests the map asynchronously. onMapReady then
 * applies the map type, picks the status icon, adds the marker, frames the camera and installs the
 * info-window and click listeners. Clicking any marker starts a reverse-geocode lookup, and
 * onTaskFinish stores the resulting address in the shared address field, which the info-window
 * adapter reads when that marker's window reopens. The options menu adds the phone's own position
 * and switches map types.
 */
package com.evlato.teamindia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlato.teamindia.model.GeoCoingResultWrapper;
import com.evlato.teamindia.model.PickVehicleHistory;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.GetAddressTask;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.Tracker;

/*
 * One vehicle on the map, from the extras FragmentHome and DeviceListDataBase put.
 * (Not com.google.android.gms.maps.MapView.)
 */
public class MapView extends FragmentActivity
implements OnTaskFinishListener, OnMapReadyCallback {
	/**
	 * Null until onMapReady. The menu actions and onDestroy check it because they can run before
	 * the map arrives.
	 */
	private GoogleMap googleMap = null;
	/**
	 * marker is the vehicle marker. p1 is the most recently clicked marker, whose window
	 * onTaskFinish refreshes.
	 */
	Marker marker, p1;
	private LatLng latlong;
	/**
	 * The last geocoded address, shared by all markers. It is null until the first answer and is
	 * reset to empty at the start of each answer.
	 */
	String address = null;
	/**
	 * The map type name from the prefmapdisplay preference, later overwritten by menu choices. It
	 * is kept only in memory and is not written back to the preferences.
	 */
	String display;
	String status;
	String temperaturestring, acstatus1string;
	Tracker gps;
	SharedPreferences sharedPrefs;
	int mapResource = 0, myLocationResource = 0;
	private double mylatitude;
	private double mylongitude;
	private String m_vehicle_no = null;
	private String m_dateNtime = null;
	private int m_status = 0, m_vehicle_type = 0, acstatus1, deviceId;
	private double m_speed = 0, m_heading = 0, temperature;
	private double m_distance = 0, m_latitude = 0, m_longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		display = sharedPrefs.getString("prefmapdisplay", "normal");

		Intent intent = getIntent();
		m_vehicle_no = intent.getStringExtra(Constants.DISPLAY_NAME);
		m_latitude = toDouble(intent.getStringExtra(Constants.LATITUDE));
		m_longitude = toDouble(intent.getStringExtra(Constants.LONGITUDE));
		m_dateNtime = intent.getStringExtra(Constants.DATETIME);
		m_heading = toDouble(intent.getStringExtra(Constants.HEADING));
		m_speed = toDouble(intent.getStringExtra(Constants.SPEED));
		m_distance = toDouble(intent.getStringExtra(Constants.DISTANCE));
		m_status = intent.getIntExtra(Constants.STATUS, 0);
		// With the -1 default, any value other than 0 or 1, including a missing extra, is shown as
		// Not Available.
		acstatus1 = intent.getIntExtra(Constants.ACSTATUS1, -1);
		temperature = intent.getDoubleExtra(Constants.TEMPERATURE, 3000);
		m_vehicle_type = intent.getIntExtra(Constants.VEHICLE_TYPE, 0);
		deviceId = intent.getIntExtra("device_id", 0);
		System.out.println("RECEIVED DEVICE ID " + deviceId + " veh = " + m_vehicle_type);

		if (acstatus1 == 0) {
			acstatus1string = "OFF";
		} else if (acstatus1 == 1) {
			acstatus1string = "ON";
		} else {
			acstatus1string = "Not Available";
		}
		// 3000 marks a missing temperature reading
		if (Double.compare(temperature, 3000) == 0) {
			temperaturestring = "Not Available";
		} else {
			temperaturestring = String.valueOf(temperature);
		}

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// onMapReady runs later, so nothing on the map can be set before then.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Double.parseDouble throws NullPointerException for null and NumberFormatException for bad
	 * text. Both cases end here with 0.
	 */
	private double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			System.out.println("NOT A NUMBER " + value);
			return 0;
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		initialiseMap();
	}

	private void initialiseMap() {
		// Without Play services the error dialog is shown and the method returns, so this screen
		// gets no marker, map type or listeners.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, this, requestCode);
			dialog.show();
			return;
		}
		// Matches the exact strings the menu cases write. The preference default "normal" and any
		// other value give the normal map. A stored "Satelite" opens as hybrid, while the menu's
		// satellite choice sets plain satellite.
		if (display != null && display.equals("Satelite")) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (display != null && display.equals("Tarran")) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		} else {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
		// one of 8 icon directions, 45 degrees each
		int heading = (int) (Math.round(m_heading / 45) % 8);
		// Examples: 100 degrees gives round(2.22) = 2. 350 gives round(7.78) = 8, which wraps to
		// 0. A heading of -30 gives -1, which PickVehicleHistory folds back to 7.
		if (m_status == Constants.IN_MOTION) {
			status = "Motion";
			mapResource = PickVehicleHistory.getgreen(heading);
		} else if (m_status == Constants.IDLING) {
			status = "Idling";
			mapResource = PickVehicleHistory.getyellow(heading);
		} else if (m_status == Constants.STOP) {
			status = "Stop";
			mapResource = PickVehicleHistory.getred();
		} else if (m_status == Constants.NOTWORKING) {
			status = "Not Working";
			mapResource = PickVehicleHistory.getred();
		} else {
			// Any other status code, including the missing-extra default 0, gets the plain red car
			// icon.
			status = "Not Available";
			mapResource = R.drawable.red_car;
		}
		// The title carries all vehicle details and ends with the Address label. The info-window
		// adapter appends the address field after it.
		marker = googleMap.addMarker(new MarkerOptions()
				.position(new LatLng(m_latitude, m_longitude))
				.title(m_vehicle_no
						+ "\nStatus :"
						+ status
						+ "\nSpeed : "
						+ m_speed
						+ " Km/Hr \nDateTime : "
						+ m_dateNtime
						+ "\nAC Status : "
						+ acstatus1string
						+ "\nTemperature : "
						+ temperaturestring
						+ "\nDistance : " + m_distance
						+ " Kms \nAddress : ")
				.snippet(address)
				.icon(BitmapDescriptorFactory.fromResource(mapResource)));
		// A one-point bounds frames just the marker, with 90 px padding. Any exception from the
		// camera update is only printed, and the camera stays where it was.
		try {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(marker.getPosition()).build();
			googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 90));
		} catch (Exception e) {
			e.printStackTrace();
		}

		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker arg0) {
				// Returning null keeps the default window frame and uses getInfoContents for the
				// inside.
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				View v = getLayoutInflater().inflate(R.layout.custom_info, null);
				TextView tvLat = (TextView) v.findViewById(R.id.info);
				tvLat.setTextColor(Color.BLACK);
				// The my-location marker has no title, so it is labelled My Address. Other markers
				// show their title followed by the shared address field, not their snippet.
				if (arg0.getTitle() == null) {
					tvLat.setText("My Address: " + address);
				} else {
					tvLat.setText(arg0.getTitle() + " " + address);
				}
				return v;
			}
		});

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker arg0) {
				latlong = arg0.getPosition();
				p1 = arg0;
				arg0.hideInfoWindow();
				GetAddressTask task = new GetAddressTask(MapView.this);
				// %s prints each double as it is: 12.97 and 77.59 give latlng=12.97,77.59.
				task.execute(String.format(Constants.REVERSE_GEOCODE_URL,
						latlong.latitude, latlong.longitude));
				// Returning true consumes the click, so the map neither centers on the marker nor
				// opens its window by itself. The window stays hidden until onTaskFinish reopens
				// it.
				return true;
			}
		});
	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			// Clearing first means a failed or empty lookup shows a blank address instead of one
			// left over from an earlier marker.
			address = "";
			if (!serviceResponse.isHavingException()) {
				GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
						.getResponseObject();
				String status1 = resultWrapper.getStatus();
				System.out.println("GEOCODE STATUS " + status1);
				// Only an OK status with at least one result counts, and the first result's
				// formatted address is used.
				if ("OK".equals(status1) && resultWrapper.getResults() != null
						&& resultWrapper.getResults().size() > 0) {
					address = resultWrapper.getResults().get(0).getFormattedAddress();
				}
			} else {
				System.out.println("ADDRESS ERROR " + serviceResponse.getResponseMessage());
			}
			// p1 is null only when no marker has been clicked. Setting the snippet and calling
			// showInfoWindow makes the adapter run again with the updated address.
			if (p1 != null) {
				p1.setSnippet(address);
				p1.showInfoWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The map may never have arrived, for example if the activity closes before onMapReady.
		if (googleMap != null) {
			googleMap.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		switch (item.getItemId()) {
			case R.id.action_my_location: {
				// A new Tracker is created on every selection.
				gps = new Tracker(MapView.this);
				if (gps.canGetLocation()) {
					mylatitude = gps.getLatitude();
					mylongitude = gps.getLongitude();
					if (googleMap != null) {
						LatLng my_location = new LatLng(mylatitude, mylongitude);
						View view = getSupportFragmentManager()
								.findFragmentById(R.id.map).getView();
						myLocationResource = R.drawable.ic_latitude;
						// Each selection adds another position marker, and earlier ones stay on
						// the map.
						googleMap.addMarker(new MarkerOptions()
								.position(my_location)
								.icon(BitmapDescriptorFactory
										.fromResource(myLocationResource)));
						// The camera moves to show both markers, with 60 px padding, only when the
						// vehicle marker exists and the map view is still attached. Otherwise the
						// marker is added without moving the camera.
						if (marker != null && view != null
								&& view.getViewTreeObserver().isAlive()) {
							LatLngBounds bounds = new LatLngBounds.Builder()
									.include(my_location)
									.include(marker.getPosition())
									.build();
							googleMap.moveCamera(
									CameraUpdateFactory.newLatLngBounds(bounds, 60));
						}
					}
				} else {
					gps.showSettingsAlert();
				}
				break;
			}
			case R.id.normal_view2: {
				// The map type changes only when online and the map is ready. Otherwise, including
				// before onMapReady, the same toast asks for a connection.
				if (Online.isOnline(this) && googleMap != null) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					display = "Normal";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.satelite_view2: {
				if (Online.isOnline(this) && googleMap != null) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					display = "Satelite";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.tarran_view2: {
				if (Online.isOnline(this) && googleMap != null) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					display = "Tarran";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				// Unhandled items go to the activity's default handling, and its result is
				// returned.
				returnval = super.onOptionsItemSelected(item);
			}
		}
		return returnval;
	}
}
