package app.game.board;

import android.util.SparseArray;

import org.junit.After;
import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import app.GameTestBase;
import app.net.Packet;
import app.net.PeerInfo;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The player's room. The test is the host: it listens on 9907 itself, so the room's own
 * server cannot bind and what the room's sender delivers to 127.0.0.1:9907 comes to the test
 * (one message per connection, in order). Host messages go to the room's listener as the server
 * thread would hand them on.
 */
public class PlayerRoomTest extends GameTestBase {
	static final int RED = 0xFFE00000, GREEN = 0xFF00C000;
	private ServerSocket host;

	@After
	public void closeHost() throws IOException {
		if (host != null) {
			host.close();
		}
	}

	private GameScene joinRoom() throws IOException {
		host = new ServerSocket();
		host.setReuseAddress(true);
		host.bind(new InetSocketAddress(9907));
		host.setSoTimeout(5000);
		bean.hostAddress = "127.0.0.1";
		enter(5);
		assertEquals("127.0.0.1", bean.connection.clientInfos.get(1).address);
		Packet join = received();
		assertEquals(1, join.command);
		assertEquals(1, join.targetId);
		assertEquals(bean.playerName, join.name);
		assertEquals(bean.playerColor, join.color);
		return (GameScene) scene();
	}

	/** The next message the room sent to the host. */
	private Packet received() throws IOException {
		try (Socket socket = host.accept()) {
			return bean.connection.readMessage(new BufferedInputStream(socket.getInputStream()));
		}
	}

	/** The packet as the room's server reads it off the wire. */
	private Packet wire(Packet packet) throws IOException {
		byte[] bytes = packet.toBytes();
		return bean.connection.readMessage(new BufferedInputStream(new ByteArrayInputStream(bytes)));
	}

	private static Vector<CardData> cards() {
		Vector<CardData> cards = new Vector<CardData>();
		for (int colour : new int[] { RED, GREEN, RED, GREEN, RED, GREEN }) {
			CardData card = new CardData();
			card.ownerId = cards.size() + 1;
			card.setColor(colour);
			card.kind = cards.isEmpty() ? 1 : 2;
			card.cardType = 1;
			card.label = "P" + cards.size();
			cards.add(card);
		}
		return cards;
	}

	private static Packet roomList() {
		Packet list = ByteUtil.newPacket(3);
		list.typeTwoCount = 2;
		list.typeOneCount = 3;
		list.peers = new SparseArray<PeerInfo>();
		list.entries = cards();
		return list;
	}

	@Test
	public void joinsShowsRoomListAndOpensGame() throws IOException {
		GameScene room = joinRoom();
		room.onMessage(wire(roomList()), 1);
		until("fade-in done", () -> room.fade.index == 0);
		assertEquals(2, room.state);
		assertEquals("3", room.counters[0].text);
		assertEquals("2", room.counters[1].text);
		assertEquals(0, room.dial.index);
		// Each card's border is drawn in its player's colour.
		assertEquals(RED, screen().getPixel(10, 270));
		assertEquals(GREEN, screen().getPixel(280, 270));
		// Six cards: the row follows a drag of 200 to the left (of 340).
		drag(900, 300, 700, 300);
		assertEquals(200, room.scrollOffset);

		Packet start = ByteUtil.newPacket(4);
		start.peers = new SparseArray<PeerInfo>();
		start.view = new ReplyBody();
		start.view.phase = 1;
		start.view.stage = 4;
		start.view.cardTypes = new Vector<Integer>();
		start.view.cards = cards();
		room.onMessage(wire(start), 1);
		until("player's game", () -> scene() instanceof GameplayScene);
		assertEquals(4, bean.results.getCurrent().stage);
		assertEquals("P1", bean.results.getCurrent().cards.get(1).label);
	}

	/** Others are not listened to; Back sends the host a leave, then the menu. */
	@Test
	public void ignoresOthersAndLeavesWithBack() throws IOException {
		GameScene room = joinRoom();
		room.onMessage(wire(ByteUtil.newPacket(2)), 2);
		room.onMessage(wire(roomList()), 2);
		assertEquals(1, room.state);
		assertTrue(bean.connection.running);

		bean.onBackPressed();
		frames(1);
		assertEquals(2, received().command);
		until("menu", () -> scene() instanceof MenuScene);
		assertFalse(bean.connection.running);
	}

	/** The host closing shows the notice; a tap goes to the menu. */
	@Test
	public void hostClosingShowsNoticeThenMenu() throws IOException {
		GameScene room = joinRoom();
		room.onMessage(wire(roomList()), 1);
		room.onMessage(wire(ByteUtil.newPacket(2)), 1);
		assertEquals(3, room.state);
		assertFalse(bean.connection.running);
		until("fade-in done", () -> room.fade.index == 0);
		assertEquals(bean.textStyleCache.getTextStyle(5).getColor(), screen().getPixel(900, 250));
		tap(640, 376);
		until("menu", () -> scene() instanceof MenuScene);
	}
}
