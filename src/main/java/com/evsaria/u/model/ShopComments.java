/*
 * Holds one page of shop comments: the comment list, a total, a float commentNumber and a nextPage
 * value, each passed through unchanged by its getter and setter.
 */
package com.evsaria.u.model;

import java.util.List;

public class ShopComments {
    /**
     * Capitalized field; setTotal writes it from the lowercase parameter.
     */
    private int Total;
    List<ItemComment> comment;
    private float commentNumber;
    private int nextPage;
	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	
	public float getCommentNumber() {
		return commentNumber;
	}
	public void setCommentNumber(float commentNumber) {
		this.commentNumber = commentNumber;
	}
	public int getNextPage() {
		return nextPage;
	}
	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}
	public List<ItemComment> getComment() {
		return comment;
	}
	public void setComment(List<ItemComment> comment) {
		this.comment = comment;
	}
    
    
}
