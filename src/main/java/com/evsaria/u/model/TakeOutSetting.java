/*
 * Holds take-out booking limits: days ahead, weeks, hours of notice and the bookable time periods
 * as strings, exposed through plain getters and setters.
 */
package com.evsaria.u.model;

import java.util.ArrayList;

public class TakeOutSetting {
    private int backdays;// Type为3时 提前天数
    private int supportWeeks;//周
    private int aheadHours;// N小时前可预约
    private ArrayList<String> timePeriod;// 提前N小时后可以预约的时间段
	public int getBackdays() {
		return backdays;
	}
	public void setBackdays(int backdays) {
		this.backdays = backdays;
	}
	public int getSupportWeeks() {
		return supportWeeks;
	}
	public void setSupportWeeks(int supportWeeks) {
		this.supportWeeks = supportWeeks;
	}
	public int getAheadHours() {
		return aheadHours;
	}
	public void setAheadHours(int aheadHours) {
		this.aheadHours = aheadHours;
	}
	
	/**
	 * Returns the stored list itself, so edits by the caller change this setting's periods.
	 */
	public ArrayList<String> getTimePeriod() {
		return timePeriod;
	}
	public void setTimePeriod(ArrayList<String> timePeriod) {
		this.timePeriod = timePeriod;
	}
	 
	
}
