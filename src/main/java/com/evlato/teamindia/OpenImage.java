/*
 * Full-screen viewer for a Bitmap passed as the BitmapImage intent extra, zoomable by pinching.
 * Touches that reach the activity go to a ScaleGestureDetector, whose ScaleListener multiplies a
 * running scale, clamps it and applies it to the image through a Matrix. The close image, back,
 * and onStop all finish the activity, so it ends when the user leaves it.
 */
package com.evlato.teamindia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class OpenImage extends Activity {
	private ScaleGestureDetector SGD;
	private float scale = 1f;
	private Matrix matrix = new Matrix();
	private ImageView cross, dpimage;
	private BitmapDrawable dp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openimage);
		// FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
		// FLAG_NOT_FOCUSABLE keeps the window from taking focus.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		Bitmap bitmap = ((Bitmap) getIntent().getParcelableExtra("BitmapImage"));
		dp = new BitmapDrawable(getResources(), bitmap);
		dpimage = (ImageView) findViewById(R.id.prop);
		dpimage.setImageDrawable(dp);

		// initialize ScaleGestureDetector
		SGD = new ScaleGestureDetector(this, new ScaleListener());
		cross = (ImageView) findViewById(R.id.crosss);
		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// pass the touch events to ScaleGestureDetector object
		this.SGD.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing in onStop means the viewer closes whenever it leaves the screen instead of
		// staying in the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The scale accumulates across gestures and is held to the range 0.1 to 5. For
			// example, a scale of 4 with a factor of 1.5 gives 6, which is clamped to 5, and a
			// scale of 1 with a factor of 0.05 becomes 0.1.
			scale *= detector.getScaleFactor();
			scale = Math.max(0.1f, Math.min(scale, 5.0f));
			matrix.setScale(scale, scale);
			dpimage.setImageMatrix(matrix);
			return true;
		}
	}
}
