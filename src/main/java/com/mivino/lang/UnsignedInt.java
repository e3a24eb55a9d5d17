/*
 * Wraps an int serialized as 4 little-endian bytes, while exposing, hashing and printing it as an
 * unsigned value from 0 to 2^32 - 1.
 */
package com.mivino.lang;

public class UnsignedInt implements Serializable {
	private int value;

	public UnsignedInt() {
		value = 0;
	}

	public int getValue() {
		return value;
	}

	public long getUnsignedValue() {
		return toUnsigned(value);
	}

	@Override
	public void serializeFrom(SerialBuffer buffer) {
		value = buffer.readInt();
	}

	@Override
	public void serializeTo(SerialBuffer Buffer) {
		Buffer.writeInt(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof UnsignedInt) {
			return ((UnsignedInt) obj).getValue() == value;
		}
		return false;
	}

	@Override
	public int hashCode() {
		long n = getUnsignedValue();
		// Folds the upper half of the unsigned long into the lower half, the same way
		// Long.hashCode does.
		return (int) (n ^ (n >>> 32));
	}

	@Override
	public String toString() {
		return Long.toString(getUnsignedValue());
	}

	public static long toUnsigned(int n) {
		// Example: -1 gives 0x7fffffff + 0x7fffffff + 1 = 4294967295.
		return (n < 0) ? (n & 0x7fffffff) + 0x7fffffffL + 1L : n;
	}
}
