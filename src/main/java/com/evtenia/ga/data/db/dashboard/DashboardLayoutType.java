/*
 * Dashboard layouts, each with a persisted code, a display label and a column count. The code is
 * what the dashboard table stores, and parse maps it back. The column count decides how many
 * columns getDashboard builds. The three two-column layouts share one label, so the label does not
 * identify a layout.
 */
package com.evtenia.ga.data.db.dashboard;

public enum DashboardLayoutType {
    ONE_FULL(1,"One Column",1),
    TWO_LEFT(2,"Two Columns",2),
    TWO_FULL(3,"Two Columns",2),
    TWO_RIGHT(4,"Two Columns",2),
    THREE_FULL(5,"Three Columns",3);

    private int code=0;
    private String label=null;
    private int columnCount=0;

    DashboardLayoutType(int code,String label,int columnCount) {
        this.code = code;
        this.label=label;
        this.columnCount=columnCount;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Linear scan over the values. A code with no match, such as 0 or 6, throws
     * IllegalArgumentException.
     */
    public static DashboardLayoutType parse(int code)
        throws IllegalArgumentException {

        for(DashboardLayoutType category : values()) {
            if(category.getCode() == code)
                return category;
        }

        throw new IllegalArgumentException("Invalid dashboard layout type: "+code);
    }
}
