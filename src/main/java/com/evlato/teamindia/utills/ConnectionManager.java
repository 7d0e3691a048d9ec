/*
 * Performs a blocking HTTP GET and turns the answer into a ServiceResponse instead of throwing, so
 * it must run off the main thread. getInstance keeps one shared instance holding the application
 * context, which is handed to the parser. callServiceViaGet returns early with a maintenance
 * message for any status but 200. Otherwise it reads the body as UTF-8 through readBody and passes
 * it to VTSUtills.parseServiceResponse. Any exception anywhere yields a response with the
 * connection message.
 */
package com.evlato.teamindia.utills;

import android.content.Context;
import android.util.Log;

import com.evlato.teamindia.model.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls (the reverse geocoder) whose JSON answer becomes a model object.
 */
public class ConnectionManager {

	private static final String TAG = "ConnectionManager";
	/**
	 * Used for both connect and read, so a call can wait up to 30 s to connect and again up to 30
	 * s for each read.
	 */
	private static final int TIMEOUT = 30000;

	private static ConnectionManager instance = null;
	private Context context;

	private ConnectionManager(Context context) {
		this.context = context;
	}

	public static synchronized ConnectionManager getInstance(Context context) {
		if (instance == null) {
			// The application context is stored rather than the caller's, so the singleton does
			// not hold an activity. Later calls ignore their context argument.
			instance = new ConnectionManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * GET the url and read its JSON body into responseClass (ServiceResponse.responseObject).
	 */
	public ServiceResponse callServiceViaGet(String url, Class<?> responseClass) {
		ServiceResponse serviceResponse = new ServiceResponse();
		HttpURLConnection connection = null;
		try {
			System.out.println("GET " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("Accept", "application/json");

			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "HTTP " + responseCode + " for " + url);
				serviceResponse.setHavingException(true);
				serviceResponse.setResponseMessage("The server is under maintenance. Please try again.");
				return serviceResponse;
			}

			String body = readBody(connection.getInputStream());
			Log.d(TAG, body);
			serviceResponse = VTSUtills.parseServiceResponse(body, responseClass, context);
		} catch (Exception e) {
			e.printStackTrace();
			// This also catches parse failures, which then report the same internet message.
			serviceResponse = new ServiceResponse();
			serviceResponse.setHavingException(true);
			serviceResponse.setResponseMessage("Internet is not available. Please check you internet connection.");
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return serviceResponse;
	}

	private static String readBody(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
