package app.net;

import android.util.Log;
import android.util.SparseArray;

import app.game.board.CardData;
import app.game.board.ReplyBody;
import app.core.PacketBuffer;

import common.util.codec.ByteUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listens on port 9907 and takes exactly one length-prefixed message per accepted connection,
 * handing it to the callback with the id of the sending address.
 */
public class ConnectionServer implements Runnable {
   public GameListener callback;
   public ServerProber sender;
   public SparseArray<PeerInfo> peers = new SparseArray<PeerInfo>();
   public SparseArray<ClientInfo> clientInfos = new SparseArray<ClientInfo>();
   public SparseArray<Session> sessions = new SparseArray<Session>();
   public ServerSocket serverSocket;
   public boolean running;
   public Thread thread;

   /**
    * enqueue keys pending sessions by targetId, so setting it to 1 routes this packet to the
    * client registered under id 1.
    */
   public void send(Packet packet) {
      packet.targetId = 1;
      this.enqueue(packet);
   }

   /**
    * Needs sender to exist, so call only after startServer. Packets for ids with no ClientInfo
    * are dropped, and a new Session replaces any pending one for the same id, so only the latest
    * packet per client is kept.
    */
   public void enqueue(Packet packet) {
      ReentrantLock lock = this.sender.lock;
      lock.lock();

      try {
         int clientId = packet.targetId;
         ClientInfo client = this.clientInfos.get(clientId);
         if(client != null) {
            Session session = new Session(client, packet);
            this.sessions.put(clientId, session);
         }
      } finally {
         lock.unlock();
      }

   }

   /**
    * The same Packet instance is passed for every peer, with targetId rewritten before each
    * enqueue.
    */
   public void broadcast(int command) {
      Packet packet = ByteUtil.newPacket(command);

      for(int index = 0; index < this.peers.size(); ++index) {
         packet.targetId = this.peers.valueAt(index).peerId;
         this.enqueue(packet);
      }

   }

   /**
    * Clients are matched by host address alone, so a reconnect from the same address reuses its
    * id.
    */
   public final ClientInfo findOrAddClient(Socket socket) {
      String address = socket.getInetAddress().getHostAddress();

      for(int index = 0; index < this.clientInfos.size(); ++index) {
         ClientInfo client = this.clientInfos.valueAt(index);
         if(client.address.equals(address)) {
            return client;
         }
      }

      ClientInfo newClient = new ClientInfo();
      newClient.address = address;

      // New clients take the first free id from 2 upwards; id 1 is the host.
      int id;
      for(id = 2; id >= 0 && this.clientInfos.get(id) != null; ++id) {
      }

      newClient.id = id;
      this.clientInfos.put(id, newClient);
      return newClient;
   }

   public final Packet readMessage(BufferedInputStream input) throws IOException {
      Packet packet = new Packet();
      // A 4-byte length prefix is followed by the message body.
      byte[] header = new byte[4];
      new DataInputStream(input).readFully(header);
      int length = ByteUtil.readInt(header, 0);
      // A zero or negative length yields a packet with command 0 and no body read.
      if(length > 0) {
         byte[] body = readBody(input, length);
         PacketBuffer buffer = new PacketBuffer(body);
         packet.command = buffer.readInt();
         packet.targetId = buffer.readInt();
         packet.type = buffer.readInt();
         // type selects the body layout: 1 name and colour, 2 both side counts, peers and cards, 3
         // peers, view, card types and cards, 4 and 5 colour, name and one int. Any other type
         // keeps only the three header ints.
         if(packet.type == 1) {
            packet.name = buffer.readString();
            packet.color = buffer.readInt();
         } else {
            int remaining;
            if(packet.type == 2) {
               packet.typeTwoCount = buffer.readInt();
               packet.typeOneCount = buffer.readInt();
               packet.readPeers(buffer);
               packet.entries = new Vector<CardData>();

               for(remaining = readCount(buffer, body.length); remaining > 0; --remaining) {
                  CardData card = new CardData();
                  card.ownerId = buffer.readInt();
                  card.setColor(buffer.readInt());
                  card.kind = buffer.readInt();
                  card.cardType = buffer.readInt();
                  card.label = buffer.readString();
                  packet.entries.add(card);
               }
            } else if(packet.type == 3) {
               packet.readPeers(buffer);
               packet.view = new ReplyBody();
               packet.view.stage = buffer.readInt();
               packet.view.blueScore = buffer.readInt();
               packet.view.redScore = buffer.readInt();
               packet.view.yesCount = buffer.readInt();
               packet.view.noCount = buffer.readInt();
               packet.view.side = buffer.readInt();
               packet.view.successCount = buffer.readInt();
               packet.view.failCount = buffer.readInt();
               packet.view.phase = buffer.readInt();
               Vector<Integer> cardTypes = new Vector<Integer>();

               for(remaining = readCount(buffer, body.length); remaining > 0; --remaining) {
                  cardTypes.add(buffer.readInt());
               }

               packet.view.cardTypes = cardTypes;
               Vector<CardData> cards = new Vector<CardData>();

               // Cards here carry four more ints than type 2 cards: team pick, vote, quest card and
               // known type, before the label.
               for(remaining = readCount(buffer, body.length); remaining > 0; --remaining) {
                  CardData card = new CardData();
                  card.ownerId = buffer.readInt();
                  card.setColor(buffer.readInt());
                  card.kind = buffer.readInt();
                  card.cardType = buffer.readInt();
                  card.teamPick = buffer.readInt();
                  card.vote = buffer.readInt();
                  card.questCard = buffer.readInt();
                  card.knownType = buffer.readInt();
                  card.label = buffer.readString();
                  cards.add(card);
               }

               packet.view.cards = cards;
            } else if(packet.type == 4) {
               packet.color = buffer.readInt();
               packet.name = buffer.readString();
               packet.vote = buffer.readInt();
            } else if(packet.type == 5) {
               packet.color = buffer.readInt();
               packet.name = buffer.readString();
               packet.questCard = buffer.readInt();
            }
         }
      } else {
         packet.command = 0;
      }

      return packet;
   }

