/*
 * Adds page-size handling to the sort preferences. Sizes are checked against the fixed set 10, 20,
 * 50 and 100. Setters ignore other values and the getter falls back to 20. A separate string list
 * of allowed sizes is filled by loadDefaults and exchanged as CSV; validation never reads it.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchPagePreferences extends  AbstractSortPreferences{

	private static final int DEFAULT_PAGE_SIZE =20;
	private int allowedPageSizes[]={10,DEFAULT_PAGE_SIZE,50,100};
	protected int pageSizeElement=DEFAULT_PAGE_SIZE;
	protected List<String> allowedPageSizesList=null;

	public AbstractSearchPagePreferences(){		
		
	}
	
	public int getPageSizeElement() {
		// Also guards values written straight into the protected field; for example, 25 reads back
		// as 20.
		return isValidPageSize(this.pageSizeElement)?this.pageSizeElement:DEFAULT_PAGE_SIZE;
	}
	
	public void setPageSizeElement(int pageSize) {
		if(isValidPageSize(pageSize))
			this.pageSizeElement=pageSize;
	}
	
	public String getAllowedPageSizesCommaSeparated() {
		   return CollectionsUtilities.listToCSV(this.allowedPageSizesList);
    }
    
	public String getAllowedPageSizesElement() {
    	return CollectionsUtilities.listToCSV(this.allowedPageSizesList);
    }

	public void setAllowedPageSizesElement(String o) {
		this.allowedPageSizesList=CollectionsUtilities.csvToList(o,true);
    }

	protected void loadDefaults() {
		// Rebuilds the string list from the array on every call, so {10,20,50,100} becomes
		// "10","20","50","100".
		this.allowedPageSizesList=new ArrayList<String>(this.allowedPageSizes.length);
		for(int i=0;i<this.allowedPageSizes.length;i++){
			this.allowedPageSizesList.add(Integer.toString(this.allowedPageSizes[i]));
		}
		
		this.pageSizeElement=DEFAULT_PAGE_SIZE;
		// Only the order is set here; the sort column stays as subclasses leave it.
		this.sortOrderElement=SortOrder.DESCENDING.getCode();
	}
	
	private boolean isValidPageSize(int pageSize){
		boolean result=false;
		
		for(int i=0;i<this.allowedPageSizes.length;i++){
			if(pageSize==this.allowedPageSizes[i]){
				result=true;
				break;
			}
		}
		
		return result;
	}
}
