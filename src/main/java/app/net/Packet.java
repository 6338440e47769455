package app.net;

import android.util.SparseArray;

import app.core.PacketBuffer;
import app.game.board.CardData;
import app.game.board.ReplyBody;
import common.util.codec.ByteUtil;

import java.util.Vector;

/**
 * The wire format is a 4-byte body length, then command, targetId and type, then a body chosen by
 * type.
 */
public class Packet {

	/**
	 * 指令
	 */
	public int command;

	/**
	 * 消息接收方
	 */
	public int targetId;

	/**
	 * 消息类型
	 */
	public int type;

	/**
	 * 用户名字
	 */
	public String name;

	/**
	 * 玩家颜色
	 */
	public int color;

	public int vote;

	public int questCard;

	/**
	 * 第二阵营的角色数
	 */
	public int typeTwoCount;

	/**
	 * 第一阵营的角色数
	 */
	public int typeOneCount;

	/**
	 * 房间用户信息
	 */
	public SparseArray<PeerInfo> peers;

	/**
	 * 结果
	 */
	public ReplyBody view;

	/**
	 * 当前阶段多组牌的信息
	 */
	public Vector<CardData> entries;

	public Packet() {

	}

	public Packet(int command, int type) {
		this.command = command;
		this.type = type;
	}

	/**
	 * 将Packet包装成字节数组
	 * 
	 * @return byte[]
	 */
	public byte[] toBytes() {
		// Types 2 and 3 need peers set. Type 2 also needs entries, and type 3 needs view with its
		// card types and cards. Any type outside 1 to 5 sends only the header. Field order must
		// match what the receiver reads.
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeInt(command);
		buffer.writeInt(targetId);
		buffer.writeInt(type);
		if (type == 1) {
			buffer.writeString(name);
			buffer.writeInt(color);
		} else if (type == 2) {
			buffer.writeInt(typeTwoCount);
			buffer.writeInt(typeOneCount);
			writePeers(buffer);
			int size = entries.size();
			buffer.writeInt(size);
			for (int i = 0; i < size; i++) {
				CardData item = entries.get(i);
				buffer.writeInt(item.ownerId);
				buffer.writeInt(item.color);
				buffer.writeInt(item.kind);
				buffer.writeInt(item.cardType);
				buffer.writeString(item.label);
			}
		} else if (type == 3) {
			writePeers(buffer);
			buffer.writeInt(view.stage);
			buffer.writeInt(view.blueScore);
			buffer.writeInt(view.redScore);
			buffer.writeInt(view.yesCount);
			buffer.writeInt(view.noCount);
			buffer.writeInt(view.side);
			buffer.writeInt(view.successCount);
			buffer.writeInt(view.failCount);
			buffer.writeInt(view.phase);
			Vector<Integer> cardTypes = view.cardTypes;
			int typeCount = cardTypes.size();
			buffer.writeInt(typeCount);
			for (int i = 0; i < typeCount; i++) {
				buffer.writeInt(cardTypes.get(i));
			}
			Vector<CardData> cards = view.cards;
			int cardCount = cards.size();
			buffer.writeInt(cardCount);
			for (int i = 0; i < cardCount; i++) {
				CardData item = cards.get(i);
				buffer.writeInt(item.ownerId);
				buffer.writeInt(item.color);
				buffer.writeInt(item.kind);
				buffer.writeInt(item.cardType);
				buffer.writeInt(item.teamPick);
				buffer.writeInt(item.vote);
				buffer.writeInt(item.questCard);
				buffer.writeInt(item.knownType);
				buffer.writeString(item.label);
			}
		} else if (type == 4) {
			buffer.writeInt(color);
			buffer.writeString(name);
			buffer.writeInt(vote);
		} else if (type == 5) {
			buffer.writeInt(color);
			buffer.writeString(name);
			buffer.writeInt(questCard);
		}
		// The prefix counts the body only, and capacity adds 4 bytes for the prefix itself, which
		// is copied in first.
		int capacity = buffer.size + 4;
		byte[] length = ByteUtil.intToBytes(buffer.size);
		byte[] result = new byte[capacity];
		buffer.copyBytes(result, length);
		for (int i = 0; i < buffer.chunks.size(); i++) {
			buffer.copyBytes(result, buffer.chunks.get(i));
		}
		return result;
	}

	/**
	 * Peers are written in SparseArray order, which is ascending peerId. address and rowPaint are
	 * not sent.
	 */
	public final void writePeers(PacketBuffer buffer) {
		int peerCount = peers.size();
		buffer.writeInt(peerCount);

		for (int i = 0; i < peerCount; i++) {
			PeerInfo peerInfo = peers.valueAt(i);
			buffer.writeInt(peerInfo.peerId);
			buffer.writeInt(peerInfo.color);
			buffer.writeString(peerInfo.name);
		}
	}

	/**
	 * 解析字节数组，提取信息
	 * 
	 * @param data 字节数组
	 */
	public void parse(byte[] data) {
		// The offsets are 0 for the length prefix (skipped), 4 for command, 8 for targetId and 12
		// for type. A type 1 body starts at 16.
		int cursor = 0;
		ByteUtil.readInt(data, cursor);
		cursor += 4;
		command = ByteUtil.readInt(data, cursor);
		cursor += 4;
		targetId = ByteUtil.readInt(data, cursor);
		cursor += 4;
		type = ByteUtil.readInt(data, cursor);
		cursor += 4;
		// Only type 1 bodies are read. For other types the body fields keep whatever values they
		// held before.
		if (type == 1) {
			int nameLength = ByteUtil.readInt(data, cursor);
			cursor += 4;
			// Four bytes must remain after the name for color. For example, in a 10000-byte
			// buffer with cursor at 20, the name may be at most 9976 bytes.
			if (nameLength < 0 || nameLength > data.length - cursor - 4) {
				throw new IllegalArgumentException("name length out of range: " + nameLength);
			}
			// Decodes with the platform default charset.
			name = new String(data, cursor, nameLength);
			cursor += nameLength;

			color = ByteUtil.readInt(data, cursor);
		}
	}

	/**
	 * 读取房间用户信息
	 * 
	 * @param buffer 数据缓冲
	 */
	public final void readPeers(PacketBuffer buffer) {
		// Replaces any earlier map. A count of 0 or less leaves it empty, and a repeated peerId
		// keeps the last entry read.
		peers = new SparseArray<>();
		int count = buffer.readInt();
		for (int i = 0; i < count; i++) {
			int peerId = buffer.readInt();
			PeerInfo info = new PeerInfo();
			info.peerId = peerId;
			info.color = buffer.readInt();
			info.name = buffer.readString();
			peers.put(peerId, info);
		}
	}
}
