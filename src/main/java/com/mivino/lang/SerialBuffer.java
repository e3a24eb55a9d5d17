/*
 * A cursor over a window of a byte array that either reads or writes, a mode fixed when the buffer
 * is initialized. position counts from offset and must stay within limit. Every read, write, seek
 * and skip goes through transfer, which checks bounds and moves position. On top of it sit
 * little-endian fixed-width numbers, a variable-length int coding, length-prefixed UTF-8 strings,
 * and Serializable values, optionally wrapped in blocks that carry a 4-byte length.
 */
package com.mivino.lang;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SerialBuffer {
	/**
	 * While this is true, the checks in init, readBytes and writeBytes are skipped.
	 */
	static private final boolean assertionsOff = true;

	protected byte[] buffer;
	protected int offset;
	protected int position;
	protected int limit;
	protected boolean reading;

	SerialBuffer() {
		buffer = null;
		offset = 0;
		position = 0;
		limit = 0;
		reading = false;
	}

	public SerialBuffer(byte[] new_buffer, int new_offset, int new_limit, boolean new_reading) {
		init(new_buffer, new_offset, new_limit, new_reading);
	}

	/**
	 * Resets position to 0. limit is the number of usable bytes counted from new_offset.
	 */
	void init(byte[] new_buffer, int new_offset, int new_limit, boolean new_reading) {
		if (!assertionsOff) {
			if (new_limit < 0 || new_buffer == null) {
				throw new AssertionError();
			}
			if (new_reading) {
				throw new AssertionError();
			}
		}

		buffer = new_buffer;
		offset = new_offset;
		position = 0;
		limit = new_limit;
		reading = new_reading;
	}

	public final byte[] getBuffer() {
		return buffer;
	}

	public final int getOffset() {
		return offset;
	}

	public final boolean isWriting() {
		return !reading;
	}

	protected void checkBounds(int off, int len) throws IOException {
		if (off < 0 || (off + len) > limit) {
			throw new IOException(reading ? "ERROR_READ_BUF" : "ERROR_WRITE_BUF");
		}
	}

	/**
	 * off is relative to the current position, and len bytes are moved. A null buf only moves the
	 * position.
	 */
	protected void transfer(int off, int len, byte[] buf, int off2) {
		int newpos = position + off;
		try {
			checkBounds(newpos, len);
		} catch (IOException ex) {
			// In write mode a failed bounds check is not raised here, and position still advances.
			if (reading) {
				throw new RuntimeException(ex.getMessage());
			}
		}
		position = newpos + len;
		if (null == buf) {
			return;
		}
		if (reading) {
			System.arraycopy(buffer, newpos + offset, buf, off2, len);
		} else if (null != buffer) {
			System.arraycopy(buf, off2, buffer, newpos + offset, len);
		}
	}

	public final void readBytes(byte[] buf, int off, int len) {
		if (!assertionsOff) {
			if (reading == false || buf == null) {
				throw new AssertionError();
			}
		}

		if (0 == len) {
			return;
		}

		transfer(0, len, buf, off);
	}

	public final void writeBytes(byte[] buf, int off, int len) {
		if (!assertionsOff) {
			if (reading == false || buf == null) {
				throw new AssertionError();
			}
		}

		if (0 == len) {
			return;
		}

		transfer(0, len, buf, off);
	}

	/**
	 * Returns the old position so a caller can come back to it, as writeBlock does.
	 */
	public final int seek(int absolute) {
		int oldpos = position;
		transfer(absolute - position, 0, null, 0);
		return oldpos;
	}

	/**
	 * Moves relative to the current position without copying any bytes.
	 */
	public final void skip(int offset2) {
		transfer(offset2, 0, null, 0);
	}

	public final int getPosition() {
		return position;
	}

	public final int getRemaining() {
		return limit - position;
	}

	public String readString(boolean flags) {
		int str_len = 0;
		try {
			// flags selects a 4-byte little-endian length prefix; otherwise a variable-length
			// prefix is used.
			if (flags) {
				str_len = this.readInt();
			} else {
				str_len = this.readVarInt();
			}
			if (str_len < 0) {
				throw new IOException("ERROR_READ_BUF");
			}
			// The length is checked against the remaining window before the array is allocated, so
			// a corrupt large length fails without allocating.
			checkBounds(position, str_len);
		} catch (IOException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		byte[] byte_buf = new byte[str_len];
		this.readBytes(byte_buf, 0, byte_buf.length);
		String str = null;
		try {
			str = new String(byte_buf, "UTF8");
		} catch (UnsupportedEncodingException ex) {
		}

		return str;
	}

	public String readCompactString() {
		return readString(false);
	}

	public void writeString(String str, boolean flags) {
		byte[] byte_str = null;
		try {
			byte_str = str.getBytes("UTF8");
		} catch (UnsupportedEncodingException ex) {
		}

		// The prefix counts UTF-8 bytes, not characters. An empty string writes just the prefix.
		if (flags) {
			this.writeInt(byte_str.length);
		} else {
			this.writeVarInt(byte_str.length);
		}

		if (byte_str.length != 0) {
			this.writeBytes(byte_str, 0, byte_str.length);
		}
	}

	public void writeCompactString(String str) {
		writeString(str, false);
	}

	// The high bits of the lead byte tell how many further bytes follow (0 to 4).
	public int readVarInt() throws IOException {
		byte[] buf = new byte[5];

		readBytes(buf, 0, 1);
		// Bytes are signed in Java, so 256 is added to get a lead value in 0..255.
		int len = buf[0];
		if (len < 0) {
			len += 256;
		}

		if (len <= 0x7F) {
			return len;
		} else if (len <= 0xBF) {
			readBytes(buf, 1, 1);
			int n2 = buf[1];
			if (n2 < 0) {
				n2 += 256;
			}
			return ((len & 0x3F) << 8) + n2;
		} else if (len <= 0xDF) {
			readBytes(buf, 1, 2);
			int n2 = buf[1];
			if (n2 < 0) {
				n2 += 256;
			}
			int n3 = buf[2];
			if (n3 < 0) {
				n3 += 256;
			}
			// + binds tighter than <<, so each step shifts the sum so far left by one byte before
			// adding the next byte.
			return (((len & 0x1F) << 8) + n2 << 8) + n3;
		} else if (len <= 0xEF) {
			readBytes(buf, 1, 3);
			int n2 = buf[1];
			if (n2 < 0) {
				n2 += 256;
			}
			int n3 = buf[2];
			if (n3 < 0) {
				n3 += 256;
			}
			int n4 = buf[3];
			if (n4 < 0) {
				n4 += 256;
			}
			return ((((len & 0xF) << 8) + n2 << 8) + n3 << 8) + n4;
		} else if (len != 0xF0) {
			throw new IOException("ERROR_READ_BUF"); 
		}
		readBytes(buf, 1, 4);
		int n2 = buf[1];
		if (n2 < 0) {
			n2 += 256;
		}
		int n3 = buf[2];
		if (n3 < 0) {
			n3 += 256;
		}
		int n4 = buf[3];
		if (n4 < 0) {
			n4 += 256;
		}
		int n5 = buf[4];
		if (n5 < 0) {
			n5 += 256;
		}
		return (((n2 << 8) + n3 << 8) + n4 << 8) + n5;
	}

	public int writeVarInt(int v) {
		int buf_len = 5;
		byte[] buf = new byte[5];

		// The ranges mirror readVarInt: a lead byte of 0x80 to 0xBF for 2 bytes, 0xC0 to 0xDF for
		// 3, 0xE0 to 0xEF for 4, and 0xF0 (-16 as a byte) before the full 4-byte value.
		if (v <= 0x7F) {
			buf[0] = ((byte) v);
			buf_len = 1;
		} else if (v <= 0x3FFF) {
			// Example: 300 is 0x012C, so the lead byte is 0x01 + 128 = 0x81 and the second byte is
			// 0x2C.
			buf[0] = ((byte) (((v & 0xFF00) >>> 8) + 128));
			buf[1] = ((byte) (v & 0xFF));
			buf_len = 2;
		} else if (v <= 0x1FFFFF) {
			buf[0] = ((byte) (((v & 0xFF0000) >>> 16) + 192));
			buf[1] = ((byte) ((v & 0xFF00) >>> 8));
			buf[2] = ((byte) (v & 0xFF));
			buf_len = 3;
		} else if (v <= 0xFFFFFFF) {
			buf[0] = ((byte) (((v & 0xFF000000) >>> 24) + 224));
			buf[1] = ((byte) ((v & 0xFF0000) >>> 16));
			buf[2] = ((byte) ((v & 0xFF00) >>> 8));
			buf[3] = ((byte) (v & 0xFF));
			buf_len = 4;
		} else {
			buf[0] = -16;
			buf[1] = ((byte) ((v & 0xFF000000) >>> 24));
			buf[2] = ((byte) ((v & 0xFF0000) >>> 16));
			buf[3] = ((byte) ((v & 0xFF00) >>> 8));
			buf[4] = ((byte) (v & 0xFF));
		}

		writeBytes(buf, 0, buf_len);
		// Returns the number of bytes written, from 1 to 5.
		return buf_len;
	}

	public static final boolean readBoolean(byte value[], int offset) {
		return value[offset] != 0; 
	}
	public static final short readShort(byte value[], int offset) {
		// Little-endian, so the low byte comes first. The cast to short drops the sign bits that
		// value[offset + 1] << 8 brings in.
		return (short)((0xff & value[offset + 0]) | (value[offset + 1] << 8)); 
	}
	public static final int readUnsignedShort(byte value[], int offset) {
		return UnsignedShort.toUnsigned(readShort(value, offset));
	}
	public static final int readInt(byte value[], int offset) {
		return (value[offset + 0] & 0xff) << 0
		      | (value[offset + 1] & 0xff) << 8
		      | (value[offset + 2] & 0xff) << 16
		      | (value[offset + 3] & 0xff) << 24; 
	}
	public static final long readUnsignedInt(byte value[], int offset) {
		return UnsignedInt.toUnsigned(readInt(value, offset));
	}
	public static final long readLong(byte value[], int offset) {
		return ( (0xffL & value[offset + 0]) << 0)
		      | ( (0xffL & value[offset + 1]) << 8)
		      | ( (0xffL & value[offset + 2]) << 16)
		      | ( (0xffL & value[offset + 3]) << 24)
		      | ( (0xffL & value[offset + 4]) << 32)
		      | ( (0xffL & value[offset + 5]) << 40)
		      | ( (0xffL & value[offset + 6]) << 48)
		      | ( (0xffL & value[offset + 7]) << 56);
	}

	public final void writeByte(byte value) {
		writeBytes(new byte[] { value }, 0, 1); 
	}
	public final void writeShortAsByte(short value) {
		writeByte((byte) value); 
	}
	public final void writeBoolean(boolean value) {
		writeByte(value ? (byte) 1 : 0); 
	}
	public final void writeShort(short value) {
		byte buf[] = new byte[2];
		putShort(buf, 0, value);
		writeBytes(buf, 0, buf.length); 
	}
	public final void writeTruncatedShort(int value) {
		writeShort((short) (value)); 
	}
	public final void writeInt(int value) {
		byte buf[] = new byte[4];
		putInt(buf, 0, value);
		writeBytes(buf, 0, buf.length); 
	}
	public final void writeLongAsInt(long value) {
		writeInt((int) (value));
	}
	public final void writeLong(long value) {
		byte buf[] = new byte[8];
		putLong(buf, 0, value);
		writeBytes(buf, 0, buf.length); 
	}
	/**
	 * LengthPrefixed values are wrapped in a block; other values write their fields directly.
	 */
	public final void writeSerializable(Serializable value) {
		if (value instanceof LengthPrefixed) {
			writeBlock((LengthPrefixed) value);
		} else {
			value.serializeTo(this);
		}
	}
	// Reserves a 4-byte length slot, writes the body, then fills in the length.
	public final void writeBlock(LengthPrefixed value) {
		// Example: a 10-byte body at position 20 leaves the slot at 20 to 23, ends at 34, and
		// stores 14. The stored length includes the 4-byte slot itself.
		int index = getPosition();
		skip(4);

		value.serializeTo(this);

		int new_index = getPosition();
		seek(index);
		writeLongAsInt(new_index - index);
		seek(new_index);
	}

	public final byte readByte() {
		byte buf[] = new byte[1];
		readBytes(buf, 0, buf.length);
		return buf[0]; 
	}
	public final short readUnsignedByte() {
		return UnsignedByte.toUnsigned(readByte());
	}
    /**
     * Only a byte equal to 1 reads as true, unlike the static readBoolean, which accepts any
     * non-zero byte.
     */
    public final boolean readFlag() {
        byte[] buf = new byte[1];
        readBytes(buf, 0, buf.length);
        return buf[0] == 1;
    }
	public final short readShort() {
		byte buf[] = new byte[2];
		readBytes(buf, 0, buf.length);
		return readShort(buf, 0); 
	}
	public final int readUnsignedShort() {
		return UnsignedShort.toUnsigned(readShort());
	}
	public final int readInt() {
		byte buf[] = new byte[4];
		readBytes(buf, 0, buf.length);
		return readInt(buf, 0); 
	}
	public final long readUnsignedInt() {
		return UnsignedInt.toUnsigned(readInt());
	}
	public final long readLong() {
		byte buf[] = new byte[8];
		readBytes(buf, 0, buf.length);
		return readLong(buf, 0); 
	}
	public final void readSerializable(Serializable out) {
		if (out instanceof LengthPrefixed) {
			readBlock((LengthPrefixed) out);
		} else {
			out.serializeFrom(this);
		}
	}

	public final void readBlock(LengthPrefixed out) {
		// index is taken before the length field, matching writeBlock, whose length also covers
		// those 4 bytes.
		int index = getPosition();

		final int length = (int) readUnsignedInt();

		try {
			checkBounds(index, length); 
		} catch (IOException ex) {
			throw new RuntimeException(ex.getMessage());
		}
		int limit2 = limit;
		// Narrowing limit to the block end makes the nested read fail rather than run into the
		// next value. The old limit is restored afterwards.
		limit = index + length;

		out.serializeFrom(this);

		limit = limit2;

		// Seeking to the block end skips any body bytes the reader left unread.
		seek(index + length);
	}

	/**
	 * Stores the low byte first, the same little-endian order the readers expect.
	 */
	public static final int putShort(byte value[], int offset, short n) {
		value[offset + 1] = (byte) (n >>> 8);
		value[offset + 0] = (byte) (n >>> 0);
		return 2;
	}
	public static final int putTruncatedShort(byte value[], int offset, int n) {
		return putShort(value, offset, (short) n);
	}
	public static final int putInt(byte value[], int offset, int n) {
		value[offset + 3] = (byte) (n >>> 24);
		value[offset + 2] = (byte) (n >>> 16);
		value[offset + 1] = (byte) (n >>> 8);
		value[offset + 0] = (byte) (n >>> 0);
		return 4;
	}
    
	public static final int putLong(byte value[], int offset, long n) {
		// >> copies the sign bit, but each cast keeps only the low 8 bits, so the result matches
		// an unsigned shift.
		value[offset + 7] = (byte) (n >> 56);
		value[offset + 6] = (byte) (n >> 48);
		value[offset + 5] = (byte) (n >> 40);
		value[offset + 4] = (byte) (n >> 32);
		value[offset + 3] = (byte) (n >> 24);
		value[offset + 2] = (byte) (n >> 16);
		value[offset + 1] = (byte) (n >> 8);
		value[offset + 0] = (byte) (n >> 0);
		return 8;
	}
}
