/*
 * Draws images, plain and rounded rectangles and text on an Android Canvas, and hit-tests a point
 * against a rectangle placed at an offset. Images come from the DrawableCache and text paints from
 * the TextStyleCache, both taken from the GameBean in the constructor. Most drawing methods
 * multiply layout coordinates by the ScaleFactors scales before drawing. contains reads the state
 * written by setFrame and setOffset, so those two must be called first.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.layout.ScaleFactors;
import app.render.DrawableCache;
import app.render.TextStyleCache;
import common.util.codec.ByteUtil;

/**
 * 画布渲染器
 *
 */
public class CanvasDrawer {

	public int offsetX;
	public int offsetY;
	public DrawableCache imageLoader;
	public TextStyleCache textStyles;
	public int index;
	public int baseline;

	/**
	 * contains reads four entries, so it throws until setFrame supplies an array of at least four
	 * values.
	 */
	public int[] frame = new int[0];
	
	
	/**
	 * x, y and the intrinsic size are passed on without any ScaleFactors scaling.
	 */
	public void drawImage(Canvas canvas, int imageId, int x, int y) {
		Drawable image = imageLoader.getDrawable(imageId);
		int width = image.getIntrinsicWidth();
		int height = image.getIntrinsicHeight();
		ByteUtil.drawDrawable(canvas, image, x, y, width, height);
	}

	public void drawImageAlpha(Canvas canvas, int imageId, int x, int y,
			int alpha) {
		Drawable image = imageLoader.getDrawable(imageId);
		int width = image.getIntrinsicWidth();
		int height = image.getIntrinsicHeight();
		image.setAlpha(alpha);
		ByteUtil.drawDrawable(canvas, image, x, y, width, height);
		// Puts the same Drawable object back to full opacity so that a later drawImage of it is
		// not faded.
		image.setAlpha(0xFF);
	}

	public void drawImageScaled(Canvas canvas, int imageId, int x, int y,
			int width, int height) {
		Drawable drawable = imageLoader.getDrawable(imageId);
		// Only the size is scaled here; x and y are passed on unscaled.
		width = (int) (width * ScaleFactors.scaleX);
		height = (int) (height * ScaleFactors.scaleY);
		ByteUtil.drawDrawable(canvas, drawable, x, y, width, height);
	}

	public void fillRect(Canvas canvas, float x, float y, float w, float h,
			ColorPaint paint) {
		x *= ScaleFactors.scaleX;
		y *= ScaleFactors.scaleY;
		w *= ScaleFactors.scaleX;
		h *= ScaleFactors.scaleY;
		int shape = paint.shape;

		canvas.save();
		// Shape 1 treats x, y as the centre and w, h as half-extents: at scale 1, x=100 and w=20
		// give 80..120. Any other shape treats x, y as the top-left corner.
		if (shape == 1) {
			canvas.drawRect(x - w, y - h, x + w, y + h, paint);
		} else {
			canvas.drawRect(x, y, x + w, y + h, paint);
		}
		canvas.restore();
	}

	public void roundRect(Canvas canvas, int x, int y, int w, int h,
			ColorPaint paint) {
		float fx = x * ScaleFactors.scaleX;
		float fy = y * ScaleFactors.scaleY;
		float fw = w * ScaleFactors.scaleX;
		float fh = h * ScaleFactors.scaleY;

		// The paint's own RectF is overwritten on each call rather than a new one being allocated.
		RectF rect = paint.rectF;
		if (paint.shape == 1) {
			rect.set(fx - fw, fy - fh, fx + fw, fy + fh);
		} else {
			rect.set(fx, fy, fx + fw, fy + fh);
		}
		// 圆角半径不超过较短边
		float radius = ScaleFactors.cornerRadius;
		// The clamp compares with fw or fh, not with the doubled size that shape 1 draws. For
		// example fw=200, fh=30 and a radius of 40 give a radius of 30.
		if (fw > fh) {
			if (radius > fh) {
				radius = fh;
			}
		} else {
			if (radius > fw) {
				radius = fw;
			}
		}
		canvas.save();
		canvas.drawRoundRect(rect, radius, radius, paint);
		canvas.restore();
	}

	public void drawText(Canvas canvas, String text, int x, int y,
			ColorPaint paint) {
		if (text == null) {
			Log.v("TEST", "drawText == null");
		} else if (paint != null) {
			float px = x * ScaleFactors.scaleX;
			float py = y * ScaleFactors.scaleY;
			float fx = px;
			float fy = py;
			
			// Centred text keeps x and moves y down by the paint's baseline. Other alignments
			// measure the text so that the top-left of its bounds lands at px, py: a bounds top of
			// -20 gives fy = py + 20.
			if (paint.getTextAlign() == Paint.Align.CENTER) {
				fy = py + paint.baseline;
			} else {
				paint.getTextBounds(text, 0, text.length(), paint.textBounds);
				Rect rect = paint.textBounds;
				fx -= rect.left;
				fy -= rect.top;
			}
			canvas.save();
			canvas.drawText(text, fx, fy, paint);
			canvas.restore();
		} else {
			Log.v("TEST", "paint==null");
		}
		  
	}

	// frame 为 {left, top, right, bottom}，均相对于偏移量
	public boolean contains(int x, int y) {
		int[] f = frame;
		int left = f[0] + offsetX;
		int top = f[1] + offsetY;
		int right = f[2] + offsetX;
		int bottom = f[3] + offsetY;
		// The comparisons are strict, so the edge pixels are outside. With offset {390, 450} and
		// frame {0, 0, 490, 100}, x must be 391..879 and y must be 451..549.
		return (x > left && x < right) &&
			   (y > top && y < bottom);
	}

	public void clipRect(Canvas canvas, int x, int y, int w, int h) {
		float fx = x * ScaleFactors.scaleX;
		float fy = y * ScaleFactors.scaleY;
		float fw = w * ScaleFactors.scaleX;
		float fh = h * ScaleFactors.scaleY;
		// There is no matching restore here, so the clip stays active until the caller calls
		// canvas.restore().
		canvas.save();
		canvas.clipRect(fx, fy, fx + fw, fy + fh);
	}

	public ColorPaint getStyle(int id) {
		return textStyles.getTextStyle(id);
	}

	public void setFrame(int[] rect){
		// Copies the values, so later changes to the caller's array do not move the frame.
		frame = new int[rect.length];
		for(int i=0; i<rect.length; i++){
			frame[i] = rect[i];
		}
	}
	
	public void setOffset(int[] offsets){
		// Only the first two entries are read; any further entries are ignored.
		this.offsetX = offsets[0];
		this.offsetY = offsets[1];
	}
	
	public void setIndex(int i){
		// Changing the index also resets baseline to 0.
		baseline = 0;
		this.index = i;
	}
	
	// Base no-ops: CaptionView, StateBadge, FadeOverlay and ResultPanel override draw, FadeOverlay
	// also overrides update.
	public void draw(Canvas canvas) {}

	public void update(long time) {}

	public CanvasDrawer(GameBean gameBean){
		this.imageLoader = gameBean.drawableCache;
		this.textStyles = gameBean.textStyleCache;
	}
}
