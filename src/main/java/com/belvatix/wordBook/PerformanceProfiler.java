/*
 * Measures nested durations. start pushes a timed item whose level is the current nesting depth,
 * and stop pops the latest one, stamps its end and moves it to the results. report then prints
 * them in finishing order, so inner sections come before the ones enclosing them.
 */
package com.belvatix.wordBook;

import java.util.ArrayList;

//--------------------------------------------------------
// 기 능 : 시간을 측정하기 위한 객체
//--------------------------------------------------------
public class PerformanceProfiler {
	private ArrayList<Item> stack = new ArrayList<Item>();
	private ArrayList<Item> results = new ArrayList<Item>();
	private String name;
	
	public PerformanceProfiler(String name) 
	{
		this.name = name;
	}

	public void clear() 
	{
		stack.clear();
		results.clear();
	}

	public void start(String name) 
	{
		// The level equals the number of sections still open, so the outermost is 0.
		stack.add(new Item(name, stack.size()));
	}
	
	public void stop() 
	{
		// Calling stop with nothing open does nothing.
		if (stack.size() != 0) {
			int lastIndex = stack.size()-1;
			Item item = stack.get(lastIndex);
			item.endTime = System.currentTimeMillis();
			stack.remove(lastIndex);
			results.add(item);
		}
	}
	
	public String report() 
	{
		// Each line reads level/name/milliseconds; e.g. start("a"), start("b"), stop(), stop()
		// yields "1/b/5" and then "0/a/12".
		StringBuffer sb = new StringBuffer();
		sb.append(this.name);
		sb.append("\r\n");
		for (Item item : results) {
			sb.append(item.level + "/" + item.name + "/" + item.getElapsedTime());
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	class Item 
	{
		String name;
		long startTime, endTime;
		int level;
		public Item(String name, int level) 
		{
			this.name = name;
			this.level = level;
			startTime = System.currentTimeMillis();
		}
		public long getElapsedTime() 
		{
			// Meaningful only after stop has set endTime; before that, endTime is 0.
			return endTime - startTime;
		}
	}
	
}
