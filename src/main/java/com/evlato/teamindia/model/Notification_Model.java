package com.evlato.teamindia.model;

/**
 * One stored push alert (GCMDetails row): message, title = content title,
 * alert type, currenttime = when it arrived.
 */
public class Notification_Model {

	/**
	 * All values are kept as plain strings. currenttime is not parsed or formatted here.
	 */
	private String message;
	private String title;
	private String alertType;
	private String currenttime;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}
}
