/*
 * Every 200 ms, under its lock, tries to deliver each queued session's packet to its client over
 * TCP port 9907. requests is the server's own sessions map, not a copy, so removals here also show
 * in the server. A session that was sent is removed, and one that failed returns to state 0 for
 * the next round.
 */
package app.net;

import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 服务器的数据请求线程类
 */
public class ServerProber implements Runnable {

	public boolean running = false;

	/**
	 * 服务器
	 */
	public ConnectionServer owner;

	/**
	 * 用户的数据请求队列
	 */
	public SparseArray<Session> requests;
	
	/**
	 * 本轮发送过的Key
	 */
	public Vector<Integer> triedKeys;

	/**
	 * 锁
	 */
	public ReentrantLock lock;

	/**
	 * 构造函数
	 * 
	 * @param server Server对象
	 */
	public ServerProber(ConnectionServer server) {
		owner = server;
		requests = server.sessions;
		lock = new ReentrantLock();
		triedKeys = new Vector<Integer>();
	};

	/**
	 * 发送数据包，其中包括数据请求包
	 */
	public void sendPending() {
		triedKeys.clear();
		for (int i = 0; i < requests.size(); i++) {
			Session session = requests.valueAt(i);
			Packet packet = session.packet;
			ClientInfo info = session.client;
			// targetId is set before toBytes so that the sent packet carries the client's id.
			packet.targetId = info.id;
			String dest = info.address;
			Socket socket = null;
			DataOutputStream outputStream = null;
			BufferedInputStream inputStream = null;
			try {
				socket = new Socket();
				// Binding to null picks an ephemeral port on any local address.
				socket.bind(null);
				// The 200 ms timeout limits how long one unreachable client can delay the rest of
				// the round.
				socket.connect(new InetSocketAddress(dest, 9907), 200);
				inputStream = new BufferedInputStream(socket.getInputStream());
				outputStream = new DataOutputStream(socket.getOutputStream());
				outputStream.write(packet.toBytes());
				outputStream.flush();
				session.state = 2;
			} catch (ConnectException e) {
				// State 1 marks a failed send. The second pass turns it back to 0.
				session.state = 1;
			} catch (IOException e) {
				session.state = 1;
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			triedKeys.add(session.client.id);
		}
		// Removal waits for this second pass because removing from the SparseArray while walking
		// it by index would shift entries and skip some. The lookup by client id relies on
		// requests being keyed by that id.
		for (int i = 0; i < triedKeys.size(); i++) {
			int key = triedKeys.get(i);
			Session session = requests.get(key);
			if (session != null) {
				if (session.state == 2) {
					requests.remove(key);
				} else if (session.state == 1) {
					session.state = 0;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		running = true;
		while (running) {
			lock.lock();
			try {
				sendPending();
			} finally {
				lock.unlock();
			}

			try {
				// The sleep comes after unlock, so the lock is held only during a send round.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
