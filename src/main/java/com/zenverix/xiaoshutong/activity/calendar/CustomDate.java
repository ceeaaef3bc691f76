/*
 * Plain mutable holder of year, 1-based month and day, used for the calendar's shown month and for
 * clicked dates.
 */
package com.zenverix.xiaoshutong.activity.calendar;

/**
 * 
 * description: 日历上的一天,month 从 1 开始.toString() 为 "年-月-日",如 "2015-3-7".
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
