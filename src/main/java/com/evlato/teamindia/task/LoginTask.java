/*
 * Sends a login payload to the SOAP web service and passes the reply to the context, which must
 * implement OnTaskFinishListener. It shows no dialog of its own. onPostExecute dismisses the one
 * held in MainActivity's static progressDialog, so that dialog must be set before the task
 * finishes. Unlike the other SOAP tasks, it returns the text form of the whole response body
 * rather than its first value.
 */
package com.evlato.teamindia.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.evlato.teamindia.MainActivity;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class LoginTask extends AsyncTask<String, Void, ServiceResponse> {
	private Context context = null;
	public static SharedPreferences volumePref; 

	public LoginTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		ServiceResponse serviceResponse = new ServiceResponse();
		String result = null;
		// The single payload string is read before the try block, so calling with no arguments
		// throws rather than returning an error response.
		String payload = params[0];
		System.out.println("PAYLOD " + payload);
		try {
			if (VTSUtills.isNetworkAvailable(context)) {

				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.LOGIN_METHOD);
				request.addProperty("argument", payload);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);

				envelope.dotNet = true;
				// The timeout is 45000 ms, so a login attempt fails after 45 seconds with the
				// "Error Found" response.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						Constants.URL,45000);
				androidHttpTransport.call(Constants.LOGIN_ACTION, envelope);

				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					Log.d("WS", String.valueOf(resultsRequestSOAP));
					// The listener gets String.valueOf of the whole body object, not
					// getProperty(0), so it must parse the full text form of the response.
					result = String.valueOf(resultsRequestSOAP);
				}
				if (result != null) {

					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				} else {
					serviceResponse.setHavingException(true);
					// These messages are worded differently from the report tasks' messages, so a
					// listener that compares message text has to match these exact strings.
					serviceResponse
							.setResponseMessage("There is a problem on server.Please try again.");
				}
			} else {
				serviceResponse.setHavingException(true);
				serviceResponse
						.setResponseMessage("Internet is not available.Please check you internet connection.");
			}

		} catch (Exception e) {
			e.printStackTrace();
			serviceResponse = new ServiceResponse();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Error Found");

		}
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		
		// A null static dialog here throws NullPointerException on the UI thread. The dialog
		// closes before the listener runs.
		MainActivity.progressDialog.dismiss();
		if (result != null) {
			((OnTaskFinishListener) context)
					.onTaskFinish(result);
		}
		
	}

}
