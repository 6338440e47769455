package app.game.board;

import app.core.ColorPaint;

/**
 * One card of a room list or a game view, as sent on the wire (all but order and shadowPaint).
 */
public class CardData {
   /** Owner peer id, -1 for an A.I. seat. */
   public int ownerId;
   /** Owner colour (ARGB). */
   public int color;
   /** 1 the receiver's own card, 2 another player's, 3 an A.I.'s. */
   public int kind;
   /** Card type shown; in a room list the slot value. */
   public int cardType;
   /** Team pick 0, 1 or 2. */
   public int teamPick;
   /** Vote badge: 0, 1 hidden, 2 yes, 3 no. */
   public int vote;
   /** Quest card: 0, 1 success, 2 fail. */
   public int questCard;
   /** What the receiver may know of this card's type. */
   public int knownType;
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
