package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Sorts GoDrive items with workspaces grouped ahead of other items in ascending order and after
 * them in descending order, then by the chosen column.
 */
public class GoDriveItemUIComparator implements Comparator<GoDriveItemUI>, Serializable{

	// --- Constants -------------------------------------------------------------------

	/**
	 * Enum to keep track of the current sorting column.
	 */
	public static enum SortColumn{

		// --- Instances  --------------------------------------------------------------

		NAME("name"),
		/**
		 * The codes are the column keys passed to the constructor and parsed by parse.
		 */
		SIZE("length"),
		MOD_DATE("lastModified");

		
		// --- Class data --------------------------------------------------------------
		
		private String code = null;
		
		/**
		 * Construct to encapsulate the given code.
		 * 
		 * @param code code
		 */
		SortColumn(String code){
			this.code = code;
		}
		
		/**
		 * Return the code.
		 */
		public String getCode(){
			return code;
		}
		
		/**
		 * Parse a <code>SortColumn</code> from the given code.
		 * 
		 * @param code code to parse
		 * @return <code>SortColumn</code>
		 * @exception IllegalArgumentException if the code is not valid
		 */
		public static SortColumn parse(String code){
			for(SortColumn item: SortColumn.values()){
				if(item.getCode().equals(code)){
					return item;
				}
			}
			throw new IllegalArgumentException("Invalid SortColumn code: " + code);
		}
		
	}

	// --- Class data --------------------------------------------------------------

	/** Serial version identifier. */
	private static final long serialVersionUID = 8128605010572399701L;
	
	/** Sort order. */
	private SortOrder order = null;
	
	/** Sort column. */
	private SortColumn column = null;
	
	// --- Constructor -------------------------------------------------------------
	
	/**
	 * Construct to encapsulate the given data.
	 * 
	 * @param column code for sort column
	 * @param order code for sort order
	 */
	public GoDriveItemUIComparator(String column, String order){
		// Unknown column codes throw IllegalArgumentException here rather than when sorting.
		this.column = SortColumn.parse(column);
		this.order = SortOrder.parse(order);
	}
	
	// --- Private methods ---------------------------------------------------------
	
	/**
	 * Compare two <code>GoDriveItemUI</code> according to the last
	 * modified date of the files.
	 * 
	 * @param a fist item
	 * @param b second item
	 * @return compare code
	 */
	private int compareModDate(GoDriveItemUI a, GoDriveItemUI b){
		final long fileSizeA = a.getModifiedOn();
		final long fileSizeB = b.getModifiedOn();
		int retVal = 0;
		
		// Ties fall back to name, which already applies the order, so the outer negation cancels
		// it and tied names stay ascending in both directions.
		if(fileSizeA > fileSizeB){
			retVal = 1;
		}else if(fileSizeA < fileSizeB){
			retVal = -1;
		}else{
			// if it is the same date, compare by name
			retVal = compareName(a, b);
		}
		
		if(order == SortOrder.DESCENDING){
			return -(retVal);
		}else{
			return retVal;
		}
	}
	
	/**
	 * Compare two <code>GoDriveItemUI</code> items according to their names.
	 * 
	 * @param a first item
	 * @param b second item
	 * @return compare code
	 */
	private int compareName(GoDriveItemUI a, GoDriveItemUI b){
		String nameA = a.getName();
		String nameB = b.getName();
		// Case-insensitive; a null name throws NullPointerException.
		int retVal = nameA.compareToIgnoreCase(nameB);
		if(this.order == SortOrder.DESCENDING){
			return -(retVal);
		}else{
			return retVal;
		}
	}
	
	/**
	 * Compare two <code>GoDriveItemUI</code> items according to their size.
	 * 
	 * @param a first item
	 * @param b second item
	 * @return compare code
	 */
	private int compareSize(GoDriveItemUI a, GoDriveItemUI b){
		final long fileSizeA = a.getCurrentFileSize();
		final long fileSizeB = b.getCurrentFileSize();
		int retVal = 0;
		
		// Same tie rule as dates: equal sizes sort names ascending even in descending order.
		if(fileSizeA > fileSizeB){
			retVal = 1;
		}else if(fileSizeA < fileSizeB){
			retVal = -1;
		}else{
			// if it is the same size, compare by name
			retVal = compareName(a, b);
		}
		
		if(order == SortOrder.DESCENDING){
			return -(retVal);
		}else{
			return retVal;
		}
	}
	
	// --- Interface methods implementation ----------------------------------------

	@Override
	public int compare(GoDriveItemUI a, GoDriveItemUI b){
		
		// first check workspaces
		boolean aIsWorkspace = a.isWorkspace();
		boolean bIsWorkspace = b.isWorkspace();
		
		// Workspace grouping is decided before any column, so a column comparison only ever sees
		// two workspaces or two non-workspaces.
		if(aIsWorkspace && !bIsWorkspace){
			// a is a workspace and b is not
			if(this.order == SortOrder.DESCENDING){
				return 1;
			}else{
				return -1;
			}
		}else if(!aIsWorkspace && bIsWorkspace){
			// a is not a workspace and b is
			if(this.order == SortOrder.DESCENDING){
				return -1;
			}else{
				return 1;
			}
		}
		
		// determine the column to sort on
		if(column == SortColumn.MOD_DATE){
			// compare the dates
			return compareModDate(a, b);			
		}else if (column == SortColumn.SIZE){
			// compare the sizes
			return compareSize(a, b);
		}else{
			// compare the names
			return compareName(a, b);
		}
	}

}
