/*
 * Backs a page that adds, edits, copies or views one service level agreement record held in a
 * ServiceLevelAgreementVO. The constructor picks an initializer by mode; each one fills the shared
 * fields (domain, category, action type, compiled action, password model, schedule definition)
 * from the record and ends in loadSourceDefinition. loadSourceDefinition loads the monitors or
 * triggers of the record's domain, which getOptions and searchOptions turn into pick lists. On
 * save, prepareForSave copies the page selections back into the record, and
 * saveServiceLevelAgreement persists it together with the definition and action, then returns a
 * navigation outcome.
 */
package com.evtenia.ga.ui.admin.sla;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.ActionVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.j2ee.forms.tools.ProjectTreeNode;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.action.ActionFactory;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.core.sla.action.CallProjectAction;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.ComplexUIOption;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SaveHandler so outside navigation can ask isChangesMade, set navigateTo and call
 * saveRedirect before leaving the page.
 */
public class ConfigureServiceLevelAgreementForm implements SaveHandler, Serializable {
    private static final long serialVersionUID = -2940396289155606158L;
    private static Logger LOGGER = LoggerFactory.getLogger(ConfigureServiceLevelAgreementForm.class);
    private ServiceLevelAgreementCategory category = null;
    private List<MonitorVO> monitors = null;
    private List<SelectItem> eventTypes = null;
    private List<TriggerVO> triggers = null;
    private SelectItem[] weekDays = null;
    private List<ComplexUIOption> options = null;
    /**
     * Fixed at 30 and only read through getOptionsSize.
     */
    private int optionsSize = 30;
    private ComplexUIOption selectedOption = null;
    private String selectedProject = null;
    private Integer selectedProjectId = null;
    /**
     * Zero means no event type is chosen and makes changeEventType skip the trigger reload; the
     * trigger source starts at -1 until a linked trigger supplies its type.
     */
    private int selectedEventTypeId = 0;
    private ManagePasswordModel passwordModel = null;
    private String navigateTo = null;
    private boolean changesMade = false;
    /**
     * Chooses the initializer in the constructor and the title and heading keys.
     */
    private ConfigurationMode mode = null;
    private String user = null;
    /**
     * When true, a successful update returns a null outcome so the page stays open instead of
     * going to the list.
     */
    private boolean returnToShowServiceLevelAgreements = false;
    private DomainVO domain = null;
    private ServiceLevelAgreementVO serviceLevelAgreement = null;
    private List<SelectItem> actionTypes = null;
    private ActionType actionType = null;
    private Action action = null;
    /**
     * Sends both save and cancel to the log page.
     */
    private boolean returnToLogs = false;
    /**
     * Lazily filled by loadAvailableJobQueues; the first entry is a blank item with a null value.
     */
    private List<SelectItem> availableJobQueues = null;
    private SelectItem[] priorities = null;
    private ServiceLevelAgreementDefinition definition = null;
    /**
     * Holds "endOfDay" or "other"; initSchedule and setSelectedEndTimeOption set it and
     * getEndTimeColumns reads it.
     */
    private String selectedEndTimeOption = null;

    /**
     * Any exception from the chosen initializer propagates, so a failed copy validation aborts
     * construction; a mode outside the four leaves every derived field null.
     */
    public ConfigureServiceLevelAgreementForm(ServiceLevelAgreementVO serviceLevelAgreement, ConfigurationMode mode)
            throws ParseException, com.evtenia.commons.xmlbeans.DecodingException, DAOException {
        this.mode = mode;
        this.serviceLevelAgreement = serviceLevelAgreement;

        // Must run before initializeForAdd, which stores the current user as the run user.
        init();

        if (ConfigurationMode.ADD.equals(mode))
            initializeForAdd();
        else if (ConfigurationMode.EDIT.equals(mode))
            initializeForUpdate();
        else if (ConfigurationMode.COPY.equals(mode))
            initializeForCopy();
        else if (ConfigurationMode.VIEW.equals(mode))
            initializeForView();
    }

    private void init() {
        user = AdminClientUIUtilities.getCurrentUser();
    }

