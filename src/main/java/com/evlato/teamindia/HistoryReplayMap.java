/*
 * Fetches a vehicle's recorded route for a time range, draws it as a red polyline on a Google map,
 * and replays the recorded points as markers, one every 400 ms, with play and pause buttons. Two
 * asynchronous results have to meet before drawing: the history task reports through onTaskFinish
 * and the map arrives through onMapReady, and whichever comes second calls startMap. The field
 * count tells onTaskFinish which task answered: 1 for the history request, 2 for a
 * reverse-geocoding request started by tapping a marker. A ZERO_RESULTS geocoding answer falls
 * back to a SOAP lookup by coordinates in the inner task.
 */
package com.evlato.teamindia;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.evlato.teamindia.model.GeoCoingResultWrapper;
import com.evlato.teamindia.model.HistoryListResponceWrapper;
import com.evlato.teamindia.model.PickVehicleHistory;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.GetAddressTask;
import com.evlato.teamindia.task.HistoryReplayTask;
import com.evlato.teamindia.task.MarshalDouble;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.Tracker;
import com.evlato.teamindia.utills.VTSUtills;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HistoryReplayMap extends FragmentActivity  implements OnTaskFinishListener, OnMapReadyCallback{

	private GoogleMap googleMap = null;
	String address = null;
	Marker marker;
	private LatLng latlong;
	int mapResource = 0;
	/**
	 * Number of history retries made so far; onTaskFinish stops retrying once it reaches 3.
	 */
	int counterror = 0;
	int myLocationResource = 0;
	/**
	 * Play state: 1 lets addmarker keep rescheduling itself, and 0 ends the chain after the next
	 * pending marker.
	 */
	int pp = 1;
	String from, to;
	Tracker gps;
	String status, heading, dateTime, speed, display;
	String partner;
	int DeviceId;
	Marker  s1;
	Marker p1;
	HistoryListResponceWrapper listResponse;
	SharedPreferences sharedPrefs;
	private double mylat, mylong;
	/**
	 * Every history point in server order, used for the polyline and to detect an empty result.
	 */
	private ArrayList<LatLng> arrayPoints = new ArrayList<LatLng>();
	/**
	 * plan is the index of the next marker to replay and is kept across pause, so resuming
	 * continues where replay stopped.
	 */
	private int i = 0, plan = 0;
	private Handler mHandler = new Handler();
	private double m_heading;
	private Handler hHandler = new Handler();
	private ImageView play, pause;
	TextView maxSpeedText, averageSpeedText, distanceText, runningText, idleText, stopText;
	private double maxSpeed, averageSpeed, distanceTravelled, runningMinutes, idleMinutes, stopMinutes;
	String distance;
	/**
	 * markerlist and iconlist are parallel: index n in both describes history point n, and
	 * addmarker reads them together.
	 */
	ArrayList<Marker> markerlist = new ArrayList<Marker>();
	ArrayList<Integer> iconlist = new ArrayList<Integer>();
	private int datacount;
	/**
	 * count selects how onTaskFinish reads a response, mapcount counts marker taps for the
	 * geocoding logic, and key toggles the stats popup.
	 */
	private int count, mapcount = 0,key = 0;
	SharedPreferences pref;
	String displayName;
	Context context;
	Runnable rnd;
	TextView texttime;
	HistoryReplayTask hrt;
	GetAddressTask addressTask;


	/**
	 * Binds the views and starts the history request only when online; when offline, the play and
	 * pause listeners are never attached and no route loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.mapview_history);

		SupportMapFragment mapFragment =

				(SupportMapFragment)  getSupportFragmentManager().findFragmentById(R.id.map);
				   // onMapReady may run before or after the history response arrives, so both
				   // paths check for the other before calling startMap.
				   mapFragment.getMapAsync(this);

		play = ( ImageView)findViewById(R.id.play_btn);
		pause = ( ImageView)findViewById(R.id.pause_btn);
		maxSpeedText = ( TextView)findViewById(R.id.amule2);
		averageSpeedText = ( TextView)findViewById(R.id.amule4);
		distanceText = ( TextView)findViewById(R.id.amule6);
		runningText = ( TextView)findViewById(R.id.amule8);
		idleText = ( TextView)findViewById(R.id.amule10);
		stopText = ( TextView)findViewById(R.id.amule12);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default "normal" matches none of startMap's case-sensitive strings, so it falls to
		// the final branch, which also picks MAP_TYPE_NORMAL.
		display = sharedPrefs.getString("prefmapdisplay", "normal");

		final RelativeLayout popup =(RelativeLayout) findViewById(R.id.popup_window);
		popup.setVisibility(View.GONE);
		ImageView btn = (ImageView) findViewById(R.id.handle);
		btn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View arg0) {
		    	// settext runs each time the popup opens, so it shows zeros if opened before
		    	// startMap has filled the statistics.
		    	if(key == 0){
		        	key=1;
		        	
		        	settext();
		    		popup.setVisibility(View.VISIBLE);
		    	}else if(key == 1){
		    		key=0;
		    		popup.setVisibility(View.GONE);
		    	}
		    }

			
		});

		partner = getIntent().getStringExtra("partnerid");
		DeviceId = getIntent().getIntExtra("deviceEid", 0);
		from = getIntent().getStringExtra("from");
		to = getIntent().getStringExtra("to");

		if (Online.isOnline(HistoryReplayMap.this)) {

			hrt = new HistoryReplayTask(this);
			// HistoryReplayTask receives, in this order: partner id, device id, start and end of
			// the period.
			hrt.execute(new String[] { partner,String.valueOf(DeviceId), from ,  to});
			// Marks the next onTaskFinish call as the history response.
			count = 1;

			play.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					play.setVisibility(View.INVISIBLE);
					pause.setVisibility(View.VISIBLE);
					// pp must be 1 before addmarker runs, or it adds one marker without scheduling
					// the next.
					pp = 1;
					addmarker();

					Toast.makeText(getApplicationContext(), "Resumed",
							Toast.LENGTH_SHORT).show();
				}
			});

			pause.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v1) 
				{			
					pause.setVisibility(View.INVISIBLE);
					play.setVisibility(View.VISIBLE);

					// The Runnable already posted is not removed, so one more marker still appears
					// before replay stops.
					pp = 0;

					Toast.makeText(getApplicationContext(), "Paused",
							Toast.LENGTH_SHORT).show();
				}
			});



		}else{
			Toast.makeText(this,
					"Please Connect to the internet ",
					Toast.LENGTH_SHORT).show();
		}
	}


	private void settext() 
	{
			// Values use Java's default double formatting, for example 12.0 becomes " : 12.0 kph".
			maxSpeedText.setText(" : " +maxSpeed +" kph");
			averageSpeedText.setText(" : " +averageSpeed +" kph");
			distanceText.setText(" : " +distanceTravelled +" kms");
			runningText.setText(" : " +runningMinutes +" mins"); 
			idleText.setText(" : " +idleMinutes +" mins");
			stopText.setText(" : " +stopMinutes +" mins");
	}


	/**
	 * Any exception thrown while handling either response, such as a failed cast, is printed and
	 * swallowed by the catch below.
	 */
	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) 
	{
		try 
		{
			if (!serviceResponse.isHavingException())
			{
				System.out.println(" COUNT = " + count);
				if (count == 1) 
				{
					String result = serviceResponse.getResponseMessage();

					ServiceResponse outputObject = VTSUtills.parseServiceResponse(result, HistoryListResponceWrapper.class, this);
					listResponse = (HistoryListResponceWrapper) outputObject.getResponseObject();

					if (listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE)
					{
						// If the map is not ready yet, onMapReady calls startMap later instead.
						if (googleMap != null)
							startMap();
					}
					else
					{
						VTSUtills.openAlert(this, listResponse.getResultStatus().getStatusMessage() + " Please Log out and login again.");
					}
				} 
				else if (count == 2) 
				{
					GeoCoingResultWrapper resultWrapper = (GeoCoingResultWrapper) serviceResponse.getResponseObject();

					String status = resultWrapper.getStatus();

					if (status.equals("OVER_QUERY_LIMIT")) 
					{
						// An empty address leaves the info window text blank.
						address = "";
					} 
					else if (status.equals("ZERO_RESULTS")) 
					{
						// The SOAP lookup runs asynchronously, so the snippet set just below still
						// carries the previous address until its onPostExecute replaces it.
						GetAddressViaSoap got = new GetAddressViaSoap();
						got.execute("");
					}
					else 
					{
						List<Result> results = resultWrapper.getResults();
						Result result = results.get(0);
						address = result.getFormattedAddress();
					}

					p1.setSnippet(address);
					// After the first tap mapcount is 1: the same geocoding request is sent again
					// with the window hidden, and mapcount becomes 2, so the repeated answer takes
					// the else branch and shows the window. Later taps raise mapcount to 3, 4 and
					// so on, and go straight to the else branch.
					if(mapcount==1||mapcount==0){
						addressTask = new GetAddressTask(HistoryReplayMap.this);
						addressTask.execute(new String[] { String.format(Constants.REVERSE_GEOCODE_URL, latlong.latitude, latlong.longitude) });
						mapcount = 2;
						count = 2;
						p1.hideInfoWindow();
					}else{
						p1.showInfoWindow();
						final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
						if (mapView.getViewTreeObserver().isAlive()) { 
							// Bounds built from one point, with 330 px padding, simply center the
							// camera on the tapped marker.
							LatLngBounds bounds=new LatLngBounds.Builder()
									.include(p1.getPosition())						
									.build();
							googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 330));
						}
					}
					// getInfoContents reads the address field when the window is drawn, so it
					// shows whatever address holds at that moment.
					googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

						@Override
						public View getInfoWindow(Marker arg0) {
							return null;
						}

						@Override
						public View getInfoContents(Marker arg0) {
							View v = getLayoutInflater().inflate(R.layout.custom_info, null);
							TextView tvLat = (TextView) v.findViewById(R.id.info);
							tvLat.setTextColor(Color.BLACK);
							// The my-location marker is added without a title, so it takes this
							// branch.
							if(arg0.getTitle()==null)
								tvLat.setText("My Address: "+address);
							else
								tvLat.setText(arg0.getTitle() + " "+address);
							arg0.setSnippet(address);
							return v;
						}

					});

				}
			} 
			else 
			{
				// Only the history request is retried: the first attempt plus up to three retries
				// gives at most four requests before the alert. A geocoding failure (count 2)
				// alerts at once.
				if(count == 1 && counterror < 3)
				{
					hrt = new HistoryReplayTask(this);
					hrt.execute(new String[] { partner,String.valueOf(DeviceId), from ,  to});
					count = 1;
					counterror++;
				}
				else
				{
					VTSUtills.openAlert(this,serviceResponse.getResponseMessage());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();

		}
	}


	/**
	 * Start map service
	 */
	private void startMap() 
	{

		// If Play services are unavailable, an error dialog is shown and nothing is drawn.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (resultCode != ConnectionResult.SUCCESS) 
		{
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
					requestCode);
			dialog.show();
		} 
		else 
		{
			if (display != null && !display.equals("")) 
			{
				if (display.equals("Satelite")) 
				{
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				}
				else if (display.equals("Normal"))
				{
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
				else if (display.equals("Tarran")) 
				{
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				}
				else
				{
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			} 
			else 
			{
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			// Only the average speed is rounded, for example 42.6 becomes 43.0; the other
			// statistics are shown as received.
			double rounds = Math.round(listResponse.getResult().getAs());
			maxSpeed = listResponse.getResult().getMs();
			averageSpeed = rounds;
			distanceTravelled = listResponse.getResult().getDs();
			runningMinutes = listResponse.getResult().getRd(); 
			idleMinutes = listResponse.getResult().getId();
			stopMinutes = listResponse.getResult().getSd();
			
			for (i = 0; i < listResponse.getResult().getRp().size(); i++) 
			{
				 // If the point list is empty the loop never runs, datacount stays 0, and
				 // addmarker adds nothing.
				 datacount = listResponse.getResult().getRp().size();
				 
				 System.out.println("SIXE!@#$ "+ listResponse.getResult().getRp().size());
		                    m_heading = listResponse.getResult().getRp().get(i).getHd();
		                
		                // Splits the heading into eight 45° sectors: 100° gives 2.22, which rounds
		                // to sector 2. 350° gives 7.78, rounds to 8, and % 8 wraps it to sector 0.
		                int		direction = (int) (Math.round(m_heading / 45) % 8);
						 
						 if(listResponse.getResult().getRp().get(i).getSt()==Constants.IN_MOTION)
						 {
							 status = "Motion";
								 mapResource = PickVehicleHistory.getgreen(direction);
							
						 } 
						 else if(listResponse.getResult().getRp().get(i).getSt()==Constants.IDLING)
						 {
								status = "Idling";
								mapResource = PickVehicleHistory.getyellow(direction);
							
						 } 
						 else if(listResponse.getResult().getRp().get(i).getSt()==Constants.STOP)
						 {
							 status = "Stop";	
							 mapResource = PickVehicleHistory.getred();
						 } 
						 else if(listResponse.getResult().getRp().get(i).getSt()==Constants.NOTWORKING)
						 {
							status = "Not Working";
							 mapResource = PickVehicleHistory.getred();
						 }
						 else
						 {
							 // With an unrecognized state, status keeps the previous point's
							 // value, or null for the first point, and that value goes into this
							 // marker's title.
							 mapResource = R.drawable.red_car;
						 }
						
					  
					 double latitude = listResponse.getResult().getRp().get(i).getLt();
					 double longitude = listResponse.getResult().getRp().get(i).getLn();
					 
					  arrayPoints.add(new LatLng(latitude, longitude));
					  
					  // The marker is added only to obtain a Marker holding position, title and
					  // icon for the replay, and is removed right after; its snippet is whatever
					  // address holds now.
					  marker = googleMap.addMarker(new MarkerOptions()
					   .position(new LatLng( latitude,  longitude))
					   .title(listResponse.getResult().getVe()+"\nStatus :"+
			            		status+
			            		"\nSpeed : "+listResponse.getResult().getRp().get(i).getSp()+" Km/Hr "+
			            		"\nDateTime : "+listResponse.getResult().getRp().get(i).getDt()+
			            		"\nAddress : ")
					   .snippet(address)

					  .icon(BitmapDescriptorFactory.fromResource(mapResource)));
					  markerlist.add(marker);
					  iconlist.add(mapResource);
					  builder.include(marker.getPosition());
					  marker.remove();
					 
					  
			}
		
			// Checked before builder.build(), which throws IllegalStateException when no point has
			// been included.
			if (arrayPoints.isEmpty())
			{
				VTSUtills.openAlert(this, "No data found for this period");
				return;
			}
			LatLngBounds bounds = builder.build();
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 90);
			googleMap.animateCamera(cu);
			
			
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(Color.RED);
			polylineOptions.width(5);
			polylineOptions.addAll(arrayPoints);
			googleMap.addPolyline(polylineOptions);

			
			// Until a marker tap installs the geocoding adapter, info windows show the layout with
			// no text set.
			googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker arg0) {
					return null;
				}

				@Override
				public View getInfoContents(Marker arg0) {
					View v = getLayoutInflater().inflate(R.layout.custom_info, null);


					TextView tvLat = (TextView) v.findViewById(R.id.info);
					tvLat.setTextColor(Color.BLACK);
					return v;

				}

			});



			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				// Stores the tapped marker and its position for the asynchronous geocoding and
				// SOAP replies, and sets count 2 so the reply is read as geocoding. Returning true
				// skips the map's default info window and camera move.
				public boolean onMarkerClick(Marker arg0) {

					latlong = arg0.getPosition();
					p1=arg0;
					arg0.hideInfoWindow();
					addressTask = new GetAddressTask(HistoryReplayMap.this);
					addressTask.execute(new String[] { String.format(Constants.REVERSE_GEOCODE_URL, latlong.latitude, latlong.longitude) });
					count = 2;
					mapcount++;
					return true;
				}
			});
			
			// Starts replay from plan, which is 0 on first load.
			addmarker();
		}
	}

	// Adds the next replay marker and, while playing, schedules the following one.
	void addmarker(){
		try {
			// The body runs at most once per call: it adds the marker at plan, advances plan, and
			// breaks, so the loop's own increment never runs. With plan 0 and datacount 3, one
			// call adds marker 0 and leaves plan at 1.
			for (plan = plan; plan < datacount; plan++) { 							
				googleMap.addMarker( new MarkerOptions ()
				.position(markerlist.get( plan ).getPosition())
				.title(markerlist.get( plan ).getTitle())
				.icon(BitmapDescriptorFactory.fromResource(iconlist.get(plan))));					

				plan++;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// At 400 ms per marker, 100 points take about 40 seconds; the chain ends when paused or
		// when plan reaches datacount.
		if( pp==1 && plan < datacount ){

			// Posted to hHandler so that onDestroy can drop any pending step.
			hHandler.postDelayed( new Runnable() {
				@Override
				public void run() {
					addmarker();
				}

			}, 400 );
		}
	}	

	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu_map2, menu);
	        return true;
	    }
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {

			case R.id.action_my_location:
				if (Online.isOnline(HistoryReplayMap.this)) {
					// Every tap adds another untitled location marker; earlier ones are not
					// removed.
					gps = new Tracker(HistoryReplayMap.this);
					if (gps.canGetLocation()) {

						mylat = gps.getLatitude();
						mylong = gps.getLongitude();
						if (googleMap != null) {
							
							LatLng my_location = new LatLng(mylat, mylong);
							final View mapView = getSupportFragmentManager()
									.findFragmentById(R.id.map).getView();

							myLocationResource =R.drawable.ic_latitude;
							googleMap.addMarker(new MarkerOptions()
									.position(my_location).icon(
											BitmapDescriptorFactory
													.fromResource(myLocationResource)));

							if (mapView.getViewTreeObserver().isAlive()) {
								LatLngBounds.Builder builder = new LatLngBounds.Builder()
										.include(my_location);
								// marker still holds the last history point from startMap, so the
								// view spans the user and the route's final point.
								if (marker != null)
									builder.include(marker.getPosition());
								LatLngBounds bounds = builder.build();
								googleMap.moveCamera(CameraUpdateFactory
										.newLatLngBounds(bounds, 60));
							}
						}
					} else {
						gps.showSettingsAlert();
					}
				} else {
					Toast.makeText(HistoryReplayMap.this,
							"Please Connect to the internet ",
							Toast.LENGTH_SHORT).show();

				}
				break;
			case R.id.normal_view2:
				if (Online.isOnline(HistoryReplayMap.this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				} else {
					Toast.makeText(HistoryReplayMap.this,
							"Please Connect to the internet ",
							Toast.LENGTH_SHORT).show();

				}
				break;

			case R.id.satelite_view2:
				if (Online.isOnline(HistoryReplayMap.this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				} else {
					Toast.makeText(HistoryReplayMap.this,
							"Please Connect to the internet ",
							Toast.LENGTH_SHORT).show();

				}
				break;
			case R.id.tarran_view2:
				if (Online.isOnline(HistoryReplayMap.this)) {
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				} else {
					Toast.makeText(HistoryReplayMap.this,
							"Please Connect to the internet ",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
	
	/**
	 * Clears pending replay steps and cancels the history and geocoding tasks before the map is
	 * cleared.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		hHandler.removeCallbacksAndMessages(null);
		if (hrt != null)
			hrt.cancel(true);
		if (addressTask != null)
			addressTask.cancel(true);
		if( googleMap != null )
		{
			googleMap.clear();
		}
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stores the map; if history has already arrived successfully, drawing starts here.
		this.googleMap = googleMap;
		if (listResponse != null && listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE)
			startMap();
	}

	/**
	 * Looks up an address for the tapped coordinates through a SOAP service; the string argument
	 * is only logged.
	 */
	private class GetAddressViaSoap extends AsyncTask<String, Void, ServiceResponse> 
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

		}

		@Override
		protected ServiceResponse doInBackground(String... url) 
		{

			ServiceResponse serviceResponse = new ServiceResponse();
			String result = null;
			String u = url[0];
			System.out.println("Address"+u);
			try 
			{
				SoapObject request = new SoapObject(Constants.NAMESPACE, Constants.ADDRESS_NULL_METHOD);

				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("latitude");
				// latlong is read when the task runs, so a tap made in the meantime changes the
				// coordinates sent.
				propertyInfo.setValue(latlong.latitude);
				propertyInfo.setType(double.class);

				PropertyInfo propertyInfo1 = new PropertyInfo();
				propertyInfo1.setName("longitude");
				propertyInfo1.setValue(latlong.longitude);
				propertyInfo1.setType(double.class);

				request.addProperty(propertyInfo);
				request.addProperty(propertyInfo1);

				// Uses a SOAP 1.1 envelope in .NET mode, with MarshalDouble registered so the
				// double properties can be serialized.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				envelope.dotNet = true;
				MarshalDouble md = new MarshalDouble();
				md.register(envelope);
				// Allows up to 90000 ms for the call.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL_ADDRESS, 90000);
				androidHttpTransport.call(Constants.ADDRESS_NULL_ACTION, envelope);
				// A SoapFault leaves result null, which becomes the maintenance message below.
				if (!(envelope.bodyIn instanceof SoapFault)) 
				{
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty(0).toString();
					Log.d("WS", String.valueOf(resultsRequestSOAP));
				}


				if (result != null) 
				{
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				serviceResponse = new ServiceResponse();
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Error Found!");
			}

			return serviceResponse;
		}
		@Override
		protected void onPostExecute(ServiceResponse serviceResponse) 
		{
			super.onPostExecute(serviceResponse);
			if( serviceResponse != null )
			{
				if ( !serviceResponse.isHavingException() )
				{
					String result = serviceResponse.getResponseMessage();
					System.out.println("RESULT "+result);
					address = result;
					p1.setSnippet(address);
					// Calling showInfoWindow again on an open window redraws it, so the new
					// address appears; a closed window stays closed.
					if (p1.isInfoWindowShown())
						p1.showInfoWindow();
				} 
				else 
				{
					System.out.println("RESULT "+serviceResponse.getResponseMessage());
				}
			}
		}
	}
}
