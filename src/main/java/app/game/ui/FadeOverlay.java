/*
 * Covers the screen with a style 17 rectangle whose alpha update() moves. Index 1 starts a fade in
 * (4) that holds at 255 in state 2. Index 3 starts a fade out (5) that ends at index 0, where
 * draw() stops.
 */
package app.game.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.core.CanvasDrawer;
import app.layout.ScaleFactors;
import com.game.core.GameBean;

public class FadeOverlay extends CanvasDrawer {
	
	/**
	 * 透明度
	 */
	public int alpha;

	public FadeOverlay(GameBean game) {
		super(game);
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(index == 1 || index == 4 || index == 3 || index == 5 || index == 2){
			Paint paint = getStyle(17);
			paint.setAlpha(alpha);
			canvas.save();
			canvas.drawRect(0, 0, ScaleFactors.width, ScaleFactors.height, paint);
			canvas.restore();
		}
	}

	@Override
	public void update(long delta) {
		if(index == 1){
			alpha = 0;
			index = 4;
		}else if(index == 4){
			// With delta 16, alpha rises by 8 per update, so the 32nd update passes 255 and the
			// clamp ends the fade in.
			alpha += (int)(delta / 2);
			if(alpha > 255){
				alpha = 255;
				index = 2;
			}
		}else if(index == 3){
			alpha = 255;
			index = 5;
		}else if(index == 5){
			//控制灰色遮罩层的消失
			if(delta > 255){
				// A long frame (delta over 255) caps the step at 25 instead of delta / 2.
				alpha -= 25;
			}else{
				alpha -= (int)(delta / 2);
			}
			
			if(alpha < 0){
				alpha = 0;
				index = 0;
			}
		}else if(index == 2){
			alpha = 255;
		}
	}
}
