/*
 * Holds one trip's times, start and end addresses, distance, duration and average speed, all as
 * strings. Any formatting or units are applied before the values are stored.
 */
package com.evlato.teamindia.model;

public class TripReportModel {

	private String starttime;
	private String endtime;
	private String startingAddress;
	private String endAddress;
	private String tripDistance;
	private String tripDuration;
	private String averageSpeed;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getStartingAddress() {
		return startingAddress;
	}

	public void setStartingAddress(String startingAddress) {
		this.startingAddress = startingAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getTripDistance() {
		return tripDistance;
	}

	public void setTripDistance(String tripDistance) {
		this.tripDistance = tripDistance;
	}

	public String getTripDuration() {
		return tripDuration;
	}

	public void setTripDuration(String tripDuration) {
		this.tripDuration = tripDuration;
	}

	public String getAverageSpeed() {
		return averageSpeed;
	}

	/**
	 * The setter is spelled setAveragespeed with a lower-case s, unlike its getter, so callers and
	 * any name-based mapping must use that spelling.
	 */
	public void setAveragespeed(String averageSpeed) {
		this.averageSpeed = averageSpeed;
	}
}
