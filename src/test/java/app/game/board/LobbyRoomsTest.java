package app.game.board;

import android.os.Handler;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import app.GameTestBase;
import app.net.Packet;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The lobby finds rooms. Stand-in hosts are loopback addresses 127.0.0.2 and up, which
 * send their datagrams to the lobby at 127.0.0.1:19907.
 */
public class LobbyRoomsTest extends GameTestBase {
	static final int RED = 0xFFE00000, GREEN = 0xFF00C000, BLUE = 0xFF0000E0;

	private LobbyScene openLobby() {
		Handler old = bean.client.handler;
		enter(3);
		// state 0 ran initBroadcast; nothing has been sent yet.
		bean.client.broadcastAddr = InetAddress.getLoopbackAddress();
		until("lobby ready", () -> bean.client.handler != old && bean.client.handler != null
				&& bean.client.running && ((LobbyScene) scene()).fade.index == 0);
		return (LobbyScene) scene();
	}

	private static byte[] hostPacket(int command, String name, int colour) {
		Packet packet = ByteUtil.newPacket(command);
		packet.name = name;
		packet.color = colour;
		return packet.toBytes();
	}

	/** A datagram from the stand-in host at the given loopback address to the lobby. */
	private static void datagram(String host, byte[] data) throws Exception {
		try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(host, 0))) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 19907));
		}
	}

	private static void handle(LobbyScene lobby, int command, String host, String name, int colour) {
		Packet packet = new Packet();
		packet.parse(hostPacket(command, name, colour));
		lobby.handlePacket(packet, host);
	}

	private int rowColour(int row) {
		return screen().getPixel(150, 380 + 100 * row);
	}

	@Test
	public void searchListsHostsBookShowsAllAndTapJoins() throws Exception {
		LobbyScene lobby = openLobby();
		// The lobby's socket is bound to the wildcard address; Linux hands a unicast datagram to
		// the socket whose bound address matches exactly, so this stand-in gets the query whatever
		// the bind order.
		try (DatagramSocket standIn = new DatagramSocket(null)) {
			standIn.setReuseAddress(true);
			standIn.bind(new InetSocketAddress("127.0.0.1", 19907));
			standIn.setSoTimeout(5000);
			tap(215, 590);
			frames(2);
			DatagramPacket query = new DatagramPacket(new byte[100], 100);
			standIn.receive(query);
			Packet packet = new Packet();
			packet.parse(query.getData());
			assertEquals(7, packet.command);
		}

		datagram("127.0.0.2", hostPacket(8, "Ann", RED));
		until("Ann listed", () -> lobby.hostList.entries.size() == 1);
		datagram("127.0.0.3", hostPacket(8, "Bob", GREEN));
		until("Bob listed", () -> lobby.hostList.entries.size() == 2);
		assertEquals("Ann", lobby.hostList.entries.valueAt(0).name);
		assertEquals(RED, rowColour(0));
		assertEquals(GREEN, rowColour(1));

		datagram("127.0.0.2", hostPacket(10, null, 0));
		until("Ann gone", () -> lobby.hostList.entries.size() == 1);
		assertEquals("127.0.0.3", lobby.hostList.entries.valueAt(0).address);
		assertEquals(GREEN, rowColour(0));

		tap(1065, 590);
		frames(1);
		assertSame(bean.peers, lobby.hostList.entries);
		assertEquals(2, bean.peers.size());
		int ann = bean.peers.indexOfKey(lobby.hostList.findKeyByAddress("127.0.0.2"));
		assertEquals(RED, rowColour(ann));
		assertEquals(GREEN, rowColour(1 - ann));

		tap(640, 380 + 100 * ann);
		until("player's room", () -> scene() instanceof GameScene);
		assertEquals("127.0.0.2", bean.hostAddress);
		assertFalse(bean.client.running);
		until("player's server", () -> bean.connection.serverSocket != null);
	}

	@Test
	public void backReturnsToMenuAndCreateOpensHostRoom() {
		openLobby();
		bean.onBackPressed();
		until("menu", () -> scene() instanceof MenuScene);
		assertFalse(bean.client.running);

		openLobby();
		tap(950, 220);
		until("host's room", () -> scene() instanceof GameScreen);
		bean.multicastServer.broadcastAddr = InetAddress.getLoopbackAddress();
		assertFalse(bean.client.running);
		until("host's servers", () -> bean.connection.serverSocket != null
				&& bean.multicastServer.handler != null);
	}

	/** Repeats update in place, in the new colour; a new host takes the freed row. */
	@Test
	public void announcementsKeepOneRowPerHost() {
		LobbyScene lobby = openLobby();
		handle(lobby, 8, "127.0.0.2", "Ann", RED);
		handle(lobby, 8, "127.0.0.3", "Bob", GREEN);
		assertEquals(RED, rowColour(0));
		handle(lobby, 8, "127.0.0.2", "Amy", BLUE);
		assertEquals(2, lobby.hostList.entries.size());
		assertEquals(2, bean.peers.size());
		assertEquals("Amy", lobby.hostList.entries.get(0).name);
		assertEquals(BLUE, rowColour(0));

		handle(lobby, 10, "127.0.0.9", null, 0);
		handle(lobby, 10, "127.0.0.2", null, 0);
		assertEquals(1, lobby.hostList.entries.size());
		handle(lobby, 8, "127.0.0.4", "Cy", RED);
		assertEquals("Cy", lobby.hostList.entries.get(0).name);
		assertEquals("Bob", lobby.hostList.entries.get(1).name);
		assertEquals(3, bean.peers.size());
	}

	/**
	 * A tap on the book over a listed row joins nothing; the book ignores goodbyes and opens again
	 * on the next visit; search goes back to an empty list of fresh answers.
	 */
	@Test
	public void bookKeepsGoodbyesAndSearchLeavesIt() {
		LobbyScene lobby = openLobby();
		handle(lobby, 8, "127.0.0.2", "Ann", RED);
		handle(lobby, 8, "127.0.0.4", "Cy", BLUE);
		handle(lobby, 8, "127.0.0.5", "Dan", BLUE);
		tap(1065, 590); // the third row lies under the book
		frames(30);
		assertEquals(1, lobby.state);
		assertTrue(lobby.bookOpen);
		handle(lobby, 10, "127.0.0.2", null, 0);
		assertEquals(3, lobby.hostList.entries.size());

		bean.onBackPressed();
		until("menu", () -> scene() instanceof MenuScene);
		lobby = openLobby();
		tap(1065, 590);
		frames(1);
		assertSame(bean.peers, lobby.hostList.entries);

		tap(215, 590);
		frames(1);
		assertFalse(lobby.bookOpen);
		assertEquals(8, lobby.bookButton.index);
		assertNotSame(bean.peers, lobby.hostList.entries);
		assertEquals(0, lobby.hostList.entries.size());
		handle(lobby, 8, "127.0.0.3", "Bob", GREEN);
		assertEquals(1, lobby.hostList.entries.size());
		assertEquals(GREEN, rowColour(0));
	}

	/** A datagram with a bad name length is dropped and later ones still arrive. */
	@Test
	public void badDatagramIsDropped() throws Exception {
		LobbyScene lobby = openLobby();
		byte[] bad = hostPacket(8, "Ann", RED);
		System.arraycopy(ByteUtil.intToBytes(20000), 0, bad, 16, 4);
		datagram("127.0.0.2", bad);
		datagram("127.0.0.3", hostPacket(8, "Bob", GREEN));
		until("Bob listed", () -> lobby.hostList.entries.size() == 1);
		assertEquals("Bob", lobby.hostList.entries.valueAt(0).name);
	}

	/** A drag that starts on a row scrolls the list and joins nothing. */
	@Test
	public void dragFromARowScrolls() {
		LobbyScene lobby = openLobby();
		for (int i = 2; i <= 6; i++) {
			handle(lobby, 8, "127.0.0." + i, "H" + i, RED);
		}
		drag(640, 380, 640, 230);
		frames(30);
		assertEquals(1, lobby.state);
		assertEquals(140, lobby.hostList.scrollOffset); // five rows of 100 in 360
	}

	/** A tap in the list below the last row joins nothing. */
	@Test
	public void tapBelowRowsJoinsNothing() {
		LobbyScene lobby = openLobby();
		handle(lobby, 8, "127.0.0.2", "Ann", RED);
		tap(640, 480);
		frames(30);
		assertEquals(1, lobby.state);
		assertTrue(scene() instanceof LobbyScene);
	}
}
