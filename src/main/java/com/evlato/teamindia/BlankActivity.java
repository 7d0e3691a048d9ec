/*
 * Closes itself at once after reading the int extra "value". When that value is 1, it also cancels
 * notification id 1 and fires a view intent.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class BlankActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int newString = getIntent().getIntExtra("value", 0);

		System.out.println(": VALUE " + newString);

		if (newString == 1) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(1);

			finish();

			Intent inten = new Intent(Intent.ACTION_VIEW,
					Uri.parse(""));
			// Started only if some activity resolves the intent, so startActivity is skipped when
			// nothing can handle it instead of throwing.
			if (inten.resolveActivity(getPackageManager()) != null)
				startActivity(inten);
		}else{
			finish();
		}
		


	}
}