    /**
     * Sets defaults for a new record: current user as run user, status "A", and no action, backed
     * by an ActionVO bound to the record's domain with type code NONE. That VO is compiled into
     * the action field so the action panel has an object to work on.
     */
    private void initializeForAdd() throws DAOException {
        domain = serviceLevelAgreement.getDomain();
        serviceLevelAgreement.setRunUser(user);
        // "A" is the value getStatusLabel reports as active.
        serviceLevelAgreement.setStatus("A");
        serviceLevelAgreement.setActionType(ActionType.NONE);
        ActionVO actionVO = new ActionVO();
        actionVO.setDomainId(domain.getId());
        actionVO.setType((short) ActionType.NONE.getCode());
        serviceLevelAgreement.setAction(actionVO);
        category = serviceLevelAgreement.getCategory();
        actionType = serviceLevelAgreement.getActionType();
        action = ActionFactory.getInstance().compile(actionVO, true);
        passwordModel = new ManagePasswordModel();
        // Must be created before loadSourceDefinition, because initSchedule writes its default
        // start time, end time and days into it.
        definition = new ServiceLevelAgreementDefinition();
        loadSourceDefinition();
    }

    /**
     * MONITOR loads every monitor of the single current domain with details; TRIGGER fills
     * schedule defaults and, for a linked trigger, reads its event type and loads all triggers of
     * that type; PROJECT only fills schedule defaults.
     */
    private void loadSourceDefinition() throws DAOException {
        UserSession l_session = AdminClientUIUtilities.getAdminUserSession();

        if (ServiceLevelAgreementCategory.MONITOR.equals(category)) {
            monitors = new ArrayList<MonitorVO>();
            List domains = new ArrayList();
            domains.add(domain);
            List l_list = MonitorAPI.getMonitors(domains);
            if (CollectionsUtilities.isNotEmpty(l_list)) {
                for (Iterator it = l_list.iterator(); it.hasNext(); ) {
                    MonitorVO defn = (MonitorVO) it.next();
                    // In agent mode nothing is added, so the monitor pick list stays empty.
                    if (!AdminClientUIUtilities.isAgentMode())
                        monitors.add(MonitorAPI.getDetails(l_session, defn));
                }
            }
        } else if (ServiceLevelAgreementCategory.TRIGGER.equals(category)) {
            // Stays -1 when the record has no linked trigger.
            selectedEventTypeId = -1;
            initSchedule();
            triggers = new ArrayList<TriggerVO>();
            if (serviceLevelAgreement.getCategoryObjectId() != null) {
                // The category object id is a Long and is narrowed to int for the trigger lookup.
                TriggerVO tDefn = TriggerAPI.getDetails(l_session, serviceLevelAgreement.getCategoryObjectId().intValue());
                selectedEventTypeId = tDefn.getEventTypeID();
                // Loads every trigger of the linked trigger's event type, so the current choice
                // appears among its peers.
                loadTriggers();
            }
        } else if (ServiceLevelAgreementCategory.PROJECT.equals(category)) {
            initSchedule();
        }
    }

    /**
     * Fills only fields the definition leaves null. The end option is "endOfDay" when the end time
     * is missing or equals the epoch end of day, and "other" otherwise. For example, a stored end
     * time equal to getEpochEndOfDay gives "endOfDay" and one column; any earlier time gives
     * "other" and two columns.
     */
    private void initSchedule() {
        selectedEndTimeOption = "other";
        if (definition.getStartTime() == null)
            definition.setStartTime(ServiceLevelAgreementUtilities.getEpochStartOfDay());
        if (definition.getEndTime() == null || definition.getEndTime().equals(ServiceLevelAgreementUtilities.getEpochEndOfDay())) {
            definition.setEndTime(ServiceLevelAgreementUtilities.getEpochEndOfDay());
            selectedEndTimeOption = "endOfDay";
        }
        if (definition.getDaysToRun() == null)
            definition.setDaysToRun(ServiceLevelAgreementUtilities.getWeekDays());
    }

