/*
 * Backs the administration page that lists triggers in a lazily loaded table, with search filters,
 * a user-chosen column set and a per-row menu of actions. Action methods first check the user's
 * rights through AdminClientUIUtilities; on refusal they add an error and return null, otherwise
 * most build a follow-on form, store it as a request attribute, clear the selection and return a
 * navigation outcome. The filters are built once by loadFilters, on the first preRender or the
 * first getDataModel read, whichever comes first, guarded by the initialized flag. search and
 * clear drop the data model so that the next read rebuilds it from the selected filters. Answers
 * to menu permission questions are memoized in cachedPermissions, keyed by permission name and
 * trigger id; no method here clears that map.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.filters.FilterClearForm;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.ConfigurationMode;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ListTriggersPreferences;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.services.triggers.TriggerPreferences;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.DateFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.core.triggers.TriggerColumn;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance is handed as "this" to FilterForm, ReorderTriggersForm and ManageFiltersForm, so
 * those forms work against this object's filters, search and navigation rule.
 */
public class ListTriggersForm extends AbstractDomainSelector implements BaseNavigationForm, FilterSearchForm, FilterClearForm, Serializable {

    private static final long serialVersionUID = -207274160636396183L;

    private static final Logger LOGGER = LoggerFactory.getLogger(ListTriggersForm.class);

    /**
     * Outcome returned by getNavigationRule and by export, which keeps the user on this list.
     */
    private static final String OUTCOME = "listTriggers";

    /**
     * Keys for cachedPermissions. Each key is joined with ":" and the trigger id, for example
     * "SEPARATOR1:42". REORDER is table-wide and is stored as "REORDER:" with no id.
     */
    private static final String SEPARATOR1_PERM = "SEPARATOR1";
    private static final String SEPARATOR2_PERM = "SEPARATOR2";
    private static final String SEPARATOR3_PERM = "SEPARATOR3";
    private static final String SEPARATOR4_PERM = "SEPARATOR4";
    private static final String MORE_ACTIONS_PERM = "MORE_ACTIONS";

    private static final String VIEW_PERM = "VIEW";
    private static final String EDIT_PERM = "EDIT";
    private static final String DELETE_PERM = "DELETE";
    private static final String LOGHISTORY_PERM = "LOGHISTORY";
    private static final String PROMOTE_PERM = "PROMOTE";
    private static final String EXPORT_PERM = "EXPORT";
    private static final String REORDER_PERM = "REORDER";

    private ListTriggersPreferences preferences = null;
    private TriggersDataModel dataModel = null;
    /**
     * Row clicked last, set by rowClicked. Single-row actions read it, and resetSelections nulls
     * it once they have navigated.
     */
    private TriggerUI selectedTrigger = null;
    /**
     * Rows ticked in the table, bound through the setter; they are read by deleteTriggers and
     * isDeleteTriggersActionRendered.
     */
    private TriggerUI[] selectedTriggers = null;
    private FilterForm filterForm = null;
    /**
     * Saved filter last returned by load or saveAs; save writes back only when this is set.
     */
    private UserFilterVO filterVO = null;
    private DataTable triggersDataTable = null;
    private List<SelectItem> eventTypes = null;
    private CheckboxFilter eventTypeFilter = null;
    /**
     * Seeded from the session in the constructor, or from a trigger by the second constructor.
     * loadFilters copies it into the name filter, so changing it later has no effect on filters
     * that are already built.
     */
    private String filterTriggerName = "";
    /**
     * Event type to preselect in the event type filter. It stays -1 unless the TriggerVO
     * constructor sets it.
     */
    private int filterTriggerEventTypeId = -1;
    /**
     * Event type for a new trigger. It is preset by addTriggerSelection from the filter and may be
     * changed through the setter before add runs.
     */
    private int addTriggerEventTypeId = 0;
    private int reorderTriggerEventTypeId = 0;
    /**
     * True when the inherited domains list is as long as the list of all domains. Reordering is
     * allowed only in that case.
     */
    private boolean partOfAllDomains = false;
    private Map<String, Boolean> cachedPermissions = null;

    /**
     * Ids of the visible columns, taken from preferences; every is...ColumnRendered method checks
     * membership here.
     */
    private List<String> columns = null;
    private DualListModel<SelectItem> columnsModel = null;

    /**
     * Guards the one-time filter setup shared by preRender and getDataModel. clear resets it so
     * the filters are built again.
     */
    private boolean initialized = false;

    /**
     * Reads the inherited domains field, which the superclass constructor has already run to set.
     * A session with no stored name leaves filterTriggerName null.
     */
    public ListTriggersForm() {
        this.preferences = AdminClientUIUtilities.getUserPreferences().getListTriggersPreferences();
        this.columns = preferences.getColumnsElementAsList();
        filterTriggerName = (String) UIUtilities.getSession().getAttribute(SessionAttributes.TRIGGER_FILTER_TRIGGER_NAME.getAttributeKey());
        partOfAllDomains = DomainAPI.getDomains().size() == domains.size();
        cachedPermissions = new HashMap<String, Boolean>();
    }

