/*
 * Records named intervals, each running from the previous check, or from start, up to the current
 * check. trace then logs every interval's length in milliseconds.
 */
package com.belvatix.wordBook.misc;

import com.belvatix.wordBook.Utils;

import java.util.ArrayList;

public class Profiler{

	class ProfileItem{
		public long endTime;
		public long startTime;
		public String name;
		
		public ProfileItem(String name){
			this.name = name;
		}
	}

	private String name;
	private long markTime;
	private boolean started = false;
	private ArrayList<ProfileItem> items =
		new ArrayList<ProfileItem>();

	
	public Profiler(String name){
		this.name = name;
	}
	
	public void start(){
		// A start while already started is ignored, so recorded items and the mark survive until
		// stop is called.
		if(started) return;
		started = true;
		items.clear();
		markTime = System.currentTimeMillis();
	}
	
	/**
	 * create profile item from last check time
	 * to current time.
	 * @param name  item name
	 */
	public void check(String name){
		long curr = System.currentTimeMillis();
		ProfileItem item = new ProfileItem(name);
		items.add(item);
		item.startTime = markTime;
		item.endTime = curr;
		// The mark is re-read after the item is stored, so this method's own bookkeeping is left
		// out of the next interval.
		markTime = System.currentTimeMillis();
	}
	
	public void stop(){
		// Only clears the flag; items remain available for trace until the next start.
		started = false;
	}
	
	public void trace(){
		StringBuffer sb = new StringBuffer();
		sb.append("profile : ");
		sb.append(name);
		sb.append("\r\n");
		for(ProfileItem item : items){
			sb.append(item.name);
			sb.append("=");
			// For example, start at 1000 ms and check("load") at 1030 ms gives "load=30ms".
			sb.append(item.endTime - item.startTime);
			sb.append("ms\r\n");
		}
		Utils.log(sb.toString());
	}
	

}
