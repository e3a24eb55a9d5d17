/*
 * Public fields describing one video entry: ids, title, picture URL, content, video URL and click
 * count.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;

public class ParentSchoolBean implements Serializable {

	public int id;
	public int cateId;
	public String videoTitle;
	public String videoPicUrl;
	public String videoContent;
	public String videoUrl;
	public int clicks;
}
