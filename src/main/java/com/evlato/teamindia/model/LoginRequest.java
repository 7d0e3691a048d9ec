/*
 * Carries account, phone and registration details plus a device id and a request code. Each setter
 * only assigns the public field of the same name.
 */
package com.evlato.teamindia.model;

/**
 * Argument of LOGIN_METHOD and REQUEST_SERVICE_METHOD, written as JSON from the public fields.
 */
public class LoginRequest {

	public String AppVersion;
	public String UserName;
	public String Password;
	public String IMEI;
	public String MobileOS;
	public String PhoneModel;
	public String RegID;
	public String ProjectID;
	public int DeviceID;
	/**
	 * One of the four Constants codes from IGNITION_STATUS_ON to PARKING_STATUS_OFF, values 1 to
	 * 4. Like DeviceID, it stays 0 unless set.
	 */
	public int RequestFor;

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public void setMobileOS(String mobileOS) {
		MobileOS = mobileOS;
	}

	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
	}

	public void setRegID(String regID) {
		RegID = regID;
	}

	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}

	public void setDeviceID(int deviceID) {
		DeviceID = deviceID;
	}

	public void setRequestFor(int requestFor) {
		RequestFor = requestFor;
	}
}
