/*
 * Lets the user pick a From date, a To date and a vehicle, then opens the DistanceReport activity
 * for that range. onCreate reads the partner id from preferences and takes the vehicle list from
 * Fragmentum.listResponsefrg. Typing in the vehicle field filters that list into the ListView, and
 * tapping a row stores its device id in DeviceId. The two date fields open dialog pickers limited
 * to the last 365 days. The show button copies the three fields into the goto* fields and calls
 * produce(), which checks the range, converts both dates to yyyy-MM-dd and passes them with
 * partnerid, DeviceId and totaldate as intent extras.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.model.DeviceListResponseWrapper;
import com.evlato.teamindia.model.Result;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.Validation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the TextWatcher for the vehicle field and the item click listener for the vehicle
 * ListView, so those callbacks below are wired in onCreateView.
 */
public class FragmentDistanceReport extends Fragment implements TextWatcher,
		AdapterView.OnItemClickListener {

	Context context;
	ListView lv;
	PersistenceManager pm;
	/**
	 * Stays null until onItemClick picks a vehicle with a last location, or produce() sets it to
	 * "-1" when the vehicle field is empty; produce() refuses to continue while it is null.
	 */
	String DeviceId = null;
	EditText editfromdate, edittodate, selectveh;
	SharedPreferences spf;
	ArrayList<String> arrDeviceId;
	/**
	 * totaldate holds the raw From and To texts joined by a line holding only "-", for display in
	 * the report.
	 */
	String ampmto, totaldate, partnerid;
	Button gotodistrep;
	int timecount = 0;
	int hoursto = 0;
	int minutesto = 0;
	/**
	 * cint becomes 1 after the first tap on the vehicle field, so the keyboard is hidden only on
	 * that first tap.
	 */
	private int counterror=0;
	/**
	 * Taken in onCreate from Fragmentum.listResponsefrg; onTextChanged filters its results by
	 * display name.
	 */
	private DeviceListResponseWrapper listResponse;
	List<String> array_name = new ArrayList<String>();

	boolean m_haveConnectedWifi = false;

	/**
	 * gotodeviceid, gotodate and gotototime are filled by the show button from the vehicle, From
	 * and To fields and read by produce().
	 */
	protected String gotodeviceid=null;

	protected String gotodate=null;

	protected String gotototime=null;
	private int cint=0;

	/**
	 * Today's date in MMM-dd-yyyy with English month names, shown as the default To date.
	 */
	private String fDate;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context outlives the activity, so later Toasts and system services do
		// not hold the activity.
		context = getActivity().getApplicationContext();
		spf = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		partnerid = spf.getString("partnerPreference", null);
		System.out.println("partner ho = " + partnerid);
		listResponse = Fragmentum.listResponsefrg;
		
		
		Date cDate = new Date();
		// The English locale keeps month abbreviations parseable by the same pattern in produce()
		// and the pickers, whatever the device language.
		fDate = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH).format(cDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview;
		rootview = inflater.inflate(R.layout.distance_report, container, false);

		editfromdate = (EditText) rootview.findViewById(R.id.fromdate);
		edittodate = (EditText) rootview.findViewById(R.id.todate);
		selectveh = (EditText) rootview.findViewById(R.id.selectvehiclehistry);
		gotodistrep = (Button) rootview.findViewById(R.id.btn_hstry_dsply);

		// Filled nowhere in this class; the ListView is fed from listResponse instead.
		arrDeviceId = new ArrayList<String>();
		lv = (ListView) rootview.findViewById(R.id.listvehiclenamedist);
		lv.setVisibility(View.VISIBLE);

		// Only the To date is prefilled; the From date stays empty until picked.
		edittodate.setText(fDate);
		
		editfromdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// ParseException is declared by showDatePicker, but its own parse errors are
					// caught inside, so this catch is not reached from that path.
					showDatePicker();
					// Launch Date Picker Dialog
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		edittodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					showDatePicker2();
					// Launch Date Picker Dialog;

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		//OnGoToDistanceReport Click Listener
		
		gotodistrep.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SimpleDateFormat")
			public void onClick(View view) {
				
				//getting text for Editfield's From date edit text And To Date edit text And Device_Id edit text 
				
				gotodeviceid = selectveh.getText().toString();	
				gotodate = editfromdate.getText().toString();	
				gotototime = edittodate.getText().toString();
				// Built from the raw field texts before any validation, so it holds whatever the
				// fields showed.
				totaldate = gotodate + "\n-\n" + gotototime;
				
				System.out.println(" sending dddd "+ gotodate + " xxxxx " + gotototime);
				
				// Connectivity is checked first, then each date field in turn with
				// Validation.validateUsername, From before To, so only the first failing check
				// shows its message.
				if (Online.isOnline(context))
				{
					if(!Validation.validateUsername(gotodate))
					{
						Toast.makeText(context, "Please select From Date",
								Toast.LENGTH_SHORT).show();
					}
					else if(!Validation.validateUsername(gotototime))
					{
						Toast.makeText(context, "Please select To Date",
								Toast.LENGTH_SHORT).show();
					}
					else 
					{
						produce();
					}
				} else {
					Toast.makeText(context, "Please connect to the Internet",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		lv.setOnItemClickListener(this);
		selectveh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lv.setVisibility(View.VISIBLE);
				
				// Hides the soft keyboard only on the first tap; later taps leave it shown for
				// typing a filter.
				if(cint==0)
				{
					InputMethodManager imm = (InputMethodManager) context 
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
					cint=1;
				}
			
			}
		});

		// Registered after the views are set up because onTextChanged needs lv and listResponse.
		selectveh.addTextChangedListener(this);

		return rootview;
	}

	/**
	 * Parses both date texts with the MMM-dd-yyyy pattern, reformats them with the same formatter
	 * switched to yyyy-MM-dd, and starts DistanceReport only when From is strictly before To and a
	 * device id is known.
	 */
	@SuppressLint("SimpleDateFormat")
	void produce() {

		Date newdateto = new Date();
		Date newdatefrom = new Date();
		String from, to;
		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		try {
			// If a parse throws, the date keeps the new Date() value, the current moment, and the
			// comparison below runs with it.
			newdatefrom = sdf.parse(gotodate);
			newdateto = sdf.parse(gotototime);

			System.out.println("sending pppp "+ newdatefrom + " dddd " + newdateto);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reusing sdf with a new pattern means both parsing and output share the English locale
		// set above.
		sdf.applyPattern("yyyy-MM-dd");

		from = sdf.format(newdatefrom);
		to = sdf.format(newdateto);
		
		
		
		
		// Both dates parse to midnight, so picking the same day for From and To is equal, not
		// before, and falls to the last branch.
		if (newdatefrom.before(newdateto))
		{
			
			//getting Device id and login partner id to send to the 
			//next activity i.e. distance report
			
			if(gotodeviceid.equals(""))
			{
				DeviceId="-1";
			}
			
			
			// Checks both a real null and the text "null", which a device id string can carry.
			if(DeviceId!=null&&!(DeviceId.equals("null")))
			{
				System.out.println(" sending " + from + " xxxxx " + to);
				Intent changetoreportdis = new Intent(context,
						DistanceReport.class);
				changetoreportdis.putExtra("partnerid",
						partnerid);
				// Sent as an int, so DeviceId must be numeric text here or parseInt throws
				// NumberFormatException.
				changetoreportdis.putExtra("deviceEid",
						Integer.parseInt(DeviceId));
				changetoreportdis.putExtra("fromdate", from);
				changetoreportdis.putExtra("todate", to);
				changetoreportdis.putExtra("totaldate", totaldate);
				startActivity(changetoreportdis);
				
			}else
				{
					Toast.makeText(
							context, "Please refresh this page!",
							Toast.LENGTH_LONG).show();;
				}
		}else if (newdatefrom.after(newdateto)) {
			Toast.makeText(context, "Time selection is not correct",
					Toast.LENGTH_SHORT).show();
		} else {

			Toast.makeText(context, "Time selection should not be equal",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds and shows a dialog with a DatePicker for the To field; showDatePicker is the same for
	 * the From field.
	 */
	@SuppressLint("NewApi")
	public void showDatePicker2() throws ParseException {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		View customView = inflater.inflate(R.layout.datepicker_layout, null);
		dialogBuilder.setView(customView);
		final Calendar calender = Calendar.getInstance();
		final DatePicker datePicker = (DatePicker) customView
				.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView
				.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",
				Locale.ENGLISH);

		Calendar c = Calendar.getInstance();
		// The picker allows dates from 365 days before now up to the present moment.
		c.add(Calendar.DAY_OF_YEAR, -365);

		Log.i("MyApp", "90 days ago: " + c.getTime().toString());
		Calendar c1 = Calendar.getInstance();

		datePicker.setMinDate(c.getTimeInMillis());
		datePicker.setMaxDate(c1.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		Calendar cals = Calendar.getInstance();
		int year = cals.get(Calendar.YEAR);
		int month = cals.get(Calendar.MONTH);
		int day = cals.get(Calendar.DAY_OF_MONTH);

		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);

		// Starts the picker on the date already in the To field; if that text does not parse,
		// year, month and day keep today's values.
		try {
			Calendar calnew = Calendar.getInstance();
			Date strDate = null;
			strDate = formatter.parse(edittodate.getText().toString());
			calnew.setTime(strDate);
			year = calnew.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is 0, matching what DatePicker expects.
			month = calnew.get(Calendar.MONTH);
			day = calnew.get(Calendar.DAY_OF_MONTH);
			System.out.println(" Month Calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar newCal = Calendar.getInstance();
		newCal.set(year, month, day);

		dateTextView.setText(formatter.format(newCal.getTime()));
		System.out.println("datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		// Writes the picked date back to the To field in MMM-dd-yyyy, the pattern produce()
		// parses.
		dialogBuilder.setPositiveButton("Choose",
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendarInstance = Calendar.getInstance();
						calendarInstance.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());

						edittodate.setText(""
								+ formatter.format(calendarInstance.getTime()));
						// The second format and reparse only print the date; the field text was
						// already set above.
						SimpleDateFormat formatOutput = new SimpleDateFormat(
								"yyyy-MM-dd");
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"MMM-dd-yyyy");
						String dateInString = formatter1
								.format(calendarInstance.getTime());
						try {

							Date date = formatter1.parse(dateInString);
							System.out.println(date);
							System.out.println(formatOutput.format(date));

						} catch (ParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				});

		final AlertDialog dialog = dialogBuilder.create();

		// init sets the starting date and keeps the heading text in step with each change in the
		// picker.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				Calendar choosenDate = Calendar.getInstance();
				choosenDate.set(year, monthOfYear, dayOfMonth);
				dateTextView.setText(formatter.format(choosenDate.getTime()));
			}
		});

		dialog.show();

	}

	/**
	 * Same dialog as showDatePicker2, but it reads and writes the From field.
	 */
	@SuppressLint("NewApi")
	public void showDatePicker() throws ParseException {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());
		View customView = inflater.inflate(R.layout.datepicker_layout, null);
		dialogBuilder.setView(customView);
		final Calendar calender = Calendar.getInstance();
		final DatePicker datePicker = (DatePicker) customView
				.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView
				.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",
				Locale.ENGLISH);

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -365);

		Log.i("MyApp", "90 days ago: " + c.getTime().toString());
		Calendar c1 = Calendar.getInstance();

		datePicker.setMinDate(c.getTimeInMillis());
		datePicker.setMaxDate(c1.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		Calendar cals = Calendar.getInstance();
		int year = cals.get(Calendar.YEAR);
		int month = cals.get(Calendar.MONTH);
		int day = cals.get(Calendar.DAY_OF_MONTH);

		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);

		try {
			Calendar calnew = Calendar.getInstance();
			Date strDate = null;
			// Falls back to today's date when the From field is empty or unparseable, which is its
			// state on first open.
			strDate = formatter.parse(editfromdate.getText().toString());
			calnew.setTime(strDate);
			year = calnew.get(Calendar.YEAR);
			month = calnew.get(Calendar.MONTH);
			day = calnew.get(Calendar.DAY_OF_MONTH);
			System.out.println(" Month Calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar newCal = Calendar.getInstance();
		newCal.set(year, month, day);

		dateTextView.setText(formatter.format(newCal.getTime()));
		System.out.println("datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		dialogBuilder.setPositiveButton("Choose",
				new DialogInterface.OnClickListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendarInstance = Calendar.getInstance();
						calendarInstance.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());

						// The From field gets the same MMM-dd-yyyy text that produce() parses.
						editfromdate.setText(""
								+ formatter.format(calendarInstance.getTime()));
						SimpleDateFormat formatOutput = new SimpleDateFormat(
								"yyyy-MM-dd");
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"MMM-dd-yyyy");
						String dateInString = formatter1
								.format(calendarInstance.getTime());
						try {

							Date date = formatter1.parse(dateInString);
							System.out.println(date);
							System.out.println(formatOutput.format(date));

						} catch (ParseException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}

				});

		final AlertDialog dialog = dialogBuilder.create();

		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				Calendar choosenDate = Calendar.getInstance();
				choosenDate.set(year, monthOfYear, dayOfMonth);
				dateTextView.setText(formatter.format(choosenDate.getTime()));
			}
		});

		dialog.show();

	}

	/**
	 * Reports true when any active network is connected or connecting, whatever its type, and
	 * stores the answer in m_haveConnectedWifi; the show button uses Online.isOnline instead.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			m_haveConnectedWifi = true;
		} else
			m_haveConnectedWifi = false;
		return m_haveConnectedWifi;

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Rebuilds the vehicle list on each keystroke, with a new adapter each time.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		ArrayList<Result> resultList = new ArrayList<Result>();
		try {
			Log.d("Text : ", s + " start = " + start + " before = " + before
					+ " count = " + count);
			// With an empty filter resultList is still empty, so the removals change nothing and
			// the list shows no vehicles.
			if (s.length() == 0) {
				for (Result result : listResponse.getResult()) {
					resultList.remove(result);
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context,
						resultList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// Keeps each result whose display name contains the typed text, ignoring case, so
				// "ab" matches "Cab 1".
				for (Result result : listResponse.getResult()) {
					if (result.getDisplayName().toLowerCase()
							.contains(s.toString().toLowerCase())) {
						resultList.add(result);
					}
				}
				Adapter_LastLocation adapter = new Adapter_LastLocation(context,
						resultList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
		// The row view's tag holds the Result for that row, so the pick is read from the view, not
		// from position.
		Result itemClickResult = (Result) view.getTag();
		// A vehicle without a last location is not selected, and DeviceId keeps its earlier value.
		if (itemClickResult.getLastLocation() != null) {
			String arr = itemClickResult.getDisplayName();
			String id2 = itemClickResult.getDeviceID();
			selectveh.setText(arr);
			DeviceId = id2;
			System.out.println("item = " + arr + " ID  " + id2);
		}
		// Hides the list and swaps in an empty adapter, so it stays empty until the filter text
		// changes again.
		lv.setVisibility(View.GONE);
		ArrayList<Result> resultList = new ArrayList<Result>();
		System.out.println("LENGTH RRRRRR"+ resultList.size());
		Adapter_LastLocation adapter = new Adapter_LastLocation(getActivity(),
				resultList);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
