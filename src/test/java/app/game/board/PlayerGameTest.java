package app.game.board;

import android.util.SparseArray;

import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import app.GameTestBase;
import app.game.ui.CardView;
import app.layout.ScreenLayout;
import app.net.Packet;
import app.net.PeerInfo;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player's game (scene 7), joined as the program does: the player's room (scene 5)
 * takes the host's first view (command 4) and hands over. The test stands in for the host (client
 * id 1); the sender thread is stopped so what the player queues for the host can be read.
 */
public class PlayerGameTest extends GameTestBase {
	/** A host's deck of six (roles 1..14, as the host's role panel builds it); seat 1 is ours. */
	static final Integer[] GOOD_DECK = {8, 1, 13, 9, 2, 5}, EVIL_DECK = {1, 9, 13, 8, 2, 5};

	GameplayScene game;

	@Test
	public void playsEachViewAndSendsVotesAndQuestCards() {
		join(view(1, EVIL_DECK));
		assertEquals(6, game.cardViews.size());
		drag(900, 300, 700, 300); // the strip follows the finger (of 340)
		assertEquals(200, game.scrollOffset);
		assertEquals(11, game.roundIcon.index);
		assertEquals("1", game.roundLabel.text);
		assertEquals(0, game.voteYesButton.index + game.voteNoButton.index + game.questButtons[0].index);

		hostSends(view(2, EVIL_DECK));
		assertEquals(2, game.state);
		assertEquals(26, game.voteYesButton.index);
		assertEquals(27, game.voteNoButton.index);
		assertEquals(0, game.roundIcon.index + game.roundLabel.index);
		tapAt(875, 625); // no
		Packet vote = sent();
		assertEquals(5, vote.command);
		assertEquals(3, vote.vote);
		assertEquals(bean.playerName, vote.name);
		assertEquals(bean.playerColor, vote.color);
		assertEquals(0, game.voteNoButton.index);
		assertEquals(1, game.state);
		tapAt(475, 625); // yes, after voting: nothing more goes out
		assertEquals(3, sent().vote);
		hostSends(view(2, EVIL_DECK));
		tapAt(475, 625);
		assertEquals(2, sent().vote);

		ReplyBody votes = view(3, EVIL_DECK);
		votes.yesCount = 4;
		votes.noCount = 2;
		hostSends(votes);
		assertEquals(3, game.state);
		assertEquals(7, game.countIcons[0].index);
		assertEquals(8, game.countIcons[1].index);
		assertLabels("4", "2");

		hostSends(view(4, EVIL_DECK));
		assertEquals(4, game.state);
		assertEquals(29, game.questButtons[0].index);
		assertEquals(30, game.questButtons[1].index);
		tapAt(850, 650); // fail
		assertEquals(6, sent().command);
		assertEquals(2, sent().questCard);
		assertEquals(bean.playerName, sent().name);
		assertEquals(0, game.questButtons[1].index);
		assertEquals(1, game.state);
		tapAt(440, 650); // success, after the card: nothing more goes out
		assertEquals(2, sent().questCard);
		hostSends(view(4, EVIL_DECK));
		tapAt(440, 650);
		assertEquals(1, sent().questCard);

		ReplyBody quest = view(5, EVIL_DECK);
		quest.successCount = 3;
		quest.failCount = 1;
		hostSends(quest);
		assertEquals(9, game.questIcons[0].index);
		assertEquals(10, game.questIcons[1].index);
		assertEquals(0, game.questButtons[0].index + game.countIcons[0].index);
		assertLabels("3", "1");

		hostSends(view(6, EVIL_DECK));
		assertEquals(6, game.state);
		assertEquals(13, game.endRoundIcon.index);
		assertEquals(0, game.counters[0].index + game.questIcons[0].index);

		hostSends(view(7, EVIL_DECK));
		assertEquals(7, game.state);
		assertEquals(6, game.redIcon.index);
		assertEquals(5, game.blueIcon.index);
		assertEquals(14, game.roundIcon.index);
		assertEquals(0, game.endRoundIcon.index + game.eyeButton.index);
		assertLabels("2", "3");
	}

