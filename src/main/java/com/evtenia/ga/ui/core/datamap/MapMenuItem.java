/*
 * A menu entry with a key, an optional label, free-form data and a condition key per menu state.
 * Every setter returns this, so calls can be chained.
 */
package com.evtenia.ga.ui.core.datamap;

import java.util.HashMap;
import java.util.Map;

public class MapMenuItem {

    private String key = null;

    private String label = null;

    private Map<String, Object> data = null;

    /**
     * Holds one condition key per MapMenuState. Setting a state again replaces its key, and asking
     * for a state that was never set returns null.
     */
    private Map<MapMenuState, String> states = null;

    public MapMenuItem(String key) {
        this.key = key;
        this.data = new HashMap<>();
        this.states = new HashMap<>();
    }

    public MapMenuItem addData(String key, Object value) {
        data.put(key, value);
        return this;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public MapMenuItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public MapMenuItem setStateCondition(MapMenuState state, String key) {
        states.put(state, key);
        return this;
    }

    /**
     * The string overloads go through MapMenuState.parse, so they read and write the same map
     * entries as the enum overloads.
     */
    public MapMenuItem setStateCondition(String state, String key) {
        setStateCondition(MapMenuState.parse(state), key);
        return this;
    }

    public String getStateCondition(MapMenuState state) {
        return this.states.get(state);
    }

    public String getStateCondition(String state) {
        return this.getStateCondition(MapMenuState.parse(state));
    }
}
