package com.evlato.teamindia.model;

import com.evlato.teamindia.R;

/**
 * Map icons of a vehicle by status and direction. The callers pass the
 * direction index, Math.round(heading / 45) % 8: 0 = north (0 degrees),
 * 1 = 45, 2 = 90 (east), ... 7 = 315 degrees.
 */
public class PickVehicleHistory {

	/**
	 * Array index must equal the direction index: slot i holds the icon for i * 45 degrees.
	 */
	private static final int[] GREEN = { R.drawable.green_0,
			R.drawable.green_45, R.drawable.green_90, R.drawable.green_135,
			R.drawable.green_180, R.drawable.green_225, R.drawable.green_270,
			R.drawable.green_315 };

	private static final int[] YELLOW = { R.drawable.yellow_0,
			R.drawable.yellow_45, R.drawable.yellow_90, R.drawable.yellow_135,
			R.drawable.yellow_180, R.drawable.yellow_225,
			R.drawable.yellow_270, R.drawable.yellow_315 };

	// moving vehicle
	public static int getgreen(int heading) {
		return GREEN[direction(heading)];
	}

	// idling vehicle
	public static int getyellow(int heading) {
		return YELLOW[direction(heading)];
	}

	// stopped or not working vehicle: no direction
	public static int getred() {
		return R.drawable.red_vehicle;
	}

	private static int direction(int heading) {
		// The double modulo keeps any int in 0..7. For example, -1 gives -1 % 8 = -1, +8 = 7, % 8
		// = 7; and 9 gives 1.
		return ((heading % 8) + 8) % 8;
	}
}
