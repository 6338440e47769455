/*
 * Checks the message format and the server's bookkeeping. Each test builds packets with
 * ByteUtil.newPacket, turns them into bytes with toBytes and reads them back through the shared
 * ConnectionServer's readMessage (or Packet.parse for datagrams), then compares the fields that
 * the packet's type carries. The last test fills the server's client table and session queue and
 * drives its sender against real loopback sockets on port 9907. It runs under Robolectric, which
 * supplies the Android SparseArray the packets hold.
 */
package app.net;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import app.core.PacketBuffer;
import app.game.board.CardData;
import app.game.board.ReplyBody;
import common.util.codec.ByteUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The wire format: every command as newPacket types it survives toBytes and readMessage, the UDP
 * ones Packet.parse; and the server's client table and send queue.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	/**
	 * JUnit 4 makes a new test instance per test method, so each test starts with a fresh server
	 * whose client table and sessions are empty.
	 */
	private final ConnectionServer server = new ConnectionServer();

	/**
	 * Serialises the packet and reads it back from an in-memory stream, the same readMessage path
	 * a socket's input takes.
	 */
	private Packet roundTrip(Packet packet) throws IOException {
		return server.readMessage(new BufferedInputStream(new ByteArrayInputStream(packet.toBytes())));
	}

	/**
	 * Every field gets a distinct non-default value, so a field the codec drops shows up as a
	 * mismatch; ownerId takes the type argument, -1 for the A.I. card and 2 for Bob.
	 */
	private static CardData card(int type, int color, String label) {
		CardData card = new CardData();
		card.ownerId = type;
		card.setColor(color);
		card.kind = 2;
		card.cardType = 8;
		card.teamPick = 1;
		card.vote = 3;
		card.questCard = 2;
		card.knownType = -2;
		card.label = label;
		return card;
	}

	/**
	 * Two peers with ids 1 and 2 whose colour's low bits equal the id, so peer 2 gets 0xFF000002,
	 * the value assertPeers checks.
	 */
	private static SparseArray<PeerInfo> peers() {
		SparseArray<PeerInfo> peers = new SparseArray<PeerInfo>();
		for (int id = 1; id <= 2; id++) {
			PeerInfo peer = new PeerInfo();
			peer.peerId = id;
			peer.color = 0xFF000000 | id;
			peer.name = "p" + id;
			peers.put(id, peer);
		}
		return peers;
	}

	private static void assertPeers(SparseArray<PeerInfo> peers) {
		assertEquals(2, peers.size());
		assertEquals(0xFF000002, peers.get(2).color);
		assertEquals("p2", peers.get(2).name);
	}

	@Test
	public void everyCommandKeepsItsFields() throws IOException {
		// Indexed by command, with index 0 unused: for example, command 3 must be type 2, command
		// 5 type 4 and command 8 type 1, while 7, 9 and 10 are type 0.
		int[] types = { 0, 1, 0, 2, 3, 4, 5, 0, 1, 0, 0 };
		for (int command = 1; command <= 10; command++) {
			Packet sent = ByteUtil.newPacket(command);
			assertEquals("type of command " + command, types[command], sent.type);
			// Every field is set whatever the type, so the checks below show both that a type's
			// own fields survive and that type 0 brings name and peers back as null.
			sent.targetId = 7;
			sent.name = "Ann é";
			sent.color = -16711936;
			sent.vote = 1;
			sent.questCard = 2;
			sent.typeTwoCount = 3;
			sent.typeOneCount = 4;
			sent.peers = peers();
			sent.entries = new Vector<CardData>();
			sent.entries.add(card(-1, 0xFF404040, "A.I"));
			sent.entries.add(card(2, 0xFF00FF00, "Bob"));
			sent.view = new ReplyBody();
			sent.view.stage = 1;
			sent.view.blueScore = 2;
			sent.view.redScore = 3;
			sent.view.yesCount = 4;
			sent.view.noCount = 5;
			sent.view.side = 6;
			sent.view.successCount = 7;
			sent.view.failCount = 8;
			sent.view.phase = 9;
			sent.view.cardTypes = new Vector<Integer>();
			sent.view.cardTypes.add(13);
			sent.view.cardTypes.add(1);
			// The view shares the entries vector, so type 3 reads the same two cards through
			// view.cards.
			sent.view.cards = sent.entries;

			Packet got = roundTrip(sent);
			assertEquals(command, got.command);
			assertEquals(7, got.targetId);
			assertEquals(sent.type, got.type);
			// The compared fields follow the type: 1 carries name and colour; 2 counts, peers and
			// entries; 3 peers and the view; 4 and 5 name, colour and one of vote or questCard,
			// the other coming back 0.
			if (got.type == 1) {
				assertEquals("Ann é", got.name);
				assertEquals(-16711936, got.color);
			} else if (got.type == 2) {
				assertEquals(3, got.typeTwoCount);
				assertEquals(4, got.typeOneCount);
				assertPeers(got.peers);
				assertEquals(2, got.entries.size());
				CardData bob = got.entries.get(1);
				assertEquals(2, bob.ownerId);
				assertEquals(0xFF00FF00, bob.color);
				assertEquals(2, bob.kind);
				assertEquals(8, bob.cardType);
				assertEquals("Bob", bob.label);
			} else if (got.type == 3) {
				assertPeers(got.peers);
				ReplyBody view = got.view;
				// The nine view numbers were set to 1 through 9 in this order, so index i must
				// hold i + 1.
				int[] numbers = { view.stage, view.blueScore, view.redScore, view.yesCount, view.noCount,
						view.side, view.successCount, view.failCount, view.phase };
				for (int i = 0; i < numbers.length; i++) {
					assertEquals(i + 1, numbers[i]);
				}
				assertEquals(2, view.cardTypes.size());
				assertEquals(13, (int) view.cardTypes.get(0));
				CardData ai = view.cards.get(0);
				assertEquals(-1, ai.ownerId);
				assertEquals(0xFF404040, ai.color);
				assertEquals(1, ai.teamPick);
				assertEquals(3, ai.vote);
				assertEquals(2, ai.questCard);
				assertEquals(-2, ai.knownType);
				assertEquals("A.I", ai.label);
			} else if (got.type == 4 || got.type == 5) {
				assertEquals(-16711936, got.color);
				assertEquals("Ann é", got.name);
				assertEquals(got.type == 4 ? 1 : 0, got.vote);
				assertEquals(got.type == 5 ? 2 : 0, got.questCard);
			} else {
				assertNull(got.name);
				assertNull(got.peers);
			}
		}
	}

	@Test
	public void datagramsParse() {
		Packet announce = ByteUtil.newPacket(8);
		announce.name = "Host";
		announce.color = 0xFFFF0000;
		// The packet sits at the start of a 10000-byte zero-filled buffer, as in a receive buffer,
		// so parse must read only the packet's own fields.
		byte[] data = new byte[10000];
		byte[] bytes = announce.toBytes();
		System.arraycopy(bytes, 0, data, 0, bytes.length);
		Packet got = new Packet();
		got.parse(data);
		assertEquals(8, got.command);
		assertEquals("Host", got.name);
		assertEquals(0xFFFF0000, got.color);

		// The same Packet is reused, so this parse must set command and type afresh: 10 and 0.
		got.parse(ByteUtil.newPacket(10).toBytes());
		assertEquals(10, got.command);
		assertEquals(0, got.type);

		// A name longer than the datagram is refused, not read past the end.
		byte[] bad = new byte[24];
		// The 24-byte datagram holds 1 at offset 12 and a name length of 100 at offset 16, but
		// only 4 bytes follow, so parse must throw IllegalArgumentException instead of reading
		// past the end.
		System.arraycopy(ByteUtil.intToBytes(1), 0, bad, 12, 4);
		System.arraycopy(ByteUtil.intToBytes(100), 0, bad, 16, 4);
		try {
			got.parse(bad);
			fail("name length past the end was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void brokenMessagesAreRefused() throws IOException {
		// No body: command 0.
		byte[] empty = ByteUtil.intToBytes(0);
		// A length prefix of 0 with no body yields a Packet with command 0 rather than an error.
		assertEquals(0, server.readMessage(new BufferedInputStream(new ByteArrayInputStream(empty))).command);

		// A message that arrives a byte at a time is read whole, length prefix included.
		ByteArrayInputStream trickle = new ByteArrayInputStream(ByteUtil.newPacket(2).toBytes()) {
			// Hands out at most one byte per read and reports nothing available, so readMessage
			// only gets the whole message if it loops until the prefix and the full body are in.
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}

			@Override
			public synchronized int available() {
				return 0;
			}
		};
		assertEquals(2, server.readMessage(new BufferedInputStream(trickle)).command);

		// A connection closed before its first byte carries no message.
		try {
			server.readMessage(new BufferedInputStream(new ByteArrayInputStream(new byte[0])));
			fail("an empty connection gave a message");
		} catch (EOFException expected) {
		}

		// A body shorter than its length prefix.
		byte[] whole = ByteUtil.newPacket(2).toBytes();
		// Cutting the last two bytes leaves the body shorter than its prefix says, which must end
		// in EOFException.
		byte[] cut = new byte[whole.length - 2];
		System.arraycopy(whole, 0, cut, 0, cut.length);
		try {
			server.readMessage(new BufferedInputStream(new ByteArrayInputStream(cut)));
			fail("short body was accepted");
		} catch (EOFException expected) {
		}

		// A card count larger than the body could hold.
		PacketBuffer body = new PacketBuffer();
		// The last int, 1000, is a card count far beyond the few bytes left in the body;
		// readMessage must refuse it with an IOException whose message names the count.
		for (int field : new int[] { 3, 2, 2, 0, 0, 0, 1000 }) {
			body.writeInt(field);
		}
		// Four extra bytes for the length prefix: copyBytes is given the prefix first and then
		// each chunk, so the array holds prefix then body.
		byte[] message = new byte[body.size + 4];
		body.copyBytes(message, ByteUtil.intToBytes(body.size));
		for (byte[] chunk : body.chunks) {
			body.copyBytes(message, chunk);
		}
		try {
			server.readMessage(new BufferedInputStream(new ByteArrayInputStream(message)));
			fail("count past the body was accepted");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("1000"));
		}
	}

	@Test
	public void clientsAndQueue() throws IOException {
		// ServerProber is the sender whose sendPending works through the sessions queued below.
		server.sender = new ServerProber(server);
		ClientInfo host = new ClientInfo();
		host.id = 1;
		host.address = "127.0.0.1";
		server.clientInfos.put(1, host);
		// A new address takes the first free id from 2; the same address keeps its id.
		try (ServerSocket listener = new ServerSocket(0);
				Socket a = new Socket("127.0.0.1", listener.getLocalPort());
				Socket b = new Socket("127.0.0.2", listener.getLocalPort())) {
			assertEquals(1, server.findOrAddClient(a).id);
			assertEquals(2, server.findOrAddClient(b).id);
			assertEquals(2, server.findOrAddClient(b).id);
		}

		// Only the latest packet per known client is kept; unknown ids are dropped.
		Packet first = ByteUtil.newPacket(3);
		first.targetId = 1;
		server.enqueue(first);
		Packet vote = ByteUtil.newPacket(5);
		vote.targetId = 1;
		vote.name = "me";
		server.enqueue(vote);
		Packet stray = ByteUtil.newPacket(2);
		stray.targetId = 9;
		server.enqueue(stray);
		assertEquals(1, server.sessions.size());
		assertEquals(5, server.sessions.get(1).packet.command);

		// Nobody listens on 9907: the send fails and stays queued for the next pass.
		server.sender.sendPending();
		assertEquals(0, server.sessions.get(1).state);

		// Delivered to port 9907 of the client's address, then dropped from the queue.
		try (ServerSocket phone = new ServerSocket(9907, 5, java.net.InetAddress.getLoopbackAddress())) {
			server.sender.sendPending();
			assertEquals(0, server.sessions.size());
			try (Socket in = phone.accept()) {
				Packet got = server.readMessage(new BufferedInputStream(in.getInputStream()));
				assertEquals(5, got.command);
				assertEquals(1, got.targetId);
				assertEquals("me", got.name);
			}
		}
	}
}
