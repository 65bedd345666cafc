package com.evtenia.ga.ui.admin.as4;

import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterSearchForm;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;
import com.evtenia.ga.data.db.as4.messagechannel.EntryStatus;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSF <FORM> behind the Message Channel / Message Channel Subchannel Message Managers
 */
public abstract class AbstractMessageManagerForm implements FilterSearchForm,
                                                            BaseNavigationForm {
    
	/**
	 * Subclasses supply preRender; the shared state here is the parent channel, table model,
	 * selections, filter and page preferences.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractMessageManagerForm.class);

	/**
	 * Parent channel
	 */
	protected MessageChannelVO messageChannel = null;

	/**
	 * Lazily created data model backing the results table
	 */
	protected MessageChannelEntryDataModel dataModel = null;

	/**
	 * Selected message, if any
	 */
	private MessageChannelEntryVO selectedMessage = null;

	/**
	 * Selected messages, if any
	 */
	private MessageChannelEntryVO[] selectedMessages = null;

	/**
	 * Datatable holding results
	 */
	protected DataTable dataTable = null;

	/**
	 * Settings pulled from the JSF form
	 */
	protected FilterForm filterForm = null;

	/**
	 * Loaded saved filter, if any
	 */
	protected UserFilterVO filterVO = null;

	/**
	 * User preferences
	 */
	protected AbstractSearchPagePreferences preferences = null;

	/**
	 * No-args constructor
	 */
	public AbstractMessageManagerForm() {
	}

	/**
	 * FULL Constructor
	 * 
	 * @param messageChannel
	 *            Parent channel
	 * @param preferences
	 *            User preferences
	 */
	public AbstractMessageManagerForm(MessageChannelVO messageChannel, AbstractSearchPagePreferences preferences) {
		this.messageChannel = messageChannel;
		this.preferences = preferences;
	}

	/**
	 * Constucts an entry viewing form and redirects
	 */
	public String viewMessage() {
		// Needs a selected message and a channel with a domain; the view form is handed over
		// through a request attribute.
		ViewMessageForm form = new ViewMessageForm(selectedMessage, messageChannel.getName(), messageChannel.getDomain().getName());
		UIUtilities.getRequest().setAttribute("viewMessageForm", form);
		// Cleared after building the view form so a stale selection is not reused on return.
		resetSelections();
		return "viewMessage";
	}

	/**
	 * Must be implemented in subclasses.
	 */
	public abstract void preRender();

	// ///////////// //
	// DATA HANDLING //
	// ///////////// //
	/**
	 * Lazily loads data model; run on first tablerender only.
	 */
	public MessageChannelEntryDataModel getDataModel() {
		// A null model means a search or reset happened; table state is cleared so paging and
		// sorting start fresh with the new filters.
		if (dataModel == null) {
			UIUtilities.clearTableState(dataTable);
			// filterForm and preferences must be set before the table first renders.
			dataModel = new MessageChannelEntryDataModel(messageChannel, filterForm.getSelectedFilters(), preferences);
		}
		return dataModel;
	}

	/**
	 * Deletes the selected message, outputs info/error and refreshes the
	 * backing data model
	 * 
	 */
	public String deleteEntry() {
		// Permission is checked before the null selection, so an unauthorized user always gets the
		// error.
		if (!isManageAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		if (selectedMessage == null) {
			return null;
		}
		try {
			// On failure the method returns early and the table is not refreshed or deselected.
			MessageChannelEntryAPI.deleteEntry(selectedMessage);
			UIUtilities.addInfo(getBundleString("info.deleteSuccess"));
		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting message: " + selectedMessage.getEntryId(),e);
			return null;
		}
		// search drops the model and the selection so the deleted row disappears on next render.
		search();
		return null;
	}

	/**
	 * Purges the selected messages, updates info/error messages and refreshes
	 * the table
	 * 
	 */
	public String deleteEntries() {
		if (!isManageAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		// A null array is a no-op; an empty array still reaches the API call and reports zero of
		// zero.
		if (selectedMessages == null) {
			return null;
		}
		try {
			int numDeleted = MessageChannelEntryAPI.deleteEntries(selectedMessages);

			String message = getBundleString("info.deleteMultipleSuccess");
			// Argument 0 is the count actually deleted, argument 1 the count requested, e.g. 3 of
			// 5 when two removals did not take effect.
			UIUtilities.addInfo(MessageFormat.format(message,Integer.valueOf(numDeleted),
			                                                    Integer.valueOf(selectedMessages.length)));

		} catch (DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error deleting Messages ", e);
			return null;
		}
		search();
		return null;
	}

	/**
	 * Utility method that retrives the displayable status of a
	 * MessageChannelEntry
	 * 
	 * @param status
	 * @return
	 */
	public String getStatusLabel(EntryStatus status) {
		// The bundle key is built from the status code, so every status code needs a
		// label.status.<code> entry or getString throws.
		return getBundleString("label.status." + status.getCode());
	}

	/**
	 * Updates selected item from table
	 * 
	 */
	public void rowClicked(ActionEvent event) {
		selectedMessage = (MessageChannelEntryVO) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Returns to the message channel list
	 * 
	 */
	public String done() {
		return ListMessageChannelsForm.NAVIGATION_ID;
	}

	/**
	 * Executes search; resets the data model and selection, and sets first page
	 */
	public void search() {
		// Dropping the model makes getDataModel rebuild it with the current filters on next
		// access.
		dataModel = null;
		resetSelections();
		if (dataTable != null) {
			// Back to the first row so a shorter result set is not shown past its end.
			dataTable.setFirst(0);
		}

	}

	/**
	 * Saves filter settings
	 * 
	 */
	public void save() {
		// Only overwrites when a saved filter is both selected and loaded; otherwise nothing is
		// saved and saveAs is the way to store it.
		if (filterForm.getSelectedSavedFilter() != null && filterVO != null) {
			UserFilterUtilities.save(filterForm, filterVO);
		}
	}

	/**
	 * Saves the filter with a new name
	 * 
	 */
	public void saveAs() {
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}

	/**
	 * Loads the filter name into the current form
	 * 
	 * @param filterName
	 */
	public void load(String filterName) {
		// Loading marks the filter unmodified and clears table state before filters are applied.
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(dataTable);
		filterVO = UserFilterUtilities.load(filterForm, filterName);

	}

	/**
	 * Navigates to the mange filters form
	 * 
	 * @return navigation ID
	 */
	public String manageFilters() {
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}

	/**
	 * Are we allowed to do things here?
	 * 
	 * @return
	 */
	public boolean isManageAllowed() {
		// Checked against the channel's own domain, unlike the list page which checks the action
		// without a domain.
		return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.MESSAGECHANNELS_MANAGEMESSAGES,
		                                                                                messageChannel.getDomain()
		                                                                                              .getId());
	}

	// BASIC PASSTHRU METHODS //
	public String getPageSizes() {
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {
		return preferences.getPageSizeElement();
	}

	public String getSortColumn() {
		return preferences.getSortColumnElement();
	}

	public String getSortOrder() {
		// The stored sort order is normalised through SortOrder before the table sees its long
		// code.
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	// //////// //
	// helpers //
	// //////// //

	private void resetSelections() {
		selectedMessage = null;
		selectedMessages = null;
	}

	// //////////////////// //
	// auto generated stuff //
	// //////////////////// //
	public MessageChannelVO getMessageChannel() {
		return messageChannel;
	}

	public void setMessageChannel(MessageChannelVO messageChannel) {
		this.messageChannel = messageChannel;
	}

	public MessageChannelEntryVO getSelectedMessage() {
		return selectedMessage;
	}

	public void setSelectedMessage(MessageChannelEntryVO selectedMessage) {
		this.selectedMessage = selectedMessage;
	}

	public MessageChannelEntryVO[] getSelectedMessages() {
		return selectedMessages;
	}

	public void setSelectedMessages(MessageChannelEntryVO[] selectedMessages) {
		this.selectedMessages = selectedMessages;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	public FilterForm getFilterForm() {
		return filterForm;
	}

	public void setFilterForm(FilterForm filterForm) {
		this.filterForm = filterForm;
	}

	/**
	 * Utility method used to get a localized string from the properties bundle
	 * 
	 * @param key
	 * @return
	 */
	private static String getBundleString(String key) {
		// The bundle is looked up per call in the current user's language; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.AbstractMessageManager",
		                                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
