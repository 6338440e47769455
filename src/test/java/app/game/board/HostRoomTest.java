package app.game.board;

import com.game.wifiavalon.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import app.GameTestBase;
import app.net.Packet;
import app.net.ServerProber;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The host's room (scene 4). The test stands in for a player at the wire level: TCP to
 * 127.0.0.1:9907, UDP through a socket bound to 127.0.0.1:19907 with SO_REUSEADDR. The room binds
 * 19907 on the wildcard address; Linux hands a unicast datagram to the most specific bound socket
 * only, so whatever the room sends to 127.0.0.1:19907 (its answer 8 to a query from there, its
 * goodbye 10 to the loopback broadcast address) reaches the stand-in, and the stand-in's query goes
 * to 127.0.0.2:19907 (loopback too), which only the room's wildcard socket takes.
 */
public class HostRoomTest extends GameTestBase {

	@Test
	public void roomServesPlayersRolesRulesAndStart() throws Exception {
		bean.playerName = "Hosty";
		bean.playerColor = 0xFF112233;
		GameScreen room = open();
		try (DatagramSocket udp = standIn()) {
			byte[] query = ByteUtil.newPacket(7).toBytes();
			udp.send(new DatagramPacket(query, query.length, InetAddress.getByName("127.0.0.2"), 19907));
			Packet answer = receive(udp);
			assertEquals(8, answer.command);
			assertEquals("Hosty", answer.name);
			assertEquals(0xFF112233, answer.color);
		}
		joinAnn();
		assertCard(room.cardViews.get(0).cardData, 1, "Hosty", 0xFF112233, 1);
		assertCard(room.cardViews.get(1).cardData, 2, "Ann", 0xFFCC0000, 2);
		Packet list = queued(2);
		assertEquals(3, list.command);
		assertEquals(2, list.peers.size());
		assertCard(list.entries.get(0), 1, "Hosty", 0xFF112233, 2);
		assertCard(list.entries.get(1), 2, "Ann", 0xFFCC0000, 1);
		assertEquals(5, list.entries.size());
		assertEquals(3, list.entries.get(4).kind);
		assertEquals(13, list.entries.get(4).cardType);
		assertEquals(2, list.typeTwoCount); // side two
		assertEquals(3, list.typeOneCount); // side one
		assertSides(room, 3, 2);

		tap(1175, 660); // role panel
		frames(1);
		addRole(9);
		assertEquals(6, room.cardViews.size());
		assertSides(room, 3, 3);
		tap(1135, 665); // closes the panel
		frames(1);
		tap(340, 460); // card 2 (role 5), the row scrolled to its end
		frames(1);
		assertEquals(Arrays.asList(1, 2, 8, 13, 9), room.cardTypes);
		assertSides(room, 2, 3);
		assertEquals(3, queued(2).typeTwoCount);
		assertEquals(2, queued(2).typeOneCount);

		tap(675, 660); // rules button
		frames(1);
		assertEquals(0, room.rulesPanel.index);
		save(screen(), "hostroom.png");
		tap(675, 660);
		frames(1);
		assertEquals(1, room.rulesPanel.index);

		send(ByteUtil.newPacket(2));
		until("Ann gone", () -> room.cardViews.get(1).cardData.kind == 3);
		assertNull(bean.connection.sessions.get(2));
		tap(925, 660); // start
		until("host's game", () -> scene() instanceof BoardScene);
	}

	@Test
	public void backTellsPlayersSaysGoodbyeAndReturnsToMenu() throws Exception {
		open();
		joinAnn();
		try (DatagramSocket udp = standIn()) {
			bean.onBackPressed();
			frames(1);
			assertEquals(2, queued(2).command);
			assertEquals(10, receive(udp).command);
		}
		until("menu", () -> scene() instanceof MenuScene);
		assertFalse(bean.connection.running);
	}

