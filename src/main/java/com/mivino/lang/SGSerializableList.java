/*
 * Serializes a list as a variable-length count followed by each element. On read, it rebuilds each
 * element by instantiating the stored element class through its no-argument constructor.
 */
package com.mivino.lang;

import java.io.IOException;
import java.util.ArrayList;

public class SGSerializableList<E extends Serializable> extends ArrayList<E> implements Serializable {

	private static final long serialVersionUID = 3563894552762726849L;
	private Class<?> cls = null;

	public SGSerializableList(Class<? extends Serializable> cls) {
		this.cls = cls;
	}

	@Override
	public void serializeFrom(com.mivino.lang.SerialBuffer buffer) {
		// Without an element class nothing is read, and the buffer position stays where it was.
		if (cls == null) {
			return;
		}
		try {
			final int count = buffer.readVarInt();
			for (int i = 0; i < count; i++) {
				@SuppressWarnings("unchecked")
				final E e = (E) cls.newInstance();
				buffer.readSerializable(e);
				// Elements are appended, so reading into a non-empty list keeps the old entries.
				this.add(e);
			}
		} catch (InstantiationException ex) {
			throw new RuntimeException(ex);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void serializeTo(SerialBuffer buffer) {
		final int count = this.size();
		buffer.writeVarInt(count);
		for (int i = 0; i < count; i++) {
			buffer.writeSerializable(this.get(i));
		}
	}

}
