/*
 * Looks up an address with a GET request through ConnectionManager and decodes the reply as
 * GeoCoingResultWrapper, with a progress dialog shown in the meantime. The listener context is
 * always notified, and a failed lookup arrives with the exception flag set.
 */
package com.evlato.teamindia.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.evlato.teamindia.model.GeoCoingResultWrapper;
import com.evlato.teamindia.model.ServiceResponse;
import com.evlato.teamindia.utills.ConnectionManager;
import com.evlato.teamindia.utills.OnTaskFinishListener;

public class GetAddressTask extends AsyncTask<String, Void, ServiceResponse> {

	private Context context = null;
	private ProgressDialog progressDialog =null;
	

	public GetAddressTask( Context context ) {
		
		this.context=context;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog= ProgressDialog.show(context, "Finding address","Please Wait...");	
				
	}

	@Override
	protected ServiceResponse doInBackground(String... params) {
		ServiceResponse serviceResponse = null;
		try {			
		// params[0] is passed to callServiceViaGet unchanged. Any exception leaves serviceResponse
		// null, and onPostExecute turns that into a flagged response.
		String value=params[0];
		
			System.out.println("GeoAddress "+value);
		
			ConnectionManager connectionManager = ConnectionManager.getInstance(context);
		
			serviceResponse = connectionManager.callServiceViaGet(value,GeoCoingResultWrapper.class);
			
		
				
	} catch (Exception e) {
		e.printStackTrace();
	}		
		return serviceResponse;
	}

	@Override
	protected void onPostExecute(ServiceResponse serviceResponse) {
		progressDialog.dismiss();
			
		// Only a non-null response without the exception flag is passed on as it is; every other
		// case takes the failure branch.
		if (serviceResponse != null && !serviceResponse.isHavingException()) {
			((OnTaskFinishListener) context).onTaskFinish(serviceResponse);	
			
		}else{
			// The request failed before any response was built
			if (serviceResponse == null) {
				serviceResponse = new ServiceResponse();
			}
			serviceResponse.setHavingException(true);
			((OnTaskFinishListener) context).onTaskFinish(serviceResponse);
			
		}
	}

}
