/*
 * Holds a gadget's single "range" setting, which defaults to the NEXT_30_DAYS code and converts to
 * and from a string map.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.ga.core.definitions.DateRangeType;

import java.util.HashMap;
import java.util.Map;

public class ExpiringPGPKeysSettingsVO extends GadgetSettingsVO {

    private static final String RANGE_PARAM ="range";

    private String range =null;

    public ExpiringPGPKeysSettingsVO() {
        range= DateRangeType.NEXT_30_DAYS.getCode();
    }

    @Override
    public void loadSettings(Map<String,String> map) {
        // An absent key keeps the current value; a present key with a null value sets range to
        // null.
        if(map.containsKey(RANGE_PARAM))
            range=map.get(RANGE_PARAM);
    }

    @Override
    public Map<String,String> getSettingMap() {
        // Always returns exactly one entry, even when range is null.
        Map<String,String> map=new HashMap<>(1);
        map.put(RANGE_PARAM,range);
        return map;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

}