	/** The card toggle, the score panel (with Back) and a good player's quest buttons. */
	@Test
	public void togglesCardsOpensScorePanelAndGoodPlayerCanOnlySucceed() {
		join(view(1, GOOD_DECK));
		tapAt(140, 665);
		assertCardsHidden(true, 20);
		hostSends(view(1, GOOD_DECK)); // a hidden strip stays hidden across views
		assertCardsHidden(true, 20);
		tapAt(140, 665);
		assertCardsHidden(false, 19);
		tapAt(140, 665);
		assertCardsHidden(true, 20);

		tapAt(1175, 665);
		assertEquals(1, game.scorePanel.index);
		assertEquals("1", game.scorePanel.stageLabel.text);
		assertEquals("3", game.scorePanel.redScoreLabel.text);
		assertEquals("2", game.scorePanel.blueScoreLabel.text);
		int[] counts = new int[14]; // the deck the host sent, not this phone's own
		for (int role : GOOD_DECK) {
			counts[role - 1]++;
		}
		assertTrue(Arrays.equals(counts, game.scorePanel.roleCounts));
		bean.onBackPressed();
		frames(2);
		assertEquals(0, game.scorePanel.index);
		assertEquals(1, game.state);
		assertEquals(0, game.dial.index);
		tapAt(1175, 665);
		assertEquals(1, game.scorePanel.index);
		tapAt(1135, 665);
		assertEquals(0, game.scorePanel.index);

		hostSends(view(4, GOOD_DECK));
		assertEquals(29, game.questButtons[0].index);
		assertEquals(29, game.questButtons[1].index);
		tapAt(850, 650);
		assertEquals(1, sent().questCard);

		hostSends(view(7, GOOD_DECK)); // the results show every card and retire the toggle
		assertCardsHidden(false, 0);
		tapAt(140, 665);
		assertCardsHidden(false, 0);
	}

	/** The next game the host starts shows the cards again, though this one hid them. */
	@Test
	public void roomListAfterTheGameReturnsToTheRoomWithBothCounts() {
		join(view(1, GOOD_DECK));
		tapAt(140, 665);
		hostSends(view(7, GOOD_DECK));
		hostSends(view(8, GOOD_DECK));
		assertEquals(9, game.state);
		frames(3);
		int fade = game.fade.index;
		Packet list = ByteUtil.newPacket(3);
		list.typeTwoCount = 2;
		list.typeOneCount = 4;
		list.peers = peers();
		list.entries = new Vector<CardData>();
		receive(list, 1);
		assertEquals(fade, game.fade.index); // the running fade goes on
		until("player's room", () -> scene() instanceof GameScene);
		frames(1);
		GameScene room = (GameScene) scene();
		assertEquals(2, room.state);
		assertEquals("4", room.counters[0].text);
		assertEquals("2", room.counters[1].text);
		assertTrue(bean.connection.running);

		receive(viewPacket(view(1, GOOD_DECK)), 1);
		until("player's game", () -> scene() instanceof GameplayScene);
		assertEquals(6, game.cardViews.size());
		assertCardsHidden(false, 19);
		tapAt(140, 665);
		assertCardsHidden(true, 20);
	}

	/** Only the host (client id 1) is heard; its closing shows the notice until a touch. */
	@Test
	public void hostClosingShowsNoticeAndATouchReturnsToMenu() {
		join(view(1, GOOD_DECK));
		receive(viewPacket(view(2, GOOD_DECK)), 2);
		receive(ByteUtil.newPacket(2), 2);
		frames(1);
		assertEquals(1, game.state);
		assertEquals(1, bean.results.count);
		assertTrue(bean.connection.running);

		receive(ByteUtil.newPacket(2), 1);
		frames(20);
		assertEquals(10, game.state);
		assertEquals(2, game.dial.index);
		assertFalse(bean.connection.running);
		assertTrue(scene() instanceof GameplayScene);
		tap(640, 100);
		until("main menu", () -> scene() instanceof MenuScene);
	}

