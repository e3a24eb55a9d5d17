/*
 * Wraps a short serialized as 2 little-endian bytes, while exposing, hashing and printing it as an
 * unsigned value from 0 to 65535.
 */
package com.mivino.lang;

public class UnsignedShort implements Serializable {
	private short value;

	public UnsignedShort() {
		value = 0;
	}

	public short getValue() {
		return value;
	}

	public int getUnsignedValue() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer buffer) {
		value = buffer.readShort();
	}

	@Override
	public void serializeTo(SerialBuffer Buffer) {
		Buffer.writeShort(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UnsignedShort) {
			return ((UnsignedShort) obj).getValue() == value;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getUnsignedValue();
	}

	@Override
	public String toString() {
		return Integer.toString(getUnsignedValue());
	}

	public static int toUnsigned(short n) {
		// Negative values map to (n & 0x7fff) + 32768, so -1 becomes 32767 + 32768 = 65535.
		return (n < 0) ? (n & 0x7fff) + 0x7fff + 1 : n;
	}
}
