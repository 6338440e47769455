package app.game.board;

import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import app.GameTestBase;
import app.core.CanvasDrawer;
import app.net.ClientInfo;
import app.net.GameListener;
import app.net.Packet;
import app.net.Session;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The host's game. The host and players 2 and 3 (two A.I. seats) play one game by touches
 * where BoardScene draws its buttons; after each step both players' queued views are read back
 * through the wire format.
 */
public class HostGameTest extends GameTestBase {
	/** With the deck 1 2 5 8 13: player 2 (a 2) sees only itself, player 3 (a 5) sees the A.I.s' 8 and 13 as -1. */
	private static final String[] KNOWN_TYPES = {null, null, "0 2 0 0 0", "0 0 5 -1 -1"};
	private static final String[] KINDS = {null, null, "2 1 2 3 3", "2 2 1 3 3"};

	private BoardScene game() {
		return (BoardScene) scene();
	}

	/** The host's room with players 2..n handed in as the server thread would, sender stopped; then start. */
	private void room(int n) throws InterruptedException {
		enter(4);
		bean.multicastServer.broadcastAddr = InetAddress.getLoopbackAddress();
		until("threads", () -> bean.connection.sender.running && bean.multicastServer.handler != null);
		bean.connection.sender.running = false;
		Thread.sleep(300);
		for (int id = 2; id <= n; id++) {
			ClientInfo info = new ClientInfo();
			info.id = id;
			info.address = "127.0.0.1";
			bean.connection.clientInfos.put(id, info);
			Packet join = ByteUtil.newPacket(1);
			join.name = "P" + id;
			join.color = 0xff000000 | id;
			((GameListener) scene()).onMessage(join, id);
		}
		GameScreen room = (GameScreen) scene();
		until("room shown", () -> room.fade.index == 0);
		press(room.startButton);
		until("game", () -> scene() instanceof BoardScene);
	}

	/** Taps the widget at its centre once touches are taken; forgets the views queued so far. */
	private void press(CanvasDrawer w) {
		if (scene() instanceof BoardScene) {
			until("fade over", () -> game().fade.index == 0);
		}
		int x = w.offsetX + (w.frame[0] + w.frame[2]) / 2;
		int y = w.offsetY + (w.frame[1] + w.frame[3]) / 2;
		assertTrue(w.contains(x, y));
		bean.connection.sessions.clear();
		tap(x, y);
	}

	private void go(CanvasDrawer w, int state) {
		press(w);
		until("state " + state, () -> game().state == state);
	}

	/** Player id's vote (command 5) or quest card (command 6), as the server thread hands it. */
	private void send(int id, int command, int value) {
		Packet packet = ByteUtil.newPacket(command);
		packet.vote = value;
		packet.questCard = value;
		bean.connection.sessions.clear();
		game().onMessage(packet, id);
	}

	private Packet read(Packet queued) throws IOException {
		byte[] bytes = queued.toBytes();
		return bean.connection.readMessage(new BufferedInputStream(new ByteArrayInputStream(bytes)));
	}

	/** Both players' queued views (index = id), with their phases and what each may see checked. */
	private ReplyBody[] views(int phase2, int phase3) throws IOException {
		ReplyBody[] v = new ReplyBody[4];
		int[] phases = {0, 0, phase2, phase3};
		for (int id = 2; id <= 3; id++) {
			Session session = bean.connection.sessions.get(id);
			assertNotNull("no view for " + id, session);
			Packet packet = read(session.packet);
			assertEquals(4, packet.command);
			v[id] = packet.view;
			assertEquals("phase of " + id, phases[id], v[id].phase);
			assertEquals(KNOWN_TYPES[id], row(v[id], c -> c.knownType));
			assertEquals(KINDS[id], row(v[id], c -> c.kind));
			assertEquals(Arrays.asList(1, 2, 5, 8, 13), v[id].cardTypes);
		}
		return v;
	}

	private static String row(ReplyBody v, ToIntFunction<CardData> field) {
		return v.cards.stream().map(c -> "" + field.applyAsInt(c)).collect(Collectors.joining(" "));
	}

	/** Team pick of the host, player 2 and the first A.I., then the vote opens. */
	private void pickTeamAndOpenVote() throws IOException {
		BoardScene g = game();
		go(g.actionButton, 2);
		for (int i : new int[] {0, 1, 3}) {
			press(g.cardViews.get(i));
		}
		assertEquals("2 2 0 2 0", row(views(1, 1)[2], c -> c.teamPick));
		go(g.actionButton, 3);
		views(1, 1);
		go(g.actionButton, 4);
	}

