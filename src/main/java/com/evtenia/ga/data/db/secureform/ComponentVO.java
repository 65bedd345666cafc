/*
 * Carries one secure-form component between ComponentDAOImpl and its callers. The id, type, form
 * id, position and parent map to the stored rows, while settings, options and parameters hold the
 * child sets loaded and saved with it. ComponentDAOImpl does not read or write the remaining
 * fields: newComp, selectedOptions, values, repeating, inputParentId, inputParentIndex and
 * componentGroupIndex. Identity rests on the component id alone.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComponentVO {

    /**
     * Stays 0 until set. getComponentVOs fills it from the layout row's sf_id.
     */
    private int secureFormId = 0;

    private String componentId = null;

    private SFComponentType type = null;

    private int index = 0;

    private String parentId = null;

    /**
     * Null until set. insertSettings iterates its keys directly, so a component passed to
     * insertComponents or updateComponents needs a map, which may be empty if it has no settings.
     */
    private Map<String, String> settings = null;

    private boolean newComp = false;

    /**
     * Loaded and saved only for types whose isOptionsComponent is true. For other types,
     * getComponentVOs leaves it null.
     */
    private List<ValueOption> options = null;

    private List<ValueOption> selectedOptions = null;

    /**
     * Follows the same rule as options, keyed on isParamsComponent.
     */
    private List<SFQueryParameter> parameters = null;

    private String[] values = null;

    private boolean repeating = false;

    private String inputParentId = null;

    private Integer inputParentIndex = null;

    private Integer componentGroupIndex = null;

    public ComponentVO() {
        super();
    }

    public int getSecureFormId() {
        return secureFormId;
    }

    public void setSecureFormId(int secureFormId) {
        this.secureFormId = secureFormId;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public SFComponentType getType() {
        return type;
    }

    public void setType(SFComponentType type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    public boolean isNewComp() {
        return newComp;
    }

    public void setNewComp(boolean newComp) {
        this.newComp = newComp;
    }

    public List<ValueOption> getOptions() {
        return options;
    }

    public void setOptions(List<ValueOption> options) {
        this.options = options;
    }

    public List<ValueOption> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(List<ValueOption> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    public List<SFQueryParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<SFQueryParameter> parameters) {
        this.parameters = parameters;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Due componenti sono uguali se hanno lo stesso codice id.
     */
    public boolean equals(Object pObj) {
        // Compares only component ids, so a loaded instance and an edited instance with the same
        // id are equal. List lookups such as contains or remove therefore match by id.
        if (pObj instanceof ComponentVO) {
            return ((ComponentVO) pObj).getComponentId().equals(componentId);
        }
        return false;
    }

    /**
     * Stays consistent with equals by hashing only the id. A null id hashes to 0.
     */
    public int hashCode() {
        return componentId == null ? 0 : componentId.hashCode();
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public String getInputParentId() {
        return inputParentId;
    }

    public void setInputParentId(String inputParentId) {
        this.inputParentId = inputParentId;
    }

    public Integer getInputParentIndex() {
        return inputParentIndex;
    }

    public void setInputParentIndex(Integer inputParentIndex) {
        this.inputParentIndex = inputParentIndex;
    }

    public Integer getComponentGroupIndex() {
        return componentGroupIndex;
    }

    public void setComponentGroupIndex(Integer pComponentGroupIndex) {
        this.componentGroupIndex = pComponentGroupIndex;
    }

    /**
     * Builds a new instance through the setters. options and selectedOptions get new lists whose
     * elements each pass through clone. The settings map and the values array are the same objects
     * in both instances, so changing an entry through the copy also changes it here.
     */
    public ComponentVO clone() {
        ComponentVO out = new ComponentVO();
        out.setComponentId(getComponentId());
        out.setInputParentId(getInputParentId());
        out.setInputParentIndex(getInputParentIndex());
        out.setIndex(getIndex());
        out.setNewComp(isNewComp());
        out.setRepeating(isRepeating());
        out.setParentId(getParentId());

        out.setSecureFormId(getSecureFormId());
        out.setType(getType());

        List<ValueOption> opts = null;
        if (getOptions() != null) {
            opts = new ArrayList<ValueOption>();
            for (ValueOption vo : getOptions()) {
                opts.add(vo.clone());
            }
            out.setOptions(opts);
        }

        out.setSettings(getSettings());

        opts = null;
        if (getSelectedOptions() != null) {
            opts = new ArrayList<ValueOption>();
            for (ValueOption vo : getSelectedOptions()) {
                opts.add(vo.clone());
            }
            out.setSelectedOptions(opts);
        }

        out.setValues(getValues());
        return out;
    }
}
