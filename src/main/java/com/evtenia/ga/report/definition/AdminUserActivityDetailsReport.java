/*
 * Defines a report of administrator log activity over a past date range. The results are filtered
 * by the selected components, a component name, an admin user and the selected actions, and capped
 * by a row limit. The constructor registers the output column, the parameters, a count variable
 * and the access rules, and then creates the input fields; only after that does it add the title
 * fields that read those parameters. At run time getData turns the inputs into a search request,
 * and loadResults runs it. getParameterValues turns the same inputs into display text. The
 * initialize methods fill the checkbox menus per role, and the label lookups read those options.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputCheckboxMenuField;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputStringField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchResult;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.core.util.Actions;
import com.evtenia.ga.ui.core.util.Components;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class AdminUserActivityDetailsReport extends PastDateReport
{
    /**
     * Checkbox menu of component values; its options also serve as the value-to-label table for
     * the title text.
     */
    private ReportInputCheckboxMenuField components = null;
    private ReportInputStringField componentName = null;
    private ReportInputStringField user = null;
    /**
     * Checkbox menu of action values; its options are searched by getActionLabel to turn the
     * selected values into display labels.
     */
    private ReportInputCheckboxMenuField actions = null;
    /**
     * Row cap for the search; when it is not marked limited, the search asks for -1 items per page
     * and the title shows localized unlimited text.
     */
    private ReportInputIntegerField maxRows = null;
    
    public AdminUserActivityDetailsReport(Locale locale)
    {
        super(locale);
    
        setName(Reports.ADMIN_USER_ACTIVITY_DETAILS.getName());
        setTitle(Reports.ADMIN_USER_ACTIVITY_DETAILS.getTitle(locale));

        // A single column spans the full width of 100; each bean in the result must expose an
        // activity property for $F{activity} to resolve.
        addOutputColumn("activity", 
            "java.lang.String", 
            getBundleString("column.Activity", locale), 
            100);
        
        // Each parameter is declared as a String because getParameterValues passes display text
        // for all of them, including the row limit.
        addParameter("maxRows", String.class.getName());
        addParameter("components", String.class.getName());
        addParameter("componentName", String.class.getName());
        addParameter("actions", String.class.getName());
        addParameter("user", String.class.getName());
        
        // Counts the rows with a non-null activity value; the final count feeds the totalEvents
        // title field.
        addVariable("totalEvents",
            "java.lang.Integer",
            GRVariableCalculation.COUNT,"$F{activity}", 0);
        
        addAuthorizedAction(IAMAction.SCHEDULES_VIEW);
        addAuthorizedAction(IAMAction.RESOURCES_MANAGE);
        addAuthorizedAction(IAMAction.MONITORS_VIEW);
        addAuthorizedAction(IAMAction.WEBUSERS_VIEW);
        addAuthorizedAction(IAMAction.WEBUSERGROUPS_VIEW);
        addAuthorizedAction(IAMAction.TRIGGERS_VIEW);
        addAuthorizedAction(IAMAction.PROJECTCATEGORIES_MANAGE);
        addAuthorizedAction(IAMAction.ADMINSECURITYSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.GLOBALSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.GLOBALSECURITYSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.WEBUSERSECURITYSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.GODRIVESETTINGS_EDIT);
        addAuthorizedAction(IAMAction.SECUREMAILSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.SECUREFORMSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.SECUREFORMS_VIEW);
        addAuthorizedAction(IAMAction.USERROLES_VIEW);
        addAuthorizedAction(IAMAction.USERGROUPS_VIEW);
        addAuthorizedAction(IAMAction.USERS_VIEW);
        addAuthorizedAction(IAMAction.GATEWAYMANAGER_VIEW);
        addAuthorizedAction(IAMAction.USERTEMPLATES_VIEW);
        addAuthorizedAction(IAMAction.WEBUSERTEMPLATES_VIEW);
        addAuthorizedAction(IAMAction.WEBUSERSELFREGISTRATIONSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.LOGSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.AGENTS_MANAGE);
        addAuthorizedAction(IAMAction.AGENTGROUPS_MANAGE);
        addAuthorizedAction(IAMAction.SOFTWARELIBRARY_MANAGE);
        addAuthorizedAction(IAMAction.DATABASECONFIGURATION_VIEW);
        addAuthorizedAction(IAMAction.SYSTEMALERTS_EDIT);
        addAuthorizedAction(IAMAction.LOGINSETTINGS_EDIT);
        addAuthorizedAction(IAMAction.ENCRYPTEDFOLDERS_VIEW);
        addAuthorizedAction(IAMAction.DOMAINS_VIEW);
        addAuthorizedAction(IAMAction.LOGINMETHODS_VIEW);
        addAuthorizedAction(IAMAction.ACTIVESESSIONS_VIEW);
        addAuthorizedAction(IAMAction.ADDONS_VIEW);
        addAuthorizedAction(IAMAction.KEYVAULTS_VIEW);
        addAuthorizedAction(IAMAction.QUEUES_VIEW);
        addAuthorizedAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS);
        addAuthorizedAction(IAMAction.KEYVAULTS_MANAGESYSTEM);
        addAuthorizedAction(IAMAction.KEYVAULTS_VIEW);
        addAuthorizedAction(IAMAction.IPFILTERS_VIEW);
        addAuthorizedAction(IAMAction.AUTOIPBLACKLIST_VIEW);
        addAuthorizedAction(IAMAction.WEBUSERDEVICES_VIEW);
        addAuthorizedAction(IAMAction.SERVICES_EDIT);
        addAuthorizedAction(IAMAction.HOLIDAYCALENDARS_VIEW);
        addAuthorizedAction(IAMAction.LOGEXEMPTIONS_VIEW);
        addAuthorizedAction(IAMAction.MASTERENCRYPTIONKEYS_VIEW);
        addAuthorizedAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW);
        addAuthorizedAction(IAMAction.ADMINLOGS_ALLCOMPONENTS);
        addAuthorizedAction(IAMAction.PARTNERS_VIEW);
        addAuthorizedAction(IAMAction.ADMIN_USER_API_KEYS_VIEW);
        addAuthorizedAction(IAMAction.PARTNER_DOCUMENTS_VIEW);
        addAuthorizedAction(IAMAction.HS1_VIEW);

        addAuthorizedRole("Auditor");
        addAuthorizedRole("Log Viewer");
        addAuthorizedRole("Job Manager");
        addAuthorizedRole("Resource Manager");
        addAuthorizedRole("Web User Manager");
        addAuthorizedRole("Trigger Manager");
        addAuthorizedRole("Security Officer");
        addAuthorizedRole("Product Administrator");
        addAuthorizedRole("Web User Device Manager");
        addAuthorizedRole("Secure Mail Manager");
        addAuthorizedRole("Secure Forms Manager");
        addAuthorizedRole("Agent Manager");
        addAuthorizedRole("Partner Manager");

        // Must run before the title fields below, because it creates components and the other
        // input objects that later code reads.
        addInputFields();
        
        addTitleField(getBundleString("title.actions", locale), "$P{actions}", 
            ReportColumnType.TEXT_FIELD );

        // components was just assigned by addComponents, so this title field is added whenever the
        // builder returned a field.
        if(components != null)
            addTitleField(getBundleString("title.components", locale), "$P{components}", 
                ReportColumnType.TEXT_FIELD );

        addTitleField(getBundleString("title.componentName", locale), "$P{componentName}", 
            ReportColumnType.TEXT_FIELD );

        addTitleField(getBundleString("title.user", locale), "$P{user}", 
            ReportColumnType.TEXT_FIELD );

        addTitleField(getBundleString("title.maxRows", locale), "$P{maxRows}", 
            ReportColumnType.TEXT_FIELD );

        // Reads the COUNT variable rather than a parameter, so the total reflects the rows
        // actually loaded.
        addTitleField(getBundleString("title.totalEvents", locale), "$V{totalEvents}", 
            ReportColumnType.TEXT_FIELD );
    }

    /**
     * Creates the inputs in the order actions, components, component name, user and row cap; the
     * name and user inputs start with an empty default.
     */
    private void addInputFields()
    {
        addActionInput();

        addComponents();

        componentName = ReportInputFieldBuilder.createStringInput(this,
            "componentName",
            getBundleString("title.componentName", locale),
            100, "", false );

        user = ReportInputFieldBuilder.createStringInput(this,
            "user",
            getBundleString("title.user", locale),
            64, "", false );

        maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
    }

    private void addComponents()
    {
        // Options and value are passed as null here; initializeRoleComponents fills them, and
        // getData and getParameterValues read them.
        components = ReportInputFieldBuilder.createCheckBoxMenuInput(this,
            "components",
            getBundleString("title.components", locale),
            null, null, false);
        
        components.setSelectLabel(getBundleString("label.selectComponents", locale));
    }

    private void addActionInput()
    {
        actions = ReportInputFieldBuilder.createCheckBoxMenuInput(this,
            "actions",
            getBundleString("title.actions", locale),
            null, null, true);
        actions.setSelectLabel(getBundleString("label.selectActions", locale));
    }

    @Override
    protected DateRangeType getDefaultRange()
    {
        return DateRangeType.LAST_7_DAYS;
    }

    /**
     * Builds the search from the inputs: the component and action selections go in as lists, and
     * the start and end dates of the range bound the search.
     */
    @Override
    public JRDataSource getData(ReportJob job) throws ReportException
    {
        AdminLogSearchRequest request = new AdminLogSearchRequest();
        request.setComponents(Arrays.asList(components.getValue()));
        
        // An empty component name or user leaves that request field unset instead of setting an
        // empty string.
        if(!StringUtilities.isEmpty(componentName.getValue()))
            request.setComponentName(componentName.getValue());
        
        if(!StringUtilities.isEmpty(user.getValue()))
            request.setAdminUser(user.getValue());
        
        request.setActions(Arrays.asList(actions.getValue()));
        
        DateRange range = dateRange.getDateRange();
        request.setFromDate(range.getStartDate());
        request.setToDate(range.getEndDate());
        // Adds the agnostic domain to the job's domain list, then hands job.getDomains() to the
        // request, so the search gets the job's domains plus that one.
        job.getDomains().add(DomainAPI.getAgnosticDomain());
        request.setDomains(job.getDomains());
        
        // Sorting by log.entry_id descending puts the highest entry ids first.
        request.setSortColumn("log.entry_id");
        request.setSortOrder(SortOrder.DESCENDING);
        return new JRBeanCollectionDataSource(loadResults(request,job));
    }

    /**
     * Runs the search under the job's run-user session. Any Throwable from setup or from the
     * search is rethrown as a ReportException that carries its message and cause.
     */
    private List<AdminLogUI> loadResults(AdminLogSearchRequest request,
        ReportJob job) throws ReportException
    {
        AdminLogSearchResult searchResult = new AdminLogSearchResult();
        
        try
        {
            // An unlimited cap maps to -1 items per page; otherwise the entered value, for example
            // 250, becomes the page size.
            if(!maxRows.isLimitedValue())
                request.setItemsPerPage(-1);
            else
                request.setItemsPerPage(maxRows.getValue());
            
            searchResult = AdminLogAPI.search(job.getRunUserSession(), request);
        }
        catch(Throwable e)
        {
            throw new ReportException(e.getMessage(),e);
        }
        
        return searchResult.getAdminLogs();
    }

    /**
     * Sets the title parameters: the parent's date range first, then the component and action
     * labels joined by commas, the raw name and user, and the row cap or the unlimited text.
     */
    public void getParameterValues(ReportJob job)
    {
        super.getParameterValues(job);

        StringBuilder sb = new StringBuilder();

        // The separator goes before every label after the first, so values a and b with labels X
        // and Y give "X, Y". A value missing from the options yields a null label, which
        // StringBuilder appends as the text null.
        for(String comp : components.getValue())
        {
            if(!StringUtilities.isEmpty(sb.toString()))
                sb.append(", ");
            sb.append(getComponentLabel(comp));
        }
        
        job.addParameter("components", sb.toString());
        job.addParameter("componentName", componentName.getValue());
        job.addParameter("user", user.getValue());

        sb = new StringBuilder();

        for(String action : actions.getValue())
        {
            if(!StringUtilities.isEmpty(sb.toString()))
                sb.append(", ");

            sb.append(getActionLabel(action));
        }
        
        job.addParameter("actions", sb.toString());
        
        // When the limit is off, the numeric value is replaced, so the title shows the unlimited
        // text rather than the stored number.
        String maxRowsValue = String.valueOf(maxRows.getValue());

        if(!maxRows.isLimitedValue())
            maxRowsValue = ReportMessages.getBundleString("text.unlimited", locale);

        job.addParameter("maxRows", maxRowsValue );
    }

    /**
     * The role's default components become the current selection and are also passed in to build
     * the menu options that getComponentLabel later searches.
     */
    @Override
    public void initializeRoleComponents(int role)
    {
        String[] selectedComponents = Components.getDefaultComponents(role).toArray(new String[0]);
        List<SelectItem> comps = Components.getSelectItemListComponents(
            selectedComponents,locale);
        components.setValue(selectedComponents);
        components.setOptions(comps);
    }

    /**
     * The role's default actions become both the selected values and the input for building the
     * action options used by getActionLabel.
     */
    @Override
    public void initializeActions(int role)
    {
        List<String> actList = Actions.getDefaultActions(role);
        List<SelectItem> list = Actions.getSelectItemListActions(
            actList, 
            locale);
        actions.setValue(actList.toArray(new String[0]));
        actions.setOptions(list);
    }

    public void setComponents(String[] comp)
    {
        components.setValue(comp);
    }
    
    public void setComponentName(String s)
    {
        componentName.setValue(s);
    }
    
    public void setUser(String value)
    {
        user.setValue(value);
    }
    
    public void setActions(String[] value)
    {
        actions.setValue(value);
    }
    
    /**
     * Turns the limit on before storing the value, so a value set here is used by the search and
     * the title instead of being treated as unlimited.
     */
    public void setMaxRows(int value)
    {
        maxRows.setLimitedValue(true);
        maxRows.setValue(value);
    }
    
    /**
     * Does a linear search of the current options and returns null when no option value equals the
     * name.
     */
    private String getComponentLabel(String name)
    {
        for(SelectItem item : components.getOptions())
        {
            if(item.getValue().equals(name))
                return item.getLabel();
        }
        
        return null;
    }
    
    private String getActionLabel(String name)
    {
        for(SelectItem item : actions.getOptions())
        {
            if(item.getValue().equals(name))
                return item.getLabel();
        }
        
        return null;
    }
    
    /**
     * Looks up labels in this report's own resource bundle for the locale;
     * ResourceBundle.getString throws MissingResourceException when the key is absent.
     */
    private static String getBundleString(String key, Locale locale)
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.AdminUserActivityDetailsReport", locale);
        return bundle.getString(key);
    }
}
