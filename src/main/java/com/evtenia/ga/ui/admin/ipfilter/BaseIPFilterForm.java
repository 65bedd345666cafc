/*
 * Backs an IP filter list page: it records the row or rows picked in a data table, checks the
 * current user's IAM actions, and either hands the picked entry to a view or edit form or deletes
 * through IPFilterAPI. The selection fields are shared state: rowClicked or the setters fill them,
 * each action reads them, and the edit and view actions clear them after building the next form.
 * Subclasses supply refresh, which both delete actions call after a successful delete so the
 * listing reloads.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

public abstract class BaseIPFilterForm implements BaseNavigationForm,
	Serializable
{

	private static final long	serialVersionUID	= 2232845310303792876L;

	public abstract void refresh();

	/**
	 * The new form keeps a reference to the selected entry and to this form, so its save and
	 * cancel can come back here. It is published as a request attribute under the name the edit
	 * view binds to. Selections are reset only after the form already holds the entry.
	 */
	public String editIPFilterEntry()
	{
		EditIPFilterEntryForm form = new EditIPFilterEntryForm();
		form.setVO(this.selectedAddress);
		form.setPreviousForm(this);
		UIUtilities.getRequest().setAttribute("editIPFilterEntryForm", form);
		resetSelections();
		return "editIPFilterEntry";
	}

	/**
	 * Same hand-off as editing: the view form gets the entry and this form through its constructor
	 * before the selections are cleared.
	 */
	public String viewIPFilterEntry()
	{
		ViewIPFilterEntryForm form = new ViewIPFilterEntryForm(
			this.selectedAddress, this);
		UIUtilities.getRequest().setAttribute("viewIPFilterEntryForm"	, form);

		resetSelections();
		return "viewIPFilterEntry";
	}

	/**
	 * Returns null in every case, so the page stays where it is. A missing delete permission stops
	 * before any API call. On success the number of erased rows is formatted into the info message
	 * and the listing is refreshed.
	 */
	public String deleteIPFilterEntry()
	{

		if (!isDeleteIPFilterAllowed())
		{
			UIUtilities
				.addError(CommonAdminMessages.getUIString(	"error.unauthorized",
															AdminClientUIUtilities
																.getCurrentLanguage()));
			return null;
		}

		try
		{
			int numErased = IPFilterAPI
				.deleteIPFilterEntry(	this.selectedAddress,
										AdminClientUIUtilities
											.getAdminUserSession());
			String infoMsg = MessageFormat.format(	getBundleString("info.filterEntryDeleted"	), numErased);

			UIUtilities.addMessage(new Message(Message.Severity.INFO, infoMsg));
			this.refresh();
		}
		catch (DAOException e)
		{
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		return null;
	}

	/**
	 * A null or empty selection is turned into a DAOException, so it reaches the same
	 * error-message path as a failed delete. For three selected entries of which two are erased,
	 * the message gets 2 and then 3 as its arguments.
	 */
	public String deleteFilterEntries()
	{
		if (!isDeleteIPFilterAllowed())
		{
			UIUtilities
				.addError(CommonAdminMessages.getUIString(	"error.unauthorized",
															AdminClientUIUtilities
																.getCurrentLanguage()));
			return null;
		}

		try
		{
			if (selectedAddresses == null || selectedAddresses.length < 1)
			{
				String msg = getBundleString("error.noFilterEntriesSelected");
				throw new DAOException(msg);
			}

			int erased = IPFilterAPI.deleteIPFilterEntries(	selectedAddresses
				, AdminClientUIUtilities
					.getAdminUserSession());

			String msg = MessageFormat
				.format(getBundleString("info.filterEntriesDeleted"	), erased
					, selectedAddresses.length);

			UIUtilities.addInfo(msg);

			this.refresh();
		}
		catch (DAOException e)
		{
			e.printStackTrace();
			UIUtilities.addError(e);

		}
		return null;
	}


	/**
	 * Table row clicks set the single selection used by view, edit and single delete.
	 */
	public void rowClicked(ActionEvent event)
	{
		this.selectedAddress = (IPFilterVO) TableUtilities
			.getSelectedRowObject(event);
	}

	protected void resetSelections()
	{
		selectedAddress = null;
		selectedAddresses = null;
	}

	protected IPFilterVO	 selectedAddress	= null;

	public IPFilterVO getSelectedAddress()
	{
		return selectedAddress;
	}

	public void setSelectedAddress(IPFilterVO selectedAddress)
	{
		this.selectedAddress = selectedAddress;
	}

	protected IPFilterVO[]	selectedAddresses	= null;

	public IPFilterVO[] getSelectedAddresses()
	{
		return selectedAddresses;
	}

	public void setSelectedAddresses(IPFilterVO[] selectedAddresses)
	{
		this.selectedAddresses = selectedAddresses;
	}

	protected org.primefaces.component.datatable.DataTable ipFilterDataTable = null;

	public org.primefaces.component.datatable.DataTable getIpFilterDataTable()
	{
		return this.ipFilterDataTable;
	}

	public void setIpFilterDataTable(
		org.primefaces.component.datatable.DataTable ipFilterDataTable)
	{
		this.ipFilterDataTable = ipFilterDataTable;
	}

	/**
	 * The bundle is looked up on each call in the current admin language, so a key missing from it
	 * raises MissingResourceException.
	 */
	protected static String getBundleString(String key)
	{
		return getBundle().getString(key);
	}

	protected static ResourceBundle getBundle()
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.ipfilter.IPFilterMessages"
			, AdminClientUIUtilities.getCurrentLanguage());
	}

	/**
	 * The actions menu shows when the user holds at least one of the view, edit or delete actions.
	 */
	public boolean isMoreActionsRendered()
	{
		return isViewIPFilterAllowed() || isEditIPFilterAllowed()
				|| isDeleteIPFilterAllowed();
	}

	/**
	 * Row checkboxes only feed bulk deletion, so they are disabled for users without the delete
	 * action.
	 */
	public boolean isCheckboxDisabled()
	{
		return !isDeleteIPFilterAllowed();
	}

	public boolean isViewIPFilterAllowed()
	{
		return AdminClientUIUtilities
			.doesUserHaveAction(IAMAction.IPFILTERS_VIEW);
	}

	public boolean isEditIPFilterAllowed()
	{
		return AdminClientUIUtilities
			.doesUserHaveAction(IAMAction.IPFILTERS_EDIT);
	}

	public boolean isDeleteIPFilterAllowed()
	{
		return AdminClientUIUtilities
			.doesUserHaveAction(IAMAction.IPFILTERS_DELETE);
	}

}
