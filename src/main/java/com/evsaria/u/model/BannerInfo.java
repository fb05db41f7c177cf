/*
 * Serializable banner entry holding an image link plus two integer codes, operateType and
 * operateContent, whose meanings the field comments give; it only stores and returns values.
 */
package com.evsaria.u.model;

import java.io.Serializable;

public class BannerInfo implements Serializable{
	private String url;			//图片链接
	private int operateType;	//链接类别，0：普通网页链接
	private int operateContent;	//0：首页，1：账单列表
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getOperateType() {
		return operateType;
	}
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
	public int getOperateContent() {
		return operateContent;
	}
	public void setOperateContent(int operateContent) {
		this.operateContent = operateContent;
	}
	

}
