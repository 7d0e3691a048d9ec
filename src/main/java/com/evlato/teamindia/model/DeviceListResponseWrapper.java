/*
 * Holds a device-list response with a status, a list of Result entries and an app version number.
 * Result starts as an empty list, so it is non-null until something sets it otherwise.
 */
package com.evlato.teamindia.model;

import java.util.ArrayList;

public class DeviceListResponseWrapper {

	
	public ResultStatus ResultStatus;
	
	
	public ArrayList<Result> Result = new ArrayList<Result>();
	
	public int Appver;

	public ResultStatus getResultStatus() {
		return ResultStatus;
	}

	public void setResultStatus(ResultStatus ResultStatus) {
		this.ResultStatus = ResultStatus;
	}
	
	public ArrayList<Result> getResult() {
		return Result;
	}

	public void setResult(ArrayList<Result> Result) {
		this.Result = Result;
	}

	public int getAppver() {
		return Appver;
	}

	public void setAppver(int appver) {
		this.Appver = appver;
	}

	
}
