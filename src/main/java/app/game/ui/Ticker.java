package app.game.ui;

import com.game.core.GameBean;

import app.core.CanvasDrawer;

/**
 * The main menu's strip of other apps: offset shifts the glyphs between 0 and maxOffset, ticks
 * counts the pause at each end.
 */
public class Ticker extends CanvasDrawer {
   public int offset;
   public int maxOffset;
   public int ticks;

   public Ticker(GameBean bean) {
      super(bean);
   }
}
