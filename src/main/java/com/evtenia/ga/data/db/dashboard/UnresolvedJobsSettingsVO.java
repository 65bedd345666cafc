/*
 * Holds the settings of a dashboard gadget that lists unresolved jobs: a row count, a set of
 * status codes and a date range code, stored as a flat string map. Defaults come from the field
 * initialisers and the constructor. loadSettings overwrites only the keys that are present, and
 * getSettingMap writes all three back.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.definitions.DateRangeType;

import java.util.HashMap;
import java.util.Map;

public class UnresolvedJobsSettingsVO extends GadgetSettingsVO
{
    private static final String ROWS_PARAM_KEY = "rows";
    private static final String STATUS_PARAM_KEY = "status";
    private static final String DATE_RANGE_PARAM_KEY = "daterange";

    private int rows = 0;
    /**
     * The default filter has two status codes and is written to the map as comma-separated text.
     */
    private String [] status = new String[]{"F", "C"};
    /**
     * Kept as a raw code string rather than a parsed DateRangeType, so it is stored and loaded
     * without any check.
     */
    private String dateRange = null;

public UnresolvedJobsSettingsVO()
{
    rows = 5;
    dateRange = DateRangeType.LAST_7_DAYS.getCode();
}

/**
 * A non-numeric rows value throws NumberFormatException; the status text is split into an array,
 * and the date range is copied as given.
 */
@Override
public void loadSettings(Map<String, String> settingMap)
{
    if(settingMap.containsKey(UnresolvedJobsSettingsVO.ROWS_PARAM_KEY)) {
        this.rows = Integer.parseInt(settingMap.get(UnresolvedJobsSettingsVO.ROWS_PARAM_KEY));
    }
    if(settingMap.containsKey(UnresolvedJobsSettingsVO.STATUS_PARAM_KEY)) {
        this.status = StringUtilities.csvToStringArray(settingMap.get(UnresolvedJobsSettingsVO.STATUS_PARAM_KEY), true);
    }
    if(settingMap.containsKey(UnresolvedJobsSettingsVO.DATE_RANGE_PARAM_KEY)) {
        this.dateRange = settingMap.get(UnresolvedJobsSettingsVO.DATE_RANGE_PARAM_KEY);
    }
}

@Override
public Map<String, String> getSettingMap()
{
    Map<String, String> map = new HashMap<String, String>(3);
    map.put(UnresolvedJobsSettingsVO.ROWS_PARAM_KEY, Integer.toString(this.rows));
    map.put(UnresolvedJobsSettingsVO.STATUS_PARAM_KEY, StringUtilities.stringArrayToCSV(this.status));
    map.put(UnresolvedJobsSettingsVO.DATE_RANGE_PARAM_KEY, this.dateRange);
    return map;
}

public int getRows()
{
    return rows;
}

public void setRows(int rows)
{
    this.rows = rows;
}

/**
 * Returns the internal array itself, so changing its elements changes the stored filter.
 */
public String[] getStatus()
{
    return status;
}

public void setStatus(String[] status)
{
    this.status = status;
}

public String getDateRange()
{
    return dateRange;
}

public void setDateRange(String dateRange)
{
    this.dateRange = dateRange;
}
}
