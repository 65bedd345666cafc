/*
 * Holds the filter criteria for an admin log search, adding components, actions, an admin user
 * name with its match operator, a date range and domains to SearchRequest. Components and actions
 * are kept as strings for the page and parsed into typed enums on demand. The user operator is
 * stored parsed and crosses in and out as a label.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdminLogSearchRequest extends SearchRequest {

    private List<String> components = null;
    private int componentId = 0;
    private String componentName = null;
    private List<String> actions = null;
    private String adminUser = null;
    /**
     * Defaults to EQUALS until setUserOperator parses a label; AdminLogForm sets CONTAINS.
     */
    private RDBMSUtilities.SQLOperator userOperator = RDBMSUtilities.SQLOperator.EQUALS;
    private Date fromDate = null;
    private Date toDate = null;
    private boolean useOnlyPreferences = true;
    private List<DomainVO> domains = null;
    private String componentUuid = null;

    public AdminLogSearchRequest() {
    }

    public List<String> getComponents() {
        return components;
    }

    /**
     * Parses each component string with ComponentType.parse, keeping their order. A null or empty
     * list gives an empty list, never null.
     */
    public List<ComponentType> getComponentList() {
        List<ComponentType> value = new ArrayList<>(1);

        if (components != null && components.size() > 0) {
            for (String cmp : components) {
                value.add(ComponentType.parse(cmp));
            }
        }

        return value;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public List<String> getActions() {
        return actions;
    }

    /**
     * Performs the same conversion as getComponentList, parsing each action string with
     * AdminActionType.parse.
     */
    public List<AdminActionType> getActionList() {
        List<AdminActionType> value = new ArrayList<>(3);

        if (actions != null && actions.size() > 0) {
            for (String action : actions) {
                value.add(AdminActionType.parse(action));
            }
        }

        return value;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    /**
     * Returns the stored operator's label, the form the page uses; getUserOperatorParsed returns
     * the enum itself.
     */
    public String getUserOperator() {
        return userOperator.getLabel();
    }

    public void setUserOperator(String userOperator) {
        this.userOperator = RDBMSUtilities.SQLOperator.parse(userOperator);
    }

    public RDBMSUtilities.SQLOperator getUserOperatorParsed() {
        return this.userOperator;
    }

    public Date getFromDate() {
        return fromDate;
    }

    /**
     * Converts to a java.sql.Timestamp at the same millisecond. fromDate must be set, because a
     * null date throws NullPointerException here.
     */
    public java.sql.Timestamp getFromDateAsTimestamp() {
        return new Timestamp(fromDate.getTime());
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    /**
     * Works like getFromDateAsTimestamp and likewise requires toDate to be set.
     */
    public java.sql.Timestamp getToDateAsTimestamp() {
        return new Timestamp(toDate.getTime());
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public boolean isUseOnlyPreferences() {
        return useOnlyPreferences;
    }

    public void setUseOnlyPreferences(boolean useOnlyPreferences) {
        this.useOnlyPreferences = useOnlyPreferences;
    }

    public List<DomainVO> getDomains() {
        return domains;
    }

    public void setDomains(List<DomainVO> domains) {
        this.domains = domains;
    }

    public String getComponentUuid() {
        return componentUuid;
    }

    public void setComponentUuid(String componentUuid) {
        this.componentUuid = componentUuid;
    }

}
