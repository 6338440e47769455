package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.core.GameBean;
import common.util.codec.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * Replies to discovery packets and broadcasts this player's name and colour on UDP port 19907.
 */
public class MulticastServer implements Runnable, Handler.Callback {

	/**
	 * 广播地址
	 */
	public InetAddress broadcastAddr;

	/**
	 * socket udp连接
	 */
	public MulticastSocket socket;

	/**
	 * 消息处理
	 */
	public Handler handler;

	/**
	 * 循环控制变量
	 */
	public volatile boolean running;

	/**
	 * 游戏
	 */
	public GameBean game;

	/**
	 * 构造函数
	 * 
	 * @param game 游戏
	 */
	public MulticastServer(GameBean game) {
		this.game = game;
	}

	public final void initBroadcast() {
		try {
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				NetworkInterface networkInterface = networks.nextElement();
				List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
				for (int i = 0; i < addresses.size(); i++) {
					InetAddress broadcast = addresses.get(i).getBroadcast();
					if (broadcast != null) {
						broadcastAddr = broadcast;
						break;
					}
				}
			}
		} catch (SocketException e) {
			Log.v("TEST", "initBroadcast e:" + e.toString());
		}
	}

	/**
	 * 广播数据包
	 * 
	 * @param response 数据包
	 */
	public void sendPacket(Packet response) {
		// Without a broadcast address, this packet is dropped and the address is looked up for the
		// next call.
		if (broadcastAddr != null) {
			byte[] requestData = response.toBytes();
			DatagramPacket request;
			try {
				request = new DatagramPacket(requestData, requestData.length, broadcastAddr, 19907);
				socket.send(request);
			} catch (SocketException e) {
				Log.v("TEST", "sendPacket Socket:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("TEST", "sendPacket IO:" + e.toString());
				e.printStackTrace();
			}
		} else {
			initBroadcast();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 broadcasts name and colour to all hosts, and message 2 sends the same packet
		// only to the host in msg.obj. Message 3 broadcasts the packet from newPacket(10) with no
		// fields set.
		if (msg.what == 1) {
			Packet packet = ByteUtil.newPacket(8);
			packet.name = game.playerName;
			packet.color = game.playerColor;
			sendPacket(packet);
		} else if (msg.what == 2) {
			String host = (String) msg.obj;
			Packet packet = ByteUtil.newPacket(8);
			packet.name = game.playerName;
			packet.color = game.playerColor;
			byte[] requestData = packet.toBytes();
			DatagramPacket request;
			try {
				// The reply goes to port 19907, the same port the queries are broadcast to.
				request = new DatagramPacket(requestData, requestData.length, new InetSocketAddress(host, 19907));
				socket.send(request);
			} catch (SocketException e) {
				Log.v("TEST", "Server sendPacket Socket:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("TEST", "Server sendPacket IO:" + e.toString());
				e.printStackTrace();
			}
		} else if (msg.what == 3) {
			Packet packet = ByteUtil.newPacket(10);
			sendPacket(packet);
		}
		return true;
	}

	/**
	 * 关闭监听 并退出线程
	 */
	public void stop() {
		if (running) {
			running = false;
			socket.close();
		}
		if (handler != null) {
			handler.getLooper().quit();
		} else {
			Log.v("TEST", "MulticastServer handler==null");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// stop() closes the socket, which ends the blocked receive with an IOException, and the
		// loop then exits.
		byte[] data = new byte[10000];
		DatagramPacket request = new DatagramPacket(data, data.length);
		running = true;
		while (running) {
			try {
				// receive() shrinks the length to the last packet; restore the full buffer
				request.setLength(data.length);
				socket.receive(request);
				String host = request.getAddress().getHostAddress();
				// The header holds the length prefix at 0, command at 4, targetId at 8 and type at
				// 12. Only command and type are kept.
				int cursor = 0;
				ByteUtil.readInt(data, cursor);
				cursor += 4;
				int command = ByteUtil.readInt(data, cursor);
				cursor += 4;
				ByteUtil.readInt(data, cursor);
				cursor += 4;
				int type = ByteUtil.readInt(data, cursor);
				cursor += 4;

				// A type 1 body is checked and skipped, but its values are not used. A bad name
				// length drops the packet before any reply is sent.
				if (type == 1) {
					int nameLength = ByteUtil.readInt(data, cursor);
					cursor += 4;
					if (nameLength < 0 || nameLength > data.length - cursor - 4) {
						continue;
					}
					new String(data, cursor, nameLength);
					cursor += nameLength;
					ByteUtil.readInt(data, cursor);
				}
				// Only command 7 gets a reply. The reply is posted to the handler, so the send
				// runs on the handler's thread rather than in this receive loop.
				if (command == 7) {
					Message requestMsg = new Message();
					requestMsg.what = 2;
					requestMsg.obj = host;
					handler.sendMessage(requestMsg);
				}
			} catch (IOException e) {
				Log.v("TEST", "error:" + e.toString());
				e.printStackTrace();
			}
		}
	}
};
