/*
 * Finds LAN hosts by broadcasting a query on UDP port 19907 and passes every received datagram to
 * the lobby listener. handleMessage sends the query on message 1, and run() loops on a blocking
 * receive, parsing each datagram into a Packet on the same thread. socket, handler and listener
 * are public fields filled in from outside; run() needs socket and listener. stop() clears the
 * volatile running flag and closes the socket so that the receive loop ends.
 */
package app.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.game.board.LobbyScene;
import common.util.codec.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class MulticastClient implements Runnable, Handler.Callback {

	/**
	 * 广播地址
	 */
	public InetAddress broadcastAddr;

	/**
	 * socket udp连接
	 */
	public MulticastSocket socket;

	/**
	 * 循环控制变量
	 */
	public volatile boolean running;

	/**
	 * 消息处理类
	 */
	public Handler handler;

	/**
	 * 一些事件监听程序
	 */
	public LobbyScene listener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Packet query = ByteUtil.newPacket(7);
			if (broadcastAddr != null) {
				byte[] requestData = query.toBytes();
				DatagramPacket request;
				try {
					request = new DatagramPacket(requestData, requestData.length, broadcastAddr, 19907);
					socket.send(request);
				} catch (SocketException e) {
					Log.v("TEST", "Client sendPacket Socket:" + e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.v("TEST", "Client sendPacket IO:" + e.toString());
					e.printStackTrace();
				}
			} else {
				// Without a broadcast address, this message only looks one up and sends nothing.
				// The query goes out on a later message 1.
				initBroadcast();
			}
		}
		return true;
	}

	public final void initBroadcast() {
		try {
			Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
			while (networks.hasMoreElements()) {
				NetworkInterface networkInterface = networks.nextElement();
				List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();
				// The break leaves only this inner loop and the outer loop keeps scanning, so the
				// last interface that has a broadcast address wins.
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
	 * 关闭监听 并退出线程
	 */
	public void stop() {
		// Closing the socket makes a receive() blocked in run() throw. The loop then sees running
		// as false and exits.
		if (running) {
			running = false;
			socket.close();
		}
		// Quitting the looper ends the thread that dispatches handleMessage. A missing handler is
		// only logged.
		if (handler != null) {
			handler.getLooper().quit();
		} else {
			Log.v("TEST", "MulticastClient handler==null");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		byte[] data = new byte[10000];
		DatagramPacket request = new DatagramPacket(data, data.length);
		running = true;
		while (running) {
			try {
				// receive() shrinks the length to the last packet; restore the full buffer
				request.setLength(data.length);
				socket.receive(request);
				Packet packet = new Packet();
				String host = request.getAddress().getHostAddress();
				// For a type 1 packet, parse throws IllegalArgumentException when the name length
				// does not fit. It is caught below, so the bad datagram is logged and the loop
				// goes on.
				packet.parse(data);
				listener.handlePacket(packet, host);
			} catch (IllegalArgumentException e) {
				Log.v("TEST", "Client error:" + e.toString());
			} catch (IOException e) {
				Log.v("TEST", "Client error:" + e.toString());
				e.printStackTrace();
			}
		}
	}
}
