/*
 * The result of one service call. havingException marks a failure, with responseMessage holding
 * text for the user. Callers such as MapView cast responseObject to the model class they expect.
 */
package com.evlato.teamindia.model;

public class ServiceResponse {

	private String responseMessage;
	private boolean havingException;
	private Object responseObject;

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public boolean isHavingException() {
		return havingException;
	}

	public void setHavingException(boolean havingException) {
		this.havingException = havingException;
	}

	public Object getResponseObject() {
		return responseObject;
	}

	public void setResponseObject(Object responseObject) {
		this.responseObject = responseObject;
	}
}
