/*
 * Draws the view's drawable as a circle with a solid ring behind it, replacing the usual ImageView
 * rendering. Each constructor calls setup, which creates both anti-aliased paints, so the setters
 * and onDraw can use them from any construction path. The border setters and addShadow change that
 * shared state and call invalidate. Every onDraw rebuilds the circular shader from the current
 * drawable.
 */
package com.evlato.teamindia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {
	/**
	 * Ring thickness in pixels. With the default 0 the ring circle has the same radius as the
	 * image circle, so the image covers it completely.
	 */
	private int borderWidth = 0;
	private Paint paint;
	private Paint paintBorder;

	public CircularImageView(Context context) {
		super(context);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paintBorder = new Paint();
		paintBorder.setAntiAlias(true);
		paintBorder.setColor(Color.WHITE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		paintBorder.setColor(borderColor);
		invalidate();
	}

	public void addShadow() {
		// the shadow layer is only drawn in software
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		// Only the ring paint gets the shadow, so it appears under the ring's outer edge. Its
		// 4-pixel blur fits inside the 4-pixel margin that onDraw leaves at the view's edge.
		paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.BLACK);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap image = drawableToBitmap(getDrawable());
		int canvasSize = Math.min(getWidth(), getHeight());
		// The bitmap is rebuilt on every frame. A null drawable, or a view with zero width or
		// height, draws nothing.
		if (image == null || canvasSize <= 0) {
			return;
		}
		// The bitmap is scaled to a canvasSize square that matches the circle's bounding box, so
		// the shader's pixels line up with a circle drawn from the view's top-left corner. An
		// image that is not square is stretched to fit.
		BitmapShader shader = new BitmapShader(Bitmap.createScaledBitmap(image,
				canvasSize, canvasSize, false), Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		float center = canvasSize / 2.0f;
		// Example: a 100 x 120 view with border 5 gives canvasSize 100 and center 50. The image
		// radius is 50 - 5 - 4 = 41 and the ring radius is 46, leaving 4 px to the edge.
		float radius = center - borderWidth - 4.0f;
		canvas.drawCircle(center, center, radius + borderWidth, paintBorder);
		canvas.drawCircle(center, center, radius, paint);
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Non-bitmap drawables are rendered into a new ARGB bitmap at their intrinsic size. A
		// drawable without a positive intrinsic size yields null, and the view stays empty.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
