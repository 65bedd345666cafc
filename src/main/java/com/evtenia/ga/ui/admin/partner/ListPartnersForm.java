/*
 * Backs the partner list page by building a name filter, handing the selected filters to a lazy
 * PartnerDataModel, and turning row actions (view, edit, copy, delete, change history, documents)
 * into a form stored as a request attribute plus a navigation outcome. Whichever of preRender or
 * getDataModel runs first on a view builds the filter form; later renders only refresh cached rows
 * and saved filter names. Any action that changes the data or opens the edit page sets dataModel
 * to null and clears the selections, so the next getDataModel runs a fresh search. Page size and
 * sort come from the user's partner preferences, which PartnerDataModel.load updates on each load.
 */
package com.evtenia.ga.ui.admin.partner;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.PartnerPreferences;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.admin.partner.document.ListDocumentsForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListPartnersForm
        implements Serializable, BaseNavigationForm, FilterSearchForm {

    private static final long serialVersionUID = 1568618878437940848L;

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ListPartnersForm.class);

    /**
     * Request attribute key under which add, edit and copy place the ConfigurePartnerForm;
     * NAV_NAME is the outcome those actions return to open it.
     */
    private static final String FORM_NAME = "configurePartnerForm";
    private static final String NAV_NAME = "configurePartner";

    /**
     * A null value means the next getDataModel call builds a new model from the filters selected
     * at that moment.
     */
    private PartnerDataModel dataModel = null;
    private DataTable partnerDataTable = null;

    private PartnerUI selectedPartner = null;
    /**
     * Rows ticked with checkboxes; deletePartners and isMultiDeleteRendered read them, while the
     * single-row actions use selectedPartner.
     */
    private PartnerUI[] selectedPartners = null;

    private FilterForm filterForm = null;
    private PartnerPreferences preferences = null;

    /**
     * Set by whichever of preRender or getDataModel runs first, so the filter form is built only
     * once per form instance.
     */
    private boolean initialized = false;
    /**
     * Saved filter last loaded or created with saveAs; save() writes only when this is set and a
     * saved filter is selected.
     */
    private UserFilterVO filterVO = null;

    /**
     * Reads the partner preferences once; the page size, sort and page size list getters all read
     * this object.
     */
    public ListPartnersForm() {
        preferences = AdminClientUIUtilities.getUserPreferences()
                .getPartnerPreferences();
    }

    /**
     * On the first render, clears any stored table state so old paging or sorting is not reused,
     * then builds the filters. Later renders only drop cached rows and reload the saved filter
     * names, so a name added by saveAs shows up.
     */
    public void preRender() {
        if (!initialized) {
            initialized = true;
            UIUtilities.clearTableState(partnerDataTable);
            loadFilters();
        } else {
            UIUtilities.clearCachedTableStateRows();
            UserFilterUtilities.setSavedFilterNames(filterForm);
        }
    }

    /**
     * Creates a new FilterForm bound to this form and to the ":partnerSearchForm" component, tags
     * it with the list-partners page code, and adds one text filter whose label comes from the
     * partner bundle.
     */
    private void loadFilters() {
        filterForm = new FilterForm(this, ":partnerSearchForm",
                AdminClientUIUtilities.getCurrentLanguage());

        filterForm.setPageId(FilterPageType.LIST_PARTNERS.getCode());

        TextFilter.create(filterForm, getBundleString("label.name"),
                "partner_name_lc", true, "name");

        UserFilterUtilities.setSavedFilterNames(filterForm);
    }

    /**
     * Stores the row object carried by the event; edit, copy, view, delete, showChanges and
     * viewDocumentsForPartner all act on this value.
     */
    public void rowClicked(ActionEvent event) {
        this.selectedPartner = (PartnerUI) TableUtilities
                .getSelectedRowObject(event);
    }

    /**
     * The model is built lazily from the filters selected at that moment, so setting dataModel to
     * null is how every action forces a fresh search on the next render.
     */
    public PartnerDataModel getDataModel() {
        if (!initialized) {
            // a post of a view whose form is gone (the browser's Back) comes before any render: the form
            // builds its filters and the table loads the page it shows, so a row's action finds its partner
            initialized = true;
            loadFilters();
            dataModel = new PartnerDataModel(filterForm.getSelectedFilters());
            partnerDataTable.loadLazyData();
        }
        // The selections are cleared because the rows of a new search may not include the rows
        // chosen before.
        if (dataModel == null) {
            dataModel = new PartnerDataModel(filterForm.getSelectedFilters());
            resetSelections();
        }

        return dataModel;
    }

    private void resetSelections() {
        selectedPartner = null;
        selectedPartners = null;
    }

    public FilterForm getFilterForm() {
        return filterForm;
    }

    public PartnerUI getSelectedPartner() {
        return selectedPartner;
    }

    public void setSelectedPartner(PartnerUI selectedPartner) {
        this.selectedPartner = selectedPartner;
    }

    public PartnerUI[] getSelectedPartners() {
        return selectedPartners;
    }

    public void setSelectedPartners(PartnerUI[] selectedPartners) {
        this.selectedPartners = selectedPartners;
    }

    public DataTable getPartnerDataTable() {
        return partnerDataTable;
    }

    public void setPartnerDataTable(DataTable clientDataTable) {
        this.partnerDataTable = clientDataTable;
    }

    /**
     * Dropping the model and clearing the stored table state makes the next render search again
     * with the current filters.
     */
    public void search() {
        dataModel = null;
        UIUtilities.clearTableState(partnerDataTable);
    }

    /**
     * Does nothing unless a saved filter is selected and its VO is known; after a write the filter
     * is marked as unmodified.
     */
    public void save() {
        if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
            UserFilterUtilities.save(filterForm, filterVO);
            filterForm.setFilterModified(false);
        }
    }

    /**
     * Keeps the returned VO so that a later save() updates this new saved filter.
     */
    public void saveAs() {
        filterVO = UserFilterUtilities.saveAs(filterForm);
    }

    /**
     * Clears the modified flag and the table state before applying the named filter, and keeps its
     * VO for a later save().
     */
    public void load(String filterName) {
        filterForm.setFilterModified(false);
        UIUtilities.clearTableState(partnerDataTable);
        filterVO = UserFilterUtilities.load(filterForm, filterName);
    }

    /**
     * The manage-filters page gets a form built around this one, passed through the request
     * attribute "manageFiltersForm".
     */
    public String manageFilters() {
        ManageFiltersForm form = new ManageFiltersForm(this);

        UIUtilities.getRequest().setAttribute("manageFiltersForm", form);

        return "manageFilters";
    }

    @Override
    public String getNavigationRule() {
        return "listPartners";
    }

    /**
     * An empty ConfigurePartnerForm opens the configure page for a new partner.
     */
    public String add() {
        ConfigurePartnerForm form = new ConfigurePartnerForm();
        UIUtilities.getRequest().setAttribute(FORM_NAME, form);

        resetSelections();
        dataModel = null;

        return NAV_NAME;
    }

    /**
     * Reloads the partner by id instead of using the row's VO. On any exception the error is
     * logged and shown, null keeps the user on the list, and the model and selections stay
     * unchanged.
     */
    public String edit() {
        try {
            PartnerVO partnerVO = PartnerAPI
                    .getPartnerById(selectedPartner.getPartner().getId());
            ConfigurePartnerForm form = new ConfigurePartnerForm(partnerVO);
            UIUtilities.getRequest().setAttribute(FORM_NAME, form);

            resetSelections();
            dataModel = null;
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            UIUtilities.addError(exception);

            return null;
        }

        return NAV_NAME;
    }

    /**
     * True when the row allows at least one of view, edit or delete, or when the user can access
     * partner documents; a null row gives false.
     */
    public boolean isMoreActionsRendered(PartnerUI partnerUI) {
        if (partnerUI != null) {
            return isViewRendered(partnerUI) || isEditRendered(partnerUI)
                    || isDeleteRendered(partnerUI) || isDocumentsAllowed();
        }

        return false;
    }

    public boolean isEditRendered(PartnerUI partnerUI) {
        return AdminClientUIUtilities.doesUserHavePartnerAction(
                IAMAction.PARTNERS_EDIT, partnerUI.getPartner());
    }

    public int getCurrentPageSize() {
        return preferences.getPageSizeElement();
    }

    public PartnerPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(PartnerPreferences preferences) {
        this.preferences = preferences;
    }

    public String getSortColumn() {
        return preferences.getSortColumnElement();
    }

    /**
     * Converts the stored sort order code through SortOrder.parse into the long form the table
     * expects.
     */
    public String getSortOrder() {
        return SortOrder.parse(preferences.getSortOrderElement())
                .getLongCode();
    }

    public String getPageSizes() {
        return preferences.getAllowedPageSizesCommaSeparated();
    }

    public boolean isAddAllowed() {
        return AdminClientUIUtilities
                .doesUserHaveAction(IAMAction.PARTNERS_CREATE);
    }

    public boolean isDeleteRendered(PartnerUI partnerUI) {
        return AdminClientUIUtilities.doesUserHavePartnerAction(
                IAMAction.PARTNERS_DELETE, partnerUI.getPartner());
    }

    public boolean isViewRendered(PartnerUI partnerUI) {
        return AdminClientUIUtilities.doesUserHavePartnerAction(
                IAMAction.PARTNERS_VIEW, partnerUI.getPartner());
    }

    /**
     * The success message gets the partner's name as its {0} argument, read before resetSelections
     * clears selectedPartner. Only DAOException is caught; on it the list and selections stay as
     * they were.
     */
    public String delete() {
        try {
            PartnerAPI.deletePartner(selectedPartner.getPartner(),
                    AdminClientUIUtilities.getAdminUserSession());

            String successMessage = getBundleString("info.deleteSuccess");
            successMessage = MessageFormat.format(successMessage,
                    selectedPartner.getName());
            UIUtilities.addMessage(new Message(
                    Message.Severity.INFO, successMessage));

            resetSelections();
            dataModel = null;

            return null;
        } catch (DAOException exception) {
            LOGGER.error(exception.getMessage(), exception);
            UIUtilities.addError(exception);

            return null;
        }
    }

    /**
     * Collects the VOs of all ticked rows and deletes them in one call; the message gets the count
     * as {0}, so three ticked rows give 3.
     */
    public String deletePartners() {
        List<PartnerVO> partners = new ArrayList<>(selectedPartners.length);
        for (int i = 0; i < selectedPartners.length; ++i) {
            partners.add(selectedPartners[i].getPartner());
        }

        try {
            PartnerAPI.deletePartners(partners,
                    AdminClientUIUtilities.getAdminUserSession());

            String successMessage = getBundleString("info.delete");
            successMessage = MessageFormat.format(successMessage,
                    partners.size());
            UIUtilities.addInfo(successMessage);

            resetSelections();
            dataModel = null;

            return null;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);

            return null;
        }
    }

    /**
     * Fetches the partner, sets its id to 0 and prefixes its name, so "Main" becomes "Copy of
     * Main". It then calls changesMade on the form before opening the configure page with that
     * copy.
     */
    public String copy() {
        try {
            PartnerVO partnerVO = PartnerAPI
                    .getPartnerById(selectedPartner.getPartner().getId());
            partnerVO.setId(0);
            partnerVO.setName("Copy of " + partnerVO.getName());

            ConfigurePartnerForm form = new ConfigurePartnerForm(
                    partnerVO);

            form.changesMade();
            UIUtilities.getRequest().setAttribute(FORM_NAME, form);

            resetSelections();
            dataModel = null;

            return NAV_NAME;
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            UIUtilities.addError(exception);

            return null;
        }
    }

    /**
     * Unlike edit and copy, this leaves dataModel as it is, so the list is not searched again
     * because of this action.
     */
    public String view() {
        try {
            PartnerVO partnerVO = PartnerAPI
                    .getPartnerById(selectedPartner.getPartner().getId());

            ViewPartnerForm form = new ViewPartnerForm(partnerVO);
            UIUtilities.getRequest().setAttribute("viewPartnerForm", form);

            resetSelections();

            return "viewPartner";
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
            UIUtilities.addError(exception);

            return null;
        }
    }

    /**
     * Uses the same PARTNERS_VIEW check as isViewRendered.
     */
    public boolean isChangeHistoryRendered(PartnerUI partnerUI) {
        return AdminClientUIUtilities.doesUserHavePartnerAction(
                IAMAction.PARTNERS_VIEW, partnerUI.getPartner());
    }

    /**
     * Copying needs the right to create partners and the right to view this partner.
     */
    public boolean isCopyRendered(PartnerUI partnerUI) {
        return isAddAllowed() && isViewRendered(partnerUI);
    }

    /**
     * Null gives false, and any single ticked row that may not be deleted gives false. An empty
     * array gives true because the loop never runs.
     */
    public boolean isMultiDeleteRendered() {
        if (selectedPartners == null) {
            return false;
        }

        for (PartnerUI partnerUI : selectedPartners) {
            if (!isDeleteRendered(partnerUI)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A row's checkbox is disabled exactly when isDeleteRendered is false for it.
     */
    public boolean isCheckboxDisabled(PartnerUI partnerUI) {
        return !isDeleteRendered(partnerUI);
    }

    public String showChanges() {
        PartnerChangeHistoryForm form = new PartnerChangeHistoryForm(
                selectedPartner.getPartner());

        UIUtilities.getRequest().setAttribute("partnerChangeHistoryForm", form);

        return form.getNavigationRule();
    }

    public boolean isDocumentsAllowed() {
        return AdminClientUIUtilities
                .doesUserHaveAccess(IAMObject.PARTNER_DOCUMENTS);
    }

    public String viewDocumentsForPartner() {
        ListDocumentsForm form = new ListDocumentsForm(
                selectedPartner.getPartner());
        UIUtilities.getRequest().setAttribute("listDocumentsForm", form);

        return form.getNavigationRule();
    }

    /**
     * Loads the PartnerMessages bundle for the current language on each call;
     * ResourceBundle.getString throws MissingResourceException for an unknown key.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.partner.PartnerMessages",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
