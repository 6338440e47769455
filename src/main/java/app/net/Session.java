package app.net;

/**
 * A packet waiting for ServerProber: state 0 pending, 1 send failed (retried), 2 sent.
 */
public class Session {
	public ClientInfo client;
	public Packet packet;
	public int state;

	public Session(ClientInfo client, Packet packet) {
		this.client = client;
		this.packet = packet;
	}
}
