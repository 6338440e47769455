/*
 * Plain holder for one room member. Packet.writePeers sends only peerId, color and name.
 */
package app.net;

import app.core.ColorPaint;

/**
 * 房间用户信息，记录了用户Id、地址、颜色
 */
public class PeerInfo {

	/**
	 * 用户唯一ID
	 */
	public int peerId;

	/**
	 * 用户地址
	 */
	public String address;

	/**
	 * 用户颜色
	 */
	public int color;

	public ColorPaint rowPaint;

	/**
	 * 用户名字
	 */
	public String name;

}
