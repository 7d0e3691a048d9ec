/*
 * Shows trips for one vehicle on one day. The calendar button opens a DatePickerDialog whose
 * choice sets from and to to the start and end of that day. The search button lists vehicle names
 * taken from Fragmentum.listResponsefrg. Tapping a name, once a date is chosen and the device is
 * online, runs TripReportTask with partner id, device id, from and to. onTaskFinish parses the
 * reply into TripReportModel items shown through TripReportSummaryAdapter. Each request clears the
 * chosen date, so the next vehicle needs a new date pick.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.model.TripReportModel;
import com.evlato.teamindia.task.TripReportTask;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripReport extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,OnTaskFinishListener 
{
	ImageButton search,calen;
	TextView vehicleno;
	ListView vehiclesearch;
	ArrayAdapter<String> arrayAdapter;
	ArrayAdapter<String> vehicleAdapter;
	ListView listdetails;
	public ArrayList<TripReportModel>trmarray=null;
	Context context;
	SharedPreferences spf;
	String partnerid;
	private int year, month, day;
	String from = null;
	String to;
	/**
	 * Zero means no date is picked; onDateSet sets it to 2, and onItemClick resets it to zero
	 * after sending a request.
	 */
	int dateChosen = 0;
	private DeviceListResponseWrapper listResponse;
	private TripReportTask hrt;

	ArrayList<String> arrname =new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripreport);
		Calendar c = Calendar.getInstance();

		search = (ImageButton) findViewById(R.id.sea);
		calen =(ImageButton)findViewById(R.id.cal);
		vehicleno = (TextView) findViewById(R.id.vehicleno);
		vehiclesearch = (ListView) findViewById(R.id.listvehiclename);
        listdetails	=(ListView) findViewById(R.id.details);
		context=getApplicationContext();		
		spf = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		// Stays null when the key was never stored; the value is passed unchanged to the task.
		partnerid = spf.getString("partnerPreference", null);
		System.out.println("partner ho = "+partnerid);
		// Captured once here, so later changes to Fragmentum.listResponsefrg are not seen by this
		// screen.
		listResponse =Fragmentum.listResponsefrg;

		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		search.setOnClickListener(this);
		calen.setOnClickListener(this);
		vehiclesearch.setOnItemClickListener(this);


	}


	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.sea)
		{
			// Clearing first stops repeated searches from duplicating names. The names are added
			// in the same order as getResult(), which lets onItemClick use the list position as an
			// index into it.
			arrname.clear();
			for (Result result : listResponse.getResult())
			{
				String name=result.getDisplayName().toString();
				System.out.println(name);
				arrname.add(name);
			}

			vehicleAdapter = new ArrayAdapter<String>
			(this,android.R.layout.simple_list_item_1, android.R.id.text1, arrname);
			vehiclesearch.setVisibility(View.VISIBLE);
			listdetails.setVisibility(View.INVISIBLE);
			vehiclesearch.setAdapter(vehicleAdapter);
			vehicleAdapter.notifyDataSetChanged();

		}

		if(v.getId()==R.id.cal)
		{

			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener(){

				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

					// For example, dayOfMonth 5 becomes "05", and monthOfYear 8 (zero-based)
					// becomes "09".
					String date= Integer.toString(dayOfMonth);
					if (dayOfMonth<10)
					{
						 date="0"+date;
					}
					
					String month=Integer.toString(monthOfYear);
					// monthOfYear is zero-based; pad single-digit months
					if (monthOfYear<9)
					{
						monthOfYear=monthOfYear+1;
						month="0"+monthOfYear;
					}
					else
					{
						month=Integer.toString(monthOfYear+1);
					}				
					System.out.println(year+"-"+month+"-"+date+" 00:00:00");
					// The two strings bracket the whole chosen day, from its first to its last
					// second.
					from=year+"-"+month+"-"+date+" 00:00:00";
					to=year+"-"+month+"-"+date+" 23:59:59";

					dateChosen = 2;
				}
			},year,month,day);
			datePickerDialog.show();
		}

	}

	@Override
	public void onTaskFinish(ServiceResponse serviceResponse) 
	{

		try{
			if (!serviceResponse.isHavingException()) {
				String result = serviceResponse.getResponseMessage();

				JSONObject job = new JSONObject(result);

				String restatus = job.getString("ResultStatus");
				JSONObject respoobj = new JSONObject(restatus);
				String status=respoobj.getString("StatusMessage");


				// Unlike the registration screen, SUCCESS is matched regardless of case; any other
				// status shows the no-data toast.
				if (status.equalsIgnoreCase("SUCCESS")) {


					// Result and each trip's start and end locations arrive as nested JSON. Any
					// missing key throws, is caught below with only a stack trace, and leaves the
					// previous list on screen.
					JSONObject jsonresult = new JSONObject(job.getString("Result"));
					JSONArray jarray = new JSONArray(jsonresult.getString("TripDetails"));	
					// A fresh list is built for each successful reply, so results from earlier
					// dates do not accumulate.
					trmarray=new ArrayList<TripReportModel>();

					for(int i=0;i<jarray.length();i++)
					{
						TripReportModel trm =new TripReportModel();

						JSONObject innerobj =new JSONObject(jarray.getString(i));
						
						JSONObject  startobj=new JSONObject (innerobj.getString("TripStartLocation"));
						JSONObject  endobj =new JSONObject (innerobj.getString("TripEndLocation"));

						trm.setStarttime(innerobj.getString("TripStartTime"));
						trm.setEndtime(innerobj.getString("TripEndTime"));						

						trm.setStartingAddress(startobj.getString("Address"));
						trm.setEndAddress(endobj.getString("Address"));
						

						trm.setTripDistance(innerobj.getString("TripDistance"));
						trm.setTripDuration(innerobj.getString("TripDuration"));
						trm.setAveragespeed(innerobj.getString("TripAverageSpeed"));
						System.out.println(trm.toString());
						
						trmarray.add(trm);
					}
					TripReportSummaryAdapter trsa=new TripReportSummaryAdapter (this,trmarray);
					listdetails.setVisibility(View.VISIBLE);
					listdetails.setAdapter(trsa);
					
				}
				else
				{
					System.out.println("NO");
					Toast.makeText(this, "NO DATA FOUND FOR THIS DURATION, PLEASE SELECT DIFFERENT DATE", Toast.LENGTH_LONG).show();
				}


			}
			else
			{
				Toast.makeText(this, serviceResponse.getResponseMessage(), Toast.LENGTH_LONG).show();
			}



		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Valid because the name list was built from getResult() in the same order, as done in
		// onClick.
		String DeviceId = listResponse.getResult().get(position).getDeviceID();
		System.out.println("AVS DEVICE ID "+DeviceId);
		vehicleno.setText(listResponse.getResult().get(position).getDisplayName());
		vehiclesearch.setVisibility(View.GONE);
		vehiclesearch.setAdapter(null);
		vehicleAdapter.notifyDataSetChanged();

		// Without a date, from and to would be unset, so the vehicle is shown but no request is
		// sent.
		if (dateChosen == 0) {
			Toast.makeText(this, "Please Select date first", Toast.LENGTH_SHORT).show();
		} 
		else {
			if (Online.isOnline(this)) {
				hrt = new TripReportTask(this);
				hrt.execute(partnerid, String.valueOf(DeviceId), from, to);

				// Clearing here forces a new date pick before the next vehicle tap sends another
				// request.
				from = null;
				dateChosen = 0;

			} 
			else {
				Toast.makeText(this, "Please Connect to the internet ", Toast.LENGTH_SHORT)
				.show();
			}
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