    /**
     * Loads an existing record. A PROJECT source goes into selectedProjectId and selectedProject,
     * while other sources become a ComplexUIOption with the stored name, description and id. The
     * action type read from the record is replaced by the stored ActionVO's type when one exists.
     */
    private void initializeForUpdate() throws ParseException, com.evtenia.commons.xmlbeans.DecodingException, DAOException {
        domain = serviceLevelAgreement.getDomain();
        category = serviceLevelAgreement.getCategory();
        try {
            // If decryption fails, the error is logged and an empty password model is used
            // instead.
            passwordModel = new ManagePasswordModel(serviceLevelAgreement.getDecryptedPassword());
        } catch (CryptoException e) {
            LOGGER.error("Error decrypting password", e);
            passwordModel = new ManagePasswordModel();
        }
        // Overwritten below when the record carries an ActionVO.
        actionType = serviceLevelAgreement.getActionType();
        if (serviceLevelAgreement.getCategoryObjectId() != null) {
            if (ServiceLevelAgreementCategory.PROJECT.equals(category)) {
                selectedProjectId = serviceLevelAgreement.getCategoryObjectId().intValue();
                selectedProject = serviceLevelAgreement.getCategoryObjectName();
            } else
                selectedOption = new ComplexUIOption(serviceLevelAgreement.getCategoryObjectName(), serviceLevelAgreement.getCategoryObjectDescription(), serviceLevelAgreement.getCategoryObjectId());
        } else
            selectedOption = new ComplexUIOption();

        ActionVO actionVO = serviceLevelAgreement.getAction();
        if (actionVO != null) {
            // The ActionVO's type code takes precedence over the record's action type.
            actionType = ActionType.parse(actionVO.getType());
            action = ActionFactory.getInstance().compile(actionVO, true);
            // Popup variables are loaded after compiling so the action panel shows the stored
            // values.
            action.loadPopupVariables();
        }

        // Parsed before loadSourceDefinition, so initSchedule only fills in what the stored XML
        // leaves null.
        definition = ServiceLevelAgreementUtilities.getServiceLevelAgreementDefintion(serviceLevelAgreement.getServiceLevelAgreementDefinitionXml());

        loadSourceDefinition();
    }

    /**
     * Checks that the copied record's source object is still valid. On a DAOException the source
     * id, name, description and status are cleared on the record and the exception is rethrown, so
     * the caller's record no longer names that source. Otherwise it loads exactly as an edit.
     */
    private void initializeForCopy() throws ParseException, com.evtenia.commons.xmlbeans.DecodingException, DAOException {
        try {
            ServiceLevelAgreementAPI.validateSource(serviceLevelAgreement);
        } catch (DAOException e) {
            serviceLevelAgreement.setCategoryObjectId(null);
            serviceLevelAgreement.setCategoryObjectName(null);
            serviceLevelAgreement.setCategoryObjectDescription(null);
            serviceLevelAgreement.setCategoryObjectStatus(null);
            throw e;
        }
        initializeForUpdate();
    }

    /**
     * Read-only variant of the edit load: the password model is left null, and every source,
     * PROJECT included, is shown through selectedOption.
     */
    private void initializeForView() throws ParseException, com.evtenia.commons.xmlbeans.DecodingException, DAOException {
        domain = serviceLevelAgreement.getDomain();
        category = serviceLevelAgreement.getCategory();
        actionType = serviceLevelAgreement.getActionType();
        if (serviceLevelAgreement.getCategoryObjectId() != null)
            selectedOption = new ComplexUIOption(serviceLevelAgreement.getCategoryObjectName(), serviceLevelAgreement.getCategoryObjectDescription(), serviceLevelAgreement.getCategoryObjectId());
        else
            selectedOption = new ComplexUIOption();

        ActionVO actionVO = serviceLevelAgreement.getAction();
        if (actionVO != null) {
            actionType = ActionType.parse(actionVO.getType());
            action = ActionFactory.getInstance().compile(actionVO, true);
            action.loadPopupVariables();
        }

        definition = ServiceLevelAgreementUtilities.getServiceLevelAgreementDefintion(serviceLevelAgreement.getServiceLevelAgreementDefinitionXml());

        loadSourceDefinition();
    }

    /**
     * EDIT and any unmatched mode fall through to the edit title; getPageHeading follows the same
     * rule.
     */
    public String getPageTitle() {
        if (ConfigurationMode.ADD.equals(mode))
            return getBundleString("title.add");
        else if (ConfigurationMode.COPY.equals(mode))
            return getBundleString("title.copy");
        else if (ConfigurationMode.VIEW.equals(mode))
            return getBundleString("title.view");
        else
            return getBundleString("title.edit");
    }

