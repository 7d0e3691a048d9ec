/*
 * Calls the SOAP web service's trip report method for one account, device and time range while a
 * progress dialog is shown. doInBackground builds the typed request, sends it and wraps the first
 * value of the reply, or an error message, in a ServiceResponse. onPostExecute closes the dialog
 * and gives the response to the context, which must implement OnTaskFinishListener. The request is
 * the same as the history replay one except for the method, action and a 60-second timeout.
 */
package com.evlato.teamindia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TripReportTask extends AsyncTask<String, Void, ServiceResponse> {
	private Context context = null;
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
	 */
	private ProgressDialog progressDialog = null;
	public TripReportTask( Context context) {
		this.context=context;
	}
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, 
				"Loading", "Please Wait...");
	}
	@Override
	protected ServiceResponse doInBackground(String... params) {
		ServiceResponse serviceResponse = new ServiceResponse();
		String result = null;
		// Expects four arguments: account id, device id, start time and end time, read before the
		// try block.
		String accountid = params[0];
		String deviceid = params[1];
		String fro = params[2];
		String to = params[3];
		
		try {
			if (VTSUtills.isNetworkAvailable(context)) {

				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.TRIP_REPORT_METHOD);


				PropertyInfo client = new PropertyInfo();
				client.setName("accountID");
				client.setValue(accountid);
				client.setType(String.class);

				PropertyInfo deviceID = new PropertyInfo();
				deviceID.setName("deviceID");
				// The device id must be numeric. "15" is sent as the int 15, while "abc" throws
				// NumberFormatException and yields "Error Found!".
				deviceID.setValue(Integer.parseInt(deviceid));
				deviceID.setType(int.class);
				
				PropertyInfo from = new PropertyInfo();
				from.setName("fromT");
                from.setValue(fro);
				from.setType(String.class);

				PropertyInfo toT = new PropertyInfo();
				toT.setName("toT");
                toT.setValue(to);
				toT.setType(String.class);

				// ksoap2 writes the parameters in this insertion order.
				request.addProperty(client);
				request.addProperty(deviceID);
				request.addProperty(from);
				request.addProperty(toT);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);

				envelope.setOutputSoapObject(request);
				// Makes ksoap2 write the parameters in the .NET namespace-qualified form.
				envelope.dotNet = true;

				// A timeout of 60000 ms means the request fails after 60 seconds, and the catch
				// block reports it.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Constants.URL,60000);
				androidHttpTransport.call(Constants.TRIP_REPORT_ACTION, envelope);

				// A SOAP fault leaves result null and is reported as server maintenance. Otherwise
				// the first child of the response body is the report text.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty(0).toString();
					Log.d("WS", String.valueOf(resultsRequestSOAP));
				}			
				if(result !=null){
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				}else{
					serviceResponse.setHavingException(true);
					serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
				}
			}else{
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("Internet is not available. Please check you internet connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh response discards fields set before the failure.
			serviceResponse = new ServiceResponse();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Error Found!");

			
		}
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		
		progressDialog.dismiss();

		// The response from doInBackground is never null, so the listener is always called.
		if (result != null) {
			((OnTaskFinishListener) context)
					.onTaskFinish(result);
		}
	}
}
