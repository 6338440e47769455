package app.net;

/**
 * A client of ConnectionServer: id 1 is the host, new clients take the first free id from 2.
 */
public class ClientInfo {
	public int id;
	public String address;
}
