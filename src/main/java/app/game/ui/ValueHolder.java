/*
 * Adds a single public int value to CanvasDrawer and nothing else.
 */
package app.game.ui;

import com.game.core.GameBean;

import app.core.CanvasDrawer;

public class ValueHolder extends CanvasDrawer {
   public int value;

   public ValueHolder(GameBean bean) {
      super(bean);
   }
}
