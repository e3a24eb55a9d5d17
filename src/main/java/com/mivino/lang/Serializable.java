package com.mivino.lang;

public interface Serializable
{
	void serializeFrom(SerialBuffer in);
	void serializeTo(SerialBuffer out);
}
