/*
 * Boots the launch activity in Robolectric and reports what its first screen shows, as console
 * text and as a picture. The recursive print walks the decor view's tree and lists the text, or
 * else the hint, of each visible TextView; the whole window is then drawn into an ARGB bitmap and
 * written out as a PNG.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TrackingServer;

/**
 * The start: Robolectric is the app's host here. Starts the stand-in server, points the
 * http proxy setting at it, launches MainActivity, prints its screen and saves target/screen.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TrackingServer server = TrackingServer.start();
		// Set before MainActivity is built, so requests that honour the standard proxy properties
		// during setup already go to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(root);
		// Bitmap.createBitmap rejects a zero width or height, so this relies on setup() having
		// laid out the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/screen.png");
		server.stop();
	}

	/**
	 * Depth first; a view that is not VISIBLE is skipped together with its whole subtree, and a
	 * TextView with empty text prints its hint in parentheses, '(null)' when there is none.
	 */
	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
