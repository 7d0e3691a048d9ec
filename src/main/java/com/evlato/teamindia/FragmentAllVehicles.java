/*
 * Shows each vehicle of the signed-in user as a marker on a Google map, with a search box that
 * filters a vehicle list and centres the map on the vehicle the user picks. onCreateView starts
 * GetDeviceTask, which sends a JSON login payload to a SOAP service. The reply is parsed into
 * listResponse, and initialiseMap then draws one marker for each vehicle that has a last location.
 * Clicking a marker runs GetAddressTask against a reverse-geocoding URL, or GetAddressViaSoap when
 * that URL reports ZERO_RESULTS, and the address found is written onto the marker's info window.
 * The fields count and mapcount are shared by the tasks: they decide how a reply is read and
 * whether to fetch again. The static context is shared by the fragment and its tasks.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.GeoCoingResultWrapper;
import com.evlato.teamindia.model.GetDeviceRequest;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.MarshalDouble;
import com.evlato.teamindia.utills.ConnectionManager;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.Tracker;
import com.evlato.teamindia.utills.VTSUtills;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Acts as its own search-box watcher and list click handler. The marker list, the last clicked
 * marker and the address string are fields that the async tasks read and write on the main thread
 * in onPostExecute.
 */
@SuppressLint("NewApi")
public class FragmentAllVehicles extends Fragment implements
		TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * Stays null until onMapReady assigns it. initialiseMap and the map-type menu actions
	 * dereference it, so they rely on the map being ready first.
	 */
	private GoogleMap googleMap = null;
	/**
	 * Stays null if the device was offline in onCreateView. The lifecycle methods test this to
	 * choose between forwarding to the map and showing the offline toast.
	 */
	private com.google.android.gms.maps.MapView mapview;
	Marker marker;
	int DeviceId;
	/**
	 * Position of the last clicked marker. Both the reverse-geocode URL and the SOAP address
	 * request read it.
	 */
	private LatLng latlong;
	/**
	 * Last clicked marker, whose snippet and info window the address tasks update when a reply
	 * arrives.
	 */
	Marker p1;

	Dialog dialog;
	// Device list
	DeviceListResponseWrapper listResponse;
	/**
	 * Loop index kept as a field; only initialiseMap uses it.
	 */
	private int i;
	// Auto search edittextbox
	EditText autosearchvehicle;
	// List view of the vehicle
	ListView listviewVehicles;
	TextToSpeech textToSpeech = null;
	Button satelite, hybrid;
	Tracker gps;
    /**
     * Most recent address text. It is null until the first lookup, so markers built by
     * initialiseMap start with a null snippet, and each lookup overwrites it.
     */
    String address = null;

	// custom map marker
	int mapResource = 0;
	int myLocationResource = 0;
	// for marker display information
	String displayName;
	String heading;
	String status;
	String speed;
	String dateTime;
	String distance;
	// angle or heading
	private double m_heading = 1;
	// latitude and longitude of my location
	private double mylatitude;
	private double mylongitude;

	/**
	 * count picks how a task reply is read: 1 for the device list, 2 for a geocode result.
	 * mapcount counts marker clicks and is set to 2 after a repeat lookup;
	 * GetAddressTask.onPostExecute uses it to decide whether to fetch again.
	 */
	private int count = 0, mapcount = 0;// calculate the map call and address rest call
	/**
	 * Markers in the order they were added; onItemClick finds a vehicle's marker here by its title
	 * prefix.
	 */
	ArrayList<Marker> markerlist = new ArrayList<Marker>();
	// latitude and longitude of all vehicle
	static String latitude_all, longitute_all;
	ImageView cross;
	RelativeLayout rl;

	SharedPreferences pref, sharedPrefs;
	String display;
    /**
     * Static application context, assigned in onCreate and reassigned by each GetAddressTask
     * constructor; the tasks use it for the connection manager and for parsing.
     */
    static Context context;
    static int check_view;
    boolean mut;

    /**
     * Reads the map display preference once. The default "normal" is lower case and matches none
     * of the names initialiseMap checks, so it falls through to the normal map type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        display = sharedPrefs.getString("prefmapdisplay", "normal");
    }

	/**
	 * Map setup, listeners and the device list request happen only when online. Offline, mapview
	 * stays null and only the search box and list are bound. The request starts before count is
	 * set to 1; this works because onPostExecute runs later on the main thread, after this method
	 * returns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(R.layout.mapview, container, false);
		autosearchvehicle = (EditText) rootview.findViewById(R.id.autoSearchmap);
		listviewVehicles = (ListView) rootview.findViewById(R.id.listViewVehicle);
		if(Online.isOnline(getActivity())) {
			mapview = (com.google.android.gms.maps.MapView) rootview
					.findViewById(R.id.map);
			// A MapView needs the fragment's lifecycle forwarded to it, starting with onCreate, or
			// it does not render.
			mapview.onCreate(savedInstanceState);
			// INITIALISE MAP
			mapview.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googlemap) {
					googleMap = googlemap;
				}
			});

			// Initialises the Maps SDK so that factory classes such as BitmapDescriptorFactory
			// work before the map is shown.
			MapsInitializer.initialize(getActivity());
			setHasOptionsMenu(true);
			rl = (RelativeLayout) rootview.findViewById(R.id.rel);
			rl.setVisibility(View.VISIBLE);
			cross = (ImageView) rootview.findViewById(R.id.cross_btn);
			listviewVehicles.setOnItemClickListener(this);

			// Hides the keyboard, clears the search box and empties the vehicle list. filteredlist
			// starts empty, so the removals leave it empty and the new adapter has no rows.
			cross.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(autosearchvehicle.getWindowToken(), 0);
					ArrayList<Result> filteredlist = new ArrayList<Result>();

					// Setting empty text also fires onTextChanged, which builds the same empty
					// list.
					autosearchvehicle.setText("");

					if (listResponse != null)
					for (Result v2 : listResponse.getResult()) {
						filteredlist.remove(v2);
					}
					Adapter_LastLocation adapter1 = new Adapter_LastLocation(
							context, filteredlist);
					listviewVehicles.setAdapter(adapter1);
					adapter1.notifyDataSetChanged();
				}
			});

			// The fragment filters the list itself as the user types; see onTextChanged.
			autosearchvehicle.addTextChangedListener(this);

			try {
				GetDeviceTask task = new GetDeviceTask(context);
				task.execute(new String[]{getDeviceListPayload()});
				count = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
		}
		return rootview;
	}


    /**
     * Each lifecycle callback forwards to the MapView when it exists. A null MapView means the
     * fragment was created offline, so a toast is shown instead.
     */
    @Override
	public void onResume() {
		super.onResume();
		if(mapview != null) {
			mapview.onResume();
		}
		else
		{
			Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mapview != null) {
			mapview.onPause();
		}
		else
		{
			Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
		if(mapview != null) {
			mapview.onLowMemory();
		}
		else
		{
			Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
		}
	}
    @Override
	public void onDestroy() {
		super.onDestroy();
		if(mapview != null) {
			mapview.onDestroy();
			// Markers are cleared from the map as the fragment is torn down; onDestroyView does
			// the same if the map is still set.
			if (googleMap != null) {
				googleMap.clear();
			}
		}
		else
		{
			Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
		}
	}
    @Override
    public void onDestroyView() {
        if (googleMap != null) {
            googleMap.clear();
        }
        super.onDestroyView();
    }

    /**
     * Needs googleMap to be set and listResponse to hold a successful reply. It picks the map
     * type, adds a marker per located vehicle and fits the camera around them. It then installs
     * the info window adapter and the marker click handler that starts the address lookup.
     */
    private void initialiseMap() {
		// Method to handle basic tasks required to setup the map

		// check that Google Play services are available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getActivity().getBaseContext());

		// If Play services are missing or out of date, the standard resolution dialog is shown
		// with request code 10 and no markers are drawn.
		if (resultCode != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
					getActivity(), requestCode);
			dialog.show();
		} else {
			System.gc();
			// Only the exact strings "Satelite", "Normal" and "Tarran" are recognised, and
			// "Satelite" gives the hybrid view. Anything else, including null or empty, gives the
			// normal view.
			if (display != null && display.equals("") == false) {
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

			// Collects every marker position so the camera can fit all of them at once.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (i = 0; i < listResponse.getResult().size(); i++) {
				// Vehicles without a last location get no marker and are left out of markerlist,
				// so picking them from the list later does not move the map.
				if (listResponse.getResult().get(i).getLastLocation() == null)
					continue;

				int m_vehicle_type = listResponse.getResult().get(i).getVehicletype();
				int m_status = listResponse.getResult().get(i).getLastLocation()
						.getStatus();
				m_heading = listResponse.getResult().get(i).getLastLocation()
						.getHeading();
				// Rounds the heading to the nearest of eight 45-degree sectors. A heading of 100
				// gives 100/45 = 2.22, rounded to 2. A heading of 350 gives 7.78, rounded to 8,
				// which wraps to 0.
				int direction = (int) (Math.round((m_heading / 45)) % 8);
				// The icon is chosen by vehicle type, then by status colour, and any type without
				// its own branch, such as 3, uses the car icons. mapResource is a field, so a
				// status outside the four constants keeps the icon picked for the previous
				// vehicle, or 0 for the first.
				if (m_vehicle_type == 1) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.bus_22_0;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.bus_23_0;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.bus_21_0;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.bus_24_0;
					}
				} else if (m_vehicle_type == 2) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.green_truck;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.yellow_truck;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.truck_21;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.blue_truck;
					}
				} else if (m_vehicle_type == 4) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.bike_22_0;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.bike_23_0;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.bike_21_0;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.bike_24_0;
					}
				} else if (m_vehicle_type == 5) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.greenman;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.yellowman;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.redman;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.blueman;
					}
				} else if (m_vehicle_type == 6) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.erish_green;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.erish_yellow;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.erish_red;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.erish_blue;
					}
				} else if (m_vehicle_type == 7) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.arrow_green;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.arrow_yellow;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.arrow_red;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.arrow_blue;
					}
				} else if (m_vehicle_type == 8) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.jcb_small_green;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.jcb_small_orange;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.jcb_small_red;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.jcb_small_blue;
					}
				} else if (m_vehicle_type == 9) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.ambul_small_greeen;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.ambul_small_yellow;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.ambul_small_red;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.ambul_small_blue;
					}
				} else if (m_vehicle_type == 10) {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.tractor_green;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.tractor_yellow;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.tractor_red;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.tractor_blue;
					}

				} else {
					if (m_status == Constants.IN_MOTION) {
						mapResource = R.drawable.green_car;
					} else if (m_status == Constants.IDLING) {
						mapResource = R.drawable.yellow_car;
					} else if (m_status == Constants.STOP) {
						mapResource = R.drawable.red_car;
					} else if (m_status == Constants.NOTWORKING) {
						mapResource = R.drawable.blue_car;
					}
				}

				// status is also a field, so an unknown status code repeats the previous vehicle's
				// text, or null for the first.
				if (m_status == Constants.IN_MOTION) {
					status = "Motion";
				} else if (m_status == Constants.IDLING) {
					status = "Idling";
				} else if (m_status == Constants.STOP) {
					status = "Stop";
				} else if (m_status == Constants.NOTWORKING) {
					status = "Not Working";
				}


				double latitude = listResponse.getResult().get(i)
						.getLastLocation().getLatitude();
				double longitude = listResponse.getResult().get(i)
						.getLastLocation().getLongitude();

				// The title starts with the display name followed by a newline, and onItemClick
				// relies on that prefix to find the marker. The snippet is whatever address was
				// last looked up, which is null on first load.
				marker = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(latitude, longitude))
						.title(listResponse.getResult().get(i)
								.getDisplayName()
								+ "\nStatus :"
								+ status
								+ "\nSpeed : "
								+ listResponse.getResult().get(i)
								.getLastLocation()
								.getSpeedKPH()
								+ " Km/Hr "
								+ "\nDateTime : "
								+ listResponse.getResult().get(i)
								.getLastLocation()
								.getDateTime()
								+ "\nDistance : "
								+ listResponse.getResult().get(i)
								.getLastLocation()
								.getTotalDistance()
								+ " Kms "
								+ "\nAddress : ")
						.snippet(address).icon(
								BitmapDescriptorFactory
										.fromResource(mapResource)));
				markerlist.add(marker);

				builder.include(marker.getPosition());
			}

			// Skipped when no vehicle had a location, since building empty bounds throws. The
			// 90-pixel padding keeps edge markers off the border.
			if (!markerlist.isEmpty()) {
				LatLngBounds bounds = builder.build();

				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 90);
				googleMap.animateCamera(cu);
			}
			// Returning null from getInfoWindow makes the map use its default frame and ask
			// getInfoContents for the inside. This first adapter only colours the text; the
			// address tasks later replace it with one that writes the title and address.
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker arg0) {
					return null;
				}

				@SuppressLint("InflateParams")
				@Override
				public View getInfoContents(Marker marker) {
					View v = getActivity().getLayoutInflater().inflate(
							R.layout.custom_info, null);
					TextView tvLat = (TextView) v.findViewById(R.id.info);
					tvLat.setTextColor(Color.BLACK);

					return v;
				}
			});

			// Records the clicked marker and its position for the address tasks, hides any open
			// window and starts the reverse-geocode lookup. Returning true suppresses the default
			// click behaviour, so the window is shown only once the address arrives.
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				public boolean onMarkerClick(Marker pa) {
					latlong = pa.getPosition();
					p1 = pa;

					pa.hideInfoWindow();

					GetAddressTask task = new GetAddressTask(context);
					task.execute(new String[] { String.format(
							Constants.REVERSE_GEOCODE_URL,
							latlong.latitude,
							latlong.longitude) });
					count = 2;
					// Raised on every click; the reply compares it with 0 and 1 to decide whether
					// to fetch again.
					mapcount++;
					return true;
				}
			});

		}
	}



	// GET ALL VEHICLES
	private String getDeviceListPayload() {
		// Builds the login payload from values stored in the "MyPref" preferences; a missing key
		// gives a null field.
		pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		GetDeviceRequest payload = new GetDeviceRequest();
		payload.setAppVersion(Constants.DEFAULT_APP_VERSION);
		payload.setIMEI(pref.getString("imeiPreference", null));
		payload.setPassword(pref.getString("passwordPreferenmce", null));
		payload.setPhoneModel(pref.getString("phoneModelPreference", null));
		payload.setRegID(pref.getString("regIdPreference", null));
		payload.setUserName(pref.getString("userNamePreference", null));
		// Serialised to JSON with Jackson. On any serialisation error the exception is printed and
		// null is returned, and that null becomes the request argument.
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

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.

		super.onCreateOptionsMenu(menu, inflater);
		// Uses the activity's inflater rather than the one passed in, adding the my-location and
		// map-type items.
		getActivity().getMenuInflater().inflate(R.menu.menu_map2, menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		switch (item.getItemId()) {
		case R.id.action_my_location:
			if(Online.isOnline(getActivity())) {
				// Tracker supplies the device position; if it cannot, the user gets a settings
				// prompt instead.
				gps = new Tracker(getActivity());
				if (gps.canGetLocation()) {

					mylatitude = gps.getLatitude();

					mylongitude = gps.getLongitude();

					// Adds a marker with no title, for which the address adapter later shows "My
					// Address:". A new marker is added on each press.
					if (googleMap != null) {

						LatLng my_location = new LatLng(mylatitude, mylongitude);

						myLocationResource = R.drawable.ic_latitude;
						googleMap.addMarker(new MarkerOptions()
								.position(my_location)
								.icon(BitmapDescriptorFactory
										.fromResource(myLocationResource)));

					}
				} else {
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();
				}
			}
			else
			{
				Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			retorno = true;
			break;
		case R.id.normal_view2:
			if(Online.isOnline(getActivity())) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				retorno = true;
			}
			else
			{
				Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.satelite_view2:
			if(Online.isOnline(getActivity())) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				retorno = true;
			}
			else
			{
				Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.tarran_view2:
			if(Online.isOnline(getActivity())) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				retorno = true;
			}
			else
			{
				Toast.makeText(context, "Please Connect to the internet ", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			retorno = super.onOptionsItemSelected(item);
			break;
		}
		return retorno;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Rebuilds the list on every edit. count is the number of characters just inserted, so it is 0
	 * on a deletion: deleting one letter of "bus" empties the list rather than refiltering on
	 * "bu". Otherwise every vehicle whose display name contains the whole text, ignoring case, is
	 * kept, so "BU" matches "City bus 1".
	 */
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ArrayList<Result> filteredlist = new ArrayList<Result>();
		// Any exception is ignored and the list keeps its previous adapter, for example when
		// listResponse is still null before the device list arrives or a display name is null.
		try {
			Log.d("Text : ", s + " start = " + start + " before = " + before
					+ " count = " + count);
			if (count == 0) {
				for (Result v2 : listResponse.getResult()) {
					filteredlist.remove(v2);
				}
				Adapter_LastLocation adapter1 = new Adapter_LastLocation(
						context, filteredlist);
				listviewVehicles.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
			}
			else {
				for (Result v2 : listResponse.getResult()) {
					if (v2.getDisplayName().toLowerCase()
							.contains(s.toString().toLowerCase())) {
						filteredlist.add(v2);
					}
				}
				Adapter_LastLocation adapter1 = new Adapter_LastLocation(
						context, filteredlist);
				listviewVehicles.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{

		}
	}



	/**
	 * Clears the search text and list, then centres the map on the picked vehicle's marker. The
	 * row's view tag must hold that row's Result.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1,
			int position, long id) {
		System.out.println("click");
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		ArrayList<Result> filteredlist = new ArrayList<Result>();
		autosearchvehicle.setText("");
		for (Result v2 : listResponse.getResult()) {
			filteredlist.remove(v2);
		}
		Adapter_LastLocation adapter1 = new Adapter_LastLocation(
				context, filteredlist);
		listviewVehicles.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();

        // Only vehicles with a last location have markers, so other rows do nothing beyond
        // clearing the list.
        Result tag = (Result) arg1.getTag();
        if (tag.getLastLocation() != null)
        {
            String arr = tag.DisplayName.toString();
            System.out.println("item = " +tag.getDisplayName());
            for (int i = 0; i < markerlist.size(); i++) {
                System.out.println("marker size " + markerlist.size());
                // Matching the name plus the newline that follows it in the title keeps "Bus1"
                // from matching the marker of "Bus10". Each match goes into the same builder and
                // the camera animates to the bounds so far, so duplicate names end with a view
                // fitting all of them.
                if (markerlist.get(i).getTitle().startsWith(arr + "\n")) {
                    System.out.println(" marker " + markerlist.get(i).getTitle());

                    builder.include(markerlist.get(i).getPosition());

                    LatLngBounds bounds = builder.build();
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 90);
                    googleMap.animateCamera(cu);
                }
            }
        }
	}

	/**
	 * Fallback lookup used when the geocoder reports ZERO_RESULTS. It reads the clicked position
	 * from latlong, only logs its argument, and puts the returned text on the last clicked marker.
	 */
	private class GetAddressViaSoap extends
			AsyncTask<String, Void, ServiceResponse> {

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
			System.out.println("Address" + payload);
			try {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.ADDRESS_NULL_METHOD);
					PropertyInfo latitude_property = new PropertyInfo();
					latitude_property.setName("latitude");
					latitude_property.setValue(latlong.latitude);
					latitude_property.setType(double.class);

					PropertyInfo longitude_property = new PropertyInfo();
					longitude_property.setName("longitude");
					longitude_property.setValue(latlong.longitude);
					longitude_property.setType(double.class);

					request.addProperty(latitude_property);
					request.addProperty(longitude_property);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					// dotNet is set as for a .NET SOAP service, and the transport times out after
					// 90,000 ms.
					envelope.dotNet = true;
					// Register Marshal
					MarshalDouble md = new MarshalDouble();
					// The double-typed latitude and longitude properties need this marshal
					// registered on the envelope before the call.
					md.register(envelope);

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL_ADDRESS, 90000);
					androidHttpTransport
							.call(Constants.ADDRESS_NULL_ACTION, envelope);

					// A SOAP fault leaves result null, which is reported as server maintenance; a
					// thrown exception becomes "Error Found!".
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						// The first property of the response body is taken as the address text.
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
					}

				if (result != null) {
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("The server is under maintenance. Please try again.");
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
			// Only a successful reply changes address and the marker snippet. The window is
			// re-shown only if it is already open, so the new snippet appears; failures are only
			// printed.
			if (serviceResponse != null) {
				if (!serviceResponse.isHavingException()) {
					String result;
					result = serviceResponse.getResponseMessage();
					System.out.println("RESULT " + result);
					address = result;
					p1.setSnippet(address);
					if (p1.isInfoWindowShown())
						p1.showInfoWindow();
				} else
					System.out.println("RESULT "
							+ serviceResponse.getResponseMessage());
			}

		}
	}



    /**
     * Fetches the reverse-geocode URL through ConnectionManager behind a progress dialog. Its
     * result handler also has a count 1 branch that reads a device list the same way GetDeviceTask
     * does.
     */
    class GetAddressTask extends AsyncTask<String, Void, ServiceResponse> {

		private ProgressDialog progressDialog = null;

		public GetAddressTask(Context context) {
            // Overwrites the fragment's static context with the one passed in.
            FragmentAllVehicles.context = context;
		}

		@Override
		protected void onPreExecute() {
			// The dialog belongs to the fragment's activity, which must still be attached when the
			// task starts.
			progressDialog = ProgressDialog.show(
                    FragmentAllVehicles.this.getActivity(),
					"Finding address", "Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = null;
			try {
				String serverUrl = params[0];
				System.out.println("GeoAddress " + serverUrl);
				ConnectionManager connectionManager = ConnectionManager
                        .getInstance(FragmentAllVehicles.context);
				// Any exception leaves serviceResponse null, and onPostExecute reports that
				// through its alert branch.
				serviceResponse = connectionManager
						.callServiceViaGet(serverUrl,
								GeoCoingResultWrapper.class);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return serviceResponse;
		}

		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			// Dismissed before any branch runs, including on failure.
			progressDialog.dismiss();
			if (serviceResponse != null && !serviceResponse.isHavingException()) {
				try {
					if (!serviceResponse.isHavingException()) {
						System.out.println(" COUNT = " + count);
						if (count == 1) {
							String result = serviceResponse
									.getResponseMessage();
							ServiceResponse outputObject = VTSUtills
									.parseServiceResponse(result,
											DeviceListResponseWrapper.class,
                                            FragmentAllVehicles.context);
                            listResponse = (DeviceListResponseWrapper) outputObject
									.getResponseObject();
                            // A server status other than success shows the server's message with a
                            // prompt to log in again, and no markers are drawn.
                            if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
                                initialiseMap();
                            } else {
                                VTSUtills
                                        .openAlert(
                                                getActivity(),
                                                listResponse
                                                        .getResultStatus()
                                                        .getStatusMessage()
                                                        + " Please Log out and login again.");
                            }
                        } else if (count == 2) {

                            System.out.println("Map Count = " + mapcount);
                            GeoCoingResultWrapper responseObject = (GeoCoingResultWrapper) serviceResponse
									.getResponseObject();
							// OVER_QUERY_LIMIT sets an empty address, and ZERO_RESULTS starts the
							// SOAP fallback, leaving address unchanged until that reply arrives.
							// Any other status takes the formatted address of the first result.
							String status = responseObject.getStatus();

							if (status.equals("OVER_QUERY_LIMIT")) {
								address = "";
							} else if (status.equals("ZERO_RESULTS")) {
								System.out.println("ZERO_RESULTS");
								GetAddressViaSoap gvsp = new GetAddressViaSoap();
								gvsp.execute(new String[] { "" });

							} else
								address = responseObject.getResults()
										.get(0).getFormattedAddress();

							// The snippet is set now, even while the SOAP fallback is still
							// pending.
							p1.setSnippet(address);
								// On the very first marker click mapcount is 1 here, so the lookup
								// is repeated once with mapcount set to 2 and the window kept
								// hidden, and the second reply finds 2 and shows the window. A
								// later click raises mapcount to 3 or more, so its first reply
								// shows the window at once.
								if (mapcount == 1 || mapcount == 0) {
									GetAddressTask task = new GetAddressTask(FragmentAllVehicles.context);
									task.execute(new String[] { String.format(
											Constants.REVERSE_GEOCODE_URL,
											latlong.latitude,
											latlong.longitude) });
									mapcount = 2;
									count = 2;
									p1.hideInfoWindow();

								}
								else {
									p1.showInfoWindow();
								}


								// Replaces the adapter so every info window shows the marker title
								// followed by the shared address, or "My Address:" for the
								// untitled my-location marker. Because address is one field, any
								// window drawn shows the most recent lookup, whichever marker it
								// belongs to.
								googleMap
										.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


											@Override
											public View getInfoWindow(
													Marker arg0) {
												return null;
											}

											@SuppressLint("InflateParams")
											@Override
											public View getInfoContents(
													Marker marker) {
												View v = LayoutInflater
														.from(getActivity())
														.inflate(
																R.layout.custom_info,
																null);

												TextView tvLat = (TextView) v
														.findViewById(R.id.info);

												tvLat.setTextColor(Color.BLACK);

												if (marker.getTitle() == null) {
													tvLat.setText("My Address: "
															+ address);
												} else {
													tvLat.setText(marker
															.getTitle()
															+ " "
															+ address);
												}

												// Also copies the current address into that marker's
												// snippet each time its window is drawn.
												marker.setSnippet(address);


												return v;
											}
										});

						}
                    }
                    else {

                        VTSUtills.openAlert(getActivity(), serviceResponse.getResponseMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null response is replaced by a fresh one so the alert can still be opened with
                // whatever message it holds.
                if (serviceResponse == null) {
                    serviceResponse = new ServiceResponse();
                }
                serviceResponse.setHavingException(true);

                VTSUtills.openAlert(getActivity(),
                        serviceResponse.getResponseMessage());
            }
        }
    }

    /**
     * Sends the JSON payload as the single "argument" of the device list SOAP call, then on the
     * main thread parses the reply and calls initialiseMap. Its context field is separate from the
     * fragment's static context and is used only for the network check.
     */
    class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {

		private Context context = null;
		private ProgressDialog progressDialog = null;

		public GetDeviceTask(Context oContext) {
			this.context = oContext;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FragmentAllVehicles.this.getActivity(), "Loading",
					"Please Wait...");
		}

		@Override
		protected ServiceResponse doInBackground(String... params) {
			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String payload = params[0];
			System.out.println("device list task");
			try {
				// With no network the call is not made and a fixed message is returned instead.
				if (VTSUtills.isNetworkAvailable(context)) {
					SoapObject request = new SoapObject(Constants.NAMESPACE,
							Constants.GET_DEVICE_LIST);
					request.addProperty("argument", payload);

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.dotNet = true;

					HttpTransportSE androidHttpTransport = new HttpTransportSE(
							Constants.URL, 90000);
					androidHttpTransport.call(Constants.GET_DEVICE_ACTION,
							envelope);

					// As in GetAddressViaSoap, a fault leaves result null and produces the
					// maintenance message.
					if (!(envelope.bodyIn instanceof SoapFault)) {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						result = resultsRequestSOAP.getProperty(0).toString();
						Log.d("WS", String.valueOf(resultsRequestSOAP));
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

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) {
			super.onPostExecute(serviceResponse);
			// Dismissed first so the dialog closes on every outcome.
			progressDialog.dismiss();
			if (serviceResponse != null) {
				try {
					if (!serviceResponse.isHavingException()) {
						System.out.println(" COUNT = " + count);
						// count is 1 here on the normal path, since onCreateView sets it right
						// after starting this task. The count 2 branch repeats GetAddressTask's
						// geocode handling without the ZERO_RESULTS fallback.
						if (count == 1) {
							String result = serviceResponse.getResponseMessage();
							ServiceResponse outputObject = VTSUtills
									.parseServiceResponse(result,
											DeviceListResponseWrapper.class,
											FragmentAllVehicles.context);
							// parseServiceResponse turns the JSON text into a
							// DeviceListResponseWrapper. It is kept in listResponse for the map,
							// the search filter and list clicks.
							listResponse = (DeviceListResponseWrapper) outputObject
									.getResponseObject();

							if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
								initialiseMap();
							} else {
								VTSUtills
										.openAlert(
                                                getActivity(),
												listResponse
														.getResultStatus()
														.getStatusMessage()
														+ " Please Log out and login again.");
							}

						} else if (count == 2) {

							System.out.println("Map Count = " + mapcount);
							GeoCoingResultWrapper responseObject = (GeoCoingResultWrapper) serviceResponse
									.getResponseObject();
							if (responseObject.getStatus().equals(
									"OVER_QUERY_LIMIT")) {
								address = "";
							} else
								address = responseObject.getResults().get(0)
										.getFormattedAddress();

							p1.setSnippet(address);
								if (mapcount == 1 || mapcount == 0) {
									GetAddressTask task = new GetAddressTask(FragmentAllVehicles.context);
									task.execute(new String[] { String.format(
											Constants.REVERSE_GEOCODE_URL,
											latlong.latitude,
											latlong.longitude) });
									mapcount = 2;
									count = 2;
									p1.hideInfoWindow();
								}
								else {
									p1.showInfoWindow();
								}

								googleMap
										.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


											@Override
											public View getInfoWindow(Marker arg0) {
												return null;
											}

											@SuppressLint("InflateParams")
											@Override
											public View getInfoContents(Marker marker) {
												View v = LayoutInflater
														.from(getActivity()).inflate(
																R.layout.custom_info, null);

												TextView tvLat = (TextView) v
														.findViewById(R.id.info);

												tvLat.setTextColor(Color.BLACK);

												if (marker.getTitle() == null) {
													tvLat.setText("My Address: "
															+ address);
												} else {
													tvLat.setText(marker
															.getTitle()
															+ " "
															+ address);
												}

												marker.setSnippet(address);


												return v;
											}
										});

						}
					} else {

						// Network, fault and exception failures from doInBackground all arrive
						// here and show their message in an alert.
						VTSUtills.openAlert(getActivity(),
                                serviceResponse.getResponseMessage());
					}
				} catch (Exception e) {
					// Errors while parsing or drawing, for example when the map is not ready yet,
					// are printed and otherwise ignored.
					e.printStackTrace();
				}
			}
		}
	}
}
