/*
 * Models one feed post: author name and avatar, caption, time, picture list, video path, comments
 * and likes with their counts and flags, plus several numeric ids. The comment and like entries
 * are inner classes, so each one is tied to a CircleItem instance and serializing an entry also
 * serializes its post. Fields are plain mutable state; the counts and flags are stored apart from
 * the lists and the class never recomputes one from the other.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;
import java.util.ArrayList;

public class CircleItem implements Serializable {

	private long addTime;
	private String avatar;
	private String caption;
	/**
	 * Declared as ArrayList rather than List, so any setter argument must be that concrete type;
	 * the getter hands back the same list object, not a copy, so caller edits show up here.
	 */
	private ArrayList<PictureBean> childpic;
	private String classPicPath;
	/**
	 * Inside this class the name Comment resolves to the inner CircleItem.Comment below, not to
	 * the entity.Comment class of the same package.
	 */
	private List<Comment> comment_list;
	/**
	 * comment_nums is kept independently of comment_list; for example a list of 3 entries can sit
	 * beside comment_nums 5, since nothing here keeps them in step.
	 */
	private int comment_nums;
	private int id;
	private int isDelete;
	private int is_likes;
	private ArrayList<Like> likes_list;
	private int typeId;
	private String userName;
	private String videoPath;
	/**
	 * hasComments and hasLikes are separate booleans that default to false and are not derived
	 * from the lists.
	 */
	private boolean hasComments;
	private boolean hasLikes;
	private int childId;
	private int classId;
	private int diaryId;
	private int isBanji;
	private String picPath;
	private int recordSortid;
	private int userId;
	private int userTyperid;
	private int cId;

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public ArrayList<PictureBean> getChildpic() {
		return childpic;
	}

	public void setChildpic(ArrayList<PictureBean> childpic) {
		this.childpic = childpic;
	}

	public String getClassPicPath() {
		return classPicPath;
	}

	public void setClassPicPath(String classPicPath) {
		this.classPicPath = classPicPath;
	}

	public List<Comment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<Comment> comment_list) {
		this.comment_list = comment_list;
	}

	public int getComment_nums() {
		return comment_nums;
	}

	public void setComment_nums(int comment_nums) {
		this.comment_nums = comment_nums;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIs_likes() {
		return is_likes;
	}

	public void setIs_likes(int is_likes) {
		this.is_likes = is_likes;
	}

	public ArrayList<Like> getLikes_list() {
		return likes_list;
	}

	public void setLikes_list(ArrayList<Like> likes_list) {
		this.likes_list = likes_list;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public boolean isHasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}

	public boolean isHasLikes() {
		return hasLikes;
	}

	public void setHasLikes(boolean hasLikes) {
		this.hasLikes = hasLikes;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setDiaryId(int diaryId) {
		this.diaryId = diaryId;
	}

	public void setIsBanji(int isBanji) {
		this.isBanji = isBanji;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setRecordSortid(int recordSortid) {
		this.recordSortid = recordSortid;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserTyperid(int userTyperid) {
		this.userTyperid = userTyperid;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}

	/**
	 * Non-static inner class: creating one needs an enclosing CircleItem (outer.new Comment()),
	 * and serializing it also serializes that outer post.
	 */
	public class Comment implements Serializable {
		private int id;
		private String username;
		private int commentid;
		private String content;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setCommentid(int commentid) {
			this.commentid = commentid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * Also a non-static inner class, with the same outer-instance and serialization coupling as
	 * Comment.
	 */
	public class Like implements Serializable {
		/**
		 * userid is a boxed Integer, so it may be null; unboxing it into an int would throw
		 * NullPointerException.
		 */
		private Integer userid;
		private String username;
		private int likes_type;
		private int likesid;

		public Integer getUserid() {
			return userid;
		}

		public void setUserid(Integer userid) {
			this.userid = userid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setLikes_type(int likes_type) {
			this.likes_type = likes_type;
		}

		public void setLikesid(int likesid) {
			this.likesid = likesid;
		}
	}
}
