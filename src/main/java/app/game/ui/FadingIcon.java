/*
 * A button image that shows at half opacity for its first five draws after activation, then
 * opaque. setActive(true) resets the frame counter. Each drawByState call maps the current state
 * to one image and draws it through that fade, while state 4 applies the same fade to a rounded
 * box paint instead. The counter starts at 0, so a new icon also fades on its first draws.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.core.ColorPaint;

public class FadingIcon extends CanvasDrawer {
   /**
    * Only stored by setActive; the fade depends on frameCounter alone.
    */
   public boolean active;
   /**
    * Counts up from 0 to 5 and stops there.
    */
   public int frameCounter;
   public ColorPaint boxPaint;

   public FadingIcon(GameBean bean) {
      super(bean);
   }

   // Draws half transparent for the first frames after activation.
   public final void drawAnimated(Canvas canvas, int imageId) {
      // Counter values 0 to 4 draw at alpha 125 and step the counter. So draws one to five are
      // faded, and the sixth and later draws are opaque.
      if(this.frameCounter < 5) {
         ++this.frameCounter;
         this.drawImageAlpha(canvas, imageId, this.offsetX, this.offsetY, 125);
         return;
      }

      this.drawImage(canvas, imageId, this.offsetX, this.offsetY);
   }

   /**
    * Each state from 1 to 33 except 4 picks a fixed image id for drawAnimated. State 0 and any
    * unlisted state draw nothing and leave the counter as it is.
    */
   public void drawByState(Canvas canvas) {
      if(this.index == 1) {
         this.drawAnimated(canvas, 3);
      } else if(this.index == 2) {
         this.drawAnimated(canvas, 5);
      } else if(this.index == 3) {
         this.drawAnimated(canvas, 8);
      } else {
         if(this.index == 4) {
            // State 4 fades boxPaint instead of an image, so boxPaint must be set before this
            // state is drawn. It shares frameCounter with the image states.
            if(this.frameCounter < 5) {
               ++this.frameCounter;
               // boxPaint is changed in place, so anything else that uses the same paint sees this
               // alpha.
               this.boxPaint.setAlpha(125);
            } else {
               this.boxPaint.setAlpha(255);
            }

            // The box is a fixed 230 by 100 at the icon's offset.
            this.roundRect(canvas, this.offsetX, this.offsetY, 230, 100, this.boxPaint);
            return;
         }

         // States 5 and 6 fall through to the final branches, which draw images 9 and 11.
         if(this.index != 5 && this.index != 6) {
            if(this.index == 7) {
               this.drawAnimated(canvas, 12);
               return;
            }

            if(this.index == 8) {
               this.drawAnimated(canvas, 13);
               return;
            }

            if(this.index == 9) {
               this.drawAnimated(canvas, 69);
               return;
            }

            if(this.index == 10) {
               this.drawAnimated(canvas, 73);
               return;
            }

            if(this.index == 11) {
               this.drawAnimated(canvas, 74);
               return;
            }

            if(this.index == 12) {
               this.drawAnimated(canvas, 57);
               return;
            }

            if(this.index == 13) {
               this.drawAnimated(canvas, 54);
               return;
            }

            if(this.index == 14) {
               this.drawAnimated(canvas, 51);
               return;
            }

            if(this.index == 15) {
               this.drawAnimated(canvas, 52);
               return;
            }

            if(this.index == 16) {
               this.drawAnimated(canvas, 55);
               return;
            }

            if(this.index == 17) {
               this.drawAnimated(canvas, 79);
               return;
            }

            if(this.index == 18) {
               this.drawAnimated(canvas, 59);
               return;
            }

            if(this.index == 19) {
               this.drawAnimated(canvas, 49);
               return;
            }

            if(this.index == 20) {
               this.drawAnimated(canvas, 50);
               return;
            }

            if(this.index == 21) {
               this.drawAnimated(canvas, 48);
               return;
            }

            if(this.index == 22) {
               this.drawAnimated(canvas, 47);
               return;
            }

            if(this.index == 23) {
               this.drawAnimated(canvas, 71);
               return;
            }

            if(this.index == 24) {
               this.drawAnimated(canvas, 70);
               return;
            }

            if(this.index == 25) {
               this.drawAnimated(canvas, 58);
               return;
            }

            if(this.index == 26) {
               this.drawAnimated(canvas, 39);
               return;
            }

            if(this.index == 27) {
               this.drawAnimated(canvas, 38);
               return;
            }

            if(this.index == 28) {
               this.drawAnimated(canvas, 61);
               return;
            }

            if(this.index == 29) {
               this.drawAnimated(canvas, 44);
               return;
            }

            if(this.index == 30) {
               this.drawAnimated(canvas, 45);
               return;
            }

            if(this.index == 31) {
               this.drawAnimated(canvas, 83);
               return;
            }

            if(this.index == 32) {
               this.drawAnimated(canvas, 56);
               return;
            }

            if(this.index == 33) {
               this.drawAnimated(canvas, 80);
               return;
            }
         } else if(this.index == 5) {
            this.drawAnimated(canvas, 9);
         } else {
            this.drawAnimated(canvas, 11);
         }
      }
   }

   public void setActive(boolean active) {
      this.active = active;
      // Only activation restarts the fade. setActive(false) leaves frameCounter alone, so a fade
      // under way keeps going.
      if(active) {
         this.frameCounter = 0;
      }
   }
}
