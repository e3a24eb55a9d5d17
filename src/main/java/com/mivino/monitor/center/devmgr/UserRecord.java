/*
 * Holds one user entry, an id and a name, and reads and writes the two fields in the same order.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.SerialBuffer;
import com.mivino.lang.Serializable;

public class UserRecord implements Serializable {
	public long userId = 0;
	public String userName;

	@Override
	public void serializeFrom(SerialBuffer sb) {
		// The id is read unsigned into a long, so it is never negative, and it is written back as
		// a 32-bit value.
		userId = sb.readUnsignedInt();
		userName = sb.readCompactString();
	}

	@Override
	public void serializeTo(SerialBuffer sb) {
		sb.writeLongAsInt(userId);
        sb.writeCompactString(userName);
	}
}
