/*
 * Shows a form for choosing a vehicle, a day and a time range, then opens HistoryReplayMap for
 * that device and range. onCreate reads the partner id and the shared vehicle list that Fragmentum
 * holds, and presets today's date. onCreateView wires the pickers, a type-ahead vehicle list and
 * the submit button. Typing in the vehicle field filters the list through onTextChanged. Tapping a
 * row in onItemClick stores DeviceId, which produce needs, so the vehicle must be picked from the
 * list before submitting. produce checks the time order and builds the "from" and "to" extras.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;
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

public class FragmentHistoryReplay extends Fragment implements
		TextWatcher, AdapterView.OnItemClickListener {

	/**
	 * selectveh works both as the vehicle search box and as the shown name of the chosen vehicle.
	 */
	EditText editfromdate, editfromtime, edittotime, selectveh;
	ListView lv;
	/**
	 * DeviceId is only set when a list row is tapped, so typing a name by hand never sets it.
	 */
	String DeviceId,ampmto;
	/**
	 * hoursto and minutesto hold the last "from" time chosen and are also the starting time of the
	 * "to" picker.
	 */
	int timecount= 0, hoursto = 0, minutesto = 0;
	private int counterror = 0;
	Context context;
	private DeviceListResponseWrapper listResponse;
	List<String> array_name = new ArrayList<String>();
	ArrayList<String> arrDeviceId;
	Button gotohistory;
	boolean m_haveConnectedWifi = false;
	protected String gotodeviceid = null, gotodate = null, gotofromtime = null,
			gotototime = null;
	String partnerid;
	/**
	 * Set to 1 after the first tap on the vehicle field, so the keyboard is hidden on that first
	 * tap only.
	 */
	int cint=0;

	private String fDate;
	SharedPreferences spf;
	PersistenceManager pm;
	
	@Override
	public void onCreate(Bundle savedInstance){
		
		super.onCreate(savedInstance);
		context = getActivity().getApplicationContext();
		spf = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		partnerid = spf.getString("partnerPreference", null);
		System.out.println("partner ho = " + partnerid);
		// This is a static snapshot taken when the fragment is created, so the search only sees
		// vehicles Fragmentum had loaded by then.
		listResponse = Fragmentum.listResponsefrg;
		
		Date cDate = new Date();
		 // Uses the same MMM-dd-yyyy English pattern that showDatePicker and produce parse, so the
		 // preset text can be read back by both.
		 fDate = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH).format(cDate);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.histry_display, container,
				false);
		editfromdate = (EditText) rootview.findViewById(R.id.editText1);
		editfromtime = (EditText) rootview.findViewById(R.id.editText2);
		edittotime = (EditText) rootview.findViewById(R.id.editText3);
		selectveh = (EditText) rootview.findViewById(R.id.selectvehicle);
		gotohistory = (Button) rootview.findViewById(R.id.btn_hstry_dsply);
		
		arrDeviceId = new ArrayList<String>();
		lv = (ListView) rootview.findViewById(R.id.listvehiclename);
		lv.setVisibility(View.VISIBLE);
		
		editfromdate.setText(fDate);
		// Default range covers the whole day. The unpadded "0:0:00" has the same shape the time
		// pickers write, such as 9:5:00 for 09:05.
		editfromtime.setText("0:0:00"); 
		edittotime.setText("23:59:00");

		editfromdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showDatePicker();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		editfromtime.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

				 TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(),                                                      //show time picker dialog
			                new TimePickerDialog.OnTimeSetListener() {
			                    @Override
			                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
			                        hoursto = selectedHour;
			                        minutesto = selectedMinute;
			                		// Stores the chosen hour and minute so the "to" picker opens
			                		// at the same time, which makes it easy to choose a later one.
			                		editfromtime.setText(selectedHour + ":" + selectedMinute + ":00");

			                    }
			                }, hoursto, minutesto, true);
			        mTimePicker.setTitle("Select Time");
			        mTimePicker.show();
			}
		});

		edittotime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 
				 TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(),                                                      //show time picker dialog
			                new TimePickerDialog.OnTimeSetListener() {
			                    @Override
			                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
			                		edittotime.setText(selectedHour + ":" + selectedMinute + ":00");
			                    }
			                }, hoursto, minutesto, true);
			        mTimePicker.setTitle("Select Time");
			        mTimePicker.show();
			}
		});
		gotohistory.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				gotodeviceid = selectveh.getText().toString();
				gotodate = editfromdate.getText().toString();
				gotofromtime = editfromtime.getText().toString();
				gotototime = edittotime.getText().toString();

				// Connectivity is checked before any field, so when offline only the Internet
				// message shows.
				if (Online.isOnline(context)) {

					// The four fields are checked in this order and only the first failure is
					// reported. produce runs only when all of them pass.
					if (!Validation.validateUsername(gotodeviceid)) {
						Toast.makeText(context,
								"Please select your vehicle number", Toast.LENGTH_SHORT).show();
					} else if (!Validation.validateUsername(gotodate)) {
						Toast.makeText(context, "Please select Date",
								Toast.LENGTH_SHORT).show();
					} else if (!Validation.validateUsername(gotofromtime)) {
						Toast.makeText(context, "Select time from",
								Toast.LENGTH_SHORT).show();
					} else if (!Validation.validateUsername(gotototime)) {
						Toast.makeText(context, "select time to",
								Toast.LENGTH_SHORT).show();
					} else {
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
			public void onClick(View v) {
				lv.setVisibility(View.VISIBLE);
				// Only the first tap hides the soft keyboard. Later taps just show the list again
				// so the user can type to filter it.
				if(cint == 0){
					InputMethodManager imm = (InputMethodManager)context.getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
						cint = 1;
				}
				
				
			}
		});
		
		// The fragment is its own TextWatcher, so each edit of the vehicle field runs
		// onTextChanged.
		selectveh.addTextChangedListener(this);
		
		return rootview;

	}

	// method to validate and direct to history replay activity
	@SuppressLint("SimpleDateFormat")
	void produce() {
		// All four start at the current time. If a field fails to parse, the exception is only
		// printed, and that field keeps the current time.
		Date 	toDate=new Date(),
				fromDate=new Date(),
				newdateto =new Date(),
				newdatefrom=new Date();
		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");		
		SimpleDateFormat sdf=new SimpleDateFormat("MMM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
		try {
			// These two parse the times alone, with no date, so the order check below compares
			// only the time of day. Example: 0:0:00 against 23:59:00 gives from before to.
			fromDate = dateFormat.parse(gotofromtime);
			toDate = dateFormat.parse(gotototime);
			// Date and time are joined in the field's own pattern, such as "Jan-05-" plus year
			// plus " 0:0:00", and then reformatted below as year-month-day with zero-padded
			// HH:mm:ss.
			newdatefrom = sdf.parse(gotodate+" "+gotofromtime);
			newdateto = sdf.parse(gotodate+" "+gotototime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
			// applyPattern changes the same formatter, so the two format calls output the
			// server-style pattern, not the MMM-dd-yyyy input pattern.
			sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
		
		String	from = sdf.format(newdatefrom);
			String to = sdf.format(newdateto);
		if (fromDate.before(toDate)) {
			
			
			
			// DeviceId stays null until a row is tapped. The literal "null" string is also
			// rejected. Integer.parseInt expects the stored device id to be numeric.
			if (DeviceId != null && !DeviceId.equals("null")) {
				Intent intent = new Intent(context,
						HistoryReplayMap.class);
				intent.putExtra("partnerid", partnerid);
				intent.putExtra("deviceEid", Integer.parseInt(DeviceId));
				intent.putExtra("from", from);
				intent.putExtra("to", to);
				startActivity(intent);
			} else {
				Toast.makeText(context, "Please refresh this page!",
						Toast.LENGTH_LONG).show();
			}
		} else if (fromDate.after(toDate)) {
			Toast.makeText(context, "Time selection is not correct",
					Toast.LENGTH_SHORT).show();
		}
		else{
			Toast.makeText(context, "Time selection should not be equal",
					Toast.LENGTH_SHORT).show();
		}
	}

	// methos to display pop up to select date from
	@SuppressLint("NewApi")
	public void showDatePicker() throws ParseException {
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				getActivity());

		View customView = inflater.inflate(R.layout.datepicker_layout, null);
		dialogBuilder.setView(customView);
		Calendar.getInstance();

		final DatePicker datePicker = (DatePicker) customView
				.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView
				.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy",
				Locale.ENGLISH);
		
		// The picker is limited to the last 90 days, up to now.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -90);
		Log.i("MyApp", "90 days ago: " + c.getTime().toString());
		Calendar c1 = Calendar.getInstance();
		datePicker.setMinDate(c.getTimeInMillis());
		datePicker.setMaxDate(c1.getTimeInMillis());
		dialogBuilder.setTitle("Select Date");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);

		// The picker opens on the date already in editfromdate. If that text does not parse, it
		// falls back to today's year, month and day set just above.
		try {
			String value = editfromdate.getText().toString();

			Date inputdate = formatter.parse(value);
			calendar.setTime(inputdate);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);

			System.out.println(" Month Calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar newCalendar = Calendar.getInstance();
		newCalendar.set(year, month, day);
		// dateTextView is a live preview in MMM-dd-yyyy, kept in step by the OnDateChangedListener
		// given to datePicker.init below.
		dateTextView.setText(formatter.format(newCalendar.getTime()));

		System.out.println("datetextview "
				+ dateTextView.getText().toString());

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
						Calendar calendar = Calendar.getInstance();
						calendar.set(datePicker.getYear(),
								datePicker.getMonth(),
								datePicker.getDayOfMonth());
						// Only this line changes the form. The formatting and parsing after it
						// just print the chosen date again as yyyy-MM-dd.
						editfromdate.setText(formatter.format(calendar
								.getTime()));
						SimpleDateFormat formatOutput = new SimpleDateFormat(
								"yyyy-MM-dd");

						SimpleDateFormat formatter = new SimpleDateFormat(
								"MMM-dd-yyyy");

						String dateInString = formatter.format(calendar
								.getTime());

						Date date;
						try {
							date = formatter.parse(dateInString);

							System.out.println(date);

							System.out.println(formatOutput.format(date));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						dialog.dismiss();
					}
				});

		// it also used to change text view value when we pick and change values
		// in date picker
		AlertDialog dialog = dialogBuilder.create();
		// init both sets the starting date and attaches the listener. It runs after the bounds are
		// set, so the starting date must fall within the last 90 days.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar newCalendar = Calendar.getInstance();
				newCalendar.set(year, monthOfYear, dayOfMonth);
				dateTextView.setText(formatter.format(newCalendar.getTime()));
			}
		});
		dialog.show();
	}

	/**
	 * Stores the result in m_haveConnectedWifi as well as returning it. It is true for any active
	 * network that is connected or connecting, whatever its type.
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

	@Override
	@SuppressLint("DefaultLocale") 
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// A new list and adapter are built on every keystroke, so the ListView always shows the
		// matches for the full current text.
		ArrayList<Result> tempList = new ArrayList<Result>();
		Adapter_LastLocation adapter;
		try {
			Log.d("Text : ", s + " start = " + start + " before = " + before
					+ " count = " + count);

			// When the text is empty, tempList stays empty, so clearing the field clears the list.
			if (s.length() == 0) {

				for (Result obj : listResponse.getResult()) {
					tempList.remove(obj);
				}

				adapter = new Adapter_LastLocation(this.context, tempList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				for (Result obj : listResponse.getResult()) {
					// Matching is a case-insensitive substring test on the display name. For
					// example "ka 01" matches "KA 01 AB 1234".
					if (obj.getDisplayName().toLowerCase()
							.contains(s.toString().toLowerCase())) {
						tempList.add(obj);
					}
				}

				adapter = new Adapter_LastLocation(this.context, tempList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		
		InputMethodManager imm = (InputMethodManager)context.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(selectveh.getWindowToken(), 0);
			
		// Casts the tapped row view's tag to Result. A row whose Result has no last location
		// leaves both the name and DeviceId unchanged.
		Result obj = (Result) view.getTag();
		String arr, id;
		if (obj.getLastLocation() != null) {
			arr = obj.getDisplayName();
			id = obj.getDeviceID();

			// Setting the text fires onTextChanged, which refills the list with matches for the
			// name. The list is then hidden and emptied below.
			selectveh.setText(arr);
			DeviceId = id;

			System.out.println("item = " + arr + " ID  " + id);
		}
		lv.setVisibility(View.GONE);

		ArrayList<Result> tempList = new ArrayList<Result>();
		System.out.println("LENGTH RRRRRR" + tempList.size());
		Adapter_LastLocation adapter = new Adapter_LastLocation(getActivity(), tempList);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