    /**
     * Opens the list prefiltered on one trigger's name and event type. Both values are consumed by
     * loadFilters, so they count only because the filters are not yet built.
     */
    public ListTriggersForm(TriggerVO vo) {
        this();
        filterTriggerName = vo.getName();
        filterTriggerEventTypeId = vo.getEventTypeID();
    }

    /**
     * On the first render it clears any old table state and builds the filters. On later renders
     * it only drops cached row state and refreshes the list of saved filter names.
     */
    public void preRender() {
        if (!initialized) {
            initialized = true;
            UIUtilities.clearTableState(triggersDataTable);
            loadFilters();
        } else {
            UIUtilities.clearCachedTableStateRows();
            UserFilterUtilities.setSavedFilterNames(filterForm);
        }
    }

    private void loadFilters() {
        // The string is the client id of the search form. The page id ties saved user filters to
        // the trigger list page.
        filterForm = new FilterForm(this, ":listTriggersSearchForm", AdminClientUIUtilities.getCurrentLanguage());
        filterForm.setPageId(FilterPageType.LIST_TRIGGERS.getCode());

        // The event type filter holds numeric option values, hence setStringType(false). The other
        // filters below use string codes such as "1"/"0" and "A"/"I".
        eventTypeFilter = CheckboxFilter.create(filterForm, getBundleString("column.eventType"),
                "event_type_id", true, TriggerColumn.EVENT_TYPE.getId());
        eventTypeFilter.setStringType(false);
        List eventTypes = getEventTypes();
        List<FilterOption> filterOptions = new ArrayList<FilterOption>();
        // Each event type becomes an option, and the one whose Integer value equals
        // filterTriggerEventTypeId is preselected. For example, a trigger of event type 5 passed
        // to the second constructor leaves only option 5 selected.
        for (SelectItem item : (List<SelectItem>) eventTypes) {
            FilterOption opt = eventTypeFilter.addOption(item.getLabel(), item.getValue());
            if ((Integer) item.getValue() == filterTriggerEventTypeId) {
                filterOptions.add(opt);
            }
        }
        eventTypeFilter.setSelectedOptions(filterOptions);

        TextFilter tf = TextFilter.create(filterForm, getBundleString("column.name"), "trg_name_lc",
                true, TriggerColumn.NAME.getId());
        // Seeds the name filter with the session-stored or constructor-supplied name.
        tf.setValue(filterTriggerName);
        TextFilter.create(filterForm, getBundleString("column.desc"), "trg_desc", false, TriggerColumn.DESCRIPTION.getId());
        CheckboxFilter f = CheckboxFilter.create(filterForm, getBundleString("column.stop"), "trg_stop_processing",
                false, TriggerColumn.STOP_PROCESSING.getId());
        f.addOption(getBundleString("option.stopprocessing.stop"), "1");
        f.addOption(getBundleString("option.stopprocessing.continue"), "0");
        f = CheckboxFilter.create(filterForm, getBundleString("column.status"), "trg_status", false,
                TriggerColumn.STATUS.getId());
        f.addOption(getBundleString("option.status.active"), "A");
        f.addOption(getBundleString("option.status.inactive"), "I");
        TextFilter.create(filterForm, getBundleString("column.createdBy"), "created_by", false, TriggerColumn.CREATED_BY.getId());
        DateFilter.create(filterForm, getBundleString("column.createdOn"), "created_on", false, true,
                TriggerColumn.CREATED_ON.getId());
        TextFilter.create(filterForm, getBundleString("column.modifiedBy"), "modified_by", false, TriggerColumn.MODIFIED_BY.getId());
        DateFilter.create(filterForm, getBundleString("column.modifiedOn"), "modified_on", false, true,
                TriggerColumn.MODIFIED_ON.getId());

        // Refreshes the names of the user's saved filters for this page, as preRender does on
        // later renders.
        UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    public boolean isTriggersDisabled() {
        return !TriggerPreferences.getCurrentPreferences().isTriggersEnabled();
    }

    /**
     * Refused unless the user may create triggers and has at least one domain to add into.
     * prepareSelectedDomain runs before selectedDomain is read for the new trigger's domain.
     */
    public String add() {
        if (!isAddTriggerAllowed()) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        prepareSelectedDomain();
        TriggerVO triggerVO = new TriggerVO();
        // -1 marks a new trigger for the save, as for a copy.
        triggerVO.setId(-1);
        triggerVO.setEventTypeID(addTriggerEventTypeId);
        triggerVO.setDomain(DomainAPI.getDomain(selectedDomain));
        TriggerForm triggerForm = new TriggerForm(triggerVO, ConfigurationMode.ADD);
        // The edit page finds the new form under the "triggerForm" request attribute after the
        // "editTrigger" outcome. view, edit, copy and switchTriggerDomain hand over their forms
        // the same way.
        UIUtilities.getRequest().setAttribute("triggerForm", triggerForm);
        resetSelections();
        return "editTrigger";
    }

    /**
     * Reorders the event type chosen in the reorder dialog, which reorderTriggerSelection presets
     * from the filter.
     */
    public String reorderBySelection() {
        return (reorder(reorderTriggerEventTypeId));
    }

    /**
     * Reorders the event type of the row the menu was opened on, so rowClicked must have run.
     */
    public String reorderByTrigger() {
        return (reorder(selectedTrigger.getTriggerVO().getEventTypeID()));
    }

    /**
     * Passes checkCache false, so the right to reorder in every domain is evaluated again rather
     * than read from the cache. The fresh result still replaces the cached one.
     */
    public String reorder(int eventTypeId) {
        if (!isReorderAllowed(false)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        ReorderTriggersForm reorderForm = new ReorderTriggersForm(this, eventTypeId);
        UIUtilities.getRequest().setAttribute("reorderTriggersForm", reorderForm);
        resetSelections();
        return "reorderTriggers";
    }

    public String view() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_VIEW, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        TriggerForm triggerForm = new TriggerForm(selectedTrigger.getTriggerVO());
        UIUtilities.getRequest().setAttribute("triggerForm", triggerForm);
        resetSelections();
        return "viewTrigger";
    }

    /**
     * The outcome comes from the change history form itself rather than a fixed string.
     */
    public String showChanges() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_VIEW, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        TriggerChangeHistoryForm changeForm = new TriggerChangeHistoryForm(selectedTrigger.getTriggerVO());
        UIUtilities.getRequest().setAttribute("triggerChangeHistoryForm", changeForm);
        resetSelections();
        return changeForm.getNavigationRule();
    }

