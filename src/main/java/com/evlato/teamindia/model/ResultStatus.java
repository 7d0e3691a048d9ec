/*
 * A status code and message with getters only; nothing here sets them.
 */
package com.evlato.teamindia.model;

public class ResultStatus {

	public int StatusCode;
	public String StatusMessage;

	public int getStatusCode() {
		return StatusCode;
	}

	public String getStatusMessage() {
		return StatusMessage;
	}
}
