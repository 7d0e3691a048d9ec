/*
 * Returns the connection answer computed in VTSUtills for the given context, unchanged.
 */
package com.evlato.teamindia.utills;

import android.content.Context;

public class Online {

	// same question as VTSUtills.isNetworkAvailable
	public static boolean isOnline(Context context) {
		return VTSUtills.isNetworkAvailable(context);
	}
}
