package app.game.board;

import java.util.Vector;

import app.game.ui.CardView;
import app.layout.ScreenLayout;
import app.net.PeerInfo;

/**
 * Holds the seats' cards in order together with each seat's team pick,
 * vote and quest card.
 */
public class SlotModel {

	/** Each seat's card type, index-aligned with {@link #picks} and {@link #votes}. */
	public Vector<Integer> cardTypes;
	/** A value of 2 marks a seat picked for the team. */
	public int[] picks;
	/** A non-zero vote sets the card's voted badge in {@link #markVoted()}. */
	public int[] votes;

	public Vector<CardData> items = new Vector<CardData>();

	public int findSlotByOwner(int id) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).ownerId == id) {
				return i;
			}
		}
		// -1 when no card has this owner; with duplicate owners the first match wins.
		return -1;
	}

	/**
	 * Returns copies, so changes to the result do not touch items. Kind 3 is kept, the selected
	 * index gets kind 1 and the rest get 2. picks must be at least as long as items.
	 */
	public Vector<CardData> buildView(int selected) {
		Vector<CardData> copy = new Vector<CardData>();
		for (int i = 0; i < items.size(); i++) {
			CardData src = items.get(i);
			CardData dst = new CardData();
			dst.ownerId = src.ownerId;
			dst.label = src.label;
			dst.setColor(src.color);
			dst.cardType = src.cardType;
			dst.teamPick = picks[i];
			dst.vote = src.vote;
			dst.questCard = src.questCard;
			if (src.kind == 3) {
				dst.kind = 3;
			} else {
				dst.kind = (selected == i) ? 1 : 2;
			}
			copy.add(dst);
		}
		computeKnownTypes(copy, selected);
		return copy;
	}

	public void clearPicks() {
		for (int i = 0; i < picks.length; i++) {
			picks[i] = 0;
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).teamPick = 0;
		}
	}

	public void clearQuestCards() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).questCard = 0;
		}
	}

	public void clearVotes() {
		for (int i = 0; i < votes.length; i++) {
			votes[i] = 0;
		}
		for (int i = 0; i < items.size(); i++) {
			items.get(i).vote = 0;
		}
	}

	public boolean hasQuestCard(int i) {
		return items.get(i).questCard != 0;
	}

	public int getSide(int index) {
		// -1, as returned by findSlotByOwner for a missing id, passes through unchanged, so
		// cardTypes is never indexed with it.
		if (index == -1) {
			return -1;
		}
		if (ScreenLayout.typeGroups[cardTypes.get(index)] == 1) {
			return 1;
		}
		return 2;
	}

	public boolean isPicked(int i) {
		return picks[i] == 2;
	}

	public final void seatAi(CardData item, int number) {
		// Owner -1 matches no peer id. Kind 3 keeps buildView from marking this card as
		// selected.
		item.ownerId = -1;
		item.label = "A.I(" + number + ")";
		item.setColor(0xff414141);
		item.kind = 3;
		item.cardType = 0;
		item.order = number;
	}

	public final void seatPeer(CardData item, PeerInfo entry, int number) {
		item.ownerId = entry.peerId;
		item.label = entry.name;
		item.setColor(entry.color);
		// Only peer id 1 gets kind 1; every other peer gets kind 2.
		item.kind = (item.ownerId == 1) ? 1 : 2;
		item.cardType = 0;
		item.order = number;
	}

	public void setQuestCardBySide(int index) {
		if (ScreenLayout.typeGroups[cardTypes.get(index)] == 1) {
			items.get(index).questCard = 1;
		} else {
			items.get(index).questCard = 2;
		}
	}

	public void setQuestCard(int index, int value) {
		items.get(index).questCard = value;
	}

	public void showPicks() {
		for (int i = 0; i < items.size(); i++) {
			if (isPicked(i)) {
				items.get(i).teamPick = 2;
			} else {
				items.get(i).teamPick = 1;
			}
		}
	}

	// The selected seat knows its own card type.
	public final void computeKnownTypes(Vector<CardData> copy, int selected) {
		// With no selection nothing is known, and cardTypes is not read.
		if (selected == -1) {
			for (int i = 0; i < copy.size(); i++) {
				copy.get(i).knownType = 0;
			}
			return;
		}
		for (int i = 0; i < copy.size(); i++) {
			CardData card = copy.get(i);
			int ownType = cardTypes.get(selected);
			int known = ownType;
			if (i != selected) {
				int otherType = cardTypes.get(i);
				int[] roles = CardView.roles;
				// What is known depends only on the roles of the two card types: -1 shows the
				// other card as the red side, -2 as card type 5, and 0 shows nothing.
				if (roles[ownType] == 5) {
					known = 0;
					if ((roles[otherType] == 3 || roles[otherType] == 4
							|| roles[otherType] == 7)) {
						known = -1;
					}
				} else if (roles[ownType] == 2) {
					known = 0;
					if ((roles[otherType] == 5 || roles[otherType] == 7)) {
						known = -2;
					}
				} else if ((roles[ownType] == 3 || roles[ownType] == 6 || roles[ownType] == 7)) {
					known = 0;
					if ((roles[otherType] == 3 || roles[otherType] == 6 || roles[otherType] == 7)) {
						known = -1;
					}
				} else {
					known = 0;
				}
			}
			card.knownType = known;
		}
	}

	public void markVoted() {
		for (int i = 0; i < items.size(); i++) {
			// This only sets the flag and never clears it; clearVotes() clears it.
			if (votes[i] != 0) {
				items.get(i).vote = 1;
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
