package com.evlato.teamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends JobTestBase {

	@Test
	public void logsInAfterGcmRegistrationAndRemembersTheUser() {
		MainActivity main = logIn("alex", "alex123", true);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		assertEquals("Alex Sample", app().getSharedPreferences("MyPref", 0).getString("namePreference", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		MainActivity main = logIn("alex", "nope", false);
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().length() > 0);
	}
}
