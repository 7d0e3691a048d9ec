/*
 * Sends a registration payload to the SOAP web service. In onPostExecute it reads the reply as
 * JSON and shows a toast with the outcome before handing the response to the context, which must
 * implement OnTaskFinishListener. The dialog opened in onPreExecute is closed first. No network, a
 * SOAP fault or an exception each come back as a ServiceResponse with the exception flag set and a
 * plain-text message; that text is not JSON, so those cases show no toast.
 */
package com.evlato.teamindia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.Constants;
import com.evlato.teamindia.utills.OnTaskFinishListener;
import com.evlato.teamindia.utills.VTSUtills;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class RegisterTask extends AsyncTask<String, Void, ServiceResponse> {

    private Context context = null;
    private ProgressDialog progressDialog = null;

    public RegisterTask(Context context) {
        this.context = context;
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
        // The payload is read before the try block; a call with no arguments throws there.
        String payload = params[0];
        System.out.println("reg = "+payload);
        try {
            if (VTSUtills.isNetworkAvailable(context)) {

                SoapObject request = new SoapObject(Constants.NAMESPACE,
                        Constants.REGISTER_METHOD);
                // The whole payload travels as a single "argument" parameter.
                request.addProperty("argument", payload);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                envelope.dotNet = true;
                // The timeout is 60000 ms, so the registration call gives up after 60 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        Constants.URL,60000);
                androidHttpTransport.call(Constants.REGISTER_ACTION, envelope);

                // A fault keeps result null, which becomes the server problem message. Otherwise
                // the first child of the body is used.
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
                            .setResponseMessage("There is a problem on server. Please try again.");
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
        progressDialog.dismiss();
        // doInBackground always returns a non-null response, so result can be read directly here.
        System.out.println("result = "+result.getResponseMessage());
        String resultusername;
        String resultmessage;
        try {
            // The expected shape is an object with a string "Result" and a "ResultStatus" that
            // holds an object with "StatusMessage". getString returns a nested object's text, so
            // ResultStatus parses whether it comes as an embedded object or as a JSON string.
            JSONObject jsonresult = new JSONObject(result.getResponseMessage());
            resultusername = jsonresult.getString("Result");
            JSONObject jsonstatus = new JSONObject(jsonresult.getString("ResultStatus"));
            resultmessage = jsonstatus.getString("StatusMessage");
            // Only the exact, case-sensitive "SUCCESS" shows "Success". For example,
            // {"Result":"abc","ResultStatus":{"StatusMessage":"EXISTS"}} toasts "EXISTS : abc".
            if(resultmessage.equals("SUCCESS")){
                Toast.makeText(context,"Success",Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(context,resultmessage+" : "+resultusername,Toast.LENGTH_LONG).show();
            }




        } catch (JSONException e) {
            // A parse failure, such as a missing key or a plain-text error message, skips only the
            // toast; the listener below is still notified.
            e.printStackTrace();
        }
        // Always true for responses from doInBackground, so the listener hears of every outcome,
        // success or failure.
        if (result != null) {
            ( (OnTaskFinishListener) context)
                    .onTaskFinish(result);
        }
    }
}
