/*
 * Holds a distance-list response with a status, a list of DistanceGetWrapper entries and an app
 * version. Unlike the device-list wrapper, Result has no initial list, so getResult returns null
 * until it is set.
 */
package com.evlato.teamindia.model;

import java.util.ArrayList;

public class DistanceListResponseWrapper {
	public ResultStatus ResultStatus;
	public ArrayList<DistanceGetWrapper> Result;
	public int Appver;

	public ResultStatus getResultStatus() {
		return ResultStatus;
	}

	public void setResultStatus(ResultStatus ResultStatus) {
		this.ResultStatus = ResultStatus;
	}

	public ArrayList<DistanceGetWrapper> getResult() {
		return Result;
	}

	public void setResult(ArrayList<DistanceGetWrapper> result) {
		this.Result = result;
	}

	public int getAppver() {
		return Appver;
	}

	public void setAppver(int appver) {
		Appver = appver;
	}

}
