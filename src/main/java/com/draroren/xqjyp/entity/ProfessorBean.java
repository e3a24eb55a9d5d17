/*
 * Public fields for an id, nick name, professor name and picture.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class ProfessorBean implements Serializable {

	public int id;
	public String nickName;
	public String professorName;
	public String professorPic;
}
