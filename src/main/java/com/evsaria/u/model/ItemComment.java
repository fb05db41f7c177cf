package com.evsaria.u.model;

/**
 * A comment on a restaurant. commentStar is a String that callers parse as a float.
 */
public class ItemComment {

	private String userName;//评论人
	private String addTime;//评论时间
	private String commentStar;//星级
	private String commentContent;//内容

	public String getUserName() {
		return userName;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getCommentStar() {
		return commentStar;
	}

	public String getCommentContent() {
		return commentContent;
	}
}
