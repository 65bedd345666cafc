/*
 * Backs the HTTPS audit log admin page. The constructor reads the user's HTTPS audit log
 * preferences and the tamper-detection setting once. The inherited form then gets this page's
 * columns, five extra text filters, command options, export action, page path and navigation
 * outcome. Rows come from a GHTTPSAuditLogDataModel built lazily from the filter form's selected
 * filters and the selected domains, and calculateRow picks each row's class from its checksum
 * state. filterVO holds the saved filter in use, shared between load, saveAs and save, and labels
 * come from the inherited bundle first and this page's own bundle second.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterForm;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.AbstractLogPreferences;
import com.evtenia.dpa.prefs.HttpsAuditLogPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filter.user.FilterPageType;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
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

public class GHTTPSAuditLogForm extends AbstractAuditLogForm
{
	/**
	 * user preferences in the context of GHTTPS Audit Log
	 */
	private HttpsAuditLogPreferences preferences = null;
	/**
	 * Copied from LogManagerSettings only in the constructor, so a later change to the setting is
	 * seen by a new form instance, not this one. When false, calculateRow returns the white class
	 * for every row.
	 */
	private boolean logTamperDetection = false;

	/**
	 * The constructor for ghttpsAuditLog dialog
	 */
	public GHTTPSAuditLogForm()
	{
		// The preferences must be assigned before setDefaults runs, because setDefaults reads the
		// column list from them.
		preferences = AdminClientUIUtilities.getUserPreferences().getHttpsAuditLogPreferences();
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
		setDefaults();
	}
	
	@Override
	protected String getTableFormName()
	{
		return "HTTPSAuditLogListForm";
	}



	@Override
	protected String getCurrentPage()
	{
		return "/logs/auditlogs/GHTTPSAuditLog.xhtml";
	}

	/**
	 * Retrieves the default values from the preferences.
	 */
	private void setDefaults()
	{		
		// The inherited columns list decides what the isXxxRendered checks report; its entries are
		// the same ids used as SelectItem values in getColumnsList.
		columns = preferences.getColumnsList();
	}

	/**
	 * return the list of allowed page size.
	 */
	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	/**
	 * return the page size setting for the current user.
	 */
	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}	

	/**
	 * True only when the user's stored column list holds this id; the payload and recipient checks
	 * below work the same way.
	 */
	public boolean isPackageIdRendered()
	{
		return columns.contains("package_id");
	}

	public boolean isPayloadIdRendered()
	{
		return columns.contains("payload_id");
	}

	public boolean isRecipientEmailRendered()
	{
		return columns.contains("recipient_email");
	}
	
	public String viewAuditLog()
	{
		// Passes the same outcome string that getNavigationRule returns to the inherited
		// viewAuditLog.
		return viewAuditLog("ghttpsAuditLog");
	}
	
	
	/**
	 * Fetches the full record of the currently selected row from the relational DAO, keyed by that
	 * row's event id as a string.
	 */
	@Override
	public AuditLogVO getAuditLogDetails(long eventId) throws DAOException
	{
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO().getDetails(String.valueOf(selectedLog.getEventId()));
	}
	
	@Override
	public String getFileName()
	{
			// The name is the prefix followed by the current date as eight digits, year then month
			// then day, formatted in the default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");		
						
			return "HTTPSAuditLog"+sdf.format(System.currentTimeMillis());
	}
	
	/**
	 * loadBeforeRender runs on every call, but the model is built only while the field is null. It
	 * captures the selected filters and domains at that moment, and later calls return the same
	 * instance.
	 */
	@Override
	public AbstractAuditLogDataModel getAuditLogDataModel()
	{
		loadBeforeRender();
		if(auditLogDataModel == null)
			auditLogDataModel = new GHTTPSAuditLogDataModel(filterForm.getSelectedFilters(),AdminClientUIUtilities.getSelectedDomains());

		return auditLogDataModel;
	}

	@Override
	protected AbstractLogPreferences getPreferences()
	{
		return preferences;
	}
	/**
	 * Returns the row class to be applied
	 */
	public String calculateRow(GHTTPSAuditLogVO vo)
	{
		// The empty-checksum test comes first, so a row with no checksum gets yellow even if
		// isValid would be false. A row with a checksum that is not valid gets red. Every other
		// row, and every row when detection is off, gets white.
		if(logTamperDetection){
			if(StringUtilities.isEmpty(vo.getChecksum()))
				return AuditLogIndicatorClassEnum.YELLOW.getClassName(); //yellow
			else if(!vo.isValid())
				return AuditLogIndicatorClassEnum.RED.getClassName();//red
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}
	
	@Override
	protected List<SelectItem> getColumnsList()
	{
		// The order of adds is the order the column chooser shows. Values are the column ids
		// stored in preferences and tested by the isXxxRendered methods.
		List<SelectItem> list = new ArrayList<SelectItem>();
		list.add(new SelectItem("event_id",getBundleString("label.eventId")));
		list.add(new SelectItem("system_name",getBundleString("label.systemName")));		
		
		// The domain column is offered only in a multi-domain environment, so a single-domain
		// setup gets one entry fewer.
		if(DomainAPI.isMultiDomainEnvironment())
			list.add(new SelectItem("domain_id",getBundleString("label.domain")));

		list.add(new SelectItem("start_time",getBundleString("label.startTime")));
		list.add(new SelectItem("end_time",getBundleString("label.endTime")));
		list.add(new SelectItem("time_taken",getBundleString("label.duration")));
		list.add(new SelectItem("command",getBundleString("label.command")));
		list.add(new SelectItem("event_type",getBundleString("label.eventType")));
		list.add(new SelectItem("severity",getBundleString("label.status")));
		list.add(new SelectItem("local_ip",getBundleString("label.localIp")));
		list.add(new SelectItem("local_port",getBundleString("label.localPort")));
		list.add(new SelectItem("remote_ip",getBundleString("label.remoteIp")));
		list.add(new SelectItem("remote_port",getBundleString("label.remotePort")));
		list.add(new SelectItem("session_id",getBundleString("label.trackingId")));
		list.add(new SelectItem("user_name",getBundleString("label.user")));
		
		list.add(new SelectItem("file_path",getBundleString("label.filePath")));
		list.add(new SelectItem("virtual_path",getBundleString("label.virtualPath")));
		list.add(new SelectItem("file_size",getBundleString("label.fileSize")));
		
		// These three ids are the ones tested by isPackageIdRendered, isPayloadIdRendered and
		// isRecipientEmailRendered.
		list.add(new SelectItem("package_id",getBundleString("label.packageId")));
		list.add(new SelectItem("payload_id",getBundleString("label.payloadId")));
		list.add(new SelectItem("recipient_email",getBundleString("label.recipientEmail")));

		list.add(new SelectItem("remarks",getBundleString("label.remarks")));
		
		return list;
	}
	
	@Override
	protected void addCustomFilters(FilterForm filterForm)
	{
		// The page id is set before any filter is added, which ties these filters and the
		// saved-filter names to this page's type.
		filterForm.setPageId(FilterPageType.GHTTPS_AUDIT_LOG.getCode());

		/**
		 * add file path filter
		 */
		TextFilter.create(filterForm, getBundleString("label.filePath"), "file_path",false,"physicalPath");

		/**
		 * add virtual path filter
		 */
		TextFilter.create(filterForm, getBundleString("label.virtualPath"), "virtual_path",false,"virtualPath");

		/**
		 * add package id filter
		 */
		TextFilter.create(filterForm, getBundleString("label.packageId"), "package_id",false,"packageId");

		/**
		 * add payload id filter 
		 */
		TextFilter.create(filterForm, getBundleString("label.payloadId"), "payload_id",false,"payloadId");

		/**
		 * add recipient email filter
		 */
		TextFilter.create(filterForm, getBundleString("label.recipientEmail"), "recipient_email",false,"recipientEmail");
		
		/**
		 * adding saved filter names from user table into filterform
		 */
		UserFilterUtilities.setSavedFilterNames(filterForm);				
	}

	@Override
	protected List<FilterOption> getCommandOptions()
	{
		// Capacity 31 equals the options added below: sixteen general, nine shared file box and
		// six web form commands. Each option pairs a numeric command code with its localized
		// label, in display order.
		List<FilterOption> list = new ArrayList<FilterOption>(31);

		list.add(new FilterOption(new Integer(10),getBundleString("commandLogin")));
		list.add(new FilterOption(new Integer(9),getBundleString("commandPartialLogin")));
		list.add(new FilterOption(new Integer(99),getBundleString("commandLogout")));
		list.add(new FilterOption(new Integer(11),getBundleString("commandDownload")));
		list.add(new FilterOption(new Integer(12),getBundleString("commandUpload")));
		list.add(new FilterOption(new Integer(13),getBundleString("commandMkdir")));
		list.add(new FilterOption(new Integer(98),getBundleString("commandChangePassword")));
		list.add(new FilterOption(new Integer(14),getBundleString("commandDelete")));
		list.add(new FilterOption(new Integer(15),getBundleString("commandRename")));
		list.add(new FilterOption(new Integer(16),getBundleString("commandChmod")));
		list.add(new FilterOption(new Integer(17),getBundleString("commandChecksum")));
		list.add(new FilterOption(new Integer(80),getBundleString("commandConnect")));
		list.add(new FilterOption(new Integer(81),getBundleString("commandDisconnect")));
		list.add(new FilterOption(new Integer(96),getBundleString("commandForgotPassword")));
		list.add(new FilterOption(new Integer(94),getBundleString("commandInvite")));
		list.add(new FilterOption(new Integer(95),getBundleString("commandRegister")));

		/**
		 * Shared File Box commands
		 */
		list.add(new FilterOption(new Integer(30),getBundleString("commandCreatePackage")));
		list.add(new FilterOption(new Integer(31),getBundleString("commandAddAttachment")));
		list.add(new FilterOption(new Integer(37),getBundleString("commandDeleteAttachment")));
		list.add(new FilterOption(new Integer(38),getBundleString("commandSubmitPackage")));
		list.add(new FilterOption(new Integer(34),getBundleString("commandRecipientEmail")));
		list.add(new FilterOption(new Integer(32),getBundleString("commandReadPackage")));
		list.add(new FilterOption(new Integer(33),getBundleString("commandDownloadAttachment")));
		list.add(new FilterOption(new Integer(35),getBundleString("commandRevokePackage")));
		list.add(new FilterOption(new Integer(36),getBundleString("commandDeletePackage")));
		
		/**
		 * Web Forms commands
		 */
		list.add(new FilterOption(new Integer(100),getBundleString("commandUploadFormFile")));
		list.add(new FilterOption(new Integer(101),getBundleString("commandDownloadFormFile")));
		list.add(new FilterOption(new Integer(102),getBundleString("commandDeleteFormFile")));
		list.add(new FilterOption(new Integer(103),getBundleString("commandSubmitForm")));
		list.add(new FilterOption(new Integer(104),getBundleString("commandCreateForm")));
		list.add(new FilterOption(new Integer(105),getBundleString("commandDeleteForm")));

		
		return list;
	}

	
	/**
	 * saving filters, modifications done to filters of saved filters
	 */
	public void save()
	{	
		// Does nothing unless a saved filter is selected and filterVO holds one loaded or created
		// earlier through load or saveAs.
		if(filterForm.getSelectedSavedFilter() != null)
		{
			if(filterVO != null)
				UserFilterUtilities.save(filterForm,filterVO);
		}
	}
	
	/**
	 * Saving filters as new saved filter by using save dialog 
	 */
	public void saveAs()
	{		
		// filterVO now refers to the newly created filter, so a later save writes to it.
		filterVO = UserFilterUtilities.saveAs(filterForm);
	}
	
	/**
	 * loading saved filters into filterform object
	 * @param filterName
	 */
	public void load(String filterName)
	{
		// The modified flag is cleared before the named filter is loaded into filterForm. The
		// filter it returns becomes filterVO for later save calls.
		filterForm.setFilterModified(false);
		/**
		 * clear pagination and restart from page 1
		*/
		UIUtilities.clearTableState(auditLogDataTable);
		filterVO = UserFilterUtilities.load(filterForm,filterName);
	}
	/**
	 * opens Dialog Manage Saved Filters
	 */
    public String manageFilters()
    {
    	// The dialog form receives this form and is handed on as the manageFiltersForm request
    	// attribute. The returned string is the navigation outcome that opens it.
    	Object mgrObject = new ManageFiltersForm(this);
    	UIUtilities.getRequest().setAttribute("manageFiltersForm",mgrObject);
    	return "manageFilters";
    }

	@Override
	public String getNavigationRule()
	{
		return "ghttpsAuditLog";
	}

	@SuppressWarnings("deprecation")
	@Override
	protected IAMAction getLogExportAction()
	{
		// Exports from this page are checked against the HTTPS log export action.
		return IAMAction.HTTPSLOGS_EXPORT;
	}

	@Override
	protected String getBundleString(String key)
	{
		// Keys missing from the inherited bundle are read from this page's own bundle in the
		// current language. If that bundle or key is also missing, ResourceBundle throws
		// MissingResourceException to the caller.
		try
		{
			return super.getBundleString(key);
		}
		catch (MissingResourceException e)
		{
			return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.GHTTPSAuditLog",AdminClientUIUtilities.getCurrentLanguage()).getString(key);
		}
	}
}
