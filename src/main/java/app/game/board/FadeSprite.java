/*
 * Runs a splash sequence that fades image 2 of a ValueHolder in, holds it, fades it out and then
 * requests scene 2. update() steps a four-state machine by setting logo.index, and tick() moves
 * the alpha in logo.value by elapsed time according to that index: 2 raises it, 3 lowers it.
 * Hitting 255 or 0 moves the index to 1 or 4, which update() waits for. draw() shows the image
 * only at indexes 1 to 3.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.game.ui.ValueHolder;

public class FadeSprite extends BaseScene {

	public ValueHolder logo;
	public int frames;

	public FadeSprite(GameBean gb) {
		super(gb);
	}

	@Override
	public void init() {
		logo = new ValueHolder(bean);
		frames = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		if (logo.index == 1 || logo.index == 2 || logo.index == 3) {
			logo.drawImageAlpha(canvas, 2, logo.offsetX, logo.offsetY, logo.value);
		}
	}

	@Override
	public void tick(long time) {
		if (logo.index == 2) {
			logo.value += time / 8;
			if (logo.value > 255) {
				logo.value = 255;
				logo.index = 1;
			}
		} else if (logo.index == 3) {
			logo.value -= time / 8;
			if (logo.value < 0) {
				logo.value = 0;
				logo.index = 4;
			}
		}
	}

	// Fade in, hold for five updates, fade out, then switch to scene 2.
	@Override
	public void update() {
		if (state == 0) {
			logo.setIndex(2);
			state = 1;
		} else if (state == 1) {
			if (logo.index == 1) {
				logo.setIndex(1);
				state = 2;
			}
		} else if (state == 2) {
			frames++;
			if (frames == 5) {
				logo.setIndex(3);
				state = 3;
			}
		} else if (state == 3) {
			if (logo.index == 4) {
				bean.nextScene = 2;
			}
		}
	}
}
