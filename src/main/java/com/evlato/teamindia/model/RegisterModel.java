/*
 * Carries the new account's details and the phone's details for registration. Each setter only
 * assigns the public field of the same name and does no checking.
 */
package com.evlato.teamindia.model;

/**
 * Argument of REGISTER_METHOD, written as JSON from the public fields.
 */
public class RegisterModel {

	public String UserID;
	public String EmailID;
	public String Password;
	public String MobileNumber;
	/**
	 * Kept as a plain string; no date format is applied here.
	 */
	public String DOB;
	/**
	 * These names differ from those in the request classes (MobileIMEI and MobileModel instead of
	 * IMEI and PhoneModel), so values are sent under these names.
	 */
	public String MobileIMEI;
	public String MobileOS;
	public String MobileModel;
	public String ProjectID;

	public void setUserID(String userID) {
		UserID = userID;
	}

	public void setEmailID(String emailID) {
		EmailID = emailID;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	public void setDOB(String dOB) {
		DOB = dOB;
	}

	public void setMobileIMEI(String mobileIMEI) {
		MobileIMEI = mobileIMEI;
	}

	public void setMobileOS(String mobileOS) {
		MobileOS = mobileOS;
	}

	public void setMobileModel(String mobileModel) {
		MobileModel = mobileModel;
	}

	public void setProjectID(String projectID) {
		ProjectID = projectID;
	}
}
