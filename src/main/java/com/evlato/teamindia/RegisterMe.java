/*
 * Runs the registration screen. It reads the device's phone number, an email and a country code at
 * start, then takes username, password and birth date from the form. The register button checks
 * connectivity and the three fields, serialises a RegisterModel to JSON with Jackson, and runs
 * RegisterTask on it. onTaskFinish reads the nested status in the reply. On SUCCESS it stores the
 * credentials in the Loginprefs preferences and opens MainActivity. The birth date comes only from
 * a custom dialog that writes a display form into the field and a yyyy-MM-dd form into exactdate.
 */
package com.evlato.teamindia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.teamindia.model.RegisterModel;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.task.RegisterTask;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.Online;
import com.evlato.teamindia.utills.TelephoneUtils;
import com.evlato.teamindia.utills.VTSUtills;
import com.evlato.teamindia.utills.Validation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class RegisterMe extends Activity implements
		OnTaskFinishListener {
	int year;
	int month;
	int day;

	private String pasword;
	private String username;
	private String emailid;
	private String contact_number;
	private String zipcode;
	private String gcmregid;
	private String datechek;
	private EditText editusername;
	private EditText editpasword;
	private EditText editcontactnumber;
	private EditText edit_date;
	private Button register;
	private RelativeLayout dpRes;

	/**
	 * Birth date as yyyy-MM-dd, set by the dialog's Choose button and null until then; it is sent
	 * as the DOB.
	 */
	String exactdate;
	/**
	 * Opened in onCreate and written in onTaskFinish once registration succeeds.
	 */
	static SharedPreferences loginprefs;

	public String email = null;
	public String phoneNumber;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_me);

		loginprefs = getApplicationContext().getSharedPreferences(
				"Loginprefs", Context.MODE_PRIVATE);

		System.out.println("REGISTER REGID " + gcmregid);

		TelephonyManager tMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the SIM does not expose a number;
		// the value is sent as the mobile number.
		phoneNumber=tMgr.getLine1Number();
		System.out.println("MY PHONE NUMBER "+phoneNumber);

		email =TelephoneUtils.getemail(getApplicationContext());
		zipcode = TelephoneUtils.GetCountryZipCode(getApplicationContext());
		System.out.println("COUNTRY ZIPCODE " + zipcode);
		Calendar cal = Calendar.getInstance();
		day = cal.get(Calendar.DATE);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		System.out.println(" Month Create " + day + " moth " + month + " year "
				+ year);
		initialise_feilds();

		register.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast") @Override
			public void onClick(View v) {

				username = editusername.getText().toString();
				pasword = editpasword.getText().toString();
				datechek = edit_date.getText().toString();

				// Connectivity is checked first, then the fields in the order username, password,
				// date, so each click marks at most one field with an error.
				if (Online.isOnline(RegisterMe.this)) {
					if (!Validation.validateUsername(username)) {
						editusername.setError(Html
								.fromHtml("<font color='red'>Please enter your Username</font>"));
					} else if (!Validation.validateUsername(pasword)) {
						editpasword.setError(Html
								.fromHtml("<font color='red'>Please enter your Password</font>"));

					} else if (!Validation.validateUsername(datechek)) {
						edit_date.setError(Html
								.fromHtml("<font color='red'>Please enter your Date Of Birth</font>"));
					} else {
						editusername.setError(null);
						RegisterTask rtast = new RegisterTask(RegisterMe.this);
						// getRegisterPayload returns null if serialisation fails, and that null is
						// what the task would then receive.
						rtast.execute(getRegisterPayload());
					}

				} else {

					Toast.makeText(RegisterMe.this,
							"Please Connect to the internet ", Toast.LENGTH_LONG).show();
				}

			}

		});

		// The surrounding layout and the date field itself both open the same picker, so tapping
		// either works.
		dpRes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					showDatePicker();
				} catch (ParseException e) {

					e.printStackTrace();
				}
			}
		});

		edit_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					showDatePicker();
				} catch (ParseException e) {

					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// The superclass call already finishes this activity; MainActivity is then started
		// explicitly so going back leads to it.
		super.onBackPressed();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void initialise_feilds() {
		editusername = (EditText) findViewById(R.id.edit_username);
		register = (Button) findViewById(R.id.btnregister);
		edit_date = (EditText) findViewById(R.id.filldate);
		editpasword =(EditText) findViewById(R.id.edit_password);
		edit_date = (EditText) findViewById(R.id.filldate);
		dpRes = (RelativeLayout) findViewById(R.id.pickdate);
	}

	static final int DATE_DIALOG_ID = 999;


	/**
	 * Username and password are read fresh from the fields, email and phone number come from
	 * onCreate, and DOB comes from exactdate. IMEI, OS release, device model and
	 * Constants.SENDERID as project id are added before Jackson turns the model into a JSON
	 * string.
	 */
	private String getRegisterPayload() {

		RegisterModel payload = new RegisterModel();
		payload.setUserID(editusername.getText().toString());
	
	
		payload.setEmailID(email); 

		payload.setPassword(editpasword.getText().toString());
		payload.setMobileNumber(phoneNumber);
		payload.setDOB(exactdate);		

		String imei = VTSUtills.getIMEI(getApplicationContext());
		payload.setMobileIMEI(imei);

		payload.setMobileOS(android.os.Build.VERSION.RELEASE);
		String phonemodel =VTSUtills.getDeviceName();
		payload.setMobileModel(phonemodel);

		payload.setProjectID(Constants.SENDERID);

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


	@SuppressLint("CommitPrefEdits") @Override
	public void onTaskFinish(ServiceResponse serviceResponse) {
		try{
			// The reply is expected as a JSON object whose ResultStatus holds a nested object with
			// StatusMessage. A missing key or malformed text throws, and the catch then shows a
			// generic server alert.
			if (!serviceResponse.isHavingException()) {
				String result = serviceResponse.getResponseMessage();

				JSONObject jsonresult =new JSONObject(result);

				String restatus = jsonresult.getString("ResultStatus");

				JSONObject respoobj = new JSONObject(restatus);

				String status=respoobj.getString("StatusMessage");
				// The comparison is case-sensitive, and any other status leaves the screen as it
				// is, with no message.
				if (status.equals("SUCCESS")) {
					SharedPreferences.Editor editor = loginprefs.edit();
	                editor.putString("RememberUserNamePreference",username);
	                editor.putString("RememberPasswordPreferenmce", pasword);
	                editor.commit();
	                Intent intent = new Intent(this, MainActivity.class);
	    			startActivity(intent);
	    			finish();
				}
				

			} else {
				VTSUtills.openAlert(this, serviceResponse.getResponseMessage());
				
			}

		}catch(Exception e){
			e.printStackTrace();
			VTSUtills.openAlert(this, "There is a problem on server. Please try again.");
		}
	}


	@SuppressLint("NewApi") 
	public void showDatePicker() throws ParseException {
		LayoutInflater inflater = getLayoutInflater();

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		// add the custom layout to the alert dialog
		View customView = inflater.inflate(R.layout.datepicker_layout, null);
		dialogBuilder.setView(customView);

		final Calendar now = Calendar.getInstance();
		final DatePicker datePicker = (DatePicker) customView.findViewById(R.id.dialog_datepicker);
		final TextView dateTextView = (TextView) customView.findViewById(R.id.dialog_dateview);
		final SimpleDateFormat dateViewFormatter = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		SimpleDateFormat dateInputFormatter = new SimpleDateFormat("yyyy-mm-dd", Locale.ENGLISH);

		dialogBuilder.setTitle("Select DOB");

		int year;
		int month;
		int day;
		Calendar choosenDate = Calendar.getInstance();
		year = choosenDate.get(Calendar.YEAR);
		month = choosenDate.get(Calendar.MONTH);
		day = choosenDate.get(Calendar.DAY_OF_MONTH);
		System.out.println(" Month calender " + day + " moth " + month
				+ " year " + year);

		try {
			// The field text is parsed as MMM-dd-yyyy. A field showing "Mar-05-…" yields month
			// index 2 and day 5; an empty or unparsable field throws, is caught, and leaves
			// today's values in place.
			Date choosenDateFromUI = formatter.parse(edit_date.getText()
					.toString());

			choosenDate.setTime(choosenDateFromUI);

			year = choosenDate.get(Calendar.YEAR);
			month = choosenDate.get(Calendar.MONTH);
			day = choosenDate.get(Calendar.DAY_OF_MONTH);

			System.out.println(" Month calender 1 " + day + " moth " + month
					+ " year " + year);
		} catch (Exception e) {
			e.printStackTrace();
		}



		// The preview shows the starting date before any change, because the change listener only
		// runs when the user moves the picker.
		Calendar dateToDisplay = Calendar.getInstance();
		dateToDisplay.set(year, month, day);
		dateTextView.setText(dateViewFormatter.format(dateToDisplay.getTime()));

		System.out
		.println("datetextview " + dateTextView.getText().toString());
		dialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {

				dialog.dismiss();

			}
		});

		dialogBuilder.setPositiveButton("Choose",
				new DialogInterface.OnClickListener() {
			@SuppressLint("SimpleDateFormat") @Override
			public void onClick(DialogInterface dialog, int which) {
				// The picked date is formatted for the field, then parsed back and reformatted.
				// For example, month index 2 and day 5 give "Mar-05-…" on screen and "…-03-05" in
				// exactdate.
				Calendar choosen = Calendar.getInstance();

				choosen.set(datePicker.getYear(),
						datePicker.getMonth(),
						datePicker.getDayOfMonth());

				edit_date.setText(dateViewFormatter.format(choosen
						.getTime()));


				SimpleDateFormat formatOutput = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				SimpleDateFormat formatter = new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);

				String dateInString = dateViewFormatter.format(choosen.getTime());

				Date date;
				try {
					date = formatter.parse(dateInString);
					System.out.println(date);
					System.out.println(formatOutput.format(date));
					exactdate = formatOutput.format(date);

				} catch (ParseException e) {
					e.printStackTrace();
				}



				dialog.dismiss();

			}
		});
		// The dialog is created before the picker is initialised so the listener can reach its
		// positive button; that button exists once show() has run, which happens before the user
		// can change the date.
		final AlertDialog dialog = dialogBuilder.create();
		datePicker.init(year, month, day,
				new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				
				Calendar choosenDate = Calendar.getInstance();
				choosenDate.set(year, monthOfYear, dayOfMonth);
				dateTextView.setText(dateViewFormatter.format(choosenDate.getTime()));
				// Both calendars carry a full timestamp, and choosenDate keeps the current time of
				// day, so the comparison is on instants rather than on days alone.
				if(now.compareTo(choosenDate) < 0) {
					dateTextView.setTextColor(Color.parseColor("#ff0000"));
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				else {
					dateTextView.setTextColor(Color.parseColor("#000000"));
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

				}
			}
		});
		dialog.show();			
		
	}
}