   /**
    * Loops because one read may return fewer bytes than asked. The buffer starts at most 8192
    * bytes and grows only as data arrives, so a large declared length allocates nothing up front.
    * A stream ending early throws EOFException.
    */
   private static byte[] readBody(BufferedInputStream input, int length) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
      byte[] chunk = new byte[8192];
      int total = 0;
      while(total < length) {
         // Never reads past the declared length, so bytes after this message stay in the stream.
         int read = input.read(chunk, 0, Math.min(chunk.length, length - total));
         if(read < 0) {
            throw new EOFException("Message body shorter than declared length " + length);
         }
         out.write(chunk, 0, read);
         total += read;
      }
      return out.toByteArray();
   }

   /**
    * Rejects counts larger than the body could hold. For example, a 40-byte body allows at most 10
    * elements. A negative count passes, and the callers' loops then run zero times.
    */
   private static int readCount(PacketBuffer buffer, int bodyLength) throws IOException {
      int count = buffer.readInt();
      // Every element takes at least one 4-byte field of the body.
      if(count > bodyLength / 4) {
         throw new IOException("Element count " + count + " exceeds message size");
      }
      return count;
   }

   /**
    * Closing the server socket makes a blocked accept() throw, and run then leaves its loop
    * because running is false. All tables are cleared, including the host entry under id 1, so a
    * restart must register it again.
    */
   public void stop() {
      if(this.running) {
         this.running = false;

         try {
            if(this.serverSocket != null) {
               this.serverSocket.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
            Log.v("TEST", "stop e:" + e);
         }
      }

      if(this.sender != null) {
         this.sender.running = false;
      }

      this.clientInfos.clear();
      this.peers.clear();
      this.sessions.clear();
   }

   @Override
   public void run() {
      // If binding fails, serverSocket stays null, onReset(0) is reported, and the accept loop
      // never runs.
      this.serverSocket = null;

      try {
         this.serverSocket = new ServerSocket(9907);
      } catch (IOException e) {
         Log.v("TEST", "serverSocket e:" + e.toString());
         this.callback.onReset(0);
      }

      while(this.running && this.serverSocket != null) {
         Socket socket = null;
         BufferedInputStream input = null;
         DataOutputStream output = null;

         try {
            socket = this.serverSocket.accept();
            input = new BufferedInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());
            // The client is registered before reading, so a connection whose message fails to
            // parse still gets an id.
            // The client table is shared with the enqueueing threads, so it changes under their lock.
            this.sender.lock.lock();
            ClientInfo client = this.findOrAddClient(socket);
            this.sender.lock.unlock();
            Packet packet = this.readMessage(input);
            // The callback runs on this server thread, not the UI thread.
            this.callback.onMessage(packet, client.id);
         } catch (IOException e) {
            e.printStackTrace();
            Log.v("TEST", "run e:" + e.toString());
         } finally {
            // Input, output and socket are closed after every message, so each message needs a
            // fresh connection.
            try {
               if(input != null) {
                  input.close();
               }

               if(output != null) {
                  output.close();
               }

               if(socket != null) {
                  socket.close();
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

         }
      }

   }

   public final void startServer() {
      // running must be true before the thread starts, or run exits at once.
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
      // Created after the server thread starts. send and enqueue use its lock, so nothing may be
      // sent before this line runs.
      this.sender = new ServerProber(this);
      Thread senderThread = new Thread(this.sender);
      senderThread.start();
   }
}
