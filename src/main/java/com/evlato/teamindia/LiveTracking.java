/*
 * Shows one vehicle's live position on a Google map and keeps it current by polling. onResume
 * sends a device request for the id passed in the intent. Each successful reply in onTaskFinish
 * schedules the next request 18 seconds later, copies the reply's last location into the m_ fields
 * and calls initialiseMap. initialiseMap appends the point to arrayPoints, fits the camera and
 * animates a marker from the previous point to the new one. Tapping a marker starts a
 * reverse-geocode request that fills the shared address field shown in the info window, and
 * onTaskFinish tells that reply apart by its GeoCoingResultWrapper type, with a SOAP lookup as
 * fallback. onStop sets stopped so no further poll is scheduled, and onMapReady must have stored
 * the map before a reply is drawn.
 */
package com.evlato.teamindia;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.GeoCoingResultWrapper;
import com.evlato.teamindia.model.GetDeviceRequest;
import com.evlato.teamindia.model.PickVehicleHistory;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.GetAddressTask;
import com.evlato.teamindia.task.GetDeviceTask;
import com.evlato.teamindia.task.MarshalDouble;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.Tracker;
import com.evlato.teamindia.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LiveTracking extends FragmentActivity
implements OnTaskFinishListener, OnMapReadyCallback {
	/**
	 * Set only by onMapReady; initialiseMap, updatePolyLine and the menu and click handlers read
	 * it from here.
	 */
	private GoogleMap googleMap = null;
	DeviceListResponseWrapper listResponse;
	/**
	 * address holds the last resolved street address and is shared by every marker's snippet and
	 * the custom info window, so each new lookup changes what all of them show.
	 */
	String address = null;int DeviceId;String heading;
	String dateTime;
	String speed;int acstatus1;
	double temperature;String temperaturestring,acstatus1string;
	String status;
	/**
	 * Position of the marker last tapped; both the reverse-geocode URL and the SOAP fallback take
	 * their coordinates from here.
	 */
	private LatLng latlong;
	String display;
	String displayName;
	Context context;
	Tracker gps;
	String distance;
	/**
	 * p1 is the marker last tapped, whose snippet and info window the address replies update; it
	 * stays null until the first tap.
	 */
	Marker s1,p1;
	/**
	 * marker is placed at the first polled point and later bounds the my-location view;
	 * mapResource holds the icon chosen from the vehicle status.
	 */
	Marker marker;int mapResource =0,myLocationResource=0;
	/**
	 * Every polled position is appended and none is removed, so the camera bounds cover all points
	 * seen since this activity was created.
	 */
	private ArrayList<LatLng> arrayPoints = new ArrayList<>();
	/**
	 * count records the kind of request sent last, 1 for device and 2 for address; mapcount counts
	 * marker taps and decides whether a geocode reply sends a second lookup.
	 */
	private int count = 0, mapcount = 0;
	private Handler mHandler = new Handler();
	/**
	 * Cleared in onResume and set in onStop; a reply arriving while it is true schedules no
	 * further poll.
	 */
	private boolean stopped;
	private GetAddressTask addressTask;
	private Marker marker1;
	private int i;
	SharedPreferences sharedPrefs;
	SharedPreferences pref;
	private double mylatitude;
	private double mylongitude;
	private String date_time;
	private String live_device_id;
	private String m_vehicle_no = null;
	private int m_status = 0;
	private int m_vehicle_type = 0;
	/**
	 * Values from the newest device reply; initialiseMap turns them into the marker title, icon
	 * and next point.
	 */
	private double m_speed = 0, m_heading = 1;
	private String m_dateNtime = null;
	private double m_distance = 0, m_latitude = 0, m_longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		SupportMapFragment  mapFragment =
				(SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives later through onMapReady, which stores it in googleMap.
		mapFragment.getMapAsync(this);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// initialiseMap matches this against "Satelite", "Normal" and "Tarran"; the default
		// "normal" matches none of them and so falls through to the normal map type.
		display = sharedPrefs.getString("prefmapdisplay", "normal");
		// Must hold a number, since getDeviceListPayload parses it with Integer.parseInt for every
		// request.
		live_device_id = getIntent().getStringExtra("live_tracking");
		date_time = getIntent().getStringExtra("live_lasttime");
	}
	/**
	 * Counts failed device requests: the first three failures are retried at once, and after that
	 * each failure shows an alert. Nothing resets it, so the limit spans the activity's lifetime.
	 */
	private int counterror = 0;



	/**
	 * Moves the marker in a straight line to toPosition over 24 seconds, setting position and
	 * rotation on each frame and extending the red trail through updatePolyLine. A null marker is
	 * ignored, and an exception in one frame is swallowed inside the listener.
	 */
	public void animateMarker(LatLng toPosition,final Marker marker) {
		if (marker != null) {
			final LatLng startPosition = marker.getPosition();
			final LatLng endPosition = toPosition;
			final float startRotation = marker.getRotation();
			final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
			valueAnimator.setDuration(24 * 1000);
			valueAnimator.setInterpolator(new LinearInterpolator());
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					try {
						float v = animation.getAnimatedFraction();
						LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
						marker.setPosition(newPosition);
						// trail the moving marker with a polyline
						updatePolyLine(newPosition);
						// The target bearing is fixed at 0, so during the move the marker turns
						// from its current rotation toward 0 by the shorter way.
						float bearing = 0;
						marker.setRotation(computeRotation(v, startRotation, bearing));
					} catch (Exception e) {
					}
				}
			});
			valueAnimator.start();
		}
	}

	// rotates from start towards end along the shorter direction
	private static float computeRotation(float fraction, float start, float end) {
		// Example: start 350 and end 0 give normalizeEnd -350, normalizedEndAbs 10 and rotation
		// 10; fraction 0.5 yields 355 and fraction 1 wraps 360 to 0. With start 10 and end 350 the
		// rotation is -20, and the final +360 % 360 turns -10 into 350.
		float normalizeEnd = end - start;
		float normalizedEndAbs = (normalizeEnd + 360) % 360;

		float direction = (normalizedEndAbs > 180) ? -1 : 1;
		float rotation;
		if (direction > 0) {
			rotation = normalizedEndAbs;
		} else {
			rotation = normalizedEndAbs - 360;
		}

		float result = fraction * rotation + start;
		return (result + 360) % 360;
	}


	/**
	 * Appends one point to the shared rectOptions and adds a new polyline from it, so each call
	 * draws a line through every point appended so far.
	 */
	private void updatePolyLine(LatLng latLng) {
		List<LatLng> points = new ArrayList<>();
		points.add(latLng);
		rectOptions.color(Color.RED);
		rectOptions.width(3);
		rectOptions.addAll(points);
		googleMap.addPolyline(rectOptions);

	}


	/**
	 * Shared by all updatePolyLine calls and never reset, so its point list keeps growing across
	 * animations.
	 */
	private PolylineOptions rectOptions = new PolylineOptions();

	@Override
	protected void onResume() {
		// Clears stopped so replies can schedule the next poll, then sends the first device
		// request.
		super.onResume();
		stopped = false;
		GetDeviceTask task = new GetDeviceTask(this);
		task.execute(getDeviceListPayload());
		count = 1;

	}

	/**
	 * Handles replies from both the device request and the reverse-geocode request. A successful
	 * reply of either kind reschedules the device poll; the branches then differ by whether the
	 * response object is a GeoCoingResultWrapper. Any exception is caught and printed so the
	 * activity keeps running.
	 */
	@Override
	public void onTaskFinish(final ServiceResponse serviceResponse) {

		try {
			if (!serviceResponse.isHavingException()) {
				// A Runnable posted to a Handler carries what code 0, so this drops a poll already
				// queued and keeps at most one pending.
				mHandler.removeMessages(0);
				// The device request is sent again 18000 ms after each successful reply, as long
				// as onStop has not run.
				if (!stopped)
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							GetDeviceTask task = new GetDeviceTask(LiveTracking.this);
							task.execute(getDeviceListPayload());
							count = 1;


						}
					}, 18000);
				System.out.println(" COUNT = " + count);
				if (!(serviceResponse.getResponseObject() instanceof GeoCoingResultWrapper)) {
					String result = serviceResponse.getResponseMessage();
					ServiceResponse outputObject = VTSUtills.parseServiceResponse(result,DeviceListResponseWrapper.class,this);
					listResponse = (DeviceListResponseWrapper) outputObject.getResponseObject();

					if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
						// The loop uses the field i and overwrites the m_ values on each pass, so
						// when several devices are returned only the last one reaches the map.
						for (i = 0; i < (listResponse.getResult().size()); i++) {
							System.out.println(" device id equals " + listResponse.getResult().get(i).getDeviceID());
							m_vehicle_no = listResponse.getResult().get(i).getDisplayName();
							m_status = listResponse.getResult().get(i).getLastLocation().getStatus();
							m_speed = listResponse.getResult().get(i).getLastLocation().getSpeedKPH();
							m_dateNtime = listResponse.getResult().get(i).getLastLocation().getDateTime();
							m_heading = listResponse.getResult().get(i).getLastLocation().getHeading();
							m_vehicle_type = listResponse.getResult().get(i).getVehicletype();
							System.out.println("Heading = "+m_heading);
							m_distance = listResponse.getResult().get(i).getLastLocation().getTotalDistance();
							m_latitude = listResponse.getResult().get(i).getLastLocation().getLatitude();
							m_longitude = listResponse.getResult().get(i).getLastLocation().getLongitude();

							acstatus1=listResponse.getResult().get(i).getLastLocation().getACStatus1();
							temperature=listResponse.getResult().get(i).getLastLocation().getTemp1();
							// 3000 marks a missing temperature reading
							int compare = Double.compare(temperature,3000);

							// AC status 0 reads as OFF and 1 as ON; any other value shows as not
							// available.
							if(acstatus1==0)
							{
								acstatus1string="OFF";
							}
							else if(acstatus1==1) {
								acstatus1string="ON";
							} else {
								acstatus1string="Not Available";
							}
							System.out.println("ACSTATUS ! "+acstatus1);
							System.out.println("ACSTATUS String! "+acstatus1string);
							if(compare == 0) {
								temperaturestring="Not Available";
							} else {
								temperaturestring = String.valueOf(temperature);
							}
							System.out.println("TEMP ! "+temperature);
							System.out.println("TEMP String! "+temperaturestring);

						}

						initialiseMap();

					} else {
						VTSUtills.openAlert(LiveTracking.this,
								listResponse.getResultStatus()
										.getStatusMessage() + " Please Log out and login again.");
					}
				} else {
					System.out.println("Map Count = " + mapcount);
					GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse
							.getResponseObject();
					String status1 = resultWrapper.getStatus();
					// OVER_QUERY_LIMIT empties the address, ZERO_RESULTS starts the SOAP lookup
					// and keeps the previous address until it finishes, and any other status takes
					// the first result's formatted address.
					if (status1.equals("OVER_QUERY_LIMIT")) {
						address = "";
					} else if (status1.equals("ZERO_RESULTS")) {
						GetAddressViaSoap got = new GetAddressViaSoap();
						got.execute("");
					} else {
						address = resultWrapper.getResults().get(0)
								.getFormattedAddress();
					}
					p1.setSnippet(address);
					// The first tap leaves mapcount at 1, so its first reply sends a second
					// geocode request, sets mapcount to 2 and keeps the window hidden; the second
					// reply finds 2 and shows it. Later taps raise mapcount to 3 and above, so
					// their first reply shows the window directly.
					if (mapcount == 1 || mapcount == 0) {
						addressTask = new GetAddressTask(LiveTracking.this);
						addressTask.execute(String.format(
								Constants.REVERSE_GEOCODE_URL,
								latlong.latitude, latlong.longitude));
						mapcount = 2;
						count = 2;
						p1.hideInfoWindow();
					} else {
						p1.showInfoWindow();
					}
					// Set again on every geocode reply. getInfoWindow returns null so the map
					// keeps its default frame and takes the inner view from getInfoContents; a
					// marker with no title, such as the my-location marker, is labelled as the
					// user's address.
					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
						@Override
						public View getInfoWindow(Marker arg0) {
							return null;
						}
						@Override
						public View getInfoContents(Marker arg0) {
							View v = getLayoutInflater().inflate(
									R.layout.custom_info, null);
							TextView tvLat = (TextView) v
									.findViewById(R.id.info);
							tvLat.setTextColor(Color.BLACK);
							if (arg0.getTitle() == null) {
								tvLat.setText("My Address: " + address);
							} else {
								tvLat.setText(arg0.getTitle() + " " + address);
							}
							arg0.setSnippet(address);
							return v;
						}
					});
				}
			} else {
				if (counterror < 3) {
					GetDeviceTask task1 = new GetDeviceTask(this);
					task1.execute(getDeviceListPayload());
					count = 1;
					counterror = counterror + 1;
				} else {
					VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the state in the m_ fields: checks Play Services, applies the display map type, picks
	 * the icon, appends the point, fits the camera and, from the second point on, animates a
	 * marker. Without Play Services only the error dialog appears, but the click listener below is
	 * still installed on every call.
	 */
	private void initialiseMap() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, this, requestCode);

			dialog.show();

		} else {
			if (display != null && !display.equals("")) {
				// Satelite gives the hybrid type here, while the menu's satellite item sets plain
				// satellite, so the type switches to hybrid on the next poll after that choice.
				if (display.equals("Satelite")) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				} else if (display.equals("Normal")) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else if (display.equals("Tarran")) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				} else {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			} else {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// one of 8 icon directions, 45 degrees each
			int heading = (int) (Math.round(m_heading / 45) % 8);
			System.out.println("veh = "+m_vehicle_type);
			// Heading example: 100 degrees gives 100/45 = 2.22, rounded to 2; 350 gives 7.78,
			// rounded to 8 and wrapped by % 8 to 0. Only motion and idling use this index, and any
			// other status keeps the previous status and mapResource.
			if (m_status == Constants.IN_MOTION) {
				status = "Motion";
				mapResource = PickVehicleHistory.getgreen(heading);
			}
			else if (m_status == Constants.IDLING) {
				status = "Idling";
				mapResource = PickVehicleHistory.getyellow(heading);
			}
			else if (m_status == Constants.STOP) {
				status = "Stop";
				mapResource = PickVehicleHistory.getred();
			}
			else if (m_status == Constants.NOTWORKING) {
				status = "Not Working";
				mapResource = PickVehicleHistory.getred();
			}
			// One point is added per poll, even when the position has not changed.
			arrayPoints.add(new LatLng(m_latitude, m_longitude));
			// The first point gets the fixed marker, which later polls do not move.
			if (arrayPoints.size() == 1) {
				marker = googleMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(m_latitude,
										m_longitude))
						.title(m_vehicle_no
								+ "\nStatus :"
								+ status
								+ "\nSpeed : "
								+ m_speed
								+ " Km/Hr \nDateTime : "
								+ m_dateNtime
								+"\nAC Status : "
								+ acstatus1string
								+ "\nTemperature : "
								+ temperaturestring
								+ "\nDistance : " + m_distance
								+ " Kms \nAddress : ")
						.snippet(address).icon(
								BitmapDescriptorFactory
										.fromResource(mapResource)));
			}

			for (int j = 0; j < arrayPoints.size(); j++) {
				builder.include(arrayPoints.get(j));
			}
			// build needs at least one point, which the add above guarantees; 90 below is the
			// padding in pixels.
			LatLngBounds bounds = builder.build();
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
					bounds, 90);
			googleMap.animateCamera(cu);

			// animate from the previous point to the newest one
			if (arrayPoints.size() > 1) {
				// The previous marker1 is removed and a new one placed at the second-to-last
				// point, then animated to the newest point, so only one moving marker exists at a
				// time.
				int size = arrayPoints.size();
				double lati = arrayPoints.get(size-2).latitude;
				double longi = arrayPoints.get(size-2).longitude;
				if (marker1 != null)
					marker1.remove();
				marker1 = googleMap.addMarker(new MarkerOptions()
						.title(m_vehicle_no
								+ "\nStatus :"
								+ status
								+ "\nSpeed : "
								+ m_speed
								+ " Km/Hr \nDateTime : "
								+ m_dateNtime
								+"\nAC Status : "
								+ acstatus1string
								+ "\nTemperature : "
								+ temperaturestring
								+ "\nDistance : " + m_distance
								+ " Kms \nAddress : ")
						.snippet(address).position(new LatLng(lati,longi))
						.icon(
								BitmapDescriptorFactory
										.fromResource(mapResource)));
				animateMarker(new LatLng(m_latitude, m_longitude), marker1);
			}

		}

		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {
				// Dropping the queued poll here leaves polling to restart from the next reply.
				// Returning true consumes the tap, so the map opens no info window itself; the
				// geocode reply shows it later.
				latlong = arg0.getPosition();
				mHandler.removeMessages(0);
				p1=arg0;
				arg0.hideInfoWindow();
				addressTask = new GetAddressTask(LiveTracking.this);
				addressTask.execute(String.format(
						Constants.REVERSE_GEOCODE_URL, latlong.latitude,
						latlong.longitude));
				count = 2;
				mapcount++;
				return true;
			}
		});

	}

	/**
	 * Builds the JSON body for a device request from the login values saved in MyPref and the
	 * device id from the intent. Missing preferences become null fields, and if Jackson fails the
	 * error is printed and null is returned.
	 */
	private String getDeviceListPayload() {
		pref = this.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		final GetDeviceRequest payload = new GetDeviceRequest();

		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));
		payload.setDeviceid(Integer.parseInt(live_device_id));
		System.out.println(" paylod " + payload.toString());

		final ObjectMapper objectMapper = new ObjectMapper();
		String payloadData = null;
		try {
			payloadData = objectMapper.writeValueAsString(payload);
			System.out.println(" live paylod = " + payloadData);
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
	 * Maps an animation fraction from 0 to 1 to a point between a and b.
	 */
	private interface LatLngInterpolator {

		LatLng interpolate(float fraction, LatLng a, LatLng b);

		class LinearFixed implements LatLngInterpolator {
			@Override
			public LatLng interpolate(float fraction, LatLng a, LatLng b) {
				double lat = (b.latitude - a.latitude) * fraction + a.latitude;
				// Example: a at longitude 170 and b at -170 give lngDelta -340, which the check
				// below turns into 20, so fraction 0.5 lands at 180 rather than 0.
				double lngDelta = b.longitude - a.longitude;
				// take the short way across the antimeridian
				if (Math.abs(lngDelta) > 180) {
					lngDelta -= Math.signum(lngDelta) * 360;
				}
				// The sum can pass 180, as with 170 + 20 = 190; the LatLng constructor wraps
				// longitude back into range.
				double lng = lngDelta * fraction + a.longitude;
				return new LatLng(lat, lng);
			}
		}
	}

	@Override
	protected void onStop() {
		// Drops the queued poll and sets stopped so a reply still in flight schedules no other;
		// onResume restarts polling.
		mHandler.removeMessages(0);
		stopped = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending address lookup and clears every marker and polyline from the map.
		if (addressTask != null)
			addressTask.cancel(true);
		if (googleMap != null) {
			googleMap.clear();
			System.gc();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map2, menu);

		return true;
	}

	/**
	 * The my-location item adds a marker at the device's position and fits the camera around it
	 * and the first vehicle marker with 60 px padding. The map-type items need a connection and
	 * store their choice in display, which initialiseMap reads again on each poll.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnval = true;
		switch(item.getItemId()) {
			case R.id.action_my_location: {
				gps = new Tracker(LiveTracking.this);
				if(gps.canGetLocation()){
					mylatitude = gps.getLatitude();
					mylongitude = gps.getLongitude();
					if (googleMap != null) {
						LatLng my_location = new LatLng(mylatitude,
								mylongitude);
						View view = getSupportFragmentManager()
								.findFragmentById(R.id.map)
								.getView();
						myLocationResource = R.drawable.ic_latitude;
						googleMap.addMarker(new MarkerOptions()
								.position(my_location)
								.icon(BitmapDescriptorFactory
										.fromResource(myLocationResource)));
						if (view.getViewTreeObserver().isAlive()) {
							LatLngBounds.Builder builder = new LatLngBounds.Builder()
									.include(my_location);
							if (marker != null)
								builder.include(marker.getPosition());
							LatLngBounds bounds = builder.build();

							googleMap.moveCamera(
									CameraUpdateFactory.newLatLngBounds(bounds,
											60));
						}
					}

				} else {
					gps.showSettingsAlert();
				}
				break;
			}
			case R.id.normal_view2: {
				if (Online.isOnline(this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					display = "Normal";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.satelite_view2: {
				if (Online.isOnline(this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					display = "Satelite";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.tarran_view2: {
				if (Online.isOnline(this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					display = "Tarran";
				} else {
					Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				returnval = super.onOptionsItemSelected(item);
			}
		}

		return returnval;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stores the map that getMapAsync requested in onCreate; drawing code reads it from the
		// field.
		this.googleMap = googleMap;
	}


	/**
	 * Address lookup run when geocoding reports ZERO_RESULTS. It sends the tapped position in
	 * latlong as two double properties to a SOAP 1.1 service with a 90 s timeout and takes the
	 * reply body's first property as the address. A fault or exception becomes a response flagged
	 * as an exception, which onPostExecute only logs.
	 */
	private class GetAddressViaSoap extends AsyncTask<String,Void,ServiceResponse>{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected ServiceResponse doInBackground(String... url) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = url[0];
			System.out.println("Address"+payload);
			try {
				SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.ADDRESS_NULL_METHOD);
				PropertyInfo pi1 = new PropertyInfo();
				pi1.setName("latitude");
				pi1.setValue(latlong.latitude);
				pi1.setType(double.class);

				PropertyInfo pi2 = new PropertyInfo();
				pi2.setName("longitude");
				pi2.setValue(latlong.longitude);

				pi2.setType(double.class);
				request.addProperty(pi1);
				request.addProperty(pi2);

				int timeoutForWebService = 90000;
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				envelope.dotNet = true;
				// Registering MarshalDouble lets ksoap2 serialise the double properties.
				MarshalDouble md = new MarshalDouble();
				md.register(envelope);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL_ADDRESS,timeoutForWebService);
				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION, envelope);
				// A SoapFault leaves result null, which the check below turns into the maintenance
				// message.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject results_request = (SoapObject) envelope.bodyIn;
					result = results_request.getProperty(0).toString();
					Log.d("WS",String.valueOf(results_request));
				}
				if (result != null) {
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				}
				else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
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
			if (null != serviceResponse) {
				if (!serviceResponse.isHavingException()) {
					String result = serviceResponse.getResponseMessage();
					System.out.println("RESULT "+result);
					address = result;
					p1.setSnippet(address);
					if (p1.isInfoWindowShown())
						p1.showInfoWindow();
				}
				else {
					System.out.println("RESULT "+serviceResponse.getResponseMessage());
				}
			}
		}
	}
}
