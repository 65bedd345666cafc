package com.evtenia.ga.core;

/**
 * Mutable int counter that starts at zero or at a given value and rises by one per incrementCount
 * call.
 */
public class Counter {

	private int counter=0;
	
	public Counter() {

		counter=0;
	}
	
	public Counter(int startCount) {

		this.counter=startCount;
	}

	public int getCount() {
		return counter;
	}
	
	public void incrementCount() {
		
		counter++;
	}
}
