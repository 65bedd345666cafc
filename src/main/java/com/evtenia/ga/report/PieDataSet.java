/*
 * Pie chart data made of key and integer value slices plus a label flag, starting with an empty
 * list and labels shown.
 */
package com.evtenia.ga.report;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private List<PieDataSlice> slices = null;
	private boolean showLabels = false;
	
	public PieDataSet()
	{
		super();
		
		this.slices = new ArrayList<PieDataSlice>();
		this.showLabels = true;
	}
	
	public List<PieDataSlice> getSlices()
	{
		return this.slices;
	}
	
	/**
	 * Stores the caller's list itself, so later addSlice calls append to it, and passing null
	 * makes addSlice fail.
	 */
	public void setSlices(List<PieDataSlice> slices)
	{
		this.slices = slices;
	}
	
	public void addSlice(String key, int value)
	{
		this.slices.add(new PieDataSlice(key, value));
	}

	public boolean isShowLabels()
	{
		return this.showLabels;
	}
	
	public void setShowLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
	}
	
}
