/*
 * Holds ReplyBody entries by int key; getCurrent returns currentKey's entry, or null.
 */
package app.game.board;

import android.util.SparseArray;

public class ResultHistory {
   public int count;
   public int currentKey;
   public SparseArray<ReplyBody> extras = new SparseArray<ReplyBody>();

   public ReplyBody getCurrent() {
      return this.extras.get(this.currentKey);
   }
}
