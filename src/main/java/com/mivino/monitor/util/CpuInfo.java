/*
 * Reports whether the CPU advertises NEON by scanning the output of cat /proc/cpuinfo for its
 * Features line.
 */
package com.mivino.monitor.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class CpuInfo {
	public static boolean hasNeon() {
		String result = "0000000000000000";
		Process process = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			process = runtime.exec("cat /proc/cpuinfo");
			InputStreamReader inputStream = new InputStreamReader(
					process.getInputStream());
			LineNumberReader line = new LineNumberReader(inputStream);
			int index = 1;
			// Reads at most 15 lines and stops at the first one containing Features; if none is
			// found, result keeps its initial value.
			while (index < 16) {
				String str = line.readLine();
				if (null == str) {
					break;
				}
				if (str.indexOf("Features") > -1) {
					result = str;
					break;
				}
				index++;
			}
			line.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		boolean neonenable = result.indexOf("neon") > -1;
		return neonenable;
	}
}
