/*
 * Exercises the login and registration screens against the server the base class starts: a
 * remembered login, a refused password, the stored-login shortcut, the password visibility toggle,
 * and registration with its field checks, date dialog, name refusal and request body. Each test
 * builds MainActivity fresh through Robolectric and drives its views by id. It then reads what the
 * activity started next, the shared preferences, or the latest alert or toast. RegisterMe is
 * reached only through the register button, so it runs with the intent the app itself builds.
 */
package com.evlato.teamindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.widget.DatePicker;
import android.widget.EditText;

import com.evlato.teamindia.utills.Constants;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends JobTestBase {

	@Test
	public void logsInAfterGcmRegistrationAndRemembersTheUser() {
		// logIn has already run the GCM registration service the login starts, so the started
		// intent and the stored display name reflect the server's answer.
		MainActivity main = logIn("alex", "alex123", true);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		assertEquals("Alex Sample", app().getSharedPreferences("MyPref", 0).getString("namePreference", null));
	}

	@Test
	public void wrongPasswordIsRefused() {
		// Only the presence of some alert message is checked, not its wording.
		MainActivity main = logIn("alex", "nope", false);
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().length() > 0);
	}

	@Test
	public void storedLoginSkipsToTheDrawer() {
		// The first login's started intent is consumed here, so the read below sees only what the
		// second MainActivity starts; the remember box was left unchecked, yet the shortcut is
		// still expected.
		shadowOf(logIn("alex", "alex123", false)).getNextStartedActivity();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(Fragmentum.class.getName(), next.getComponent().getClassName());
		assertEquals("Alex Sample", next.getStringExtra(Constants.NAME));
		// The login screen must close itself after forwarding, so back does not return to it.
		assertTrue(again.isFinishing());
	}

	@Test
	public void passwordCanBeShownAndHiddenAgain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText password = (EditText) main.findViewById(R.id.password);
		// Each click on passwordoption flips the field's transformation: the first reveals the
		// text, the second masks it again.
		click(main.findViewById(R.id.passwordoption));
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(main.findViewById(R.id.passwordoption));
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	static RegisterMe openRegister() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main.findViewById(R.id.registerme));
		return Robolectric.buildActivity(RegisterMe.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Unlike the base class pickDate, this opens the app's own date dialog and returns its
	 * DatePicker without confirming, so the caller can set dates and inspect the OK button.
	 */
	static DatePicker pickDate(RegisterMe register) {
		click(register.findViewById(R.id.filldate));
		return (DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_datepicker);
	}

	@Test
	public void registersWithPickedBirthDateAndReturnsToLoginWithTheUser() {
		RegisterMe register = openRegister();
		click(register.findViewById(R.id.btnregister));
		// An empty form is refused on the user name first; the date error appears only once name
		// and password are filled.
		assertNotNull(((EditText) register.findViewById(R.id.edit_username)).getError());
		type(register, R.id.edit_username, "meera");
		type(register, R.id.edit_password, "meera123");
		click(register.findViewById(R.id.btnregister));
		assertNotNull(((EditText) register.findViewById(R.id.filldate)).getError());
		DatePicker picker = pickDate(register);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// January 1 of next year is always in the future, so the dialog must disable its positive
		// button.
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// DatePicker months are zero-based, so 4 is May, giving "May-17-1990" in the field.
		picker.updateDate(1990, 4, 17);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("May-17-1990", ((EditText) register.findViewById(R.id.filldate)).getText().toString());
		// Reopening the dialog must start from the date already in the field, not from today.
		assertEquals(1990, pickDate(register).getYear());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(register.findViewById(R.id.btnregister));
		// The registration answer arrives from the server on a background task; peek leaves the
		// intent in place for the next line to take.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		MainActivity login = Robolectric.buildActivity(MainActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
		assertEquals("meera", ((EditText) login.findViewById(R.id.username)).getText().toString());
		assertEquals("meera123", ((EditText) login.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void takenNameIsRefused() {
		RegisterMe register = openRegister();
		// This user name already exists on the server, so registration must fail although every
		// field is valid.
		type(register, R.id.edit_username, "alex");
		type(register, R.id.edit_password, "secret");
		type(register, R.id.filldate, "Jan-01-1990");
		click(register.findViewById(R.id.btnregister));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("User name already taken : alex", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		// A refused registration must not leave the name stored as the remembered login.
		assertNull(app().getSharedPreferences("Loginprefs", 0).getString("RememberUserNamePreference", null));
	}

	@Test
	public void registrationSendsTheBirthDateAndPhoneNumberOnAGermanPhone() throws Exception {
		Locale before = Locale.getDefault();
		// Under the German locale, month names and number formats differ from English, yet the
		// body must still carry the digits and an ISO date.
		Locale.setDefault(Locale.GERMANY);
		try {
			shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9876543210");
			RegisterMe register = openRegister();
			// LocalDate months are one-based; the base pickDate subtracts one before setting the
			// zero-based DatePicker.
			pickDate(register.findViewById(R.id.filldate), LocalDate.of(1990, 5, 17));
			// getRegisterPayload is private; reflection reads the JSON body the activity builds
			// without sending it.
			Method payload = RegisterMe.class.getDeclaredMethod("getRegisterPayload");
			payload.setAccessible(true);
			String sent = (String) payload.invoke(register);
			assertTrue(sent, sent.contains("\"MobileNumber\":\"9876543210\",\"DOB\":\"1990-05-17\""));
		} finally {
			// The default locale is JVM-wide, so it is restored even when the assertion fails.
			Locale.setDefault(before);
		}
	}
}
