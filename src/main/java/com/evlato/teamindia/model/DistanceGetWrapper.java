/*
 * Holds one distance entry: partner, device and vehicle identifiers, a whole-number distance and a
 * duration kept as text. The fields are public and declared out of order, and each getter and
 * setter reads or writes its same-named field directly.
 */
package com.evlato.teamindia.model;

public class DistanceGetWrapper {
	public String PartnerID;
	public int Distance;
	public String Duration;

	public String getPartnerID() {
		return PartnerID;
	}

	public void setPartnerID(String partnerID) {
		PartnerID = partnerID;
	}

	public int getDistance() {
		return Distance;
	}

	public void setDistance(int distance) {
		Distance = distance;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getVehicleNo() {
		return VehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		VehicleNo = vehicleNo;
	}

	public String DeviceID;

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String VehicleNo;
}
