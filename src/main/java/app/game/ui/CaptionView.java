/*
 * Draws the caption text at offsetX, offsetY in a style chosen by index. Any index other than 1, 2
 * or 3 draws nothing.
 */
package app.game.ui;

import android.graphics.Canvas;

import app.core.CanvasDrawer;
import com.game.core.GameBean;

public class CaptionView extends CanvasDrawer {

	public String text;

	public CaptionView(GameBean game) {
		super(game);
	}

	@Override
	public void draw(Canvas canvas) {
		if (index == 1) {
			drawText(canvas, text, offsetX, offsetY, getStyle(2));
		}else if (index == 2) {
			// Style 16 is drawn first so that the style 15 pass lands on top of it.
			drawText(canvas, text, offsetX, offsetY, getStyle(16));
			drawText(canvas, text, offsetX, offsetY, getStyle(15));
		}else if (index == 3) {
			drawText(canvas, text, offsetX, offsetY, getStyle(10));
		}
	}
	
}
