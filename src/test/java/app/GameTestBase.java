package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.game.core.GameBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.core.BaseScene;
import app.layout.ScaleFactors;

import static org.junit.Assert.assertTrue;

/**
 * Starts GameBean on a 1280 x 752 screen, so layout units are pixels, and drives it a frame at a
 * time on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {
	protected ActivityController<GameBean> controller;
	protected GameBean bean;

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(GameBean.class).setup();
		bean = controller.get();
	}

	@After
	public void stopGame() {
		if (!bean.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	protected void frames(int count) {
		for (int i = 0; i < count; i++) {
			ShadowLooper.idleMainLooper(33, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Runs frames until the condition holds, waiting a little for other threads too. */
	protected void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			frames(1);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected BaseScene scene() {
		return bean.scene;
	}

	/** Enters scene n as a scene's own request would. */
	protected void enter(int n) {
		bean.nextScene = n;
		frames(1);
	}

	/** A touch at layout coordinates through the game's view. */
	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * ScaleFactors.scaleX, y * ScaleFactors.scaleY, 0);
		bean.view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A press, ten moves in even steps, as a finger reports a drag, and the release. */
	protected void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** Draws the current scene as the view does. */
	protected Bitmap screen() {
		Bitmap bitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
		bean.view.draw(new Canvas(bitmap));
		return bitmap;
	}

	protected void save(Bitmap bitmap, String name) {
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
