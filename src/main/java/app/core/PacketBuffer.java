/*
 * Reads ints and length-prefixed strings from a byte array by advancing a cursor, or collects
 * written ints and strings as byte chunks in a Vector while adding their byte count to size. The
 * byte-array constructor prepares reading and leaves chunks null, so only the no-argument
 * constructor supports writeInt and writeString.
 */
package app.core;

import common.util.codec.ByteUtil;

import java.util.Vector;

/**
 * 网络数据缓冲
 *
 */
public class PacketBuffer {
	public byte[] data;//保存网络数据
	public int cursor;//缓冲数据游标
	public Vector<byte[]> chunks;
	public int size;
	
	public PacketBuffer(byte[] data){
		this.data = data;
		this.cursor = 0;
	}
	public PacketBuffer(){
		chunks = new Vector<byte[]>();
	}
	/*
	 * 读取缓冲区数据
	 */
	//读取32位
	public int readInt(){
		int i = ByteUtil.readInt(data, cursor);
		cursor += 4;
		return i;
	}
	//字符串
	public String readString(){
		int len = readInt();
		// len counts bytes, not characters; the bytes are decoded with the platform default
		// charset.
		String string = new String(data, cursor, len);
		cursor += len;
		return string;
	}
	
	public final void copyBytes(byte[] dest, byte[] src){
		for(int i=0; i<src.length; i++){
			// Advances the shared cursor, so a later readInt or readString starts after the copied
			// bytes.
			dest[cursor++] = src[i];
		}
	}
	
	//写入32位
	public void writeInt(int n){
		byte[] bytes = ByteUtil.intToBytes(n);
		chunks.add(bytes);
		size += 4;
	}
	
	public void writeString(String s){
		byte[] bytes = s.getBytes();
		int len = bytes.length;
		// The length is written before the bytes, matching the order in which readString reads
		// them back.
		writeInt(len);
		chunks.add(bytes);
		size += len;
	}
}