    public String edit() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EDIT, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }
        TriggerForm triggerForm = new TriggerForm(selectedTrigger.getTriggerVO(), ConfigurationMode.EDIT);
        UIUtilities.getRequest().setAttribute("triggerForm", triggerForm);
        resetSelections();
        return "editTrigger";
    }

    /**
     * Needs three things: edit rights on the trigger, at least one domain to switch to, and create
     * rights in the chosen selectedDomain. The domain is changed on the VO held by the selected
     * row, and changesMade flags the new edit form as changed, as copy does.
     */
    public String switchTriggerDomain() {
        if (AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EDIT, selectedTrigger.getTriggerVO()) &&
                getDomainsForSwitch(selectedTrigger.getTriggerVO().getDomain()).size() > 0
                && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.TRIGGERS_CREATE, selectedDomain)) {
            selectedTrigger.getTriggerVO().setDomain(DomainAPI.getDomain(selectedDomain));
            TriggerForm triggerForm = new TriggerForm(selectedTrigger.getTriggerVO(), ConfigurationMode.EDIT);
            triggerForm.changesMade();
            UIUtilities.getRequest().setAttribute("triggerForm", triggerForm);
            resetSelections();
            return "editTrigger";
        } else {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
        }
        return null;
    }

    /**
     * Copying needs only view rights on the source plus at least one domain to add into. The name
     * prefix and id -1 are written into the VO of the selected row itself. A selectedDomain of 0
     * keeps the source trigger's domain.
     */
    public String copy() {
        prepareSelectedDomain();

        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_VIEW, selectedTrigger.getTriggerVO())
                || getDomainsForAdd().size() == 0) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        selectedTrigger.getTriggerVO().setName("Copy of " + selectedTrigger.getName());
        selectedTrigger.getTriggerVO().setId(-1);

        if (selectedDomain != 0) {
            selectedTrigger.getTriggerVO().setDomain(DomainAPI.getDomain(selectedDomain));
        }

        TriggerForm triggerForm = new TriggerForm(selectedTrigger.getTriggerVO(), ConfigurationMode.COPY);
        triggerForm.changesMade();
        UIUtilities.getRequest().setAttribute("triggerForm", triggerForm);
        resetSelections();
        return "editTrigger";
    }

    /**
     * On a DAOException the error is shown and logged, and the selection is kept because
     * resetSelections runs only on success.
     */
    public void delete() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_DELETE, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return;
        }
        try {
            TriggerAPI.delete(AdminClientUIUtilities.getAdminUserSession(), selectedTrigger.getTriggerVO());
            UIUtilities.addInfo(MessageFormat.format(TriggerMessages.getUIString("info.delete", AdminClientUIUtilities.getCurrentLanguage()),
                    selectedTrigger.getName()));
            resetSelections();
        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Rights are checked on all ticked triggers in one call. The info message gets the count
     * actually deleted and the count requested, for example 3 and 4 when one of four was not
     * removed.
     */
    public void deleteTriggers() {
        List<TriggerVO> triggers = new ArrayList<TriggerVO>();
        for (TriggerUI ui : selectedTriggers) {
            triggers.add(ui.getTriggerVO());
        }
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_DELETE,
                triggers.stream().toArray(TriggerVO[]::new))) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return;
        }
        try {
            int cnt = TriggerAPI.delete(AdminClientUIUtilities.getAdminUserSession(), triggers);
            UIUtilities.addInfo(MessageFormat.format(TriggerMessages.getUIString("info.triggersDeleted",
                    AdminClientUIUtilities.getCurrentLanguage()), cnt, triggers.size()));
            resetSelections();
        } catch (DAOException e) {
            UIUtilities.addError(e);
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Needs only the global right to view trigger logs, not a right on this trigger. The log form
     * receives the id, name and event type of the row.
     */
    public String history() {
        if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW)) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        TriggerLogForm triggerLogForm = new TriggerLogForm(selectedTrigger.getId(), selectedTrigger.getName(),
                selectedTrigger.getTriggerVO().getEventTypeID());
        UIUtilities.getRequest().setAttribute("triggerLogForm", triggerLogForm);
        resetSelections();
        return "triggerLog";
    }

    public String promote() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_PROMOTE, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        PromoteTriggerForm form = new PromoteTriggerForm(selectedTrigger.getTriggerVO());
        UIUtilities.getRequest().setAttribute("promoteTriggerForm", form);
        resetSelections();
        return "promoteTrigger";
    }

    /**
     * Prepares the trigger's actions, wraps the trigger in a list codec with one entry, encodes it
     * as tidy XML and sends it as UTF-8 bytes named after the trigger, for example "Nightly.xml".
     * Any Throwable is only logged, and the method still clears the selection and returns OUTCOME.
     */
    public String export() {
        if (!AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EXPORT, selectedTrigger.getTriggerVO())) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        try {
            TriggerUtilities.prepareActionVOExportPromote(selectedTrigger.getTriggerVO());
            TriggerVOListCodec codec = new TriggerVOListCodec();
            codec.add(new TriggerVOCodec(selectedTrigger.getTriggerVO()));
            StringWriter writer = new StringWriter();
            BeanConfig config = BeanConfig.getDefaultConfig();
            config.setTidyOutput(true);
            new XMLBeanEncoder(config).encode(codec, writer);
            JSFUtilities.sendBytes(writer.toString().getBytes("UTF-8"), (selectedTrigger.getName() + ".xml"));
        } catch (Throwable t) {
            LOGGER.error(t.getMessage(), t);
        }

        resetSelections();
        return OUTCOME;
    }

    /**
     * Loaded once per form in the current language and then reused by loadFilters and the page.
     */
    @SuppressWarnings("unchecked")
    public List<SelectItem> getEventTypes() {
        if (eventTypes == null) {
            eventTypes = ServiceUtilities.getEventTypes(true, AdminClientUIUtilities.getCurrentLanguage());
        }
        return eventTypes;
    }

    /**
     * Records the row whose menu was used, so that the following action method knows which trigger
     * to act on.
     */
    public void rowClicked(ActionEvent evt) {
        selectedTrigger = (TriggerUI) TableUtilities.getSelectedRowObject(evt);
    }

    private void resetSelections() {
        selectedTrigger = null;
        selectedTriggers = null;
    }

    /**
     * Presets the add dialog's event type from the current filter selection.
     */
    public void addTriggerSelection() {
        addTriggerEventTypeId = getDefaultEventType();
    }

    public int getAddTriggerEventTypeId() {
        return addTriggerEventTypeId;
    }

    public void setAddTriggerEventTypeId(int addTriggerEventTypeId) {
        this.addTriggerEventTypeId = addTriggerEventTypeId;
    }

    public void reorderTriggerSelection() {
        reorderTriggerEventTypeId = getDefaultEventType();
    }

    /**
     * Returns the single selected event type, or -1 when none or several are selected. Selected
     * [7] gives 7, while [3, 7] gives -1. It needs eventTypeFilter, so loadFilters must have run.
     */
    private int getDefaultEventType() {
        if (eventTypeFilter.getSelectedOptions() == null || eventTypeFilter.getSelectedOptions().size() != 1) {
            return -1;
        }
        return Integer.parseInt(eventTypeFilter.getSelectedOptions().get(0).getValue().toString());
    }

    public int getReorderTriggerEventTypeId() {
        return reorderTriggerEventTypeId;
    }

    public void setReorderTriggerEventTypeId(int reorderTriggerEventTypeId) {
        this.reorderTriggerEventTypeId = reorderTriggerEventTypeId;
    }

    /*
     * row level permissions
     */

    public boolean isSeparatorSectionOneRendered(TriggerUI trigger) {
        // Group one of the row menu holds view, change history, switch domain, edit, delete and
        // the two copy entries. The combined answer is cached per trigger, as are the group
        // answers below.
        if (trigger != null) {
            Boolean cached = checkPermission(SEPARATOR1_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = (isViewTriggerAllowed(trigger) || isChangeHistoryAllowed(trigger) || isSwitchDomainsAllowed(trigger)
                        || isEditTriggerAllowed(trigger) || isDeleteTriggerAllowed(trigger) || isCopyTriggerSingleDomainAllowed(trigger)
                        || isCopyTriggerMultiDomainAllowed(trigger));
                putPermission(SEPARATOR1_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Group two holds only the reorder entry, which is table-wide.
     */
    public boolean isSeparatorSectionTwoRendered(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(SEPARATOR2_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = (isReorderActionRendered(trigger));
                putPermission(SEPARATOR2_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    public boolean isSeparatorSectionThreeRendered(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(SEPARATOR3_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = (isLogHistoryAllowed(trigger));
                putPermission(SEPARATOR3_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Group four holds promote and export.
     */
    public boolean isSeparatorSectionFourRendered(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(SEPARATOR4_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = (isPromoteTriggerAllowed(trigger) || isExportTriggerAllowed(trigger));
                putPermission(SEPARATOR4_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * The row's menu button shows when any single action is available.
     */
    public boolean isMoreActionsRendered(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(MORE_ACTIONS_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = (isEditTriggerAllowed(trigger) || isCopyTriggerSingleDomainAllowed(trigger)
                        || isCopyTriggerMultiDomainAllowed(trigger) || isDeleteTriggerAllowed(trigger) || isExportTriggerAllowed(trigger)
                        || isViewTriggerAllowed(trigger) || isSwitchDomainsAllowed(trigger) || isChangeHistoryAllowed(trigger)
                        || isLogHistoryAllowed(trigger) || isReorderActionRendered(trigger) || isPromoteTriggerAllowed(trigger));
                putPermission(MORE_ACTIONS_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /*
     * table level permissions
     */

    public boolean isAddTriggerAllowed() {
        // Add needs the create right and at least one domain. The domain selector is offered only
        // when there are two or more domains.
        return isAddAllowed() && getDomainsForAdd().size() > 0;
    }

    public boolean isAddTriggerDomainSelectionAllowed() {
        return isAddAllowed() && getDomainsForAdd().size() > 1;
    }

    public boolean isImportTriggerAllowed() {
        return isAddTriggerAllowed();
    }

    /**
     * Evaluated once per trigger id and then read from cachedPermissions. Edit, delete, promote
     * and export follow the same pattern.
     */
    public boolean isViewTriggerAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(VIEW_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_VIEW, trigger.getTriggerVO());
                putPermission(VIEW_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    public boolean isChangeHistoryAllowed(TriggerUI trigger) {
        return isViewTriggerAllowed(trigger);
    }

    /**
     * The edit part is cached, but the list of target domains is fetched on every call.
     */
    public boolean isSwitchDomainsAllowed(TriggerUI trigger) {
        if (trigger != null) {
            return isEditTriggerAllowed(trigger) && getDomainsForSwitch(trigger.getTriggerVO().getDomain()).size() > 0;
        } else {
            return false;
        }
    }

    public boolean isEditTriggerAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(EDIT_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EDIT, trigger.getTriggerVO());
                putPermission(EDIT_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    public boolean isDeleteTriggerAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(DELETE_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_DELETE, trigger.getTriggerVO());
                putPermission(DELETE_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Evaluated on every call, without the cache, because the ticked rows change. An empty or null
     * selection hides the bulk delete action.
     */
    public boolean isDeleteTriggersActionRendered() {
        if (selectedTriggers == null || selectedTriggers.length == 0) {
            return false;
        } else {
            List<TriggerVO> triggers = new ArrayList<TriggerVO>();
            for (TriggerUI ui : selectedTriggers) {
                triggers.add(ui.getTriggerVO());
            }
            return AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_DELETE,
                    triggers.stream().toArray(TriggerVO[]::new));
        }
    }

    /**
     * Exactly one addable domain gives the single-domain copy entry, and more than one gives the
     * multi-domain entry, so at most one of the two renders.
     */
    public boolean isCopyTriggerSingleDomainAllowed(TriggerUI trigger) {
        if (trigger != null) {
            return isViewTriggerAllowed(trigger) && getDomainsForAdd().size() == 1;
        } else {
            return false;
        }
    }

    public boolean isCopyTriggerMultiDomainAllowed(TriggerUI trigger) {
        if (trigger != null) {
            return isViewTriggerAllowed(trigger) && getDomainsForAdd().size() > 1;
        } else {
            return false;
        }
    }

    /**
     * Separator between groups one and two, shown only when both groups have entries.
     */
    public boolean isSeparatorOneRendered(TriggerUI trigger) {
        if (trigger != null) {
            return isSeparatorSectionOneRendered(trigger) && isSeparatorSectionTwoRendered(trigger);
        } else {
            return false;
        }
    }

    /**
     * The row is only null-checked. The answer is the table-wide reorder right, read from the
     * cache.
     */
    public boolean isReorderActionRendered(TriggerUI trigger) {
        if (trigger != null) {
            return isReorderAllowed(true);
        } else {
            return false;
        }
    }

    /**
     * Separator before group three. It follows group two when separator one is shown, and group
     * one otherwise. For example, with groups one and three visible and group two empty, separator
     * one is false, so the result is group one && group three, which is true.
     */
    public boolean isSeparatorTwoRendered(TriggerUI trigger) {
        if (trigger != null) {
            if (isSeparatorOneRendered(trigger)) {
                return isSeparatorSectionTwoRendered(trigger) && isSeparatorSectionThreeRendered(trigger);
            } else {
                return isSeparatorSectionOneRendered(trigger) && isSeparatorSectionThreeRendered(trigger);
            }
        } else {
            return false;
        }
    }

    /**
     * The right is global, yet the answer is still cached under each trigger's id.
     */
    public boolean isLogHistoryAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(LOGHISTORY_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW);
                putPermission(LOGHISTORY_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Separator before group four, chosen after the last separator shown. If separator two is
     * shown it pairs groups three and four, else if separator one is shown it pairs two and four,
     * else one and four.
     */
    public boolean isSeparatorThreeRendered(TriggerUI trigger) {
        if (trigger != null) {
            if (isSeparatorTwoRendered(trigger)) {
                return isSeparatorSectionThreeRendered(trigger) && isSeparatorSectionFourRendered(trigger);
            } else if (isSeparatorOneRendered(trigger)) {
                return isSeparatorSectionTwoRendered(trigger) && isSeparatorSectionFourRendered(trigger);
            } else {
                return isSeparatorSectionOneRendered(trigger) && isSeparatorSectionFourRendered(trigger);
            }
        } else {
            return false;
        }
    }

    public boolean isPromoteTriggerAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(PROMOTE_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_PROMOTE, trigger.getTriggerVO());
                putPermission(PROMOTE_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    public boolean isExportTriggerAllowed(TriggerUI trigger) {
        if (trigger != null) {
            Boolean cached = checkPermission(EXPORT_PERM, trigger.getTriggerVO());
            if (cached == null) {
                cached = AdminClientUIUtilities.doesUserHaveTriggerAction(IAMAction.TRIGGERS_EXPORT, trigger.getTriggerVO());
                putPermission(EXPORT_PERM, trigger.getTriggerVO(), cached);
            }
            return cached.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * A row can be ticked for bulk deletion only if the user may delete it; a null row stays
     * disabled.
     */
    public boolean isCheckboxDisabled(TriggerUI trigger) {
        if (trigger != null) {
            return !isDeleteTriggerAllowed(trigger);
        }
        return true;
    }

    /*
     * reorder permissions
     */

    public boolean isReorderButtonRendered() {
        return isReorderAllowed(true);
    }

    /**
     * True only when the user belongs to every domain and holds TRIGGERS_REORDER in each. The loop
     * stops at the first domain lacking it. With checkCache true, a stored answer is returned as
     * is.
     */
    private boolean isReorderAllowed(boolean checkCache) {
        Boolean cached = checkPermission(REORDER_PERM, null);
        if (cached == null || !checkCache) {
            if (partOfAllDomains) {
                // check all domains
                cached = true;
                for (DomainVO vo : DomainAPI.getDomains()) {
                    if (!AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.TRIGGERS_REORDER, vo)) {
                        cached = false;
                        break;
                    }
                }
            } else {
                cached = false;
            }
            putPermission(REORDER_PERM, null, cached);
        }
        return cached.booleanValue();
    }

    /*
     * cached permissions helpers
     */

    private Boolean checkPermission(String permission, TriggerVO vo) {
        // Builds keys such as "VIEW:12", or "REORDER:" when vo is null. A null result means the
        // permission has not been computed yet.
        String key = permission + ":";
        if (vo != null) {
            key += vo.getId();
        }
        return cachedPermissions.get(key);
    }

    /**
     * The boolean is autoboxed, so checkPermission returns a non-null Boolean for this key
     * afterwards.
     */
    private void putPermission(String permission, TriggerVO vo, boolean result) {
        String key = permission + ":";
        if (vo != null) {
            key += vo.getId();
        }
        cachedPermissions.put(key, result);
    }

    /*
     * getters / setters
     */

    public TriggerUI getSelectedTrigger() {
        return selectedTrigger;
    }

    public TriggerUI[] getSelectedTriggers() {
        return selectedTriggers;
    }

    public void setSelectedTriggers(TriggerUI[] selectedTriggers) {
        this.selectedTriggers = selectedTriggers;
    }

    public DataTable getTriggersDataTable() {
        return triggersDataTable;
    }

    public void setTriggersDataTable(DataTable triggersDataTable) {
        this.triggersDataTable = triggersDataTable;
    }

    /**
     * The model is built lazily from the selected filters. Setting dataModel to null forces a
     * rebuild on the next read.
     */
    public TriggersDataModel getDataModel() {
        if (!initialized) {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // builds its filters and the table loads the page it shows, so a row's action finds its trigger
            initialized = true;
            loadFilters();
            dataModel = new TriggersDataModel(filterForm.getSelectedFilters());
            triggersDataTable.loadLazyData();
        }
        // search and clear set dataModel to null. The model is then rebuilt from the current
        // filter selection, and the table state is cleared.
        if (dataModel == null) {
            dataModel = new TriggersDataModel(filterForm.getSelectedFilters());
            UIUtilities.clearTableState(triggersDataTable);
        }
        return dataModel;
    }

    public String getSortColumn() {
        return preferences.getSortColumnElement();
    }

    public String getSortOrder() {
        // Preferences hold a short sort code; it is parsed and returned in long form for the
        // table.
        return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
    }

    public String getPageSizes() {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }

    public FilterForm getFilterForm() {
        return filterForm;
    }

    public boolean isNameColumnRendered() {
        return columns.contains(TriggerColumn.NAME.getId());
    }

    /**
     * The domain column needs a multi-domain environment as well as being chosen.
     */
    public boolean isDomainColumnRendered() {
        return DomainAPI.isMultiDomainEnvironment() && columns.contains(TriggerColumn.DOMAIN.getId());
    }

    public boolean isEventTypeColumnRendered() {
        return columns.contains(TriggerColumn.EVENT_TYPE.getId());
    }

    public boolean isDescriptionColumnRendered() {
        return columns.contains(TriggerColumn.DESCRIPTION.getId());
    }

    public boolean isConditionsColumnRendered() {
        return columns.contains(TriggerColumn.CONDITIONS.getId());
    }

    public boolean isTriggerActionColumnRendered() {
        return columns.contains(TriggerColumn.TRIGGER_ACTION.getId());
    }

    public boolean isStopProcessingColumnRendered() {
        return columns.contains(TriggerColumn.STOP_PROCESSING.getId());
    }

    public boolean isOrderColumnRendered() {
        return columns.contains(TriggerColumn.PRIORITY.getId());
    }

    public boolean isStatusColumnRendered() {
        return columns.contains(TriggerColumn.STATUS.getId());
    }

    public boolean isServiceColumnRendered() {
        return columns.contains(TriggerColumn.SERVICE.getId());
    }

    public boolean isCreatedByColumnRendered() {
        return columns.contains(TriggerColumn.CREATED_BY.getId());
    }

    public boolean isCreatedOnColumnRendered() {
        return columns.contains(TriggerColumn.CREATED_ON.getId());
    }

    public boolean isModifiedByColumnRendered() {
        return columns.contains(TriggerColumn.MODIFIED_BY.getId());
    }

    public boolean isModifiedOnColumnRendered() {
        return columns.contains(TriggerColumn.MODIFIED_ON.getId());
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    /**
     * The next getColumnsModel call rebuilds the picker from preferences, discarding picks that
     * were not applied.
     */
    public void resetColumns() {
        columnsModel = null;
    }

    /**
     * An empty target list shows an error and leaves the columns unchanged. Otherwise the target
     * values, in picker order, become the visible columns and are stored in preferences.
     */
    public void adjustColumns() {
        if (columnsModel.getTarget().size() < 1) {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.nocolumns", AdminClientUIUtilities.getCurrentLanguage()), true);
        } else {
            List<String> newColumns = new ArrayList<String>(columnsModel.getTarget().size());
            if (columnsModel.getTarget() != null) {
                for (SelectItem item : columnsModel.getTarget()) {
                    newColumns.add(item.getValue().toString());
                }
                columns = newColumns;
                preferences.setColumnsElementFromList(newColumns);
                columnsModel = null;
            }
        }
    }

    /**
     * Restores the default columns in preferences, then reloads columns from them and drops the
     * picker so it is rebuilt.
     */
    public void defaultColumns() {
        preferences.setColumnsAsDefault();
        columnsModel = null;
        columns = preferences.getColumnsElementAsList();
    }

    /**
     * Splits every available column into chosen (target) and not chosen (source) by the stored
     * preferences rather than by the columns field. Both lists keep the order of getColumnsList,
     * not preference order.
     */
    public DualListModel<SelectItem> getColumnsModel() {
        if (columnsModel == null) {
            List<SelectItem> source = new ArrayList<SelectItem>();
            List<SelectItem> target = new ArrayList<SelectItem>();
            List<SelectItem> allColumns = getColumnsList();
            List<String> preferredColumns = preferences.getColumnsElementAsList();
            for (SelectItem item : allColumns) {
                if (preferredColumns.contains(item.getValue())) {
                    target.add(item);
                } else {
                    source.add(item);
                }
            }
            columnsModel = new DualListModel<SelectItem>(source, target);
        }
        return (columnsModel);
    }

    public void setColumnsModel(DualListModel<SelectItem> columnsModel) {
        this.columnsModel = columnsModel;
    }

    /**
     * Fixed column order for the picker. The domain column is offered only in a multi-domain
     * environment.
     */
    private List<SelectItem> getColumnsList() {
        List<SelectItem> items = new ArrayList<SelectItem>();
        items.add(new SelectItem(TriggerColumn.NAME.getId(), getBundleString("column.name")));
        if (DomainAPI.isMultiDomainEnvironment()) {
            items.add(new SelectItem(TriggerColumn.DOMAIN.getId(), getBundleString("column.domain")));
        }
        items.add(new SelectItem(TriggerColumn.EVENT_TYPE.getId(), getBundleString("column.eventType")));
        items.add(new SelectItem(TriggerColumn.DESCRIPTION.getId(), getBundleString("column.desc")));
        items.add(new SelectItem(TriggerColumn.CONDITIONS.getId(), getBundleString("column.conditions")));
        items.add(new SelectItem(TriggerColumn.TRIGGER_ACTION.getId(), getBundleString("column.action")));
        items.add(new SelectItem(TriggerColumn.STOP_PROCESSING.getId(), getBundleString("column.stop")));
        items.add(new SelectItem(TriggerColumn.PRIORITY.getId(), getBundleString("column.order")));
        items.add(new SelectItem(TriggerColumn.STATUS.getId(), getBundleString("column.status")));
        items.add(new SelectItem(TriggerColumn.SERVICE.getId(), getBundleString("column.service")));
        items.add(new SelectItem(TriggerColumn.CREATED_BY.getId(), getBundleString("column.createdBy")));
        items.add(new SelectItem(TriggerColumn.CREATED_ON.getId(), getBundleString("column.createdOn")));
        items.add(new SelectItem(TriggerColumn.MODIFIED_BY.getId(), getBundleString("column.modifiedBy")));
        items.add(new SelectItem(TriggerColumn.MODIFIED_ON.getId(), getBundleString("column.modifiedOn")));
        return items;
    }

    /**
     * Supplies the create action to the inherited domain selector.
     */
    @Override
    protected IAMAction getAddAction() {
        return IAMAction.TRIGGERS_CREATE;
    }

    @Override
    protected DomainVO getSelectedObjectDomain() {
        return selectedTrigger != null ? selectedTrigger.getTriggerVO().getDomain() : null;
    }

    @Override
    protected String switchDomains() {
        return switchTriggerDomain();
    }

    @Override
    protected String performAddAction() {
        return null;
    }

    /**
     * The inherited copy flow runs the same copy as the row menu.
     */
    @Override
    protected String performCopyAction() {
        return copy();
    }

    /**
     * Runs search first, then marks the form uninitialized, so the next preRender or getDataModel
     * builds fresh filters from the constructor values.
     */
    public void clear() {
        search();
        initialized = false;
    }

    /**
     * Drops the model so the next read queries again, clears selections and returns the table to
     * its first row when the table is bound.
     */
    public void search() {
        dataModel = null;
        resetSelections();
        if (triggersDataTable != null) {
            triggersDataTable.setFirst(0);
        }
    }

    /**
     * Writes back only when a saved filter is selected and filterVO was set by load or saveAs.
     */
    public void save() {
        if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
            UserFilterUtilities.save(filterForm, filterVO);
        }
    }

    public void saveAs() {
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    /**
     * Marks the filters unmodified and clears the table state before the named filter is applied.
     */
    public void load(String filterName) {
        filterForm.setFilterModified(false);
        UIUtilities.clearTableState(triggersDataTable);
        filterVO = UserFilterUtilities.load(filterForm, filterName);
    }

    public String manageFilters() {
        UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
        return "manageFilters";
    }

    @Override
    public String getNavigationRule() {
        return OUTCOME;
    }

    /**
     * Looks up the bundle on every call in the user's current language. A missing key throws
     * MissingResourceException.
     */
    private static String getBundleString(String key) {
        return (ResourceBundle.getBundle("com.evtenia.ga.ui.admin.triggers.ListTriggers",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key));
    }
}
