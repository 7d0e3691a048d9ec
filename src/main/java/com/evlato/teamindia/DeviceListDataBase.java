/*
 * Loads every stored location row for one device from a local SQLite table and lists the rows with
 * Adapter_LastLocation; tapping a row opens MapView with that row's fields as extras. onCreate
 * takes the device id from the launching intent, queries through PersistenceManager, and turns
 * each cursor row into a Result holding a LastLocation. totalResult both feeds the adapter and is
 * indexed by position in onItemClick, so both see rows in cursor order. Any exception during the
 * load shows a "No Data!" toast and skips setting the adapter.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evlato.teamindia.model.LastLocation;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.utills.Constants;

import java.util.ArrayList;

public class DeviceListDataBase extends Activity implements
		AdapterView.OnItemClickListener {

	ListView list;
	/**
	 * Created only when the cursor has rows; its positions match list positions because the
	 * adapter holds this same list.
	 */
	ArrayList<Result> totalResult;
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;
	/**
	 * Taken from the launching intent's DEVICEID extra and used as the query argument. It is later
	 * parsed as an int for MapView, so it must be a decimal integer string.
	 */
	String deviceId = null;
	Cursor cursor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicelistdatabase);

		list = (ListView) findViewById(R.id.device_list_database_id);
		list.setOnItemClickListener(this);

		manager = PersistenceManager.getInstance(getApplicationContext());
		sqLiteDatabase = manager.getWriteHandle();
		deviceId = getIntent().getStringExtra(Constants.DEVICEID);
		try {
			String selectString = Constants.DeviceId_Column + " = ?";
			String[] selectArgs = {deviceId};
			cursor = manager.readValues(sqLiteDatabase, Constants.LocationDetails_Table,
					null, selectString, selectArgs, null, null, null);
			
			// Moves to the first row so the do-while below reads it before advancing. The column
			// indexes that follow are looked up once, since they are the same for every row of
			// this cursor.
			cursor.moveToFirst();
			int m_deviceIdx = cursor
					.getColumnIndex(Constants.DeviceId_Column);
			int m_devicetypeIdx = cursor
					.getColumnIndex(Constants.DeviceType_Column);
			int m_latitudeIdx = cursor
					.getColumnIndex(Constants.Latitude_Column);
			int m_longitudeIdx = cursor
					.getColumnIndex(Constants.Longitude_Column);
			int m_dateTimeIdx = cursor
					.getColumnIndex(Constants.DateTime_Column);

			int m_displayName = cursor
					.getColumnIndex(Constants.DisplayName_Column);
			int m_heading = cursor.getColumnIndex(Constants.Heading_Column);
			int m_speedKPH = cursor.getColumnIndex(Constants.SpeedKPH_Column);
			int m_ACStatus = cursor.getColumnIndex(Constants.ACStatus_Column);
			int m_totalDistance = cursor
					.getColumnIndex(Constants.TotalDistance_Column);
			int m_Ignition = cursor.getColumnIndex(Constants.Ignition_Column);
			int m_Status = cursor.getColumnIndex(Constants.Status_Column);
			int m_vehicleType = cursor.getColumnIndex(Constants.Vehicle_type);
			int m_acstatus1  = cursor.getColumnIndex(Constants.ACSTATUS1);
			int m_temperature = cursor.getColumnIndex(Constants.TEMPERATURE);
			if (cursor != null && cursor.getCount() > 0) {
				totalResult = new ArrayList<Result>();

				do {
					
					Result result = new Result();

					LastLocation location = new LastLocation();

					// Device type, vehicle type, latitude, longitude, AC status 1 and temperature
					// are parsed without a null fallback, so a null or non-numeric value throws
					// and ends the whole load in the catch below.
					result.setDeviceID("" + cursor.getString(m_deviceIdx));
					result.setDeviceType(Integer.parseInt(cursor
							.getString(m_devicetypeIdx)));
					result.setDisplayName(cursor.getString(m_displayName));
					result.setVehicletype(Integer.parseInt(cursor
							.getString(m_vehicleType)));

					location.setLatitude(Double.parseDouble(cursor
							.getString(m_latitudeIdx)));
					location.setLongitude(Double.parseDouble(cursor
							.getString(m_longitudeIdx)));
					location.setDateTime(cursor.getString(m_dateTimeIdx));

					// A null heading becomes the text "null" after concatenation, which
					// Double.parseDouble rejects with a NumberFormatException.
					location.setHeading(Double.parseDouble(""
							+ cursor.getString(m_heading)));
					// Null speed, distance and ignition columns fall back to the string "12"
					// before parsing, so they read as 12.0, 12.0 and 12.
					location.setSpeedKPH(Double.parseDouble(cursor
							.getString(m_speedKPH) == null ? "12" : cursor
							.getString(m_speedKPH)));
					// A null AC status also falls back to "12", which Boolean.parseBoolean turns
					// into false, as it does any text other than "true" in any letter case.
					location.setACStatus(Boolean.parseBoolean(cursor
							.getString(m_ACStatus) == null ? "12" : cursor
							.getString(m_ACStatus)));
					location.setTotalDistance(Double.parseDouble(cursor
							.getString(m_totalDistance) == null ? "12" : cursor
							.getString(m_totalDistance)));
					location.setIgnition(Integer.parseInt(cursor
							.getString(m_Ignition) == null ? "12" : cursor
							.getString(m_Ignition)));
					// Status is read with getInt directly. It is the value the adapter compares
					// with the Constants status codes to pick icon colors.
					location.setStatus(cursor.getInt(m_Status));

					location.setACStatus1(Integer.parseInt(cursor.getString(m_acstatus1)));

					location.setTemp1(Double.parseDouble(cursor.getString(m_temperature)));
					
					
					result.setLastLocation(location);
					totalResult.add(result);

				} while (cursor.moveToNext());
			}
			Adapter_LastLocation adapter = new Adapter_LastLocation(
					getApplicationContext(), totalResult);
			list.setAdapter(adapter);
			
			// Logs the row count as the tag; the cursor is still open here because it is closed
			// only in the finally block.
			Log.d(""+cursor.getCount(),"Count");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "No Data!", Toast.LENGTH_LONG).show();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Most values are sent as strings built by concatenation, while status, AC status 1 and
		// temperature go with their getters' own types, so a receiver needs the matching extra
		// getter for each.
		Intent mapView = new Intent(
				getApplicationContext(), MapView.class);
		mapView.putExtra(Constants.DISPLAY_NAME, ""
				+ totalResult.get(position).getDisplayName());
		mapView.putExtra(Constants.LATITUDE, ""
				+ totalResult.get(position).getLastLocation()
						.getLatitude());
		mapView.putExtra(Constants.LONGITUDE, ""
				+ totalResult.get(position).getLastLocation()
						.getLongitude());
		mapView.putExtra(Constants.DATETIME, ""
				+ totalResult.get(position).getLastLocation()
						.getDateTime());
		mapView.putExtra(Constants.HEADING, ""
				+ totalResult.get(position).getLastLocation()
						.getHeading());
		mapView.putExtra(Constants.SPEED, ""
				+ totalResult.get(position).getLastLocation()
						.getSpeedKPH());
		mapView.putExtra(Constants.DISTANCE, ""
				+ totalResult.get(position).getLastLocation()
						.getTotalDistance());
		mapView.putExtra(Constants.IGNITION, ""
				+ totalResult.get(position).getLastLocation()
						.getIgnition());
		mapView.putExtra(Constants.STATUS,
				totalResult.get(position).getLastLocation()
						.getStatus());
        // Integer.valueOf throws NumberFormatException when deviceId is null or not a decimal
        // integer, and nothing in this method catches it.
        mapView.putExtra("device_id", Integer.valueOf(deviceId));
		mapView.putExtra(Constants.ACSTATUS1,
				totalResult.get(position).getLastLocation()
						.getACStatus1());
		
		mapView.putExtra(Constants.TEMPERATURE,
				totalResult.get(position).getLastLocation()
						.getTemp1());
		
		
		startActivity(mapView);
		
	}
}
