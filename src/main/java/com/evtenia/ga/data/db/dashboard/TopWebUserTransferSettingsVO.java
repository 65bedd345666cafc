/*
 * Holds the settings of a dashboard gadget that ranks web users by transfers, and converts them to
 * and from a flat string map for storage. The constructor fills in defaults. loadSettings
 * overwrites only the keys present in a stored map, and getSettingMap writes every setting back
 * under the same keys. Modules are kept as an array of codes, and the list getters parse each code
 * into a GlobalIndexModule on every call.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopWebUserTransferSettingsVO extends GadgetSettingsVO
{
    /**
     * These keys are shared by loadSettings and getSettingMap, so renaming one makes loadSettings
     * ignore values already stored under the old name.
     */
    private static final String ROWS_PARAM_KEY = "rows";
    private static final String RANGE_PARAM_KEY = "range";
    private static final String MODULE_PARAM_KEY = "modules";
    private static final String AGGREGATE_PARAM_KEY = "aggregate";
    private static final String UPLOADS_PARAM_KEY = "uploads";
    private static final String DOWNLOADS_PARAM_KEY = "downloads";

    private int rows = 0;
    private DateRangeType range = null;
    /**
     * Starts as a clone of availableModules, so changing this selection through getModules or
     * setModules leaves the full list untouched.
     */
    private String[] modules = null;
    /**
     * The fixed set of module codes offered for selection; getAvailableModulesList parses them in
     * this declared order.
     */
    private final String [] availableModules = {
        GlobalIndexModule.AS2.getCode(),
        GlobalIndexModule.AS4.getCode(),
        GlobalIndexModule.FTP.getCode(),
        GlobalIndexModule.FTPS.getCode(),
        GlobalIndexModule.SFTP.getCode(),
        GlobalIndexModule.GODRIVE.getCode(),
        GlobalIndexModule.GOFAST.getCode(),
        GlobalIndexModule.SECUREFOLDERS.getCode(),
        GlobalIndexModule.SECUREMAIL.getCode(),
        GlobalIndexModule.PESIT.getCode()};
    private AggregateTransferType aggregateType = null;
    private boolean uploads = false;
    private boolean downloads = false;

/**
 * Defaults are five rows, the TODAY range, both uploads and downloads, the NUMBER_OF_TRANSFERS
 * aggregate, and every available module selected.
 */
public TopWebUserTransferSettingsVO()
{
    rows = 5;
    range = DateRangeType.TODAY;
    uploads = true;
    downloads = true;
    aggregateType = AggregateTransferType.NUMBER_OF_TRANSFERS;
    // The clone gives the selection its own array, separate from the available list.
    modules = this.availableModules.clone();
}

/**
 * Each setting changes only when its key is present, so missing keys keep their current or default
 * values. A non-numeric rows value throws NumberFormatException from parseInt.
 * Boolean.parseBoolean turns any text other than a case-insensitive "true" into false.
 */
@Override
public void loadSettings(Map<String, String> settingMap)
{
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.ROWS_PARAM_KEY)) {
        this.rows = Integer.parseInt(settingMap.get(TopWebUserTransferSettingsVO.ROWS_PARAM_KEY));
    }
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.RANGE_PARAM_KEY)) {
        this.range = DateRangeType.parse(settingMap.get(TopWebUserTransferSettingsVO.RANGE_PARAM_KEY));
    }
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.MODULE_PARAM_KEY)) {
        // The stored value is the comma-separated form that getSettingMap writes with
        // stringArrayToCSV.
        this.modules = StringUtilities.csvToStringArray(
                settingMap.get(TopWebUserTransferSettingsVO.MODULE_PARAM_KEY), true);
    }
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.AGGREGATE_PARAM_KEY)) {
        this.aggregateType = AggregateTransferType.parse(
                settingMap.get(TopWebUserTransferSettingsVO.AGGREGATE_PARAM_KEY));
    }
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.UPLOADS_PARAM_KEY)) {
        this.uploads = Boolean.parseBoolean(settingMap.get(TopWebUserTransferSettingsVO.UPLOADS_PARAM_KEY));
    }
    if(settingMap.containsKey(TopWebUserTransferSettingsVO.DOWNLOADS_PARAM_KEY)) {
        this.downloads = Boolean.parseBoolean(settingMap.get(TopWebUserTransferSettingsVO.DOWNLOADS_PARAM_KEY));
    }
}