	@Test
	public void backLeavesTheGame() {
		join(view(2, GOOD_DECK));
		bean.onBackPressed();
		frames(1);
		assertEquals(2, sent().command);
		assertEquals(1, game.dial.index);
		until("main menu", () -> scene() instanceof MenuScene);
		assertFalse(bean.connection.running);
	}

	/** Scene 5 joins the host at 127.0.0.1, then takes the first view and opens scene 7. */
	void join(ReplyBody first) {
		bean.hostAddress = "127.0.0.1";
		enter(5);
		until("sender started", () -> bean.connection.sender.running);
		bean.connection.sender.running = false;
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		receive(viewPacket(first), 1);
		until("player's game", () -> scene() instanceof GameplayScene);
		game = (GameplayScene) scene();
		assertEquals(first.phase, game.state);
	}

	void hostSends(ReplyBody view) {
		receive(viewPacket(view), 1);
		frames(1);
		if (view.phase < 8) {
			assertEquals(view.phase, game.state);
		}
	}

	/** A view as BoardScene builds it for the player in seat 1 (peer 2). */
	static ReplyBody view(int phase, Integer[] deck) {
		ReplyBody view = new ReplyBody();
		view.stage = 1;
		view.blueScore = 2;
		view.redScore = 3;
		view.phase = phase;
		view.side = ScreenLayout.typeGroups[deck[1]] == 1 ? 1 : 2;
		view.cardTypes = new Vector<Integer>(Arrays.asList(deck));
		view.cards = new Vector<CardData>();
		int[] owners = {3, 2, 4, -1, 5, -1};
		for (int i = 0; i < owners.length; i++) {
			CardData card = new CardData();
			card.ownerId = owners[i];
			card.setColor(0xff000000 | (0x203040 * (i + 1)));
			card.kind = owners[i] == 2 ? 1 : owners[i] < 0 ? 3 : 2;
			card.label = owners[i] < 0 ? "A.I(" + i + ")" : "P" + owners[i];
			view.cards.add(card);
		}
		return view;
	}

	static SparseArray<PeerInfo> peers() {
		SparseArray<PeerInfo> peers = new SparseArray<PeerInfo>();
		for (int id = 2; id <= 5; id++) {
			PeerInfo peer = new PeerInfo();
			peer.peerId = id;
			peer.color = 0xff2196f3;
			peer.name = "P" + id;
			peers.put(id, peer);
		}
		return peers;
	}

	/** Hands a packet, as read off the wire, to the scene the way the server thread does. */
	void receive(Packet packet, int sender) {
		bean.connection.callback.onMessage(wire(packet), sender);
	}

	static Packet viewPacket(ReplyBody view) {
		Packet packet = ByteUtil.newPacket(4);
		packet.peers = peers();
		packet.view = view;
		return packet;
	}

	/** The packet as the other side reads it off the wire. */
	Packet wire(Packet packet) {
		try {
			return bean.connection.readMessage(new BufferedInputStream(new ByteArrayInputStream(packet.toBytes())));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** What the player has queued for the host. */
	Packet sent() {
		return wire(bean.connection.sessions.get(1).packet);
	}

	void tapAt(int x, int y) {
		tap(x, y);
		frames(1);
	}

	void assertLabels(String a, String b) {
		assertEquals(3, game.counters[0].index);
		assertEquals(a, game.counters[0].text);
		assertEquals(b, game.counters[1].text);
	}

	void assertCardsHidden(boolean hidden, int toggle) {
		for (CardView card : game.cardViews) {
			assertEquals(hidden, card.hidden);
		}
		assertEquals(toggle, game.eyeButton.index);
	}
}
