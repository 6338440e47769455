package app.game.ui;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;

/**
 * Tally panel with one slot per slot position. countTexts holds, for each slot, how many entries
 * have that type.
 */
public class CounterPanel extends CanvasDrawer {
   public int count;
   public FadingIcon infoPanel;
   public CaptionView[] labels;
   public IconView[] iconSlots;
   public String[] countTexts;
   public FadingIcon statusPanel;
   public SlotView[] slots;

   public CounterPanel(GameBean bean) {
      super(bean);
      int[][] labelPositions = ScreenLayout.counterLabelPositions;
      int[][] iconPositions = ScreenLayout.counterIconPositions;
      int[][] slotPositions = ScreenLayout.slotPositions;
      this.slots = new SlotView[slotPositions.length];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new SlotView(bean);
         // Slot i shows card image i + 1, which matches the 1-based types counted in updateCounts.
         this.slots[i].imageIndex = i + 1;
         this.slots[i].setFrame(ScreenLayout.counterSlotFrame);
         this.slots[i].setOffset(slotPositions[i]);
         this.slots[i].setIndex(1);
      }

      this.infoPanel = new FadingIcon(bean);
      this.infoPanel.setFrame(ScreenLayout.counterInfoFrame);
      this.statusPanel = new FadingIcon(bean);
      this.statusPanel.setOffset(ScreenLayout.counterStatusPosition);
      this.statusPanel.setFrame(ScreenLayout.counterStatusFrame);
      this.statusPanel.setIndex(12);
      this.iconSlots = new IconView[iconPositions.length];

      // The third entry of each icon position is the icon's state.
      for(int i = 0; i < this.iconSlots.length; ++i) {
         this.iconSlots[i] = new IconView(bean);
         this.iconSlots[i].setOffset(iconPositions[i]);
         this.iconSlots[i].setIndex(iconPositions[i][2]);
      }

      this.labels = new CaptionView[labelPositions.length];

      for(int i = 0; i < this.labels.length; ++i) {
         this.labels[i] = new CaptionView(bean);
         this.labels[i].setOffset(labelPositions[i]);
         this.labels[i].text = "0";
         this.labels[i].setIndex(3);
      }

      // Entries stay null until updateCounts fills one text per slot.
      this.countTexts = new String[this.slots.length];
   }

   public void updateCounts(int[] types, int firstValue, int secondValue) {
      int[] tallies = new int[this.countTexts.length];

      // Types are 1-based; 0 or less means an empty entry.
      for(int i = 0; i < types.length; ++i) {
         int slot = types[i] - 1;
         if(slot >= 0) {
            // A type above the slot count throws ArrayIndexOutOfBoundsException.
            ++tallies[slot];
         }
      }

      for(int i = 0; i < this.countTexts.length; ++i) {
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append("");
         stringBuilder.append(tallies[i]);
         this.countTexts[i] = stringBuilder.toString();
      }

      StringBuilder firstBuilder = new StringBuilder();
      firstBuilder.append("");
      firstBuilder.append(firstValue);
      // Needs at least two label positions, because labels 0 and 1 receive the two values.
      this.labels[0].text = firstBuilder.toString();
      StringBuilder secondBuilder = new StringBuilder();
      secondBuilder.append("");
      secondBuilder.append(secondValue);
      this.labels[1].text = secondBuilder.toString();
      // State 0 draws nothing in FadingIcon.
      this.infoPanel.setIndex(0);
   }
}
