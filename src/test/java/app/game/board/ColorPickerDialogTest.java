package app.game.board;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The colour picker dialog. Touching the ring picks a hue, shown in the centre circle;
 * tapping the centre hands that colour to the callback and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerDialogTest {
	static final int START = 0xFF2196F3;

	List<Integer> picked = new ArrayList<>();
	ColorPickerDialog dialog;
	ColorPickerDialog.ColorWheelView wheel;

	@Before
	public void showDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new ColorPickerDialog(activity, picked::add, START);
		dialog.show();
		ShadowLooper.idleMainLooper();
		wheel = findWheel(dialog.getWindow().getDecorView());
		assertNotNull("the dialog shows a ColorWheelView", wheel);
		assertTrue("the wheel is laid out", wheel.getWidth() > 0 && wheel.getHeight() > 0);
	}

	@Test
	public void ringPicksHueAndCentreConfirms() {
		assertEquals(START, centrePixel());
		// Two thirds of a turn clockwise from the red at 3 o'clock is the ring's green.
		touchRing(MotionEvent.ACTION_DOWN, 240);
		touchRing(MotionEvent.ACTION_UP, 240);
		assertEquals(Color.GREEN, wheel.indicatorPaint.getColor());
		assertEquals(Color.GREEN, centrePixel());
		assertTrue(picked.isEmpty());
		assertTrue(dialog.isShowing());

		touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
		touch(wheel, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(List.of(Color.GREEN), picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void draggingAlongTheRingFollowsTheFinger() {
		touchRing(MotionEvent.ACTION_DOWN, 0);
		assertEquals(Color.RED, wheel.indicatorPaint.getColor());
		touchRing(MotionEvent.ACTION_MOVE, 120);
		assertEquals(Color.BLUE, wheel.indicatorPaint.getColor());
		touchRing(MotionEvent.ACTION_MOVE, 180);
		touchRing(MotionEvent.ACTION_UP, 180);
		assertEquals(Color.CYAN, wheel.indicatorPaint.getColor());
		assertTrue(picked.isEmpty());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void theCentreCircleEndsAtItsRadius() {
		int size = Math.min(wheel.getWidth(), wheel.getHeight());
		assertEquals(size / 6, wheel.radius, 0f);
		// Just outside the edge is ring: the hue straight right is red.
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.radius + 2, 0);
		touch(wheel, MotionEvent.ACTION_UP, wheel.radius + 2, 0);
		assertEquals(Color.RED, wheel.indicatorPaint.getColor());
		// Just inside is the centre: it confirms.
		touch(wheel, MotionEvent.ACTION_DOWN, wheel.radius - 2, 0);
		touch(wheel, MotionEvent.ACTION_UP, wheel.radius - 2, 0);
		assertEquals(List.of(Color.RED), picked);
	}

	@Test
	public void confirmingWithoutPickingHandsBackTheStartColour() {
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
		touch(wheel, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(List.of(START), picked);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void slidingOffTheCentreCancelsAndNeverPicksAHue() {
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
		assertTrue(wheel.tracking && wheel.pressed);
		assertEquals(255, Color.alpha(haloPixel()));
		touchRing(MotionEvent.ACTION_MOVE, 240);
		assertFalse(wheel.pressed);
		// Off the centre the halo is half transparent, and the ring under the finger is ignored.
		assertEquals(128, Color.alpha(haloPixel()), 1);
		assertEquals(START, wheel.indicatorPaint.getColor());
		touchRing(MotionEvent.ACTION_UP, 240);
		assertTrue(picked.isEmpty());
		assertTrue(dialog.isShowing());
		assertFalse(wheel.tracking);
		assertEquals("no halo once released", 0, Color.alpha(haloPixel()));
		assertEquals(START, wheel.indicatorPaint.getColor());
	}

	@Test
	public void slidingBackOntoTheCentreStillConfirms() {
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 0);
		touchRing(MotionEvent.ACTION_MOVE, 0);
		touch(wheel, MotionEvent.ACTION_MOVE, 3, 3);
		assertTrue(wheel.pressed);
		touch(wheel, MotionEvent.ACTION_UP, 3, 3);
		assertEquals(List.of(START), picked);
	}

	@Test
	public void huesBlendBetweenTheSixStops() {
		assertEquals(Color.RED, ColorPickerDialog.hueToColor(0f));
		assertEquals(Color.RED, ColorPickerDialog.hueToColor(-0.5f));
		assertEquals(Color.RED, ColorPickerDialog.hueToColor(1f));
		assertEquals(Color.RED, ColorPickerDialog.hueToColor(1.5f));
		assertEquals(Color.CYAN, ColorPickerDialog.hueToColor(0.5f));
		// Halfway from magenta to blue: red 255 to 0 rounds to 128.
		assertEquals(0xFF8000FF, ColorPickerDialog.hueToColor(0.25f));
		assertEquals(128, ColorPickerDialog.interpolate(0, 255, 0.5f));
		assertEquals(128, ColorPickerDialog.interpolate(255, 0, 0.5f));
		assertEquals(10, ColorPickerDialog.interpolate(10, 20, 0f));
		assertEquals(20, ColorPickerDialog.interpolate(10, 20, 1f));
	}

	/** A touch on the middle of the ring, degrees clockwise from 3 o'clock (y points down). */
	void touchRing(int action, double degrees) {
		float r = ringRadius(wheel);
		double a = Math.toRadians(degrees);
		touch(wheel, action, (float) (r * Math.cos(a)), (float) (r * Math.sin(a)));
	}

	/** Walks the view tree for the wheel. */
	static ColorPickerDialog.ColorWheelView findWheel(View view) {
		if (view instanceof ColorPickerDialog.ColorWheelView) {
			return (ColorPickerDialog.ColorWheelView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ColorPickerDialog.ColorWheelView found = findWheel(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Radius of the middle of the ring, as onMeasure sizes it: (size - size / 6) / 2. */
	static float ringRadius(ColorPickerDialog.ColorWheelView wheel) {
		int size = Math.min(wheel.getWidth(), wheel.getHeight());
		return (size - size / 6) / 2f;
	}

	/** A touch at (dx, dy) from the wheel's centre, in the view's own coordinates. */
	static void touch(ColorPickerDialog.ColorWheelView wheel, int action, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, wheel.centerX + dx, wheel.centerY + dy, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
		ShadowLooper.idleMainLooper();
	}

	int centrePixel() {
		return pixel(0);
	}

	/** On the halo drawn around the centre while it is held: radius + stroke width out. */
	int haloPixel() {
		return pixel(wheel.radius + wheel.indicatorPaint.getStrokeWidth());
	}

	/** The wheel drawn on a transparent bitmap, read dx to the right of its centre. */
	int pixel(float dx) {
		Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (wheel.centerX + dx), (int) wheel.centerY);
	}
}
