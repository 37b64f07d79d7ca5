/*
 * Stacks an ImageView drawn through a Matrix under a BorderView that shades everything outside a
 * centred square. The one matrix is changed by fit, by the pinch listener and by dragging, and
 * every change is pushed to the ImageView. setbitmap decodes a subsampled copy and then fits it to
 * the frame. Because the layout may have no size yet at that point, onSizeChanged fits it again.
 * clip renders the ImageView at view size and cuts out the square, so the result is in screen
 * pixels.
 */
package com.evvolio.sxzb.my.setting.headimagechoose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvolio.sxzb.my.setting.model.ImageItem;

/**
 * 头像截取：图片可以拖动、双指缩放，中间的正方形框内就是截取的头像
 */
public class ClipImageLayout extends RelativeLayout {
	private ImageView clipimage;// 可缩放拖动的图片
	private Bitmap bitmap;
	/**
	 * The image's only transform. Every change must be followed by setImageMatrix, or the view
	 * keeps drawing the old one.
	 */
	private Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleGestureDetector;
	private int padding;// 框距左右的距离
	private float lastX, lastY;
	private int lastcount;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 20 dp converted to pixels; at density 3 this gives 60 px.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());
		clipimage = new ImageView(context);
		clipimage.setScaleType(ImageView.ScaleType.MATRIX);
		// Added before the overlay so that the mask draws on top of the picture.
		addView(clipimage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		scaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Each factor is relative to the previous scale event and is applied
						// around the fingers' midpoint. No limit is set, so the picture can be
						// made smaller than the frame.
						matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						clipimage.setImageMatrix(matrix);
						return true;
					}
				});
	}

	/**
	 * 载入要截取的本地图片（按屏幕大小缩小采样）
	 */
	public void setbitmap(ImageItem imageItem) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the picture's size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageItem.sourcePath, options);
		int max = Math.max(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		options.inSampleSize = 1;
		// Halving stops before the longer side would drop below the screen's longer side. For a
		// 4000x3000 photo and a 1920 px screen, 4000/2 = 2000 still fits and 4000/4 does not, so
		// the sample size is 2 and the decoded copy is 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// If the file cannot be decoded, this is null, fit returns early and the view shows
		// nothing.
		bitmap = BitmapFactory.decodeFile(imageItem.sourcePath, options);
		clipimage.setImageBitmap(bitmap);
		fit();
	}

	/**
	 * 返回框内的图片
	 */
	public Bitmap clip() {
		Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// Only the ImageView is drawn, so the cut-out has no mask or border line in it.
		clipimage.draw(new Canvas(all));
		Rect border = border();
		// The side equals the frame's side in view pixels, not in the source picture's resolution.
		return Bitmap.createBitmap(all, border.left, border.top, border.width(), border.height());
	}

	// 正方形框：宽高中较小的减去两边的padding，居中
	private Rect border() {
		// For a 1080x1920 view with 60 px padding, the side is 960, left is 60 and top is 480.
		int side = Math.min(getWidth(), getHeight()) - 2 * padding;
		int left = (getWidth() - side) / 2;
		int top = (getHeight() - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	// 图片缩放到刚好盖住框，居中
	private void fit() {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		Rect border = border();
		// Taking the larger ratio covers the frame. For 2000x1500 and a 960 frame, max(0.48, 0.64)
		// = 0.64 gives 1280x960, shifted by (1080 - 1280) / 2 = -100 horizontally.
		float scale = Math.max((float) border.width() / bitmap.getWidth(),
				(float) border.height() / bitmap.getHeight());
		// Resetting first discards any earlier zoom and drag.
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
				(getHeight() - bitmap.getHeight() * scale) / 2);
		clipimage.setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		// The midpoint of all fingers is what gets dragged.
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// 手指数不变时拖动
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastcount) {
			matrix.postTranslate(x - lastX, y - lastY);
			clipimage.setImageMatrix(matrix);
		}
		// These are stored on every event, including DOWN, so the first move has a base to measure
		// from.
		lastX = x;
		lastY = y;
		lastcount = count;
		return true;
	}

	// 框外半透明遮罩，框为白线
	private class BorderView extends View {
		private Paint paint = new Paint();

		public BorderView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// This is the outer layout's square. Both views fill that layout, so they share its
			// size.
			Rect border = border();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x80000000);
			// The top and bottom strips span the full width, and the side strips only the frame's
			// height, so no area is darkened twice.
			canvas.drawRect(0, 0, getWidth(), border.top, paint);
			canvas.drawRect(0, border.bottom, getWidth(), getHeight(), paint);
			canvas.drawRect(0, border.top, border.left, border.bottom, paint);
			canvas.drawRect(border.right, border.top, getWidth(), border.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawRect(border, paint);
		}
	}
}
