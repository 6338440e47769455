package app.net;

/**
 * Receives what ConnectionServer reads, on the server thread.
 */
public interface GameListener {
	void onMessage(Packet packet, int senderId);

	/**
	 * Code 0: port 9907 could not be bound.
	 */
	void onReset(int code);
}
