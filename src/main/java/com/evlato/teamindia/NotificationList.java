/*
 * Lists the stored push notifications for one device, given by the deviceId intent extra, with the
 * vehicle name in the title. onCreate takes a write handle from the PersistenceManager singleton,
 * and setdata queries GCMDetails_Table for that device's rows, turning each into a
 * Notification_Model shown through NotificationListAdapter. The options menu can clear the log:
 * after a confirmation it deletes those rows and closes the screen.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.model.Notification_Model;
import com.evlato.teamindia.utills.Constants;

import java.util.ArrayList;

public class NotificationList extends Activity {
	String deviceId = null;
	ListView notilv;
	ArrayList<Notification_Model> totalResult;
	private NotificationListAdapter adapter;
	Cursor cursor = null;
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;
	private String dvice_id;
	private String vehicle_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		notilv = (ListView) findViewById(R.id.notification_listview);
		TextView titlename = (TextView) findViewById(R.id.notification_title);
		Intent intent = getIntent();
		dvice_id = intent.getStringExtra("deviceId");
		// The extra key is spelled "vehichle_name", and the sender must use exactly that spelling.
		vehicle_name = intent.getStringExtra("vehichle_name");
		System.out.println(" VEHICLE NAME " + vehicle_name);
		titlename.setText("Notification for " + vehicle_name);
		manager = PersistenceManager.getInstance(getApplicationContext());
		sqLiteDatabase = manager.getWriteHandle();
		setdata();
	}

	private void setdata() {
		try {

			// Selects only the rows whose device id column equals the id from the intent, with no
			// ordering clause.
			cursor = manager.readValues(sqLiteDatabase, Constants.GCMDetails_Table, null, Constants.Clm_deviceId + " = ?", new String[] { dvice_id }, null, null, null);
			// moveToFirst is called before the count check. On an empty result the loop is skipped
			// and the list stays empty.
			cursor.moveToFirst();
			int m_mstToUser = cursor.getColumnIndex(Constants.Clm_msgtouser);
			int m_contentToUSer = cursor.getColumnIndex(Constants.Clm_contentToUser);
			int m_alertToUser = cursor.getColumnIndex(Constants.Clm_alertToUser);
			int m_currenttime = cursor.getColumnIndex(Constants.Clm_currenttime);

			totalResult = new ArrayList<Notification_Model>();
			if (cursor != null && cursor.getCount() > 0) {
				// A do-while reads the current row before advancing, so the first row, already
				// selected by moveToFirst, isn't skipped.
				do {
					Notification_Model nmodel = new Notification_Model();
					nmodel.setMessage(cursor.getString(m_mstToUser));
					nmodel.setTitle(cursor.getString(m_contentToUSer));
					nmodel.setAlertType(cursor.getString(m_alertToUser));
					nmodel.setCurrenttime(cursor.getString(m_currenttime));
					System.out.println("DATA " + cursor.getString(m_alertToUser) + " \n " + cursor.getString(m_contentToUSer));
					totalResult.add(nmodel);
				} while (cursor.moveToNext());
			}
			System.out.println("SIZE " + totalResult.size());

			// The adapter is set only when rows exist. Otherwise a "No Data!" toast is shown and
			// the ListView keeps no adapter.
			if (totalResult.size() != 0) {
				adapter = new NotificationListAdapter(getApplicationContext(), totalResult);
				notilv.setAdapter(adapter);
				Log.d(cursor.getCount() + "", "Count");
			} else {
				Toast.makeText(getApplicationContext(), "No Data!", Toast.LENGTH_LONG).show();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "No Data!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.layout.menu_notification, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.clear_noti_log:
			final AlertDialog.Builder adg = new AlertDialog.Builder(this);
			adg.setTitle("Clear Log...");
			adg.setMessage("Are you sure you want to Clear this Log?");
			adg.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Takes a fresh write handle before deleting all of this device's rows.
					manager = PersistenceManager.getInstance(getApplicationContext());
					sqLiteDatabase = manager.getWriteHandle();
					manager.deleteValues(sqLiteDatabase, Constants.GCMDetails_Table, Constants.Clm_deviceId + " = ?", new String[] { dvice_id });
					Toast.makeText(getApplicationContext(), "Log cleared", Toast.LENGTH_LONG).show();
					// The screen is closed instead of refreshed, so the cleared list is never
					// redrawn.
					finish();
				}
			});
			adg.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			adg.show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
