package app.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * A scene of the game. GameBean sets state to 0 and calls init() on every entry, then tick() and
 * update() once a frame and draw() when the view is redrawn. Touches come in layout units.
 */
public abstract class BaseScene {

	public GameBean bean;
	public int state;

	public BaseScene(GameBean bean) {
		this.bean = bean;
	}

	public abstract void init();

	public abstract void draw(Canvas canvas);

	public abstract void update();

	public abstract void tick(long elapsed);

	public void onTouch(float x, float y, MotionEvent event) {
	}

	public void onBack() {
	}

	/**
	 * A GameBean handler code delivered back to the scene (6, 7, 8, 10).
	 */
	public void onMessage(int what) {
	}

	public void onReset(int code) {
	}
}
