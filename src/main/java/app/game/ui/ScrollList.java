package app.game.ui;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.core.ColorPaint;
import app.net.PeerInfo;

public class ScrollList extends CanvasDrawer {
   public int anchorStart;
   public int anchorY;
   public ColorPaint closeButton;
   public ColorPaint confirmButton;
   public ColorPaint downButton;
   public SparseArray<PeerInfo> entries;
   public int itemHeight;
   /** Stored scroll, taken from computeScrollOffset() when a drag ends. */
   public int dragOffset;
   /** Half the list height (LobbyScene.init). */
   public int touchStartPos;
   /** Centre y of the list (LobbyScene.init). */
   public int touchStartX;
   /** Half the list width (LobbyScene.init). */
   public int touchStartY;
   public int maxScroll;
   /** Visible height of the list; updateMaxScroll compares the content with it. */
   public int scrollPos;
   public int selectedId;
   public ColorPaint trackButton;
   public ColorPaint upButton;
   public int viewX;
   /** Centre x of the list (LobbyScene.init). */
   public int viewY;

   public ScrollList(GameBean bean) {
      super(bean);
      // Starts at -1, the same value findKeyByName returns when nothing matches.
      this.selectedId = -1;
   }

   /**
    * Linear search on each entry's address. Returns the entry's key, or -1 if none matches.
    * entries must be set first.
    */
   public final int findKeyByName(String name) {
      for(int i = 0; i < this.entries.size(); ++i) {
         if(this.entries.valueAt(i).address.equals(name)) {
            return this.entries.keyAt(i);
         }
      }

      return -1;
   }

   // Current scroll offset, clamped to 0..maxScroll.
   public int computeScrollOffset() {
      int offset = this.anchorY - this.anchorStart + this.dragOffset;
      if(offset > this.maxScroll) {
         offset = this.maxScroll;
      } else if(offset < 0) {
         offset = 0;
      }

      return offset;
   }

   public final void updateMaxScroll() {
      // Content taller than the view can scroll by the excess. For example, 10 items of 80 in a
      // 500 view give maxScroll 300.
      int contentHeight = this.itemHeight * this.entries.size();
      if(this.scrollPos < contentHeight) {
         this.maxScroll = contentHeight - this.scrollPos;
         return;
      }

      this.maxScroll = 0;
   }
}
