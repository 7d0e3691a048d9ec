/*
 * Shows no layout: it reads the int extra "value1" (0 when absent), cancels notification id 1 only
 * when that value is 2, and finishes in every case.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

public class BlankActivity2 extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int newString = getIntent().getIntExtra("value1", 0);

		System.out.println(":2 VALUE1 " + newString);

		if (newString == 2) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1);

			finish();
		} else {
			finish();
		}

	}
}
