/*
 * Holds a history response with a status, a single HistoryGetWrapper as its result rather than a
 * list, and an app version. Result stays null until it is set, so callers must check it before
 * reading it.
 */
package com.evlato.teamindia.model;

public class HistoryListResponceWrapper {

	
		public ResultStatus ResultStatus;
		public HistoryGetWrapper Result;
		public int Appver;

		public ResultStatus getResultStatus() {
			return ResultStatus;
		}

		public void setResultStatus(ResultStatus ResultStatus) {
			this.ResultStatus = ResultStatus;
		}

		public HistoryGetWrapper getResult() {
			return Result;
		}

		public void setResult(HistoryGetWrapper result) {
			this.Result = result;
		}

		public int getAppver() {
			return Appver;
		}

		public void setAppver(int appver) {
			Appver = appver;
		}
	}
