/*
 * Shows a distance report for one device over a date range. onCreate reads the partner, device id,
 * dates and label from the launching intent and the username from the MyPref preferences, then
 * starts DistanceReportTask with them, but only when online. The task calls back into
 * onTaskFinish, which parses the response, copies each result row while summing the distances, and
 * binds both the rows and the total. A task exception or a non-success status code opens an alert
 * instead, and onDestroy cancels a task that is still running.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.model.DistanceGetWrapper;
import com.evlato.teamindia.model.DistanceListResponseWrapper;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.DistanceReportTask;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.VTSUtills;

import java.util.ArrayList;

public class DistanceReport extends Activity implements OnTaskFinishListener{
	TextView day1;
	TextView ttkm;
	ListView listview;
	private int DeviceId;
	private SharedPreferences pref;
	private String partner, from, to, totaldate;
	private DistanceListResponseWrapper listResponse;
	/**
	 * Running sum filled in onTaskFinish; nothing in this class resets it, so each callback adds
	 * onto the earlier value.
	 */
	int total_distance = 0;
	/**
	 * Rows are appended in onTaskFinish and handed to the adapter, which shares this same list.
	 */
	private ArrayList<DistanceGetWrapper> totalResult = new ArrayList<DistanceGetWrapper>();
	private DistanceReportTask hrt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distance_report_result);
		ttkm = (TextView)findViewById(R.id.km1);
		day1 = (TextView)findViewById(R.id.day1);
		listview = (ListView)findViewById(R.id.listview_custom);
		pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		String username = pref.getString("userNamePreference", null);

		partner = getIntent().getStringExtra("partnerid");
		// A missing extra gives device id 0, which is still sent to the task.
		DeviceId = getIntent().getIntExtra("deviceEid", 0);
		from = getIntent().getStringExtra("fromdate");
		to = getIntent().getStringExtra("todate");
		totaldate = getIntent().getStringExtra("totaldate");
		day1.setText(totaldate);

		if (Online.isOnline(DistanceReport.this)) {
			hrt = new DistanceReportTask(DistanceReport.this);
			// The task receives its parameters positionally in this order, with the device id as
			// text; username may be null if the preference was never saved.
			hrt.execute(new String[] { partner, String.valueOf(DeviceId),from,to,username });
		} else {
			// Offline, no request is made, so the list and total stay empty.
			Toast.makeText(DistanceReport.this,
					"Please Connect to the internet ", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try {
			// When the task hit an exception, its response message holds the error text that the
			// alert below shows.
			if (!serviceResponse.isHavingException()) {
				String result = serviceResponse.getResponseMessage();
				ServiceResponse outputObject = VTSUtills.parseServiceResponse(result,
						DistanceListResponseWrapper.class, this);
				
				listResponse = (DistanceListResponseWrapper)outputObject.getResponseObject();
				// Only the server success code fills the list; any other code shows the server's
				// status message with a re-login hint.
				if(listResponse.getResultStatus().getStatusCode() == Constants.SERVER_SUCCESS_CODE) {
					for (int i = 0; i < listResponse.getResult().size(); i++) {
						// For results of 40 and 25 the rows read "40 kms" and "25 kms" and the
						// total reads "65 kms".
						total_distance = total_distance + listResponse.getResult().get(i).getDistance();
						// Only the vehicle number, distance and duration are copied into the row
						// model.
						DistanceGetWrapper nmodel = new DistanceGetWrapper();
						nmodel.setVehicleNo(listResponse.getResult().get(i).getVehicleNo());
						nmodel.setDistance(listResponse.getResult().get(i).getDistance());
						nmodel.setDuration(listResponse.getResult().get(i).getDuration());
						totalResult.add(nmodel);
					}
					System.out.println("TOTAL DISTANCE "+total_distance);
					
					DistanceRepAdaptar adapter = new DistanceRepAdaptar(this, totalResult);
					listview.setAdapter(adapter);
					ttkm.setText(String.valueOf(total_distance)+" kms");
					
				} else {
					VTSUtills.openAlert(DistanceReport.this,
							listResponse.getResultStatus().getStatusMessage()+" Please Log out and login again.");
				}
			} else {
				VTSUtills.openAlert(DistanceReport.this, serviceResponse.getResponseMessage());
			}
		} catch (Exception e) {
			// Any exception, such as a null parsed object, is only printed, leaving the screen
			// unchanged.
			e.printStackTrace();
		}
	  }

	@Override
	protected void onDestroy() {
		// the screen is gone: its task must not dismiss its dialog nor report to it
		if (hrt != null)
			hrt.cancel(true);
		super.onDestroy();
	}
}
