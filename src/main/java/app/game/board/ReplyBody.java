package app.game.board;

import java.util.Vector;

/**
 * One game view, as the host sends it to a player after every step.
 */
public class ReplyBody {
   public int stage;
   public int leftScore;
   public int rightScore;
   public int sideACount;
   public int sideBCount;
   public int typeCode;
   public int markedOneCount;
   public int markedTwoCount;
   public int phase;
   /** The shuffled deck. */
   public Vector<Integer> cardTypes;
   /** The cards as this receiver may see them. */
   public Vector<CardData> cards;
}
