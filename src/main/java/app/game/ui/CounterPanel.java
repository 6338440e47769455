/*
 * Builds a tally panel from layout tables: one slot per slot position, one side icon per icon
 * position and one count label per label position, plus add and close buttons. updateCounts turns
 * a list of 1-based types into per-slot count strings and writes two side values into the first
 * two labels.
 */
package app.game.ui;

import com.game.core.GameBean;

import app.core.CanvasDrawer;
import app.layout.ScreenLayout;

/**
 * Tally panel with one slot per slot position. roleCountTexts holds, for each slot, how many entries
 * have that type.
 */
public class CounterPanel extends CanvasDrawer {
   public int selectedRole;
   public FadingIcon addButton;
   public CaptionView[] sideCountLabels;
   public IconView[] sideIcons;
   public String[] roleCountTexts;
   public FadingIcon closeButton;
   public SlotView[] slots;

   public CounterPanel(GameBean bean) {
      super(bean);
      int[][] labelPositions = ScreenLayout.counterLabelPositions;
      int[][] iconPositions = ScreenLayout.counterIconPositions;
      int[][] slotPositions = ScreenLayout.slotPositions;
      this.slots = new SlotView[slotPositions.length];

      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = new SlotView(bean);
         // Slot i shows card image i+1, which matches the 1-based type that updateCounts tallies
         // into index i.
         this.slots[i].imageIndex = i + 1;
         this.slots[i].setFrame(ScreenLayout.counterSlotFrame);
         this.slots[i].setOffset(slotPositions[i]);
         this.slots[i].setIndex(1);
      }

      this.addButton = new FadingIcon(bean);
      this.addButton.setFrame(ScreenLayout.counterAddButtonFrame);
      this.closeButton = new FadingIcon(bean);
      this.closeButton.setOffset(ScreenLayout.counterCloseButtonPos);
      this.closeButton.setFrame(ScreenLayout.counterCloseButtonFrame);
      this.closeButton.setIndex(12);
      this.sideIcons = new IconView[iconPositions.length];

      // The third entry of each icon position is the icon's state.
      for(int i = 0; i < this.sideIcons.length; ++i) {
         this.sideIcons[i] = new IconView(bean);
         this.sideIcons[i].setOffset(iconPositions[i]);
         this.sideIcons[i].setIndex(iconPositions[i][2]);
      }

      this.sideCountLabels = new CaptionView[labelPositions.length];

      for(int i = 0; i < this.sideCountLabels.length; ++i) {
         this.sideCountLabels[i] = new CaptionView(bean);
         this.sideCountLabels[i].setOffset(labelPositions[i]);
         this.sideCountLabels[i].text = "0";
         this.sideCountLabels[i].setIndex(3);
      }

      // Stays filled with nulls until the first updateCounts call.
      this.roleCountTexts = new String[this.slots.length];
   }

   public void updateCounts(int[] types, int firstValue, int secondValue) {
      // A fresh array on each call, so counts never carry over between calls.
      int[] tallies = new int[this.roleCountTexts.length];

      // Types are 1-based; 0 or less means an empty entry.
      for(int i = 0; i < types.length; ++i) {
         // A type above the slot count would index past tallies and throw. E.g. types {1, 1, 3, 0}
         // give tallies {2, 0, 1, ...}.
         int slot = types[i] - 1;
         if(slot >= 0) {
            ++tallies[slot];
         }
      }

      for(int i = 0; i < this.roleCountTexts.length; ++i) {
         this.roleCountTexts[i] = "" + tallies[i];
      }

      // Needs at least two label positions in the layout.
      this.sideCountLabels[0].text = "" + firstValue;
      this.sideCountLabels[1].text = "" + secondValue;
      this.addButton.setIndex(0);
   }
}
