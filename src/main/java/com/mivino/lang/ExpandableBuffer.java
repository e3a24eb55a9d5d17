/*
 * Extends SerialBuffer with a write mode whose array grows on demand in multiples of growthUnit,
 * plus a read mode over a caller-given array. Either allocate (write) or init (read) must be
 * called first. The initialized flag makes the first of these win, and later calls do nothing.
 */
package com.mivino.lang;

import java.io.IOException;

public class ExpandableBuffer extends SerialBuffer {
	protected int growthUnit = 0;
	protected boolean initialized = false;

	public ExpandableBuffer() {
		initialized = false;
	}

	public void allocateDefault() {
		allocate(2048, false); 
	}

	public void allocate(int growthUnit2, boolean flags) {
		com.mivino.util.Assertions.assertTrue(!flags); 
		com.mivino.util.Assertions.assertTrue(growthUnit2 > 0); 

		if (initialized) {
			return;
		}

		growthUnit = growthUnit2;
		reading = flags;
		initialized = true;

		// Creates the first array of growthUnit bytes. buffer is still null at this point, so
		// nothing is copied.
		grow(1);
	}

	@Override
	public void init(byte[] value, int offset2, int limit2, boolean reading2) {
		com.mivino.util.Assertions.assertTrue(reading2); 

		if (initialized || value == null || limit2 <= 0) {
			return;
		}

		initialized = true;
		buffer = value;
		offset = offset2;
		position = 0;
		limit = limit2;
		reading = reading2;
		growthUnit = 0;
	}

	@Override
	protected void checkBounds(int off, int len) throws IOException {
		// Writes are never bounds-checked; transfer grows the array instead.
		if (reading) {
			if (off < 0 || (off + len) > limit) {
				throw new IOException(reading ? "ERROR_READ_BUF" : "ERROR_WRITE_BUF");
			}
		}
	}

	@Override
	protected void transfer(int off, int len, byte[] value, int off2) {
		int newpos = position + off;
		try {
			checkBounds(newpos, len);
		} catch (IOException ex) {
			throw new IndexOutOfBoundsException(ex.getMessage());
		}

		if (isWriting()) {
			int nextsize = newpos + len;
			if (nextsize > limit) {
				// Rounds up to whole units with room to spare. With growthUnit 2048 and nextsize
				// 3000, this gives (3000+2048)/2048 = 2 units, or 4096 bytes.
				grow((nextsize + growthUnit) / growthUnit);
			}
		}

		position = newpos + len;
		if (null == value) {
			return;
		}
		if (this.reading) {
			System.arraycopy(buffer, newpos + offset, value, off2, len);
		} else if (null != buffer) {
			System.arraycopy(value, off2, buffer, newpos + offset, len);
		}
	}

	protected boolean grow(int nextsize) {
		if (reading) {
			return false;
		}

		byte[] newbuffer = new byte[growthUnit * nextsize];
		if (buffer != null) {
			// Only the first position bytes are carried over, and offset is reset to 0 for the new
			// array.
			System.arraycopy(buffer, offset, newbuffer, 0, position);
		}
		offset = 0;
		limit = growthUnit * nextsize;
		buffer = newbuffer;
		return true;
	}
}
