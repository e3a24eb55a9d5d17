/*
 * Wraps a signed byte and serializes it as one raw byte, while reporting and printing it as an
 * unsigned value from 0 to 255.
 */
package com.mivino.lang;

public class UnsignedByte implements Serializable {
	private byte value;

	public UnsignedByte() {
		value = 0;
	}

	public UnsignedByte(byte n) {
		value = n;
	}

	public byte getValue() {
		return value;
	}

	public short getUnsignedValue() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer buffer) {
		value = buffer.readByte();
	}

	@Override
	public void serializeTo(SerialBuffer Buffer) {
		Buffer.writeByte(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UnsignedByte) {
			return ((UnsignedByte) obj).getValue() == value;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (int) getUnsignedValue();
	}

	@Override
	public String toString() {
		return Short.toString(getUnsignedValue());
	}

	public static short toUnsigned(byte n) {
		// Negative bytes map to (n & 0x7F) + 128, so -1 becomes 127 + 128 = 255 and -128 becomes
		// 128.
		return (n < 0) ? (short) ((short) (n & 0x7F) + 127 + 1) : (short) n;
	}
}
