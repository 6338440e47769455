/*
 * Shows a dialog holding a ColorWheelView, which draws a ring swept through HUE_COLORS around a
 * filled center circle in the current pick. A touch that does not begin in the center maps its
 * angle around the view's middle to a hue. hueToColor then blends the two neighbouring HUE_COLORS
 * entries into the center's color. A press that begins in the center and is released there reports
 * that color, and the wrapper built in onCreate then dismisses the dialog. onMeasure sets the
 * center, radius and ring bounds that onDraw and onTouchEvent rely on.
 */
package app.game.board;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog with a hue-wheel color picker: touch outside the center to choose a hue,
 * tap the center circle to confirm.
 */
public class ColorPickerDialog extends Dialog {
   /**
    * The seven stops start and end with red, so both the gradient and hueToColor close the ring
    * without a jump. One array feeds both, so the picked color follows the ring's colors.
    */
   public static final int[] HUE_COLORS = new int[] {
      Color.RED,
      Color.MAGENTA,
      Color.BLUE,
      Color.CYAN,
      Color.GREEN,
      Color.YELLOW,
      Color.RED    // again, closing the ring
   };

   public OnColorPickedListener callback;
   public int initialColor;

   public ColorPickerDialog(Context context, OnColorPickedListener listener, int initial) {
      super(context);
      this.callback = listener;
      this.initialColor = initial;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The caller's listener gets the color first and the dialog is dismissed afterwards;
      // callback must be non-null by the time the center is tapped.
      OnColorPickedListener wrapper = new OnColorPickedListener() {
         @Override
         public void onColorPicked(int color) {
            ColorPickerDialog.this.callback.onColorPicked(color);
            ColorPickerDialog.this.dismiss();
         }
      };
      // The center starts as initialColor, so confirming without touching the ring returns that
      // color.
      ColorWheelView wheelView = new ColorWheelView(this.getContext(), wrapper, this.initialColor);
      this.setContentView(wheelView);
      this.setTitle("Pick a Color");
   }

   /**
    * Rounded linear step from from toward to; for example, 255 to 0 at fraction 0.5 gives
    * round(-127.5) = -127, plus 255, which is 128.
    */
   public static int interpolate(int from, int to, float fraction) {
      return Math.round(fraction * (to - from)) + from;
   }

   /**
    * Hues at or beyond either end give red; otherwise the hue spans six segments, so 0.25 gives
    * position 1.5, segment 1 (magenta to blue) at fraction 0.5, which is alpha 255, red 128, green
    * 0, blue 255. Because hue stays below 1, segment + 1 never passes the last index.
    */
   public static int hueToColor(float hue) {
      int[] colors = HUE_COLORS;
      if (hue <= 0.0F) {
         return colors[0];
      } else if (hue >= 1.0F) {
         return colors[colors.length - 1];
      } else {
         float position = hue * (colors.length - 1);
         int segment = (int)position;
         float fraction = position - segment;
         int startColor = colors[segment];
         int endColor = colors[segment + 1];
         int alpha = interpolate(Color.alpha(startColor), Color.alpha(endColor), fraction);
         int red = interpolate(Color.red(startColor), Color.red(endColor), fraction);
         int green = interpolate(Color.green(startColor), Color.green(endColor), fraction);
         int blue = interpolate(Color.blue(startColor), Color.blue(endColor), fraction);
         return Color.argb(alpha, red, green, blue);
      }
   }

   public static interface OnColorPickedListener {
      void onColorPicked(int color);
   }

   public static class ColorWheelView extends View {
      public Paint huePaint;
      public Paint indicatorPaint;
      public RectF bounds;
      public OnColorPickedListener listener;
      public float centerX;
      public float centerY;
      public float radius;
      /**
       * tracking holds only while a press that began in the center lasts; pressed says whether
       * that press is inside the center now, which sets the halo's opacity.
       */
      public boolean tracking;
      public boolean pressed;

      public ColorWheelView(Context context, OnColorPickedListener listener, int color) {
         super(context);
         this.listener = listener;
         SweepGradient gradient = new SweepGradient(0.0F, 0.0F, HUE_COLORS, null);
         this.huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         this.huePaint.setShader(gradient);
         this.huePaint.setStyle(Paint.Style.STROKE);
         this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         this.indicatorPaint.setColor(color);
      }

      @Override
      public void onDraw(Canvas canvas) {
         canvas.translate(this.centerX, this.centerY);
         canvas.drawOval(this.bounds, this.huePaint);
         canvas.drawCircle(0.0F, 0.0F, this.radius, this.indicatorPaint);
         if(this.tracking) {
            int color = this.indicatorPaint.getColor();
            this.indicatorPaint.setStyle(Paint.Style.STROKE);
            if(this.pressed) {
               this.indicatorPaint.setAlpha(255);
            } else {
               this.indicatorPaint.setAlpha(128);
            }

            canvas.drawCircle(0.0F, 0.0F, this.indicatorPaint.getStrokeWidth() + this.radius, this.indicatorPaint);
            this.indicatorPaint.setStyle(Paint.Style.FILL);
            // setAlpha changed the alpha of the paint's color, so the saved color and FILL style
            // are put back; otherwise the next center fill and the reported pick would keep the
            // halo's alpha.
            this.indicatorPaint.setColor(color);
         }

      }

      /**
       * For a 600 by 900 view, size is 600: ring stroke 100, halo stroke 20, center radius 100,
       * and the ring path at 250 puts its outer edge at 300.
       */
      @Override
      public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         int width = this.getMeasuredWidth();
         int height = this.getMeasuredHeight();
         this.centerX = width / 2;
         this.centerY = height / 2;
         int size = Math.min(width, height);
         this.huePaint.setStrokeWidth(size / 6);
         this.indicatorPaint.setStrokeWidth(size / 30);
         this.radius = this.huePaint.getStrokeWidth();
         float half = (size - this.huePaint.getStrokeWidth()) * 0.5F;
         this.bounds = new RectF(-half, -half, half, half);
         this.setMeasuredDimension(width, height);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         float dx = event.getX() - this.centerX;
         float dy = event.getY() - this.centerY;
         float squaredDistance = dx * dx + dy * dy;
         double distance = Math.sqrt(squaredDistance);
         boolean inCenter;
         if(distance <= this.radius) {
            inCenter = true;
         } else {
            inCenter = false;
         }

         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            this.tracking = inCenter;
            if(inCenter) {
               this.pressed = true;
               this.invalidate();
               return true;
            }
            break;
         case MotionEvent.ACTION_UP:
            if(this.tracking) {
               if(inCenter) {
                  this.listener.onColorPicked(this.indicatorPaint.getColor());
               }

               this.tracking = false;
               this.invalidate();
               return true;
            }

            return true;
         case MotionEvent.ACTION_MOVE:
            break;
         default:
            return true;
         }

         if(this.tracking) {
            if(this.pressed == inCenter) {
               return true;
            }

            this.pressed = inCenter;
         } else {
            // Angle around the center, mapped to 0..1
            double angle = Math.atan2(dy, dx);
            // atan2 gives -π..π, and dividing by 2π gives -0.5..0.5 before negatives wrap; a touch
            // straight below the middle (dx 0, dy 50) gives π/2, so hue 0.25.
            float hue = (float)angle / 6.283185F;
            if(hue < 0.0F) {
               hue += 1.0F;
            }

            this.indicatorPaint.setColor(hueToColor(hue));
         }

         this.invalidate();
         return true;
      }
   }
}
