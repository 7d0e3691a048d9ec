/*
 * Holds a login response made of a status and a single Result. Both are null until they are set
 * through the setters or the public fields.
 */
package com.evlato.teamindia.model;

public class LoginResponseWrapper {

	
	public ResultStatus ResultStatus;
	
	
	public Result Result;

	public ResultStatus getResultStatus() {
		return ResultStatus;
	}

	public void setResultStatus(ResultStatus ResultStatus) {
		this.ResultStatus = ResultStatus;
	}

	public Result getResult() {
		return Result;
	}

	public void setResult(Result Result) {
		this.Result = Result;
	}

}
