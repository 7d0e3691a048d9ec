/*
 * Holds a device's latest reported location and state: position, heading, speed, total distance,
 * ignition and status codes, a temperature and two air-conditioning fields. Each accessor reads or
 * writes only its own field.
 */
package com.evlato.teamindia.model;

public class LastLocation {

	/**
	 * ACStatus1 is an int kept separately from the boolean ACStatus, and setting one does not
	 * change the other.
	 */
	public int ACStatus1;
	public int getACStatus1() {
		return ACStatus1;
	}

	public void setACStatus1(int aCStatus1) {
		ACStatus1 = aCStatus1;
	}

	public double getTemp1() {
		return Temp1;
	}

	public void setTemp1(double temp1) {
		Temp1 = temp1;
	}

	public double Temp1;
	public int Status;
	public int Ignition;
	/**
	 * The time is kept as raw text, with no parsing here.
	 */
	public String DateTime;
	public double Latitude;
	public double Longitude;
	public double Heading;
	public double SpeedKPH;
	/**
	 * Unset numbers read as 0 and this flag reads as false, so an absent value cannot be told
	 * apart from a real zero or false.
	 */
	public boolean ACStatus;
	public double TotalDistance;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getIgnition() {
		return Ignition;
	}

	public void setIgnition(int ignition) {
		Ignition = ignition;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String DateTime) {
		this.DateTime = DateTime;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double Latitude) {
		this.Latitude = Latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double Longitude) {
		this.Longitude = Longitude;
	}

	public double getHeading() {
		return Heading;
	}

	public void setHeading(double Heading) {
		this.Heading = Heading;
	}

	public double getSpeedKPH() {
		return SpeedKPH;
	}

	public void setSpeedKPH(double SpeedKPH) {
		this.SpeedKPH = SpeedKPH;
	}

	public boolean isACStatus() {
		return ACStatus;
	}

	public void setACStatus(boolean ACStatus) {
		this.ACStatus = ACStatus;
	}

	public double getTotalDistance() {
		return TotalDistance;
	}

	public void setTotalDistance(double TotalDistance) {
		this.TotalDistance = TotalDistance;
	}
}
