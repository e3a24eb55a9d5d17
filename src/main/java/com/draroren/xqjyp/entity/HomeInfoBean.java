/*
 * Public fields for an entry's id, image string, image int and text.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class HomeInfoBean implements Serializable {

	public int id;
	public String infoImage;
	public int infoImageRid;
	public String infoText;
}