    public String getPageHeading() {
        if (ConfigurationMode.ADD.equals(mode))
            return getBundleString("heading.add");
        else if (ConfigurationMode.COPY.equals(mode))
            return getBundleString("heading.copy");
        else if (ConfigurationMode.VIEW.equals(mode))
            return getBundleString("heading.view");
        else
            return getBundleString("heading.edit");
    }

    public ServiceLevelAgreementVO getServiceLevelAgreement() {
        return serviceLevelAgreement;
    }

    public void setServiceLevelAgreement(ServiceLevelAgreementVO serviceLevelAgreement) {
        this.serviceLevelAgreement = serviceLevelAgreement;
    }

    public int getOptionsSize() {
        return optionsSize;
    }

    public void setSelectedOption(ComplexUIOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    public ComplexUIOption getSelectedOption() {
        return selectedOption;
    }

    public String getSelectedProject() {
        return selectedProject;
    }

    public void setSelectedProject(String selectedProject) {
        this.selectedProject = selectedProject;
    }

    /**
     * An empty query returns the full list; otherwise labels are matched by case-insensitive
     * prefix. For example, query "da" keeps "Daily load" and "data check" but not "Update data".
     */
    public List<ComplexUIOption> searchOptions(String query) {
        List l_sub = new ArrayList(10);
        // Calling getOptions rebuilds the list from the loaded monitors or triggers each time.
        List options = getOptions();
        if (StringUtilities.isEmpty(query))
            return options;

        Iterator iter = options.iterator();
        ComplexUIOption hold = null;
        while (iter.hasNext()) {
            hold = (ComplexUIOption) iter.next();
            if (hold.getLabel().toLowerCase().startsWith(query.toLowerCase()))
                l_sub.add(hold);
        }
        return l_sub;
    }

    /**
     * Reassigns the options field on every call; a PROJECT or unset category, or an empty source
     * list, yields an empty list.
     */
    public List<ComplexUIOption> getOptions() {
        options = new ArrayList<ComplexUIOption>();
        ComplexUIOption l_option = null;

        if (ServiceLevelAgreementCategory.MONITOR.equals(category)) {
            if (CollectionsUtilities.isEmpty(monitors))
                return options;
            Iterator iter = monitors.iterator();
            MonitorVO monitor = null;
            while (iter.hasNext()) {
                monitor = (MonitorVO) iter.next();
                // The option value is the source object's id, which prepareForSave later turns
                // into the category object id.
                l_option = new ComplexUIOption(monitor.getName(), monitor.getDescription(), monitor.getId());
                options.add(l_option);
            }
        } else if (ServiceLevelAgreementCategory.TRIGGER.equals(category)) {
            if (CollectionsUtilities.isEmpty(triggers))
                return options;
            Iterator iter = triggers.iterator();
            TriggerVO trigger = null;
            while (iter.hasNext()) {
                trigger = (TriggerVO) iter.next();
                l_option = new ComplexUIOption(trigger.getName(), trigger.getDescription(), trigger.getId());
                options.add(l_option);
            }
        }
        return options;
    }

    public String getConverterMessage() {
        // The category label fills both placeholders of the message pattern.
        return MessageFormat.format(getBundleString("error.invalidSourceName"), getBundleString(category.getProperty()), getBundleString(category.getProperty()));
    }

    public ManagePasswordModel getPasswordModel() {
        return passwordModel;
    }

    public void setPasswordModel(ManagePasswordModel passwordModel) {
        this.passwordModel = passwordModel;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Enum constants are compared by identity, so a null action type simply yields false.
     */
    public boolean isNoAction() {
        return ActionType.NONE == actionType;
    }

    public boolean isCallLocalProjectAction() {
        return ActionType.CALL_LOCAL_PROJECT == actionType;
    }

    public boolean isEmailAction() {
        return ActionType.EMAIL == actionType;
    }

    public boolean isMonitorSource() {
        return ServiceLevelAgreementCategory.MONITOR.equals(category);
    }

    public boolean isTriggerSource() {
        return ServiceLevelAgreementCategory.TRIGGER.equals(category);
    }

    public boolean isProjectSource() {
        return ServiceLevelAgreementCategory.PROJECT.equals(category);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public ServiceLevelAgreementDefinition getDefinition() {
        return definition;
    }

    public void setDefinition(ServiceLevelAgreementDefinition definition) {
        this.definition = definition;
    }

    public List<SelectItem> getEventTypes() {
        if (eventTypes == null)
            eventTypes = ServiceUtilities.getEventTypes(true, AdminClientUIUtilities.getCurrentLanguage());
        return eventTypes;
    }

    /**
     * Clears the selection, because the previous trigger may not belong to the new event type. A
     * new empty list is created before loadTriggers, since loadTriggers appends. A zero id keeps
     * the old trigger list. A lookup error is logged and shown on the page.
     */
    public void changeEventType() {
        selectedOption = null;
        if (selectedEventTypeId != 0) {
            try {
                triggers = new ArrayList<TriggerVO>();
                loadTriggers();
            } catch (DAOException e) {
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(e);
            }
        }
    }

    public int getSelectedEventTypeId() {
        return selectedEventTypeId;
    }

    public void setSelectedEventTypeId(int selectedEventTypeId) {
        this.selectedEventTypeId = selectedEventTypeId;
    }

    public List<SelectItem> getActionTypes() {
        if (actionTypes == null)
            actionTypes = ServiceLevelAgreementUtilities.getActionTypes();
        return actionTypes;
    }

    /**
     * Exposes the enum as its numeric code; setActionType converts it back.
     */
    public int getActionType() {
        return actionType.getCode();
    }

    public String getActionTypeLabel() {
        if (ActionType.NONE.equals(actionType))
            return getBundleString("label.none");
        return actionType.getLabel();
    }

    public void setActionType(int code) {
        // The page supplies an int that is narrowed to short to match the parse signature.
        actionType = ActionType.parse((short) code);
    }

    /**
     * Runs after the setter has stored the new type and replaces the action with a fresh one for
     * the current domain, dropping any settings made under the previous type.
     */
    public void changeActionType(AjaxBehaviorEvent event) {

        action = ActionFactory.getInstance().createAction(actionType, domain.getId());
        if (ActionType.CALL_LOCAL_PROJECT.equals(actionType))
            action.loadPopupVariables();
    }

    /**
     * Appends to triggers rather than replacing it, so callers must supply a fresh list first;
     * each listed trigger is fetched again for its details.
     */
    private void loadTriggers() throws DAOException {
        UserSession l_session = AdminClientUIUtilities.getAdminUserSession();

        List domains = new ArrayList();
        domains.add(domain);
        List l_list = TriggerAPI.getTriggers(selectedEventTypeId, domains);
        if (CollectionsUtilities.isNotEmpty(l_list)) {
            for (Iterator it = l_list.iterator(); it.hasNext(); ) {
                TriggerVO defn = (TriggerVO) it.next();
                triggers.add(TriggerAPI.getDetails(l_session, defn.getId()));
            }
        }
    }

    public SelectItem[] getWeekDays() {
        if (weekDays == null)
            weekDays = ServiceLevelAgreementUtilities.getDaysOfWeek();
        return weekDays;
    }

    public String[] getDaysToRun() {

        // Turns the stored day numbers into strings for the selection component; for example {2,3}
        // becomes {"2","3"}.
        return Arrays.stream(definition.getDaysToRun()).mapToObj(String::valueOf).toArray(String[]::new);
    }

    /**
     * A null array leaves the stored days unchanged; a non-numeric entry throws
     * NumberFormatException from parseInt.
     */
    public void setDaysToRun(String[] targets) {
        if (targets == null)
            return;
        int[] i = new int[targets.length];
        for (int j = 0; j < targets.length; j++)
            i[j] = Integer.parseInt(targets[j]);
        definition.setDaysToRun(i);
    }

    public DomainVO getDomain() {
        return domain;
    }

    public void setDomain(DomainVO domain) {
        this.domain = domain;
    }

    /**
     * In agent mode the browser is scoped to the agent console's domain and name, with an agent or
     * agent group type; otherwise it uses the form's domain and returns the chosen node. The
     * settings are put in the session under their key before the dialog opens.
     */
    public void prepareProjectBrowser() {
        ProjectBrowserSettings l_settings = null;

        if (AdminClientUIUtilities.isAgentMode()) {
            AgentConsoleSession l_session = AdminClientUIUtilities.getAgentConsole();
            l_settings = new ProjectBrowserSettings(false, l_session.getDomain().getId());
            l_settings.setAgentMode(true);
            l_settings.setAgentName(l_session.getName());

            if (AdminClientUIUtilities.getAgentConsole().isAgent())
                l_settings.setAgentType(AgentType.AGENT);
            else
                l_settings.setAgentType(AgentType.AGENT_GROUP);
        } else {
            l_settings = new ProjectBrowserSettings(false, domain.getId());
            l_settings.setReturnNode(true);
        }
        UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), l_settings);
        DialogUtils.showProjectBrowseDialog(l_settings);
    }


    /**
     * Sets the project on the record itself, which prepareForSave clears unless the action type is
     * CALL_LOCAL_PROJECT.
     */
    public void projectChoosen(SelectEvent event) {
        ProjectTreeNode node = (ProjectTreeNode) event.getObject();
        serviceLevelAgreement.setProject(node.getPath());
    }


    /**
     * Sets the source project path and id, which prepareForSave uses when no option value is
     * selected.
     */
    public void projectDefinitionChoosen(SelectEvent event) {
        ProjectTreeNode node = (ProjectTreeNode) event.getObject();
        selectedProject = node.getPath();
        selectedProjectId = node.getId();
    }

    /**
     * Built once with ten items whose label and value are both "1" to "10"; item i is stored at
     * index i-1.
     */
    public SelectItem[] getPriorities() {
        if (priorities == null) {
            priorities = new SelectItem[10];
            for (int i = 1; i <= 10; i++)
                priorities[i - 1] = new SelectItem(String.valueOf(i), String.valueOf(i));
        }
        return priorities;
    }

    public String getStatusLabel() {
        // Compared ignoring case; any other status, null included, gets the inactive label.
        if ("A".equalsIgnoreCase(serviceLevelAgreement.getStatus()))
            return getBundleString("label.status.active");
        return getBundleString("label.status.inactive");
    }

    /**
     * Casts the action to CallProjectAction, so it is only meaningful for that action type. An
     * empty queue id counts as 0. The call to getAvailableJobQueues ensures the list is loaded.
     * For example, attribute "7" returns the label of the queue whose id is 7, and no match
     * returns an empty string.
     */
    public String getJobQueueName() {
        CallProjectAction action1 = (CallProjectAction) action;
        String jobQueueId = action1.getJobQueueIdAttribute();
        int jobQueueIdInt = 0;
        String jobQueueName = "";
        if (StringUtilities.isNotEmpty(jobQueueId)) {
            jobQueueIdInt = Integer.parseInt(jobQueueId);
        }
        getAvailableJobQueues();
        for (SelectItem selectItem : availableJobQueues) {
            // The null check skips the blank first item before its value is unboxed.
            if (selectItem.getValue() != null && jobQueueIdInt == (Integer) selectItem.getValue()) {
                return selectItem.getLabel();
            }
        }
        return jobQueueName;
    }


    public String getExecuteWhenLabel() {
        CallProjectAction action1 = (CallProjectAction) action;
        String executeValue = action1.getExecuteWhenAttribute();
        // Codes are compared ignoring case; "M", "NM" and "B" map to met, not met and both, and
        // any other value yields an empty label.
        if ("M".equalsIgnoreCase(executeValue)) {
            return getBundleString("label.executeWhen.met");
        } else if ("NM".equalsIgnoreCase(executeValue)) {
            return getBundleString("label.executeWhen.notMet");
        } else if ("B".equalsIgnoreCase(executeValue)) {
            return getBundleString("label.executeWhen.bothMetNotMet");
        }
        return "";
    }

    /**
     * Loads once; later calls return the cached list, even after a failed load.
     */
    public synchronized List<SelectItem> getAvailableJobQueues() {
        if (availableJobQueues == null)
            loadAvailableJobQueues();
        return availableJobQueues;
    }

    /**
     * The blank first item lets the page show no queue selected. On any failure the error is
     * logged and the list keeps whatever was added so far, at least the blank item.
     */
    private synchronized void loadAvailableJobQueues() {
        availableJobQueues = new ArrayList<SelectItem>(5);

        try {
            SelectItem item = new SelectItem();
            item.setLabel("");
            item.setValue(null);
            availableJobQueues.add(item);
            List<JobQueueVO> jobQueues = JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());

            for (JobQueueVO queue : jobQueues) {
                SelectItem queueItem = new SelectItem();
                queueItem.setLabel(queue.getName());
                queueItem.setValue(queue.getId());
                queueItem.setDescription(queue.getDescription());
                availableJobQueues.add(queueItem);
            }
        } catch (Exception e) {
            LOGGER.error(getBundleString("error.loadingJobQueues"), e);
        }
    }

