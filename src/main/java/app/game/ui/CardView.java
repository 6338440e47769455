/*
 * Draws one card at a horizontally shifted position from a bound CardData. bindData copies the
 * data's kind into the drawer state and caches a shadow paint on the data. drawCard then layers
 * the frame, the kind icon, the face image, the remove badge, the quest, pick and vote badges and
 * the label, in that order. Cards of kind 1 to 3 get a shadowed frame, while other kinds draw only
 * images and text. The static roles table is filled once, at class load.
 */
package app.game.ui;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.core.ColorPaint;
import app.game.board.CardData;
import app.layout.ScreenLayout;

public class CardView extends CanvasDrawer {
   /**
    * Fifteen entries filled in the static block; entry 0 is left at 0.
    */
   public static final int[] roles;
   public CardData cardData;
   /**
    * Subtracted from offsetX in drawCard, so a larger value moves the whole card left without
    * changing its stored offset.
    */
   public int horizontalOffset;
   /**
    * When true, drawCard shows knownType instead of cardType.
    */
   public boolean hidden;
   public boolean removable;
   public ColorPaint shadow;

   static {
      int[] icons = new int[15];
      icons[1] = 1;
      icons[2] = 1;
      icons[3] = 1;
      icons[4] = 1;
      icons[5] = 5;
      icons[6] = 1;
      icons[7] = 2;
      icons[8] = 3;
      icons[9] = 3;
      icons[10] = 4;
      icons[11] = 6;
      icons[12] = 3;
      icons[13] = 3;
      icons[14] = 7;
      roles = icons;
   }

   /**
    * Starts with an empty CardData, so cardData is not null before bindData is called.
    */
   public CardView(GameBean bean) {
      super(bean);
      this.cardData = new CardData();
   }

   public void bindData(CardData data) {
      this.cardData = data;
      // The kind becomes the drawer state that drawCard switches on to pick the frame and the
      // corner icon.
      this.index = data.kind;
      // The shadow paint is created once and cached on the card data.
      if(data.shadowPaint == null) {
         data.shadowPaint = new ColorPaint(data.color);
      }

      // Cards bound to the same CardData therefore share one paint object.
      this.shadow = data.shadowPaint;
   }

   public void drawCard(Canvas canvas) {
      int[] pickOffset = ScreenLayout.cardPickOffset;
      int[] voteOffset = ScreenLayout.cardVoteOffset;
      int[] images = ScreenLayout.cardImages;
      int[] iconOffset = ScreenLayout.cardIconOffset;
      // Every part is placed relative to this shifted x; e.g. offsetX 400 with horizontalOffset
      // 100 draws the card at 300.
      int x = this.offsetX - this.horizontalOffset;
      if(this.index == 1 || this.index == 2 || this.index == 3) {
         // The shadow is 30 wider and 30 taller than the 230 by 500 frame and starts 15 up and 15
         // left, so it shows a 15-pixel border on every side. It draws first, so the frame covers
         // its middle.
         this.roundRect(canvas, x - 15, this.offsetY - 15, 260, 530, this.shadow);
         this.roundRect(canvas, x, this.offsetY, 230, 500, this.getStyle(8));
      }

      // Each of kinds 1 to 3 adds its own corner icon, placed with its own layout offset.
      if(this.index == 1) {
         this.drawImage(canvas, 18, x + ScreenLayout.cardOwnIconOffset[0], this.offsetY + ScreenLayout.cardOwnIconOffset[1]);
      } else if(this.index == 3) {
         this.drawImage(canvas, 15, x + ScreenLayout.cardAiIconOffset[0], this.offsetY + ScreenLayout.cardAiIconOffset[1]);
      } else if(this.index == 2) {
         this.drawImage(canvas, 17, x + ScreenLayout.cardPlayerIconOffset[0], this.offsetY + ScreenLayout.cardPlayerIconOffset[1]);
      }

      // Hidden cards show knownType. Values 0 and -1 draw image 33, and -1 adds image 35. Value
      // -2 uses cardImages[5]. Any other value indexes cardImages directly and must be in range.
      if(this.hidden) {
         if(this.cardData.knownType == 0) {
            this.drawImage(canvas, 33, x + iconOffset[0], this.offsetY + iconOffset[1]);
         } else if(this.cardData.knownType == -1) {
            this.drawImage(canvas, 33, x + iconOffset[0], this.offsetY + iconOffset[1]);
            this.drawImage(canvas, 35, x + ScreenLayout.cardRedIconOffset[0], this.offsetY + ScreenLayout.cardRedIconOffset[1]);
         } else if(this.cardData.knownType == -2) {
            this.drawImage(canvas, images[5], x + iconOffset[0], this.offsetY + iconOffset[1]);
         } else {
            this.drawImage(canvas, images[this.cardData.knownType], x + iconOffset[0], this.offsetY + iconOffset[1]);
         }
      } else {
         // cardType indexes cardImages directly, so it must be a valid index.
         this.drawImage(canvas, images[this.cardData.cardType], x + iconOffset[0], this.offsetY + iconOffset[1]);
      }

      if(this.removable) {
         this.drawImage(canvas, 46, x + ScreenLayout.cardRemoveIconOffset[0], this.offsetY + ScreenLayout.cardRemoveIconOffset[1]);
      }

      // The quest card, pick and vote badges draw after the icon, so they lie on top of it.
      // Unlisted pick or vote values draw nothing.
      if(this.cardData.questCard != 0) {
         this.drawImage(canvas, 43, x + iconOffset[0], this.offsetY + iconOffset[1]);
      }

      if(this.cardData.teamPick == 1) {
         this.drawImage(canvas, 36, x + pickOffset[0], this.offsetY + pickOffset[1]);
      } else if(this.cardData.teamPick == 2) {
         this.drawImage(canvas, 37, x + pickOffset[0], this.offsetY + pickOffset[1]);
      }

      if(this.cardData.vote == 1) {
         this.drawImage(canvas, 40, x + voteOffset[0], this.offsetY + voteOffset[1]);
      } else if(this.cardData.vote == 2) {
         this.drawImage(canvas, 66, x + voteOffset[0], this.offsetY + voteOffset[1]);
      } else if(this.cardData.vote == 3) {
         this.drawImage(canvas, 67, x + voteOffset[0], this.offsetY + voteOffset[1]);
      }

      // The label is drawn last, above every image.
      this.drawText(canvas, this.cardData.label, x + ScreenLayout.cardTextOffset[0], this.offsetY + ScreenLayout.cardTextOffset[1], this.getStyle(9));
   }
}
