package com.selsadex.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for profile pictures: the picture is scaled to fill the view, cropped in the centre
 * and drawn inside the largest circle the view holds.
 */
public class XtrRoundedImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	/** Bitmap behind the current shader, so the shader is only rebuilt when the picture changes. */
	private Bitmap shaderBitmap;
	/** Non-bitmap drawable last painted into shaderBitmap. */
	private Drawable lastDrawable;

	public XtrRoundedImageView(Context context) {
		super(context);
	}

	public XtrRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XtrRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Bitmap bitmap = toBitmap(getDrawable(), width, height);
		if (bitmap == null) {
			return;
		}
		if (bitmap != shaderBitmap) {
			shaderBitmap = bitmap;
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		float diameter = Math.min(width, height);
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		paint.getShader().setLocalMatrix(shaderMatrix);
		canvas.drawCircle(cx, cy, diameter / 2f, paint);
	}

	/**
	 * A bitmap drawable gives its own bitmap; any other drawable is painted into one of the view's
	 * size. Returns null while there is nothing to draw.
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable == null || width <= 0 || height <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (shaderBitmap != null && shaderBitmap.getWidth() == width && shaderBitmap.getHeight() == height
				&& drawable == lastDrawable) {
			return shaderBitmap;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bitmapCanvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(bitmapCanvas);
		lastDrawable = drawable;
		return bitmap;
	}
}
