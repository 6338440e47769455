/*
 * Draws a fixed image for each state 1 to 14 at the icon's offset; any other state, including 0,
 * draws nothing.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;

/**
 * Holds no state of its own; the inherited index alone chooses the image.
 */
public class IconView extends CanvasDrawer {
   public IconView(GameBean bean) {
      super(bean);
   }

   /**
    * States 9 and 10 scale their images to 140 by 220; the other states use drawImage with no size
    * given.
    */
   public void drawIcon(Canvas canvas) {
      if(this.index == 1) {
         this.drawImage(canvas, 6, this.offsetX, this.offsetY);
      } else if(this.index == 2) {
         this.drawImage(canvas, 7, this.offsetX, this.offsetY);
      } else if(this.index == 3) {
         this.drawImage(canvas, 10, this.offsetX, this.offsetY);
      } else if(this.index == 4) {
         this.drawImage(canvas, 14, this.offsetX, this.offsetY);
      } else if(this.index == 5) {
         this.drawImage(canvas, 34, this.offsetX, this.offsetY);
      } else if(this.index == 6) {
         this.drawImage(canvas, 35, this.offsetX, this.offsetY);
      } else if(this.index == 7) {
         this.drawImage(canvas, 41, this.offsetX, this.offsetY);
      } else if(this.index == 8) {
         this.drawImage(canvas, 42, this.offsetX, this.offsetY);
      } else if(this.index == 9) {
         this.drawImageScaled(canvas, 44, this.offsetX, this.offsetY, 140, 220);
      } else if(this.index == 10) {
         this.drawImageScaled(canvas, 45, this.offsetX, this.offsetY, 140, 220);
      } else if(this.index == 11) {
         this.drawImage(canvas, 53, this.offsetX, this.offsetY);
      } else if(this.index == 12) {
         this.drawImage(canvas, 54, this.offsetX, this.offsetY);
      } else if(this.index == 13) {
         this.drawImage(canvas, 62, this.offsetX, this.offsetY);
      } else {
         if(this.index == 14) {
            this.drawImage(canvas, 68, this.offsetX, this.offsetY);
            return;
         }
      }
   }
}
