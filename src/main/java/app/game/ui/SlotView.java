/*
 * Draws card image imageIndex scaled to 180 by 280, in state 1 only; imageIndex starts at 0 and
 * the panels set it per slot.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;

public class SlotView extends CanvasDrawer {
   public int imageIndex;

   public SlotView(GameBean bean) {
      super(bean);
      this.imageIndex = 0;
   }

   public void drawSlot(Canvas canvas) {
      if(this.index == 1) {
         this.drawImageScaled(canvas, ScreenLayout.cardImages[this.imageIndex], this.offsetX, this.offsetY, 180, 280);
      }
   }
}