/**
 * Writes all six settings as strings; for example rows 5 becomes "5". range and aggregateType must
 * be non-null because getCode is called on both.
 */
@Override
public Map<String, String> getSettingMap()
{
    Map<String, String> map = new HashMap<String, String>(2);
    map.put(TopWebUserTransferSettingsVO.ROWS_PARAM_KEY, Integer.toString(this.rows));
    map.put(TopWebUserTransferSettingsVO.RANGE_PARAM_KEY, this.range.getCode());
    map.put(TopWebUserTransferSettingsVO.MODULE_PARAM_KEY, StringUtilities.stringArrayToCSV(this.modules));
    map.put(TopWebUserTransferSettingsVO.AGGREGATE_PARAM_KEY, this.aggregateType.getCode());
    map.put(TopWebUserTransferSettingsVO.UPLOADS_PARAM_KEY, Boolean.toString(this.uploads));
    map.put(TopWebUserTransferSettingsVO.DOWNLOADS_PARAM_KEY, Boolean.toString(this.downloads));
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

public DateRangeType getRange()
{
    return range;
}

public void setRange(DateRangeType range)
{
    this.range = range;
}

/**
 * Needs range to be non-null.
 */
public String getRangeCode()
{
    return this.range.getCode();
}

/**
 * Accepts the same codes that loadSettings reads for the range key.
 */
public void setRangeCode(String code)
{
    this.range = DateRangeType.parse(code);
}

/**
 * Returns the internal array itself, so changing its elements changes these settings.
 */
public String[] getModules()
{
    return modules;
}

/**
 * Parses the selected codes in array order; a null or empty selection gives an empty list rather
 * than null.
 */
public List<GlobalIndexModule> getModuleList()
{
    List<GlobalIndexModule> lst = new ArrayList<GlobalIndexModule>();
    if(this.modules != null && this.modules.length > 0) {
        for(String code : this.modules) {
            lst.add(GlobalIndexModule.parse(code));
        }
    }
    return lst;
}

/**
 * Keeps the caller's array reference, so later changes the caller makes to that array show up
 * here.
 */
public void setModules(String[] modules)
{
    this.modules = modules;
}

public AggregateTransferType getAggregateType()
{
    return aggregateType;
}

public void setAggregateType(AggregateTransferType aggregateType)
{
    this.aggregateType = aggregateType;
}

/**
 * Accepts the same codes that loadSettings reads for the aggregate key.
 */
public void setAggregateTypeCode(String code)
{
    this.aggregateType = AggregateTransferType.parse(code);
}

/**
 * Needs aggregateType to be non-null.
 */
public String getAggregateTypeCode()
{
    return this.aggregateType.getCode();
}

public boolean isUploads()
{
    return uploads;
}

public void setUploads(boolean uploads)
{
    this.uploads = uploads;
}

public boolean isDownloads()
{
    return downloads;
}

public void setDownloads(boolean downloads)
{
    this.downloads = downloads;
}

/**
 * Builds a new list on each call, sized for the ten available codes and kept in their declared
 * order.
 */
public List<GlobalIndexModule> getAvailableModulesList()
{
    List<GlobalIndexModule> lst = new ArrayList<GlobalIndexModule>(this.availableModules.length);
    for(String code : this.availableModules) {
        lst.add(GlobalIndexModule.parse(code));
    }
    return lst;    
}
}
