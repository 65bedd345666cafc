/*
 * Backs the PeSIT audit log page by supplying the filters, column choices, command options, export
 * permission and navigation names that the inherited audit log form relies on, and a lazily built
 * data model for the table. User preferences and the tamper-detection setting are read once when
 * the form is created, so later changes reach only a new form. Saved filters are loaded, saved and
 * saved under a new name through UserFilterUtilities, with filterVO holding the filter currently
 * loaded.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.PesitAuditLogPreferences;
import com.evtenia.dpa.services.Command;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.myaccount.filters.ManageFiltersForm;
import com.evtenia.ga.ui.admin.myaccount.filters.UserFilterUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

public class PesitAuditLogForm extends AbstractAuditLogForm
{	
	/**
	 * Set in the constructor from the current user's preferences; it supplies the visible columns,
	 * the page size and the allowed page sizes.
	 */
	private PesitAuditLogPreferences preferences = null;
	private boolean logTamperDetection = false;
	
	public PesitAuditLogForm()
	{
		super();
		preferences = AdminClientUIUtilities.getUserPreferences().getPesitAuditLogPreferencesPreferences();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
		// Must run after preferences is assigned, because setDefaults reads columns from it.
		setDefaults();
	}
	
	private void setDefaults()
	{
		columns = preferences.getColumnsList();
	}	
	
	public void save()
	{
		// Saving in place needs both a chosen saved filter and a loaded filterVO; if either is
		// missing the call does nothing, and saveAs is the way to store a new filter.
		if (filterForm.getSelectedSavedFilter() == null || filterVO == null)
			return;
		UserFilterUtilities.save(filterForm, filterVO);
	}
	
	public void saveAs()
	{
		// filterVO becomes whatever saveAs returns, so later save calls update that new filter.
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}
	
	public void load(String savedFilterName)
	{
		filterForm.setFilterModified(false);
		UIUtilities.clearTableState(auditLogDataTable);
		filterVO = UserFilterUtilities.load(filterForm, savedFilterName);		
	}
	
	public String manageFilters()
	{
		UIUtilities.getRequest().setAttribute("manageFiltersForm", new ManageFiltersForm(this));
		return "manageFilters";
	}
	
	public String getNavigationRule()
	{
		return "pesitAuditLog";
	}
	
	protected AbstractLogPreferences getPreferences()
	{
		return preferences;
	}
	
	protected String getCurrentPage()
	{
		return "/logs/auditlogs/PeSITAuditLog.xhtml";
	}		
	
	protected AuditLogVO getAuditLogDetails(long id) throws DAOException
	{
		return AuditLogAPI.getPesitAuditLogDetails(id);
	}	
	
	public String getFileName()
	{
		// The yyyyMMdd pattern gives eight digits, so the name is PesitAuditLog followed by the
		// server's current year, month and day.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return "PesitAuditLog" + fmt.format(System.currentTimeMillis());			
	}	
	
	public AbstractAuditLogDataModel getAuditLogDataModel() 
	{
		// loadBeforeRender runs on every call; the model is built only once, from the filters and
		// domains current at that moment, and reused while the field stays non-null.
		loadBeforeRender();
		if (auditLogDataModel == null)
		{
			auditLogDataModel = new PesitAuditLogDataModel(filterForm.getSelectedFilters(), AdminClientUIUtilities.getSelectedDomains());
		}
		return auditLogDataModel;
	}
		
	protected String getTableFormName() 
	{
		return("PesitAuditLogListForm");
	}	
	
	protected void addCustomFilters(FilterForm filterForm)
	{
		// Adds this page's own free-text filter on server_id and sets the page id before the saved
		// filter names are filled into the form.
		filterForm.setPageId(FilterPageType.PESIT_AUDIT_LOG.getCode());		
		TextFilter.create(filterForm, this.getBundleString("label.serverId"), "server_id", false, "serverId");
		UserFilterUtilities.setSavedFilterNames(filterForm);
	} 	
	
	protected List<SelectItem> getColumnsList()
	{
		List<SelectItem> list = new ArrayList<SelectItem>();
		// Each value is a column name and each label comes from getBundleString, so a key missing
		// from both bundles throws MissingResourceException.
		list.add(new SelectItem("event_id", this.getBundleString("label.eventId")));
		list.add(new SelectItem("system_name", this.getBundleString("label.systemName")));
		// The domain column appears only in a multi-domain environment, giving 20 columns instead
		// of 19.
		if (DomainAPI.isMultiDomainEnvironment())
			list.add(new SelectItem("domain_id", this.getBundleString("label.domain")));
		list.add(new SelectItem("start_time", this.getBundleString("label.startTime")));
		list.add(new SelectItem("end_time", this.getBundleString("label.endTime"))); 
		list.add(new SelectItem("time_taken", this.getBundleString("label.duration")));
		list.add(new SelectItem("command", this.getBundleString("label.command")));
		list.add(new SelectItem("event_type", this.getBundleString("label.eventType")));
		list.add(new SelectItem("severity", this.getBundleString("label.status")));		
		list.add(new SelectItem("local_ip", this.getBundleString("label.localip")));	
		list.add(new SelectItem("local_port", this.getBundleString("label.localPort")));				
		list.add(new SelectItem("remote_ip", this.getBundleString("label.remoteip")));
		list.add(new SelectItem("remote_port", this.getBundleString("label.remotePort")));
		list.add(new SelectItem("session_id", this.getBundleString("label.trackingId")));			
		list.add(new SelectItem("user_name", this.getBundleString("label.user")));
		list.add(new SelectItem("file_path", this.getBundleString("label.filePath")));
		list.add(new SelectItem("file_size", this.getBundleString("label.fileSize")));
		list.add(new SelectItem("remarks", this.getBundleString("label.remarks")));
		list.add(new SelectItem("server_id", this.getBundleString("label.serverId")));
		list.add(new SelectItem("transfer_id", this.getBundleString("label.transferId")));
		return(list);				
	} 
	
	protected List<FilterOption> getCommandOptions()
	{		
		List<FilterOption> list = new ArrayList<FilterOption>(5);
		// The values are Command codes wrapped as Integer, with localized labels; only these five
		// commands are offered.
		list.add(new FilterOption(new Integer(Command.LOGIN.getCode()), this.getBundleString("commandLogin")));		
		list.add(new FilterOption(new Integer(Command.CONNECT.getCode()), this.getBundleString("commandConnect")));
		list.add(new FilterOption(new Integer(Command.DISCONNECT.getCode()), this.getBundleString("commandDisconnect")));
		list.add(new FilterOption(new Integer(Command.SEND.getCode()), this.getBundleString("commandPesitSend")));
		list.add(new FilterOption(new Integer(Command.RECEIVE.getCode()), this.getBundleString("commandPesitReceive")));    
		return(list);				
	}
	
	protected IAMAction getLogExportAction()
	{
		return IAMAction.PESITLOGS_EXPORT;
	}	
	
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}
	
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}		
	
	public boolean isServerIdRendered()
	{
		// Visibility follows the columns list taken from preferences at construction.
		return columns.contains("server_id");
	}	
	
	public boolean isTransferIdRendered()
	{
		return columns.contains("transfer_id");
	}	
	
	public String viewAuditLog()
	{
		return viewAuditLog("pesitAuditLog");
	}	
	
	public String getViewAuditLogView()
	{
		return "viewPesitAuditLog";
	}
	
	public String calculateRow(PesitAuditLogVO auditLog)
	{
		// With tamper detection on, a row without a checksum gets the yellow class and one failing
		// isValid gets red; every other row, and every row when detection is off, gets white.
		if(logTamperDetection)
		{
			if (StringUtilities.isEmpty(auditLog.getChecksum()))
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			else if (!auditLog.isValid())
				return AuditLogIndicatorClassEnum.RED.getClassName();			
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
	
	protected String getBundleString(String key)
	{
		// The inherited bundle is tried first; only on MissingResourceException is the
		// PesitAuditLog bundle for the current language used, and a key missing there too still
		// throws.
		try {
			return super.getBundleString(key);
		}catch(MissingResourceException  ex){
			return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.PesitAuditLog", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
		}
	}
	
}
