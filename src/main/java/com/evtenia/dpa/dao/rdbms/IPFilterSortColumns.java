/*
 * Lists the column names that may be used to sort IP filter entries; IPFilterDAOImpl.getEntries
 * passes the single instance to RDBMSUtilities.validateOrderBy before putting a sort column into
 * its SQL.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

public class IPFilterSortColumns extends SortColumns
{
    public static final String PACKAGE_ID = "package_id";
    public static final String CREATED_BY = "created_by";
    public static final String CREATED_ON = "created_on";
    public static final String MODIFIED_BY = "modified_by";
    public static final String MODIFIED_ON = "modified_on";
    public static final String ENTRY_LABEL = "entry_label";
    public static final String ENTRY_DEF = "entry_def";
    
    private IPFilterSortColumns()
    {
    }
    
    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily without locking.
     */
    private static class ActivitySortColumnsHolder
    {
        public static final IPFilterSortColumns INSTANCE = new IPFilterSortColumns();
    }
    
    public static IPFilterSortColumns getInstance()
    {
        return ActivitySortColumnsHolder.INSTANCE;
    }

    /**
     * Builds the list of allowed names and assigns it to the inherited columns field.
     */
    protected void buildColumnList()
    {
        List<String> l=new ArrayList<String>();
        l.add(PACKAGE_ID);
        l.add(CREATED_BY);
        l.add(CREATED_ON);
        l.add(MODIFIED_BY);
        l.add(MODIFIED_ON);
        l.add(ENTRY_LABEL);
        l.add(ENTRY_DEF);
        columns=l;        
    }
}
