/*
 * Asks the SOAP web service for the device list with one argument string and returns the first
 * value of the response body inside a ServiceResponse. Unlike the report tasks it shows no
 * progress dialog, so the caller handles any waiting UI. The result goes to the context, which
 * must implement OnTaskFinishListener. No network, a SOAP fault or an exception each produce a
 * response with the exception flag set and its own message.
 */
package com.evlato.teamindia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;



public class GetDeviceTask extends AsyncTask<String, Void, ServiceResponse> {
	private Context context = null;

	public GetDeviceTask(Context context) {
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
		// Only the first argument is read; a call with no arguments throws here, outside the try
		// block.
		String payload = params[0];
		System.out.println("device list task " + payload);
		try {
			if (VTSUtills.isNetworkAvailable(context)) {

				SoapObject request = new SoapObject(Constants.NAMESPACE,
						Constants.GET_DEVICE_LIST);

				// The whole payload is sent as a single parameter named "argument", and the caller
				// decides its format.
				request.addProperty("argument", payload);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);

				envelope.dotNet = true;
				// The timeout is 90000 ms, which is 90 seconds, longer than the 60 seconds of the
				// distance and trip report calls.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						Constants.URL,90000);
				androidHttpTransport.call(Constants.GET_DEVICE_ACTION, envelope);

				// A fault keeps result null, and the code below reports that as server
				// maintenance.
				if (!(envelope.bodyIn instanceof SoapFault)) {
					SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
					result = resultsRequestSOAP.getProperty(0).toString();
					Log.d("WS", String.valueOf(resultsRequestSOAP));
				}
				if (result != null) {
					serviceResponse.setResponseMessage(result);
					serviceResponse.setHavingException(false);
				} else {
					serviceResponse.setHavingException(true);
					serviceResponse
							.setResponseMessage("The server is under maintenance. Please try again.");
				}
			} else {
				serviceResponse.setHavingException(true);
				serviceResponse
						.setResponseMessage("Internet is not available. Please check you internet connection.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Replaces the partly filled response so that only the error state reaches the
			// listener.
			serviceResponse = new ServiceResponse();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Error Found!");

		}
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse result) {
		super.onPostExecute(result);
		// The responses built above are never null, so the listener is told of every outcome.
		if (result != null) {
			((OnTaskFinishListener) context).onTaskFinish(result);
		}

	}

}
