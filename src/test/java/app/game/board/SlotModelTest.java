package app.game.board;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Collectors;

import app.net.PeerInfo;

import static org.junit.Assert.assertEquals;

/**
 * SlotModel's view rules: what the receiver of a view may see of each card (knownType, by the
 * CardView.roles entry of both types), whose card is its own (kind), and that an A.I. seat stays
 * kind 3.
 */
public class SlotModelTest {

	@Test
	public void eachRoleSeesWhatItMay() {
		SlotModel model = new SlotModel();
		// Roles (CardView.roles): 1 plain, 5 sees 3, 4 and 7; 2 sees 5 and 7 alike; 3, 6 and 7 see
		// each other; 4 sees none.
		model.cardTypes = new Vector<>(Arrays.asList(1, 5, 7, 8, 10, 11, 14));
		model.picks = new int[7];
		model.picks[3] = 2;
		for (int i = 0; i < 6; i++) {
			PeerInfo peer = new PeerInfo();
			peer.peerId = i + 1;
			peer.name = "P" + (i + 1);
			model.items.add(new CardData());
			model.seatPeer(model.items.get(i), peer, i);
		}
		model.items.add(new CardData());
		model.seatAi(model.items.get(6), 6);

		String[] known = {
				"1 0 0 0 0 0 0",
				"0 5 0 -1 -1 0 -1",
				"0 -2 7 0 0 0 -2",
				"0 0 0 8 0 -1 -1",
				"0 0 0 0 10 0 0",
				"0 0 0 -1 0 11 -1",
				"0 0 0 -1 0 -1 14"};
		for (int seat = 0; seat < 7; seat++) {
			assertEquals("seat " + seat, known[seat], row(model.buildView(seat), "known"));
		}
		// The seat's own card is kind 1, the others 2, the A.I. seat always 3; picks give teamPick.
		Vector<CardData> view = model.buildView(model.findSlotByOwner(3));
		assertEquals("2 2 1 2 2 2 3", row(view, "kind"));
		assertEquals("0 0 0 2 0 0 0", row(view, "pick"));
		assertEquals("A.I(6)", view.get(6).label);
		assertEquals(-1, view.get(6).ownerId);
		// A receiver without a seat sees no card's type and owns none.
		view = model.buildView(model.findSlotByOwner(9));
		assertEquals("0 0 0 0 0 0 0", row(view, "known"));
		assertEquals("2 2 2 2 2 2 3", row(view, "kind"));
	}

	private static String row(Vector<CardData> cards, String field) {
		return cards.stream()
				.map(c -> "" + (field.equals("known") ? c.knownType : field.equals("kind") ? c.kind : c.teamPick))
				.collect(Collectors.joining(" "));
	}
}
