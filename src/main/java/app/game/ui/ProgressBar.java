/*
 * Draws a horizontal bar with a 100-wide knob and converts between values and knob positions.
 * setProgress places the knob, and scaledValue maps a position back to a value.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;

public class ProgressBar extends CanvasDrawer {
   public int barHeight;
   public int barWidth;
   public int fillOffset;
   public int maxValue;

   public ProgressBar(GameBean bean) {
      super(bean);
   }

   public void drawBar(Canvas canvas) {
      if(this.index == 1) {
         this.roundRect(canvas, this.offsetX, this.offsetY, this.barWidth, this.barHeight, this.getStyle(14));
         if(this.maxValue > 0) {
            this.roundRect(canvas, this.offsetX + this.fillOffset, this.offsetY, 100, this.barHeight, this.getStyle(13));
         }
      }
   }

   // Maps a position on the bar back to a value between 0 and maxValue.
   public int scaledValue(int position) {
      int width;
      int scaled;
      if(position > this.fillOffset) {
         width = this.barWidth;
         if(position > width - 100) {
            return this.maxValue;
         }

         if(position < 100) {
            return 0;
         }

         // E.g. barWidth 600, maxValue 10 and position 350 give (350 - 100) × 10 / 500 = 5.
         scaled = (position - 100) * this.maxValue;
      } else {
         if(position < 100) {
            return 0;
         }

         scaled = position * this.maxValue;
         width = this.barWidth;
      }

      return scaled / (width - 100);
   }

   public void setProgress(int value) {
      if(this.maxValue > 0) {
         // The knob's left edge runs from 0 to barWidth - 100, so the knob stays inside the track.
         // E.g. barWidth 600, maxValue 10 and value 5 give 250.
         this.fillOffset = (this.barWidth - 100) * value / this.maxValue;
      } else {
         this.fillOffset = 0;
      }
   }
}
