package app.game.board;

import java.util.Vector;

import app.game.ui.CardView;
import app.layout.ScreenLayout;
import app.net.PeerInfo;

/**
 * Holds an ordered list of slot cards together with per-slot state,
 * highlight and hit flags.
 */
public class SlotModel {

	/** Slot type ids, index-aligned with {@link #marks} and {@link #slotStates}. */
	public Vector<Integer> typeIds;
	/** A value of 2 marks an active slot. */
	public int[] marks;
	/** A non-zero value sets the card's hit flag in {@link #markHitSlots()}. */
	public int[] slotStates;

	public Vector<CardData> items = new Vector<CardData>();

	public int findSlotById(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).type == id) {
				return i;
			}
		}
		// -1 when no card has this type; with duplicate types the first match wins.
		return -1;
	}

	/**
	 * Returns copies, so changes to the result do not touch items. Kind 3 is kept, the selected
	 * index gets kind 1 and the rest get 2. marks must be at least as long as items.
	 */
	public Vector<CardData> buildSelection(int selected) {
		Vector<CardData> copy = new Vector<CardData>();
		for (int i = 0; i < items.size(); i++) {
			CardData src = items.get(i);
			CardData dst = new CardData();
			dst.type = src.type;
			dst.label = src.label;
			dst.setColor(src.color);
			dst.value = src.value;
			dst.stateCode = marks[i];
			dst.badgeType = src.badgeType;
			dst.highlight = src.highlight;
			if (src.kind == 3) {
				dst.kind = 3;
			} else {
				dst.kind = (selected == i) ? 1 : 2;
			}
			copy.add(dst);
		}
		computeConflicts(copy, selected);
		return copy;
	}

	public void resetStates() {
		for (int i = 0; i < marks.length; i++) {
			marks[i] = 0;
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).stateCode = 0;
		}
	}

	public void resetHighlights() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).highlight = 0;
		}
	}

	public void resetCooldowns() {
		for (int i = 0; i < slotStates.length; i++) {
			slotStates[i] = 0;
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).badgeType = 0;
		}
	}

	public boolean isHighlighted(int i) {
		return items.get(i).highlight != 0;
	}

	public int getTypeCode(int index) {
		// -1, as returned by findSlotById for a missing id, passes through unchanged, so typeIds is
		// never indexed with it.
		if (index == -1) {
			return -1;
		}
		if (ScreenLayout.typeGroups[typeIds.get(index)] == 1) {
			return 1;
		}
		return 2;
	}

	public boolean isSlotActive(int i) {
		return marks[i] == 2;
	}

	public final void setInfoItem(CardData item, int number) {
		// Type -1 matches no typeIds lookup. Kind 3 keeps buildSelection from marking this card as
		// selected.
		item.type = -1;
		item.label = "A.I(" + number + ")";
		item.setColor(0xff414141);
		item.kind = 3;
		item.value = 0;
		item.order = number;
	}

	public final void fillFromEntry(CardData item, PeerInfo entry, int number) {
		item.type = entry.peerId;
		item.label = entry.name;
		item.setColor(entry.color);
		// Only peer id 1 gets kind 1; every other peer gets kind 2.
		item.kind = (item.type == 1) ? 1 : 2;
		item.value = 0;
		item.order = number;
	}

	public void setTypeStatus(int index) {
		if (ScreenLayout.typeGroups[typeIds.get(index)] == 1) {
			items.get(index).highlight = 1;
		} else {
			items.get(index).highlight = 2;
		}
	}

	public void setRegions(int index, int value) {
		items.get(index).highlight = value;
	}

	public void refreshStates() {
		for (int i = 0; i < items.size(); i++) {
			if (isSlotActive(i)) {
				items.get(i).stateCode = 2;
			} else {
				items.get(i).stateCode = 1;
			}
		}
	}

	// The selected card itself keeps its own type id as its conflict value.
	public final void computeConflicts(Vector<CardData> copy, int selected) {
		// With no selection every conflict is cleared, and typeIds is not read.
		if (selected == -1) {
			for (int i = 0; i < copy.size(); i++) {
				copy.get(i).maskedType = 0;
			}
			return;
		}
		for (int i = 0; i < copy.size(); i++) {
			CardData clone = copy.get(i);
			int selType = typeIds.get(selected);
			int conflict = selType;
			if (i != selected) {
				int targetType = typeIds.get(i);
				int[] icons = CardView.cardIcons;
				// Conflict values depend only on the cardIcons entries of the selected and target
				// types: -1 or -2 mark a clashing pair, and 0 means no clash.
				if (icons[selType] == 5) {
					conflict = 0;
					if ((icons[targetType] == 3 || icons[targetType] == 4
							|| icons[targetType] == 7)) {
						conflict = -1;
					}
				} else if (icons[selType] == 2) {
					conflict = 0;
					if ((icons[targetType] == 5 || icons[targetType] == 7)) {
						conflict = -2;
					}
				} else if ((icons[selType] == 3 || icons[selType] == 6 || icons[selType] == 7)) {
					conflict = 0;
					if ((icons[targetType] == 3 || icons[targetType] == 6 || icons[targetType] == 7)) {
						conflict = -1;
					}
				} else {
					conflict = 0;
				}
			}
			clone.maskedType = conflict;
		}
	}

	public void markHitSlots() {
		for (int i = 0; i < items.size(); i++) {
			// This only sets the flag and never clears it; resetCooldowns() clears it.
			if (slotStates[i] != 0) {
				items.get(i).badgeType = 1;
			}
		}
	}

	public CardData getItem(int position) {
		return items.get(position);
	}

	public int size() {
		return items.size();
	}
}
