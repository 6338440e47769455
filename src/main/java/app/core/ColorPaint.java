package app.core;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.layout.ScaleFactors;

/**
 * A Paint with the scratch objects CanvasDrawer needs. With shape 1, fillRect and roundRect take
 * (x, y) as the centre and (w, h) as half sizes.
 */
public class ColorPaint extends Paint {
	public int shape;
	public RectF rectF = new RectF();
	public Rect textBounds = new Rect();
	public float baseline;

	public ColorPaint(int color) {
		setColor(color);
	}

	public ColorPaint(int a, int r, int g, int b) {
		setARGB(a, r, g, b);
	}

	/**
	 * textSize is in layout units and is scaled to pixels here.
	 */
	public ColorPaint(int a, int r, int g, int b, int textSize) {
		setAntiAlias(true);
		setARGB(a, r, g, b);
		setTextSize(textSize * ScaleFactors.scaleX);
		FontMetrics metrics = getFontMetrics();
		baseline = -(metrics.ascent + metrics.descent) / 2;
	}
}
