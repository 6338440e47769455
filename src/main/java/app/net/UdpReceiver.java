package app.net;

import android.os.Handler;
import android.os.Looper;

/**
 * The looper thread on which a MulticastServer or MulticastClient handles its messages. The
 * owner's stop() quits the looper.
 */
public class UdpReceiver implements Runnable {
	public MulticastServer server;
	public MulticastClient client;
	public Handler.Callback callback;

	public UdpReceiver(MulticastServer owner, Handler.Callback callback) {
		this.server = owner;
		this.callback = callback;
	}

	public UdpReceiver(MulticastClient owner, Handler.Callback callback) {
		this.client = owner;
		this.callback = callback;
	}

	@Override
	public void run() {
		Looper.prepare();
		Handler handler = new Handler(Looper.myLooper(), callback);
		if (server != null) {
			server.handler = handler;
		} else {
			client.handler = handler;
		}
		Looper.loop();
	}
}
