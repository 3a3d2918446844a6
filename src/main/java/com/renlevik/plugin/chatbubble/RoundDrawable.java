/*
 * Fills an oval or a rounded rectangle with a bitmap through a shader on its paint, so image
 * pixels appear only inside the shape. The constructor fixes the shape and radius, onBoundsChange
 * maps the bitmap onto the bounds, and draw fills the shape. Until bounds are set the rectangle is
 * empty and nothing is painted.
 */
package com.renlevik.plugin.chatbubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Paints an avatar bitmap as a circle, or with round corners of the given radius in dp. */
public class RoundDrawable extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final RectF mRect = new RectF();
	private final boolean mCircle;
	private final int mRadius;

	public RoundDrawable(Context context, Bitmap bitmap, int radius) {
		mBitmap = bitmap;
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The shape is a circle only when the dp value equals the adapter's circle constant; in
		// that case the converted radius goes unused.
		mCircle = radius == MyAdapter.ROUND_CORNER_DPI_CIRCLE;
		mRadius = Option.getPixelsByDpi(context, radius);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		mRect.set(bounds);
		// scale the bitmap to the bounds the view gives
		final Matrix matrix = new Matrix();
		// FILL scales each axis on its own, so a 20 x 10 bitmap in 40 x 40 bounds is stretched 2x
		// wide and 4x tall; without this the shader paints the bitmap at its native size from the
		// origin.
		matrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mRect, Matrix.ScaleToFit.FILL);
		mPaint.getShader().setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mCircle) {
			canvas.drawOval(mRect, mPaint);
		} else {
			canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because pixels outside the shape stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
