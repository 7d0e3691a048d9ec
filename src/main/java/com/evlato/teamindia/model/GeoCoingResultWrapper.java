package com.evlato.teamindia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the reverse geocoder: status ("OK", "ZERO_RESULTS", "OVER_QUERY_LIMIT", ...) and results.
 */
public class GeoCoingResultWrapper {

	public String status;
	/**
	 * A missing results list stays empty rather than null, unless it is replaced.
	 */
	public List<Result> results = new ArrayList<Result>();

	public String getStatus() {
		return status;
	}

	public List<Result> getResults() {
		return results;
	}
}
