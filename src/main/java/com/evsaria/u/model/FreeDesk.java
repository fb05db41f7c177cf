/*
 * Serializable holder for one count of free desks, 0 unless set by the constructor or the setter.
 */
package com.evsaria.u.model;

import java.io.Serializable;

public class FreeDesk implements Serializable{
	private int deskCount;

	public FreeDesk(){
		
	}
	public FreeDesk(int count){
		this.deskCount = count;
	}
	public int getDeskCount() {
		return deskCount;
	}

	public void setDeskCount(int deskCount) {
		this.deskCount = deskCount;
	}
	
}