	@Test
	public void busyPortIsReported() throws Exception {
		try (ServerSocket taken = new ServerSocket(9907)) {
			enter(4);
			bean.multicastServer.broadcastAddr = InetAddress.getLoopbackAddress();
			until("code 9", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(bean.getString(R.string.room_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	/** Side counts follow ScreenLayout.typeGroups (roles 1-7 one side, 8-14 the other). */
	@Test
	public void rolePanelAndCardTapsFollowTypeGroups() {
		GameScreen room = open();
		tap(140, 460); // five cards: a tap removes none
		frames(1);
		assertEquals(5, room.cardViews.size());
		drag(900, 300, 850, 300); // the row follows the finger (of 70)
		assertEquals(50, room.scrollOffset);
		tap(1175, 660);
		frames(1);
		addRole(7);
		addRole(8);
		assertEquals(Arrays.asList(1, 2, 5, 8, 13, 7, 8), room.cardTypes);
		assertSides(room, 4, 3);
		assertEquals("4", room.rolePanel.sideCountLabels[0].text);
		assertEquals("3", room.rolePanel.sideCountLabels[1].text);
		assertEquals("1", room.rolePanel.roleCountTexts[6]);
		assertEquals("2", room.rolePanel.roleCountTexts[7]);
		bean.onBackPressed(); // in the panel Back only closes it
		frames(1);
		assertEquals(0, room.rolePanel.index);
		assertEquals(1, room.state);
		tap(1150, 460); // the last card (role 8), scrolled into view
		frames(1);
		assertSides(room, 4, 2);
		tap(1150, 460); // now the last is role 7
		frames(1);
		assertSides(room, 3, 2);
		tap(1150, 460);
		frames(1);
		assertEquals(Arrays.asList(1, 2, 5, 8, 13), room.cardTypes);
		assertSame(room, scene());
	}

	/** Seven players on five roles: a tap on a player's card past the last role removes none. */
	@Test
	public void cardPastTheRolesRemovesNone() {
		GameScreen room = open();
		for (int id = 2; id <= 7; id++) {
			Packet join = ByteUtil.newPacket(1);
			join.name = "P" + id;
			room.onMessage(join, id);
		}
		assertEquals(7, room.cardViews.size());
		tap(1275, 540); // the scroll bar's end shows the last card
		frames(1);
		tap(1150, 460);
		frames(1);
		assertEquals(Arrays.asList(1, 2, 5, 8, 13), room.cardTypes);
		tap(610, 460); // the fifth card, the last with a role
		frames(1);
		assertEquals(Arrays.asList(1, 2, 5, 8), room.cardTypes);
	}

	/**
	 * Enters the room, points its broadcasts at loopback, waits out the entry fade (start ignores
	 * taps until then) and stops the sender (ServerProber) so what is queued stays to be read.
	 */
	private GameScreen open() {
		enter(4);
		bean.multicastServer.broadcastAddr = InetAddress.getLoopbackAddress();
		until("UDP responder", () -> bean.multicastServer.handler != null);
		until("entry fade", () -> ((GameScreen) scene()).fade.index == 0);
		ServerProber sender = bean.connection.sender;
		until("sender", () -> sender.running);
		sender.running = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains(ServerProber.class.getName())) {
				try {
					t.join(2000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return (GameScreen) scene();
	}

	/** In the open role panel, taps role r's slot, then the add mark placed beside it. */
	private void addRole(int r) {
		int[] at = app.layout.ScreenLayout.slotPositions[r - 1];
		tap(at[0] + 90, at[1] + 140);
		tap(at[0] + 90, at[1] + 230);
		frames(1);
	}

	private void assertSides(GameScreen room, int one, int two) {
		assertEquals("" + one, room.counters[0].text);
		assertEquals("" + two, room.counters[1].text);
	}

	private static void assertCard(CardData card, int id, String name, int color, int kind) {
		assertEquals(id, card.ownerId);
		assertEquals(name, card.label);
		assertEquals(color, card.color);
		assertEquals(kind, card.kind);
	}

	/** A player at 127.0.0.1 (client id 2) joins; waits until its room list is queued. */
	private void joinAnn() throws IOException {
		Packet p = ByteUtil.newPacket(1);
		p.name = "Ann";
		p.color = 0xFFCC0000;
		send(p);
		until("Ann's room list", () -> bean.connection.sessions.get(2) != null);
	}

	private static void send(Packet p) throws IOException {
		try (Socket s = new Socket("127.0.0.1", 9907)) {
			s.getOutputStream().write(p.toBytes());
		}
	}

	private Packet queued(int id) throws IOException {
		byte[] bytes = bean.connection.sessions.get(id).packet.toBytes();
		return bean.connection.readMessage(new BufferedInputStream(new ByteArrayInputStream(bytes)));
	}

	private static DatagramSocket standIn() throws IOException {
		DatagramSocket s = new DatagramSocket(null);
		s.setReuseAddress(true);
		s.setSoTimeout(5000);
		s.bind(new InetSocketAddress("127.0.0.1", 19907));
		return s;
	}

	private static Packet receive(DatagramSocket udp) throws IOException {
		byte[] data = new byte[10000];
		udp.receive(new DatagramPacket(data, data.length));
		Packet p = new Packet();
		p.parse(data);
		return p;
	}
}
