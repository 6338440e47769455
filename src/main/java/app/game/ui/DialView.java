/*
 * Draws a modal dial and animates eight dots circling it. updateAngles advances the phase and
 * recomputes the dot positions, which drawDial then paints relative to the dial's offset. Both
 * methods do nothing outside states 1 and 3. State 2 draws only the box and the quit text, with no
 * dimming or dots.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.core.ColorPaint;
import app.layout.ScaleFactors;
import app.layout.ScreenLayout;

public class DialView extends CanvasDrawer {
   public float angleStep;
   public int[][] orbitPoints;
   public float phase;

   public DialView(GameBean bean) {
      super(bean);
      this.orbitPoints = new int[8][2];
      // A quarter of pi spaces the eight points evenly, since 8 × π/4 is a full turn.
      this.angleStep = ((float)Math.PI) / 4F;
   }

   public void drawDial(Canvas canvas) {
      if(this.index != 3 && this.index != 1) {
         if(this.index == 2) {
            this.roundRect(canvas, this.offsetX, this.offsetY, 300, 200, this.getStyle(5));
            this.drawText(canvas, ScreenLayout.quitText, this.offsetX, this.offsetY, this.getStyle(6));
         }
         return;
      }

      // States 1 and 3 first cover the whole 1280 by 752 screen with style 7, behind the box.
      this.fillRect(canvas, 0.0F, 0.0F, 1280.0F, 752.0F, this.getStyle(7));
      this.roundRect(canvas, this.offsetX, this.offsetY, 300, 200, this.getStyle(3));
      if(this.index == 1) {
         this.drawText(canvas, ScreenLayout.quitText, this.offsetX + ScreenLayout.dialTextOffset[0], this.offsetY + ScreenLayout.dialTextOffset[1], this.getStyle(4));
      } else if(this.index == 3) {
         this.drawText(canvas, ScreenLayout.joinText, this.offsetX + ScreenLayout.dialTextOffset[0], this.offsetY + ScreenLayout.dialTextOffset[1], this.getStyle(4));
      }

      for(int i = 0; i < this.orbitPoints.length; ++i) {
         float x = this.offsetX + this.orbitPoints[i][0];
         float y = this.offsetY + this.orbitPoints[i][1];
         ColorPaint paint = this.getStyle(ScreenLayout.orbitStyles[i]);
         canvas.save();
         // canvas.drawCircle is called directly, so the position and radius are multiplied by the
         // scale factors here. orbitStyles needs one entry per point.
         canvas.drawCircle(x * ScaleFactors.scaleX, y * ScaleFactors.scaleY, 10F * ScaleFactors.scaleX, paint);
         canvas.restore();
      }
   }

   public void updateAngles() {
      if(this.index != 3 && this.index != 1) {
         return;
      }

      // The phase advances 0.04 radians per call. E.g. at phase 0, point 2 sits at angle π/2,
      // which is (centre x, centre y + radius).
      this.phase += 0.04F;

      // orbitParams holds the centre x, the centre y and the radius.
      for(int i = 0; i < this.orbitPoints.length; ++i) {
         this.orbitPoints[i][0] = ScreenLayout.orbitParams[0] + (int)(Math.cos(this.angleStep * i + this.phase) * ScreenLayout.orbitParams[2]);
         this.orbitPoints[i][1] = ScreenLayout.orbitParams[1] + (int)(Math.sin(this.angleStep * i + this.phase) * ScreenLayout.orbitParams[2]);
      }
   }
}
