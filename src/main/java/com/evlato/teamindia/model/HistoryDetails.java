/*
 * Holds the six values of one point, each with a plain getter and setter. The fields are
 * package-private, so classes in this package can also read and write them directly.
 */
package com.evlato.teamindia.model;

/**
 * One replay point of HISTORY_REPLAY_METHOD (Result.rp).
 */
public class HistoryDetails {

	double lt;
	double ln;
	double hd;
	int st;
	double sp;
	String dt;

	public double getLt() {
		return lt;
	}

	public void setLt(double lt) {
		this.lt = lt;
	}

	public double getLn() {
		return ln;
	}

	public void setLn(double ln) {
		this.ln = ln;
	}

	public double getHd() {
		return hd;
	}

	public void setHd(double hd) {
		this.hd = hd;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public double getSp() {
		return sp;
	}

	public void setSp(double sp) {
		this.sp = sp;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

}
