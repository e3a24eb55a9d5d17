package com.mivino.monitor.util;

/**
 * Address forms sent to the monitor center.
 */
public class AddressUtil {

	/**
	 * IPv4 bytes as dotted text, e.g. 127.0.0.1.
	 */
	public static String convertAddress(byte[] address) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(address[i] & 0xFF);
		}
		return sb.toString();
	}
}