	@Test
	public void fullGameByTouches() throws Exception {
		room(3);
		BoardScene g = game();
		// The deck is shuffled in place in bean.cardTypes, which the board shares: put it back in
		// order so the roles are known (host 1, player 2 a 2, player 3 a 5, A.I.s 8 and 13).
		assertSame(bean.cardTypes, g.board.cardTypes);
		Collections.sort(bean.cardTypes);
		assertEquals(Arrays.asList(1, 2, 5, 8, 13), bean.cardTypes);
		assertEquals(1, g.state);
		// The card row follows a drag: 50 to the left scrolls it by 50 (of 70).
		until("fade over", () -> g.fade.index == 0);
		drag(900, 300, 850, 300);
		assertEquals(50, g.scrollOffset);

		// Round 1: the A.I.s vote yes (one is on the team), shown to players as hidden badges.
		pickTeamAndOpenVote();
		ReplyBody[] v = views(2, 2);
		assertEquals("0 0 0 1 1", row(v[2], c -> c.vote));
		assertEquals("A.I(3)", v[2].cards.get(3).label);
		press(g.voteYesButton);
		until("vote", () -> g.state == 5);
		views(2, 2);
		send(2, 5, 3);
		assertEquals("1 1 0 1 1", row(views(1, 2)[3], c -> c.vote));
		// Confirm fills player 3's missing vote: a 5 votes no with an 8 on the team.
		press(g.skipButton);
		until("votes counted", () -> g.state == 6);
		v = views(3, 3);
		assertEquals("2 3 3 2 2", row(v[3], c -> c.vote));
		assertEquals(3, v[3].yesCount);
		assertEquals(2, v[3].noCount);
		go(g.actionButton, 7);
		views(1, 1);
		// The host rejects the team: a new round of the same stage, votes cleared.
		go(g.cancelButton, 1);
		v = views(1, 1);
		assertEquals(1, v[2].stage);
		assertEquals("0 0 0 0 0", row(v[2], c -> c.vote));

		// Round 2: the vote waits for the players' new votes.
		pickTeamAndOpenVote();
		views(2, 2);
		press(g.voteYesButton);
		until("vote", () -> g.state == 5);
		frames(3);
		assertEquals(5, g.state);
		views(2, 2);
		send(2, 5, 2);
		send(3, 5, 2);
		until("votes counted", () -> g.state == 6);
		v = views(3, 3);
		assertEquals("2 2 2 2 2", row(v[2], c -> c.vote));
		assertEquals(5, v[2].yesCount);
		go(g.actionButton, 7);

		// Quest: the A.I. 8 fails; the host (loyal) is offered success only; player 2 plays a card.
		go(g.actionButton, 8);
		assertEquals("0 0 0 2 0", row(views(4, 1)[2], c -> c.questCard));
		assertEquals(29, g.questButtons[1].index);
		go(g.questButtons[0], 9);
		views(4, 1);
		send(2, 6, 1);
		views(1, 1);
		until("quest counted", () -> g.state == 10);
		v = views(5, 5);
		assertEquals("1 1 0 2 0", row(v[3], c -> c.questCard));
		assertEquals(2, v[3].successCount);
		assertEquals(1, v[3].failCount);

		// Scores: the left button scores for the right side.
		go(g.redWinButton, 11);
		v = views(1, 1);
		assertEquals(1, v[2].redScore);
		assertEquals(0, v[2].blueScore);

		// End of game: the deck holds a 13, so its round comes first with that card shown.
		go(g.endButton, 12);
		assertEquals("0 0 0 0 13", row(views(6, 6)[2], c -> c.cardType));
		go(g.actionButton, 13);
		v = views(7, 7);
		assertEquals("1 2 5 8 13", row(v[3], c -> c.cardType));
		assertEquals(1, v[3].redScore);
		press(g.actionButton);
		until("leaving", () -> bean.nextScene == 4);
		views(8, 8);
		frames(1);
		assertTrue(scene() instanceof GameScreen);
		for (int id = 2; id <= 3; id++) {
			Packet list = read(bean.connection.sessions.get(id).packet);
			assertEquals(3, list.command);
			assertEquals(5, list.entries.size());
		}
	}

	/** Players past the last role sit out the game: each view they are sent asks nothing of them. */
	@Test
	public void playersBeyondTheRolesSitOut() throws Exception {
		room(7);
		BoardScene g = game();
		go(g.actionButton, 2);
		for (int i : new int[] {0, 1, 3}) {
			press(g.cardViews.get(i));
		}
		go(g.actionButton, 3);
		go(g.actionButton, 4);
		press(g.voteYesButton);
		until("vote", () -> g.state == 5);
		assertEquals(2, phase(2));
		assertEquals(1, phase(7));
		for (int id = 2; id <= 5; id++) {
			send(id, 5, 2);
		}
		until("votes counted", () -> g.state == 6);
		go(g.actionButton, 7);
		go(g.actionButton, 8);
		assertEquals(4, phase(2));
		assertEquals(1, phase(7));
	}

	private int phase(int id) throws IOException {
		return read(bean.connection.sessions.get(id).packet).view.phase;
	}

	@Test
	public void backEndsTheGameForAll() throws Exception {
		room(3);
		bean.connection.sessions.clear();
		bean.onBackPressed();
		frames(1);
		for (int id = 2; id <= 3; id++) {
			assertEquals(2, read(bean.connection.sessions.get(id).packet).command);
		}
		until("menu", () -> scene() instanceof MenuScene);
		assertFalse(bean.connection.running);
	}
}
