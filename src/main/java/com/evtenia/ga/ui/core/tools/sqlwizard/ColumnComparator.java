package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.util.Comparator;

/**
 * Comparator for columns.  The sorting can be done by position (table, then
 * the order which the columns were retrieved from the database),
 * alphabetically (by COLUMN followed by SCHEMA.TABLE) or by the default sort
 * (by SCHEMA.TABLE.COLUMN).
 * 
 */
public class ColumnComparator implements Comparator<Column> {
    /** Available sort orders. */
    public enum SORT_ORDER {DEFAULT, POSITION, ALPHABETICAL} 
    /**
     * The default sort order applies until setSortOrder is called.
     */
    private SORT_ORDER sortOrder = SORT_ORDER.DEFAULT;
    
    /**
     * Retrieves the sort order to use.
     * @return The current sort order.
     */
    public SORT_ORDER getSortOrder() {
        return sortOrder;
    }
    /**
     * Sets the sort order to use.
     * @param sortOrder The new sort order.
     */
    public void setSortOrder(SORT_ORDER sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    /**
     * Does the comparison based on the currently selected sort order.
     */
	public int compare(Column col1, Column col2) 
    {
        // POSITION groups by table full name, then by retrieval position; for example PUB.A
        // position 2 sorts before PUB.A position 5.
        if ( sortOrder == SORT_ORDER.POSITION ) 
        {
            int result = col1.getTable().getFullName().compareTo(col2.getTable().getFullName());
            if ( result == 0 )
            {
                return Integer.valueOf(col1.getColumnPosition()).compareTo(Integer.valueOf(col2.getColumnPosition()));
            }
            return result;
        }
        else if ( sortOrder == SORT_ORDER.ALPHABETICAL )
        {
            return col1.getSortableNameByColumnSchemaTable().compareTo(col2.getSortableNameByColumnSchemaTable());
        } 
        
        // The DEFAULT order is case-sensitive, unlike Column.equals.
        return col1.getFullName().compareTo(col2.getFullName());
	}
}
