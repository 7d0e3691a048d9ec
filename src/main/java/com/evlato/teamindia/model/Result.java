/*
 * Acts as one shared record for several responses. It mixes address data (formatted address,
 * geometry, types, components), device data (serial, identifiers, display name, type, last
 * location) and user data (identifiers, contact, validity). Accessors read and write the fields
 * directly, and the list setters store the given list itself, so later changes the caller makes to
 * that list show through. Fields keep their defaults unless they are set.
 */
package com.evlato.teamindia.model;

import java.util.ArrayList;
import java.util.List;

public class Result {

	public String ImgURL;
	public String formatted_address;
	public String PartnerID;
	private Geometry geometry;
	public int VehicleType;
    private List<String> types = new ArrayList<String>();
	/**
	 * Starts with a fixed non-empty name, so getUserName returns that text rather than null until
	 * it is set.
	 */
	public String UserName="Alex Sample";
	private List<AddressComponent> addressComponents = new ArrayList<AddressComponent>();

	public String getImgURL() {
		return ImgURL;
	}

	public void setImgURL(String imgURL) {
		ImgURL = imgURL;
	}

	/**
	 * The accessor names differ from the field formatted_address, but both reach the same value.
	 */
	public String getFormattedAddress() {
		return formatted_address;
	}

	public void setFormattedAddress(String formatted_address) {
		this.formatted_address = formatted_address;
	}
	public String getPartnerID() {
		return PartnerID;
	}

	public void setPartnerID(String partnerID) {
		PartnerID = partnerID;
	}
	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}


	public List<String> getTypes() {
		return types;
	}

	public void setTypes(List<String> types) {
		this.types = types;
	}

	
	/**
	 * Wraps VehicleType even though its name uses a lowercase t.
	 */
	public int getVehicletype() {
		return VehicleType;
	}

	public void setVehicletype(int vehicletype) {
		this.VehicleType = vehicletype;
	}


	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int DeviceSno;
	public String DeviceID;
	public String SimPhoneNo;
	public String DisplayName;
	/**
	 * A boxed Integer, unlike the int fields, so it can be null, and callers that unbox it must
	 * check for null first.
	 */
	public Integer DeviceType;
	/**
	 * Null until set, so getLastLocation returns null for an entry that never received one.
	 */
	public LastLocation LastLocation;
	public String userID;
	public String mobileNumber;
	public String emailID;
	public int isMobile;
	/**
	 * Kept as text, with no date parsing here.
	 */
	public String validTill;
	public int getDeviceSno() {
		return DeviceSno;
	}

	public void setDeviceSno(int deviceSno) {
		this.DeviceSno = deviceSno;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String DeviceID) {
		this.DeviceID = DeviceID;
	}

	public String getSimPhoneNo() {
		return SimPhoneNo;
	}

	public void setSimPhoneNo(String SimPhoneNo) {
		this.SimPhoneNo = SimPhoneNo;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public void setDisplayName(String DisplayName) {
		this.DisplayName = DisplayName;
	}

	public Integer getDeviceType() {
		return DeviceType;
	}

	public void setDeviceType(Integer DeviceType) {
		this.DeviceType = DeviceType;
	}

	public LastLocation getLastLocation() {
		return LastLocation;
	}

	public void setLastLocation(LastLocation LastLocation) {
		this.LastLocation = LastLocation;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public int getIsMobile() {
		return isMobile;
	}

	public void setIsMobile(int isMobile) {
		this.isMobile = isMobile;
	}

	public String getValidTill() {
		return validTill;
	}

	public void setValidTill(String validTill) {
		this.validTill = validTill;
	}

	public List<AddressComponent> getAddressComponents() {
		return addressComponents;
	}

	public void setAddressComponents(List<AddressComponent> addressComponents) {
		this.addressComponents = addressComponents;
	}
}
