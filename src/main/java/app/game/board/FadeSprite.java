package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.BaseScene;
import app.game.ui.ValueHolder;

public class FadeSprite extends BaseScene {

	public ValueHolder effect;
	public int frames;

	public FadeSprite(GameBean gb) {
		super(gb);
	}

	@Override
	public void init() {
		effect = new ValueHolder(bean);
		frames = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		if (effect.index == 1 || effect.index == 2 || effect.index == 3) {
			effect.drawImageAlpha(canvas, 2, effect.offsetX, effect.offsetY, effect.value);
		}
	}

	@Override
	public void tick(long time) {
		if (effect.index == 2) {
			// Integer division means ticks shorter than 8 ms add nothing; at 80 ms per tick the
			// value gains 10, so a full fade from 0 to 255 takes about 2 s.
			effect.value += time / 8;
			if (effect.value > 255) {
				effect.value = 255;
				// Index 1 marks the fade-in as finished; update() waits for it before starting the
				// hold count.
				effect.index = 1;
			}
		} else if (effect.index == 3) {
			effect.value -= time / 8;
			if (effect.value < 0) {
				effect.value = 0;
				// Index 4 is only a signal for update() to switch scenes; draw() no longer paints
				// it.
				effect.index = 4;
			}
		}
	}

	// Fade in, hold for five updates, fade out, then switch to scene 2.
	@Override
	public void update() {
		if (state == 0) {
			effect.setIndex(2);
			state = 1;
		} else if (state == 1) {
			if (effect.index == 1) {
				effect.setIndex(1);
				state = 2;
			}
		} else if (state == 2) {
			frames++;
			if (frames == 5) {
				effect.setIndex(3);
				state = 3;
			}
		} else if (state == 3) {
			if (effect.index == 4) {
				bean.nextScene = 2;
			}
		}
	}
}
