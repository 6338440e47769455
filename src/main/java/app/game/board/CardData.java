package app.game.board;

import app.core.ColorPaint;

/**
 * One card of a room list or a game view, as sent on the wire (all but order and shadowPaint).
 */
public class CardData {
   /** Owner peer id, -1 for an A.I. seat. */
   public int type;
   /** Owner colour (ARGB). */
   public int color;
   /** 1 the receiver's own card, 2 another player's, 3 an A.I.'s. */
   public int kind;
   /** Card type shown; in a room list the slot value. */
   public int value;
   /** Team pick 0, 1 or 2. */
   public int stateCode;
   /** Vote badge: 0, 1 hidden, 2 yes, 3 no. */
   public int badgeType;
   /** Quest card: 0, 1 success, 2 fail. */
   public int highlight;
   /** What the receiver may know of this card's type. */
   public int maskedType;
   public String label;
   /** Host-side list index; not sent. */
   public int order;
   /** CardView's paint for this colour; not sent. */
   public ColorPaint shadowPaint;

   public void setColor(int color) {
      this.color = color;
      this.shadowPaint = null;
   }
}