    public String save() {

        // A record whose id is below 1 needs the create permission, any other needs the edit
        // permission; for example id 0 checks create and id 42 checks edit.
        if ((serviceLevelAgreement.getId() < 1 && !AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_CREATE, serviceLevelAgreement)) || (serviceLevelAgreement.getId() >= 1 && !AdminClientUIUtilities.doesUserHaveSLAAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_EDIT, serviceLevelAgreement))) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return (null);
        }

        try {
            // Copies the page selections into the record before the save call; a missing-data
            // error is shown without logging, while other DAO errors are logged and shown.
            prepareForSave();
        } catch (NoDataFoundException e) {
            UIUtilities.addError(e.getMessage(), true);
            return null;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e, true);
            return null;
        }

        String s = saveServiceLevelAgreement();
        // The log page wins over navigateTo and the save outcome, and the flash keeps the messages
        // across the redirect.
        if (returnToLogs) {
            FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
            return "serviceLevelAgreementLog";
        }
        if (StringUtilities.isNotEmpty(navigateTo))
            return SaveHandlerUtilities.getReturnPath(navigateTo);
        return s;
    }

    /**
     * The source id is taken from the selected option's value first, then from the chosen project
     * if both its path and id are set, and is null otherwise.
     */
    private void prepareForSave() throws DAOException {
        serviceLevelAgreement.setActionType(actionType);
        if (selectedOption != null && selectedOption.getValue() != null) {
            // The value is converted through its string form, so an option value of 15 becomes
            // 15L.
            serviceLevelAgreement.setCategoryObjectId(Long.valueOf(selectedOption.getValue().toString()));
        } else if (StringUtilities.isNotEmpty(selectedProject) && selectedProjectId != null) {
            serviceLevelAgreement.setCategoryObjectId(new Long(selectedProjectId.intValue()));
        } else
            serviceLevelAgreement.setCategoryObjectId(null);

        // Only a call-local-project action keeps a project, run user and password; any other type
        // clears all three.
        if (ActionType.CALL_LOCAL_PROJECT.equals(actionType))
            serviceLevelAgreement.setPassword(passwordModel.getPassword());
        else {
            serviceLevelAgreement.setProject(null);
            serviceLevelAgreement.setRunUser(null);
            serviceLevelAgreement.setPassword(null);
        }

    }

    /**
     * Both branches make the same save call and differ only in message and outcome. Validation
     * messages are shown as they come, a data integrity error is reported with the record's name,
     * and any other throwable is logged and passed to the shared handler. Each failure returns
     * null, which keeps the page open.
     */
    private String saveServiceLevelAgreement() {

        try {
            UserSession l_session = AdminClientUIUtilities.getAdminUserSession();
            // The id is tested before saving so that a new record gets the added message and the
            // list outcome.
            if (serviceLevelAgreement.getId() < 1) {
                ServiceLevelAgreementAPI.save(l_session, serviceLevelAgreement, definition, action);
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.added"), serviceLevelAgreement.getName()));
                changesMade = false;
                return "listServiceLevelAgreements";
            } else {
                ServiceLevelAgreementAPI.save(l_session, serviceLevelAgreement, definition, action);
                changesMade = false;
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.updated"), serviceLevelAgreement.getName()));
                if (returnToShowServiceLevelAgreements)
                    return null;
                return "listServiceLevelAgreements";
            }

        } catch (ValidationException e) {
            UIUtilities.addMessages(e.getMessages());
        } catch (DataIntegrityException e) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.dataIntegrity"), serviceLevelAgreement.getName()), true);
            LOGGER.error(e.getMessage(), e);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
        return null;
    }

    /**
     * Validates the given project path for the field identified by source;
     * returns the path if it is valid, otherwise null.
     */
    public String validateProject(String projectPath, String source) {
        // An empty path is answered with null and no lookup is made.
        if (StringUtilities.isEmpty(projectPath))
            return null;

        try {
            // A path equal to the current one, ignoring case, is returned without a lookup; an
            // unmatched source returns the path unchecked. A missing project gives null quietly,
            // and other DAO errors are logged and also give null.
            if ("projectName".equalsIgnoreCase(source) && !projectPath.equalsIgnoreCase(selectedProject)) {

                ProjectVO project = validateProjectPath(projectPath);
                // The lookup result is used directly, since an empty path was rejected above and a
                // missing project throws instead.
                selectedProjectId = project.getId();
                selectedProject = projectPath;

            } else if ("projectActionName".equalsIgnoreCase(source) & !projectPath.equalsIgnoreCase(serviceLevelAgreement.getProject())) {
                validateProjectPath(projectPath);
                serviceLevelAgreement.setProject(projectPath);
            }
            return projectPath;
        } catch (NoDataFoundException e) {
            return null;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * An empty path gives null; otherwise the project is looked up by path under the domain's root
     * category.
     */
    protected ProjectVO validateProjectPath(String projectPath) throws DAOException {
        if (StringUtilities.isEmpty(projectPath))
            return null;
        return ProjectAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), projectPath, domain.getRootCategory());
    }

    /**
     * Unlike save, an explicit navigateTo wins over the log page here.
     */
    public String cancel() {

        if (StringUtilities.isNotEmpty(navigateTo))
            return navigateTo;
        if (returnToLogs)
            return "serviceLevelAgreementLog";

        return "listServiceLevelAgreements";
    }

    public boolean isReturnToLogs() {
        return returnToLogs;
    }

    public void setReturnToLogs(boolean returnToLogs) {
        this.returnToLogs = returnToLogs;
    }

    @Override
    public boolean isChangesMade() {
        return changesMade;
    }

    @Override
    public void changesMade() {
        // Set by the page on edits and cleared only after a successful save.
        changesMade = true;
    }

    @Override
    public void setNavigateTo(String navigateTo) {
        this.navigateTo = navigateTo;
    }

    @Override
    public String getNavigateTo() {
        return navigateTo;
    }

    @Override
    public String saveRedirect() {
        // Any non-null outcome counts as success; on success the messages are stored in the
        // session for the next page, otherwise only the messages area is refreshed.
        boolean continueNav = save() != null;
        if (continueNav) {
            SaveHandlerUtilities.addMessagesToSession();
        } else {
            UIUtilities.update("messages");
        }

        // Tells the client whether to continue the pending navigation; the method itself always
        // returns the configure page outcome.
        UIUtilities.addCallbackParam("continueNav", continueNav);
        return "configureServiceLevelAgreement";
    }

    private static String getBundleString(String key) {
        // The bundle is looked up on every call in the current user's language.
        return getBundle().getString(key);
    }

    private static ResourceBundle getBundle() {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.sla.ConfigureServiceLevelAgreement", AdminClientUIUtilities.getCurrentLanguage());
    }

    public String getSelectedEndTimeOption() {
        return selectedEndTimeOption;
    }

    public void setSelectedEndTimeOption(String option) {
        selectedEndTimeOption = option;
        // Choosing "endOfDay" resets the end time; "other" keeps the current end time for editing.
        if (option.equalsIgnoreCase("endOfDay"))
            definition.setEndTime(ServiceLevelAgreementUtilities.getEpochEndOfDay());
    }

    public int getEndTimeColumns() {
        // Returns 2 when the option is "other", ignoring case, and 1 otherwise.
        int returnColumns = 1;

        if (selectedEndTimeOption.equalsIgnoreCase("other"))
            returnColumns = 2;

        return returnColumns;
    }

}
