package common.util.codec;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.layout.ScaleFactors;
import app.net.Packet;

import java.util.Vector;

/**
 * Byte order helpers for the wire format, the packet factory and a Drawable blit.
 */
public class ByteUtil {

	/**
	 * 4 bytes, big-endian.
	 */
	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static int readInt(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8)
				| (b[off + 3] & 0xFF);
	}

	/**
	 * A packet with the body type its command carries; the caller fills the body.
	 */
	public static Packet newPacket(int command) {
		int type;
		switch (command) {
		case 1:
		case 8:
			type = 1;
			break;
		case 3:
			type = 2;
			break;
		case 4:
			type = 3;
			break;
		case 5:
			type = 4;
			break;
		case 6:
			type = 5;
			break;
		default:
			type = 0;
			break;
		}
		return new Packet(command, type);
	}

	public static int[] toIntArray(Vector<Integer> v) {
		int[] result = new int[v.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = v.get(i);
		}
		return result;
	}

	/**
	 * x and y are in layout units, w and h already in pixels.
	 */
	public static void drawDrawable(Canvas c, Drawable d, int x, int y, int w, int h) {
		int px = (int) (x * ScaleFactors.scaleX);
		int py = (int) (y * ScaleFactors.scaleY);
		d.setBounds(px, py, px + w, py + h);
		d.draw(c);
	}
}
