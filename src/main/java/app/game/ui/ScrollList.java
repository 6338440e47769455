package app.game.ui;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.core.ColorPaint;
import app.net.PeerInfo;

public class ScrollList extends CanvasDrawer {
   public int dragY;
   public int dragStartY;
   public ColorPaint textPaint;
   public ColorPaint outlinePaint;
   public ColorPaint borderPaint;
   public SparseArray<PeerInfo> entries;
   public int itemHeight;
   /** Stored scroll, taken from computeScrollOffset() when a drag ends. */
   public int scrollOffset;
   /** Half the list height (LobbyScene.init). */
   public int halfHeight;
   /** Centre y of the list (LobbyScene.init). */
   public int centerY;
   /** Half the list width (LobbyScene.init). */
   public int halfWidth;
   public int maxScroll;
   /** Visible height of the list; updateMaxScroll compares the content with it. */
   public int height;
   public int selectedRow;
   public ColorPaint dividerPaint;
   public ColorPaint backgroundPaint;
   public int width;
   /** Centre x of the list (LobbyScene.init). */
   public int centerX;

   public ScrollList(GameBean bean) {
      super(bean);
      // Starts at -1, the same value findKeyByAddress returns when nothing matches.
      this.selectedRow = -1;
   }

   /**
    * Linear search on each entry's address. Returns the entry's key, or -1 if none matches.
    * entries must be set first.
    */
   public final int findKeyByAddress(String name) {
      for(int i = 0; i < this.entries.size(); ++i) {
         if(this.entries.valueAt(i).address.equals(name)) {
            return this.entries.keyAt(i);
         }
      }

      return -1;
   }

   // Current scroll offset, clamped to 0..maxScroll.
   public int computeScrollOffset() {
      int offset = this.dragStartY - this.dragY + this.scrollOffset;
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
      if(this.height < contentHeight) {
         this.maxScroll = contentHeight - this.height;
         return;
      }

      this.maxScroll = 0;
   }
}
