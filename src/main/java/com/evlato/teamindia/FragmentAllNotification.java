/*
 * Lists stored push notifications. When its view is built, it gets a write handle from the
 * PersistenceManager singleton, reads every row of the GCMDetails table, maps four columns onto
 * Notification_Model objects and binds them through NotificationListAdapter. An empty table or any
 * failure while reading shows a "No Data!" toast instead. The application context is captured in
 * onCreate, which the fragment lifecycle runs before onCreateView needs it.
 */
package com.evlato.teamindia;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evlato.teamindia.model.Notification_Model;
import com.evlato.teamindia.utills.Constants;

import java.util.ArrayList;

public class FragmentAllNotification extends Fragment {
	private Context context;
	private Cursor cursor;
	private ListView notilv;
	private ArrayList<Notification_Model> totalResult;
	PersistenceManager manager;
	SQLiteDatabase sqLiteDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, not the activity, is used for the database, the adapter and the
		// toasts, so none of them hold the activity.
		context = this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.notification_list, container,
				false);
		notilv = (ListView) rootview.findViewById(R.id.notification_listview);

		manager = PersistenceManager.getInstance(context);
		sqLiteDatabase = manager.getWriteHandle();

		setdata();
		return rootview;

	}

	private void setdata() {
		try {
			cursor = manager.readValues(sqLiteDatabase,
					Constants.GCMDetails_Table, null, null, null, null, null,
					null);
			// Column indexes resolve even on an empty table, where moveToFirst returns false.
			cursor.moveToFirst();
			int m_mstToUser = cursor.getColumnIndex(Constants.Clm_msgtouser);
			int m_contentToUSer = cursor
					.getColumnIndex(Constants.Clm_contentToUser);
			int m_alertToUser = cursor.getColumnIndex(Constants.Clm_alertToUser);
			int m_currenttime = cursor.getColumnIndex(Constants.Clm_currenttime);

			totalResult = new ArrayList<Notification_Model>();
			// The count check keeps the do-while from reading an empty cursor; moveToFirst has
			// already placed the cursor on the first row.
			if (cursor != null && cursor.getCount() > 0) {
				do {

					Notification_Model nmodel = new Notification_Model();
					// Column mapping: msgtouser becomes the message, contentToUser the title,
					// alertToUser the alert type and currenttime the time.
					nmodel.setMessage(cursor.getString(m_mstToUser));
					nmodel.setTitle(cursor.getString(m_contentToUSer));
					nmodel.setAlertType(cursor.getString(m_alertToUser));
					nmodel.setCurrenttime(cursor.getString(m_currenttime));

					System.out.println("DATA "
							+ cursor.getString(m_alertToUser) + " \n "
							+ cursor.getString(m_contentToUSer));
					totalResult.add(nmodel);
				} while (cursor.moveToNext());
			}
			System.out.println("SIZE " + totalResult.size());
			// With no rows, no adapter is set and only the toast appears.
			if (totalResult.size() != 0) {

				NotificationListAdapter adapter = new NotificationListAdapter(
						context, totalResult);
				notilv.setAdapter(adapter);
				Log.d(cursor.getCount() + "", "Count");
			} else {
				Toast.makeText(context, "No Data!", Toast.LENGTH_LONG).show();
			}
			// Closing here is possible because the rows were already copied into totalResult, and
			// the adapter never reads the cursor.
			cursor.close();
		} catch (Exception e) {
			// Any failure, including a missing table, gives the same toast as an empty table.
			e.printStackTrace();
			Toast.makeText(context, "No Data!", Toast.LENGTH_LONG).show();
		}
	}
}
