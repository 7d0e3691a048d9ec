package com.evlato.teamindia.utills;

public class Validation {

	// true when the field holds something other than blanks
	public static boolean validateUsername(String username) {
		// null is rejected instead of throwing.
		return username != null && username.trim().length() > 0;
	}
}
