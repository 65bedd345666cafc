/*
 * Builds an admin-log search for one component, found by numeric id or by uuid, limited to add,
 * delete and update entries of the given component types, and runs it while the form is
 * constructed. Every constructor calls initializeSearchRequest, then loadDefaults, then
 * prepareSearch, then loadLogs, and each step fills in the shared searchRequest. The resulting
 * rows are held in logs for a data table. viewAdminUserClicked looks up the admin user of one row
 * and puts a modal form on the current request.
 */
package com.evtenia.ga.ui.admin.comparator;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.logs.AdminLogSearchRequest;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.admin.users.ViewAdminUserModalForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeHistoryDataTableForm implements Serializable
{
	private static Logger LOGGER = LoggerFactory.getLogger(ChangeHistoryDataTableForm.class);
	private static final long serialVersionUID = -4712546591136028700L;

	/**
	 * Created by initializeSearchRequest and then filled by loadDefaults and prepareSearch;
	 * loadLogs sends it exactly as those steps left it.
	 */
	protected AdminLogSearchRequest searchRequest = null;
	protected AdminLogUI selectedLog = null;
	/**
	 * Stays null until a search returns rows, and getLogs retries the search on every call while
	 * it is null.
	 */
	protected List<AdminLogUI> logs = null;
	protected String originalComponentName = null;
	protected boolean restorePermission = false;

	/**
	 * Leaves every field at its default, so no search request is built and nothing is loaded.
	 */
	public ChangeHistoryDataTableForm()
	{
		// Do nothing.
	}
	
	/**
	 * initializeSearchRequest must run first, because the later steps write into the request it
	 * creates and would otherwise hit a null.
	 */
	public ChangeHistoryDataTableForm(int componentId, ComponentType componentType)
	{
		this.initializeSearchRequest();
		this.loadDefaults(new ArrayList<ComponentType>(Arrays.asList(componentType)));
		this.prepareSearch(componentId);
		loadLogs();
	}
	public ChangeHistoryDataTableForm(int componentId, ArrayList<ComponentType> componentType)
	{
		this.initializeSearchRequest();
		this.loadDefaults(componentType);
		this.prepareSearch(componentId);
		loadLogs();
	}
	public ChangeHistoryDataTableForm(int componentId, ComponentType componentType, String originalComponentName)
	{
		this.originalComponentName = originalComponentName;
		this.initializeSearchRequest();
		this.loadDefaults(new ArrayList<ComponentType>(Arrays.asList(componentType)));
		this.prepareSearch(componentId);

		loadLogs();
	}
	public ChangeHistoryDataTableForm(String uuid, ComponentType componentType)
	{
		this.initializeSearchRequest();
		this.loadDefaults(new ArrayList<ComponentType>(Arrays.asList(componentType)));
		this.prepareSearch(uuid);

		loadLogs();
	}

	private void prepareSearch(int componentId) 
	{
		searchRequest.setComponentId(componentId);
		this.prepareSearchComponentId();
	}
	
	private void prepareSearch(String uuid) 
	{
		searchRequest.setComponentUuid(uuid);
		this.prepareSearchComponentId();
	}
	
	/**
	 * Sorts by log.entry_id in descending order, so the highest entry id comes first;
	 * getCurrentVersionId relies on this order.
	 */
	private void prepareSearchComponentId() 
	{
		searchRequest.setUseOnlyPreferences(false);
		searchRequest.setSortColumn("log.entry_id");
		searchRequest.setSortOrder(SortOrder.DESCENDING);
	}

	public void initializeSearchRequest()
	{
		searchRequest = new AdminLogSearchRequest();
		searchRequest.setItemsPerPage(-1);
		
		// Searches the admin's selected domains plus the agnostic domain from DomainAPI.
		List domains = AdminClientUIUtilities.getSelectedDomains();
		domains.add(DomainAPI.getAgnosticDomain());
		searchRequest.setDomains(domains);
	}

	private void loadDefaults(ArrayList<ComponentType> componentType)
	{
		loadDefaultComponents(componentType);
		loadDefaultActions();
	}

	private void loadDefaultComponents(ArrayList<ComponentType> componentType)
	{
		List<String> componentCodeList = new ArrayList<String>(componentType.size());
		
		for (ComponentType currType : componentType)
			componentCodeList.add(currType.getCode());
		
		searchRequest.setComponents(componentCodeList);
	}

	/**
	 * Limits the results to add, delete and update entries.
	 */
	private void loadDefaultActions()
	{
		List<String> actions = new ArrayList<String>(3);
		
		actions.add(AdminActionType.ADD.getCode());
		actions.add(AdminActionType.DELETE.getCode());
		actions.add(AdminActionType.UPDATE.getCode());	

		searchRequest.setActions(actions);
	}

	/**
	 * On NoDataFoundException, logs keeps its previous value, which is null on a first load; a
	 * DAOException is logged and likewise leaves logs unchanged.
	 */
	protected void loadLogs()
	{
		try
		{
			logs = AdminLogAPI.search(AdminClientUIUtilities.getAdminUserSession(),searchRequest).getAdminLogs();
		}
		catch(NoDataFoundException ndfe)
		{
			// do nothing
		}
		catch(DAOException daoe)
		{
			LOGGER.error(daoe.getMessage(), daoe);
		}
	}

	public void viewAdminUserClicked(long id)
	{
		HttpServletRequest request = UIUtilities.getRequest();
		ViewAdminUserModalForm modal = null;

		// Scans every row without stopping, so the last row with a matching id wins; if no row
		// matches, selectedLog keeps its previous value, or stays null on a first click.
		for(AdminLogUI log : logs)
			if(log.getId() == id)
				this.selectedLog = log;

		try
		{
			UserVO viewUser = UserAPI.findUser(AdminClientUIUtilities.getAdminUserSession(), this.selectedLog.getAdminUser(), false);
			modal = new ViewAdminUserModalForm(viewUser);
		}
		catch(DAOException daoe)
		{
			String failMessage = MessageFormat.format(getBundleString("error.userNotExist"), selectedLog.getAdminUser());
			modal = new ViewAdminUserModalForm(failMessage);
		}

		// In both cases the modal is placed on the current request under viewAdminUserModalForm.
		request.setAttribute("viewAdminUserModalForm", modal);
	}

	public List<AdminLogUI> getLogs()
	{
		if(this.logs == null)
			loadLogs();

		return this.logs;
	}
	
	/**
	 * Unlike getLogs, this never starts a search, and a null list counts as zero.
	 */
	public int getLogSize()
	{
		if(logs != null)
			return logs.size();
		return 0;
	}

	/**
	 * Takes the id of the first row, which under the descending entry_id sort is the highest
	 * entry; a null or empty list makes this throw.
	 */
	public int getCurrentVersionId()
	{
		return logs.get(0).getId();
	}

	public boolean showView(AdminLogUI log)
	{
		return false;
	}

	public boolean showRestore(AdminLogUI log)
	{
		return false;
	}

	public boolean isShowSpacers()
	{
		return false;
	}

	public String getLabelMargin()
	{
		return "20px";
	}

	public String getTableMargin()
	{
		return "17px";
	}

	public boolean isRestorePermission()
	{
		return restorePermission;
	}

	public boolean isShowFullLogHeader()
	{
		return false;
	}

	public void setRestorePermission(boolean restorePermission)
	{
		this.restorePermission = restorePermission;
	}

	/**
	 * Loads the ChangeHistoryDataTable bundle for the admin's current language on every call; an
	 * unknown key makes ResourceBundle.getString throw MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTable",AdminClientUIUtilities.getCurrentLanguage());

		return bundle.getString(key);
	}
}
