/*
 * Draws image 1 in state 0 and image 4 in state 1 at the badge's offset; any other state draws
 * nothing.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;

public class StateBadge extends CanvasDrawer {
   public StateBadge(GameBean bean) {
      super(bean);
   }

   public void draw(Canvas canvas) {
      if(this.index == 0) {
         this.drawImage(canvas, 1, this.offsetX, this.offsetY);
         return;
      }

      if(this.index == 1) {
         this.drawImage(canvas, 4, this.offsetX, this.offsetY);
      }
   }
}
