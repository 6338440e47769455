package app.game.board;

import java.util.Vector;

/**
 * One game view, as the host sends it to a player after every step.
 */
public class ReplyBody {
   public int stage;
   public int blueScore;
   public int redScore;
   public int yesCount;
   public int noCount;
   public int side;
   public int successCount;
   public int failCount;
   public int phase;
   /** The shuffled deck. */
   public Vector<Integer> cardTypes;
   /** The cards as this receiver may see them. */
   public Vector<CardData> cards;
}
