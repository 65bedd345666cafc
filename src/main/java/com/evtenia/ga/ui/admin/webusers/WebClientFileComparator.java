/*
 * Orders WebClientFile entries for a file listing, keeping directories grouped apart from plain
 * files and then comparing by name, size or last-modified time. The constructor turns two string
 * codes into a SortColumn and a SortOrder. compare() settles the directory-versus-file case itself
 * and sends every other pair to one of three helpers, each of which applies the descending order
 * by flipping the sign of its result.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.core.util.SortOrder;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.io.Serializable;
import java.util.Comparator;

public class WebClientFileComparator implements Comparator<WebClientFile>, Serializable
{
	private static final long serialVersionUID = 8128605010572399701L;
	
	/**
	 * Each constant carries the string code that callers pass to the constructor, so "length"
	 * selects SIZE and "lastModified" selects MOD_DATE.
	 */
	public enum SortColumn
	{
		NAME("name"),
		SIZE("length"),
		MOD_DATE("lastModified");
		
		private String code = null;
		
		SortColumn(String code)
		{
			this.code = code;
		}
		
		public String getCode()
		{
			return code;
		}
		
		/**
		 * Linear scan over all constants; an unknown code, or null, matches none and ends in
		 * IllegalArgumentException, so a bad column code fails at construction time rather than
		 * during sorting.
		 */
		public static SortColumn parse(String code)
		{
			SortColumn[] columns = SortColumn.values();
			
			for(SortColumn column : columns)
			{
				if(column.getCode().equals(code))
					return column;
			}
			
			throw new IllegalArgumentException("Invalid SortColumn code: " + code);
		}
	}
	
	private SortOrder order = null;
	private SortColumn column = null;
	
	public WebClientFileComparator(String column, String order)
	{
		this.column = SortColumn.parse(column);
		this.order = SortOrder.parse(order);
	}
	
	@Override
	public int compare(WebClientFile file1, WebClientFile file2)
	{
		//directories come before files in ascending order
	    boolean isDirectory1 = file1.isDirectory();
	    boolean isDirectory2 = file2.isDirectory();

	    // A directory against a file returns -1 in ascending order and 1 in descending order, so
	    // directories go first or last as a block and the chosen column is never consulted for
	    // such a pair.
	    if(isDirectory1 && !isDirectory2)
	    {
	    	if(order == SortOrder.DESCENDING)
	    		return 1;
	    		
	    	return -1;
	    }
	    	
	    if(!isDirectory1 && isDirectory2)
	    {
	    	if(order == SortOrder.DESCENDING)
	    		return -1;
	    		
	    	return 1;
	    }
	    
	    // Any column other than MOD_DATE or SIZE, which here means NAME, falls through to the name
	    // comparison.
	    if(column == SortColumn.MOD_DATE)
	    	return compareModDate(file1, file2);
	    else if(column == SortColumn.SIZE)
	    	return compareSize(file1, file2);
	    else
	    	return compareName(file1, file2);
	}
	 
	private int compareName(WebClientFile file1, WebClientFile file2)
	{
		//case insensitive ordering
		int result = file1.getName().compareToIgnoreCase(file2.getName());
		if (order == SortOrder.DESCENDING)
			result = -result;
	        
		return result;
	}
	
	private int compareModDate(WebClientFile file1, WebClientFile file2)
	{
	    long modDate1 = file1.getLastModified();
	    long modDate2 = file2.getLastModified();
	        
	    int result = 0;
	    // The timestamps are compared directly rather than subtracted, so the long values never
	    // have to be squeezed into an int result.
	    if(modDate1 > modDate2)
	    	result = 1;
	    else if (modDate1 < modDate2)
	    	result = -1;
	    else
	    	result = compareName(file1, file2);

	        if (order == SortOrder.DESCENDING)
	        	result = -result;

	        return result;
	}

	private int compareSize(WebClientFile file1, WebClientFile file2)
	{
	        long size1 = file1.getLength();
	        long size2 = file2.getLength();
	        int result = 0;
	        // For example, sizes 10 and 20 give -1 in ascending order and 1 in descending order;
	        // equal sizes fall back to the name comparison.
	        if (size1 > size2)
	            result = 1;
	        else if (size1 < size2)
	            result = -1;
	        else
	          result = compareName(file1, file2);

	        if (order == SortOrder.DESCENDING)
	          result = -result;

	        return result;
	 }
}
