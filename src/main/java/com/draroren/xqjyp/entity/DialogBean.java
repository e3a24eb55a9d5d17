/*
 * Two public int fields read and written directly, both 0 until assigned.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class DialogBean implements Serializable {

	public int imageResId;
	public int textResId;
}
