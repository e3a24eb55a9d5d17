/*
 * Holds one device entry, made of an id, name and status, and writes the three fields in the same
 * order it reads them.
 */
package com.mivino.monitor.center.devmgr;

import com.mivino.lang.SerialBuffer;
import com.mivino.lang.Serializable;

public class DvsRecord implements Serializable {
	public long dvsId = 0;
	public String dvsName;
	public int status = 0;

	@Override
	public void serializeFrom(SerialBuffer sb) {
		// The id is read as an unsigned 32-bit value into a long and written back with
		// writeLongAsInt.
		dvsId = sb.readUnsignedInt();
		dvsName = sb.readCompactString();
		status = sb.readInt();
	}

	@Override
	public void serializeTo(SerialBuffer sb) {
        sb.writeLongAsInt(dvsId);
        sb.writeCompactString(dvsName);
        sb.writeInt(status);
    }
}
