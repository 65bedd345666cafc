/*
 * Backs the admin global log search page: it builds a search request from the user's permissions,
 * saved preferences and optional request parameters, runs it through GlobalSearchAPI, and pages
 * through the results. Both constructors fill the request and then run the first search right
 * away, so results are ready on first render. The offset, current page, total pages and record
 * count fields are shared by search, next, previous and the button-state getters, and must stay in
 * step with the request's offset. Each per-source view method loads one log's details, places a
 * detail form in the request under a fixed attribute name, and returns the navigation outcome for
 * that detail page.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPAuditLogDAO;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.dpa.dao.GFTPSAuditLogDAO;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.GSFTPAuditLogDAO;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.j2ee.forms.webusers.ViewWebUserModalForm;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogBE;
import com.evtenia.ga.core.auditlog.godrive.AdvancedSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogSearchResult;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.event.JobFileEventUI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.auditlog.GlobalIndexSearchResult;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLogUIWrapper;
import com.evtenia.ga.ui.admin.auditlogs.ViewAntivirusAuditLogForm;
import com.evtenia.ga.ui.admin.auditlogs.ViewAuditLogForm;
import com.evtenia.ga.ui.admin.auditlogs.ViewGoDriveAuditLogForm;
import com.evtenia.ga.ui.admin.auditlogs.ViewJobFileAuditLogForm;
import com.evtenia.ga.ui.admin.jobs.JobLogForm;
import com.evtenia.ga.ui.admin.triggers.TriggerDetailLogForm;
import com.evtenia.ga.ui.admin.users.ViewAdminUserModalForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.ga.ui.core.logs.GlobalSearchResultUI;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSearchForm implements Serializable
{
	private static final long serialVersionUID = -8159415121969656392L;
	/**
	 * Shared by every instance; used for error logging only.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GlobalSearchForm.class);
	/**
	 * Holds every filter sent to GlobalSearchAPI, including the offset and row count that paging
	 * changes.
	 */
	private GlobalSearchRequest searchRequest = null;
	/**
	 * Rows of the current page; the click handlers look up a result by id in this list only.
	 */
	private List<GlobalSearchResultUI> results = null;
	/**
	 * Zero-based index of the first record on the current page; always moved in steps of the
	 * request's row count.
	 */
	private int offset = 0;
	/**
	 * One-based page number, moved together with offset by search, next and previous.
	 */
	private int currentPage = 1;
	/**
	 * Derived in loadResults from recordCount and the row count; 0 when nothing matched.
	 */
	private int totalPages = 0;
	/**
	 * Total number of matching records reported by the last successful search, not just those on
	 * this page.
	 */
	private int recordCount = 0;
	/**
	 * Makes preRender write the current page preference only once per form instance.
	 */
	private boolean initialized = false;
	/**
	 * Selected domains plus the agnostic domain; reused by viewGodriveAuditLog to scope its
	 * lookup.
	 */
	private List<DomainVO> domains;

	/**
	 * On first render, records this page as the current audit log page in the user preferences
	 */
	public void preRender()
	{
		// Later renders of the same form skip the preference write.
		if (!initialized)
		{
			initialized = true;
			AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/GlobalSearch.xhtml");
		}
	}

	/**
	 * Builds the request from defaults, then lets request parameters narrow it, then searches;
	 * loadDefaults must run first because it sets the operator, dates and modules that the
	 * parameters overwrite.
	 */
	public GlobalSearchForm()
	{
		searchRequest = new GlobalSearchRequest();
		loadDefaults();
		// A "u" parameter switches from the default CONTAINS match to an exact EQUALS match on the
		// given users.
		String users = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("u");
		if (!StringUtilities.isEmpty(users))
		{
			searchRequest.setUsers(users);
			searchRequest.setUserOperator(RDBMSUtilities.SQLOperator.EQUALS.getLabel());
		}
		// The "from" and "to" parameters are epoch milliseconds; for example "0" becomes the start
		// of 1970 UTC.
		String fromParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("from");
		String toParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("to");
		if (!StringUtilities.isEmpty(fromParam))
		{
			// A value that fails to parse is logged and the default date range from loadDefaults
			// stays in place.
			try
			{
				searchRequest.setFromDate(new Date(Long.parseLong(fromParam)));
			}
			catch (Exception e)
			{
				LOGGER.error(getBundleString("error.invalidFromDate"), e);
			}
		}
		if (!StringUtilities.isEmpty(toParam))
		{
			try
			{
				searchRequest.setToDate(new Date(Long.parseLong(toParam)));
			}
			catch (Exception e)
			{
				LOGGER.error(getBundleString("error.invalidToDate"), e);
			}
		}

		// The "m" parameter is a comma-separated list of module codes.
		String modulesParam = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap().get("m");

		if (!StringUtilities.isEmpty(modulesParam))
		{
			// Only codes already in the permission-based default list are kept, so this parameter
			// can narrow the modules but never add one the user may not view; if none match, the
			// module list ends up empty.
			String[] moduleCodes = StringUtilities.csvToStringArray(modulesParam, true);
			List list = new ArrayList(15);
			for (int i = 0; i < moduleCodes.length; i++)
			{
				String moduleCode = moduleCodes[i];
				if (searchRequest.getModules().contains(moduleCode))
				{
					list.add(moduleCode);
				}
			}
			searchRequest.setModules(list);
		}
		// The agnostic domain is always added so records not tied to a domain are also searched.
		domains = AdminClientUIUtilities.getSelectedDomains();
		domains.add(DomainAPI.getAgnosticDomain());
		searchRequest.setDomains(domains);
		// Runs the first page immediately so the page opens with results.
		search();
	}

	/**
	 * Used when a free-text search string is passed in; it searches all permitted modules over the
	 * default date range.
	 */
	public GlobalSearchForm(String searchString)
	{
		domains = AdminClientUIUtilities.getSelectedDomains();
		domains.add(DomainAPI.getAgnosticDomain());
		searchRequest = new GlobalSearchRequest();
		searchRequest.setSearchString(searchString);
		searchRequest.setDomains(domains);
		// Called after the search string and domains are set; loadDefaults does not touch either,
		// so they survive.
		loadDefaults();
		search();
	}

	/**
	 * Fills the request with every module the user has a view permission for, a CONTAINS user
	 * match, the default date range from log settings, and the row count from the user's global
	 * search preferences.
	 */
	private void loadDefaults()
	{
		List list = new ArrayList(15);

		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW))
		{
			list.add(GlobalIndexModule.ANTIVIRUS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW))
		{
			list.add(GlobalIndexModule.AS2.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW))
		{
			list.add(GlobalIndexModule.AS4.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW))
		{
			list.add(GlobalIndexModule.FTP.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW))
		{
			list.add(GlobalIndexModule.FTPS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW))
		{
			list.add(GlobalIndexModule.GOFAST.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW))
		{
			list.add(GlobalIndexModule.GODRIVE.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW))
		{
			list.add(GlobalIndexModule.SFTP.getCode());
		}
		// A single HTTPS permission grants three module codes at once.
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW))
		{
			list.add(GlobalIndexModule.SECUREFOLDERS.getCode());
			list.add(GlobalIndexModule.SECUREMAIL.getCode());
			list.add(GlobalIndexModule.SECUREFORMS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW))
		{
			list.add(GlobalIndexModule.TRIGGERS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW))
		{
			list.add(GlobalIndexModule.PROJECTS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW))
		{
			list.add(GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS.getCode());
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW))
		{
			list.add(GlobalIndexModule.PESIT.getCode());
		}

		searchRequest.setModules(list);
		searchRequest.setUserOperator(RDBMSUtilities.SQLOperator.CONTAINS.getLabel());
		// The date range is built from the configured default range setting and split into start
		// and end dates.
		DateRange range = new DateRange(LogManagerSettings.getInstance().getDefaultDateRange());
		searchRequest.setFromDate(range.getStartDate());
		searchRequest.setToDate(range.getEndDate());
		// The stored rows preference is parsed as an integer; a non-numeric value throws
		// NumberFormatException out of the constructor.
		searchRequest.setRows(Integer.parseInt(AdminClientUIUtilities.getUserPreferences().getGlobalSearchPreferences().getRowsElement()));
	}

	public GlobalSearchRequest getRequest()
	{
		return searchRequest;
	}

	public void setRequest(GlobalSearchRequest request)
	{
		searchRequest = request;
	}

	public List<GlobalSearchResultUI> getResults()
	{
		return results;
	}

	public void setResults(List<GlobalSearchResultUI> results)
	{
		this.results = results;
	}

	/**
	 * False both before any search and when the last search returned nothing or failed.
	 */
	public boolean isResultsFound()
	{
		return (results != null && results.size() > 0);
	}

	/**
	 * Runs the search for the request's current offset and rows and rebuilds the page of UI rows
	 * in the admin's current language.
	 */
	private void loadResults()
	{
		// Starts empty so a failed search leaves an empty result list rather than null.
		List list = new ArrayList();

		try
		{
			// Saves the current row count back to the user's preferences before searching, so a
			// changed page size is kept for the next visit.
			AdminClientUIUtilities.getUserPreferences().getGlobalSearchPreferences().setRowsElement(Integer.toString(searchRequest.getRows()));

			GlobalIndexSearchResult result = GlobalSearchAPI.search(searchRequest);

			recordCount = result.getCount();
			list = GlobalSearchResultUI.getGlobalSearchResultUIList(result.getIndexRecords(), AdminClientUIUtilities.getCurrentLanguage());

			totalPages = 0;
			if (recordCount > 0)
			{
				// Ceiling division; for example 45 records at 20 rows gives (45 + 19) / 20 = 3
				// pages.
				totalPages = (recordCount + searchRequest.getRows() - 1) / searchRequest.getRows();
			}
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		results = list;
	}

	/**
	 * Starts a fresh search from the first page; returning null keeps JSF on the same view.
	 */
	public String search()
	{
		offset = 0;
		searchRequest.setOffset(offset);
		currentPage = 1;
		loadResults();
		return null;
	}

	/**
	 * Finds the clicked row by id in the current page and dispatches on its index source to the
	 * matching detail view, always passing this page as the view to return to.
	 */
	public String viewResult(long id)
	{
		GlobalSearchResultUI ui = null;
		// The loop does not stop at the first match, so if ids repeat the last matching row is
		// used.
		for (GlobalSearchResultUI candidate : results)
		{
			if (candidate.getId() == id)
			{
				ui = candidate;
			}
		}
		switch (ui.getIndexVO().getIndexSource())
		{
			case AS2:
			{
				return viewAS2AuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case AS4:
			{
				return viewAS4AuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case FTP:
			{
				return viewFTPAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case FTPS:
			{
				return viewFTPSAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case GOFAST:
			{
				return viewGoFastAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case GODRIVE:
			{
				return viewGodriveAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case HTTPS:
			{
				return viewHTTPSAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case PROJECT_FILE_LOG:
			{
				return viewProjectFileLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case PROJECT_JOB_LOG:
			{
				return viewProjectJobLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case SFTP:
			{
				return viewSFTPAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			// Trigger and content scan entries are keyed by primary and secondary ids, so the
			// whole index record is passed instead of the id.
			case TRIGGERS:
			{
				return viewTriggerAuditLog(ui.getIndexVO(), "/logs/GlobalSearch.xhtml");
			}
			case SERVICE_LEVEL_AGREEMENTS:
			{
				return viewServiceLevelAgreementLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case PESIT:
			{
				return viewPesitAuditLog(ui.getId(), "/logs/GlobalSearch.xhtml");
			}
			case CONTENT_SCAN:
			{
				return viewAntivirusAuditLog(ui.getIndexVO(), "/logs/GlobalSearch.xhtml");
			}
		}
		// Index sources with no case here produce no navigation.
		return null;
	}

	/**
	 * Loads the AS2 log, its trigger logs and its antivirus scan logs; any failure adds a page
	 * error and returns null so the view does not change.
	 */
	public String viewAS2AuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		AS2AuditLogDAO as2AuditLogDAO = instance.getAS2AuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		AS2AuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = as2AuditLogDAO.getDetails(id);
			if (details == null)
			{
				// A missing record is routed to the same not-found message as a lookup that throws
				// it.
				throw (new NoDataFoundException());
			}
			// Trigger logs are looked up by the audit log id as a string.
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			// Each antivirus record is wrapped for display; the same mapping is used by the other
			// audit log views.
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving AS2 Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		// The detail form is handed over as a request attribute, so it only lives for the request
		// that renders the detail page.
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAS2AuditLog";
	}

	/**
	 * Same flow as the AS2 view but the details come from AS4AuditLogAPI, and it navigates to its
	 * own AS4 outcome.
	 */
	public String viewAS4AuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		AS4AuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = AS4AuditLogAPI.getDetails(id);
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving AS4 Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAS4AuditLog";
	}

	/**
	 * Same flow as the AS2 view using the FTP log DAO, which takes the id as a string; FTP, FTPS,
	 * GoFast, HTTPS and SFTP all share the "viewAuditLog" outcome.
	 */
	public String viewFTPAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		GFTPAuditLogDAO gftpAuditLogDAO = instance.getGFTPAuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		GFTPAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = gftpAuditLogDAO.getDetails(String.valueOf(id));
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving FTP Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}

	/**
	 * Same flow as the FTP view using the FTPS log DAO.
	 */
	public String viewFTPSAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		GFTPSAuditLogDAO gftpsAuditLogDAO = instance.getGFTPSAuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		GFTPSAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = gftpsAuditLogDAO.getDetails(String.valueOf(id));
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving FTPS Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);

		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}

	/**
	 * Same flow as the FTP view, with details from GoFastAuditLogAPI keyed by the id as a string.
	 */
	public String viewGoFastAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		GoFastAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = GoFastAuditLogAPI.getDetails(String.valueOf(id));
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving GoFast Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}

	/**
	 * GoDrive details are fetched through an advanced search built from the id, the EQUALS
	 * operator and this form's domains, rather than a direct lookup; no trigger logs are loaded.
	 */
	public String viewGodriveAuditLog(long id, String callerViewId)
	{

		AdvancedSearchConfig config = new AdvancedSearchConfig(null, null, "start_time", true, id, null, null, RDBMSUtilities.SQLOperator.EQUALS.getLabel(), null, null, null, null, null, null, null, 0, 1, domains);
		GoDriveAuditLogSearchResult result = null;
		List antivirusLogs = null;

		try
		{
			// Only DAOException is caught here; there is no not-found branch.
			result = GoDriveAuditLogAPI.advancedSearch(config);
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving GoDrive Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		AuditLogUI ui = null;
		// When the search matches nothing, the form is built with a null log and only the
		// antivirus logs.
		if (result.getResults().size() > 0)
		{
			ui = new AuditLogUI(result.getResults().get(0), -1, SystemInfo.getAdminInterfaceLocale());
		}
		ViewGoDriveAuditLogForm form = new ViewGoDriveAuditLogForm(ui, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewGoDriveAuditLogForm", form);
		return "viewGoDriveAuditLog";
	}

	/**
	 * Same flow as the FTP view using the HTTPS log DAO.
	 */
	public String viewHTTPSAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		GHTTPSAuditLogDAO ghttpsAuditLogDAO = instance.getGHTTPSAuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		GHTTPSAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = ghttpsAuditLogDAO.getDetails(String.valueOf(id));
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving HTTPS Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}

	/**
	 * Loads a project file event under the admin's session and wraps it for display in the admin
	 * interface locale.
	 */
	public String viewProjectFileLog(long id, String callerViewId)
	{
		try
		{
			JobFileEventVO details = JobFileAuditAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), id);
			ViewJobFileAuditLogForm form = new ViewJobFileAuditLogForm(new JobFileEventUI(SystemInfo.getAdminInterfaceLocale(), details));
			form.setCallerViewId(callerViewId);
			UIUtilities.getRequest().setAttribute("viewJobFileAuditLogForm", form);
			return "viewJobFileAuditLog";
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving Project File Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * A JobVO carrying only the id serves as the lookup key; setOnLogs marks the job form as
	 * opened from the logs.
	 */
	public String viewProjectJobLog(long id, String callerViewId)
	{
		JobVO vo = new JobVO();
		vo.setId(id);
		try
		{
			JobVO details = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			JobLogForm form = new JobLogForm(details);
			form.setCallerViewId(callerViewId);
			form.setOnLogs(true);
			UIUtilities.getRequest().setAttribute("jobLogForm", form);
			return "jobLog";
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (Exception e)
		{
			LOGGER.error("Error retrieving Project Job Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * Same flow as the FTP view using the SFTP log DAO.
	 */
	public String viewSFTPAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		GSFTPAuditLogDAO gsftpAuditLogDAO = instance.getGSFTPAuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		GSFTPAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = gsftpAuditLogDAO.getDetails(String.valueOf(id));
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving Trigger Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}

	/**
	 * Trigger detail logs are keyed by the index record's primary id as a long and secondary id as
	 * an int, so a null secondary id would fail on unboxing.
	 */
	public String viewTriggerAuditLog(GlobalLogIndexVO vo, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		TriggerDetailLogDAO triggerDetailLogDAO = instance.getTriggerDetailLogDAO();
		List triggerDetails = null;

		try
		{
			triggerDetails = triggerDetailLogDAO.getDetails(vo.getPrimaryId().longValue(), vo.getSecondaryId().intValue());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving Trigger Detail Logs", e);
			UIUtilities.addError(e);
			return null;
		}
		TriggerDetailLogForm form = new TriggerDetailLogForm(triggerDetails);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("triggerDetailLogForm", form);
		return "triggerDetailLog";
	}

	/**
	 * Shows one content scan record keyed by primary id and a secondary id converted to Short
	 * through its decimal text; no trigger logs apply.
	 */
	public String viewAntivirusAuditLog(GlobalLogIndexVO vo, String callerViewId)
	{
		AntivirusAuditLogBE details = null;

		try
		{
			details = AntivirusAuditLogAPI.getDetails(vo.getPrimaryId(), Short.valueOf(String.valueOf(vo.getSecondaryId())));
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving Antivirus Audit Log", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAntivirusAuditLogForm form = new ViewAntivirusAuditLogForm(new AntivirusAuditLogUIWrapper(details));
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAntivirusAuditLogForm", form);
		return "viewAntivirusAuditLog";
	}

	/**
	 * Loads one service level agreement log; any error other than not-found is logged and shown.
	 */
	public String viewServiceLevelAgreementLog(long id, String callerViewId)
	{
		try
		{
			ServiceLevelAgreementLogVO logDetails = ServiceLevelAgreementAPI.getLogDetails(id);
			ViewServiceLevelAgreementLogForm form = new ViewServiceLevelAgreementLogForm(logDetails);
			form.setCallerViewId(callerViewId);
			UIUtilities.getRequest().setAttribute("viewServiceLevelAgreementLogForm", form);
			return "viewServiceLevelAgreementLog";
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (Exception e)
		{
			LOGGER.error("Error retrieving Service Level Agreement Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
	}

	/**
	 * Same flow as the AS2 view with details from AuditLogAPI, navigating to its own PeSIT
	 * outcome.
	 */
	public String viewPesitAuditLog(long id, String callerViewId)
	{
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();

		PesitAuditLogVO details = null;
		List triggerLogs = null;
		List antivirusLogs = null;

		try
		{
			details = AuditLogAPI.getPesitAuditLogDetails(id);
			if (details == null)
			{
				throw (new NoDataFoundException());
			}
			triggerLogs = triggerLogDAO.getDetails(String.valueOf(id));
			antivirusLogs = AntivirusAuditLogAPI.getLogs(id).stream().map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (NoDataFoundException e)
		{
			UIUtilities.addError(getBundleString("error.lognotfound"));
			return null;
		}
		catch (DAOException e)
		{
			LOGGER.error("Error retrieving PeSIT Audit Log Detail", e);
			UIUtilities.addError(e);
			return null;
		}
		ViewAuditLogForm form = new ViewAuditLogForm(details, triggerLogs, antivirusLogs);
		form.setCallerViewId(callerViewId);
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewPesitAuditLog";
	}

	/**
	 * Leaves the search page for the dashboard outcome.
	 */
	public String cancel()
	{
		return "dashboard";
	}

	/**
	 * Prepares the web user modal for the clicked row; it returns nothing, so the modal is
	 * rendered within the current view from the request attribute.
	 */
	public void viewWebUserClicked(long id)
	{
		GlobalSearchResultUI ui = null;
		for (GlobalSearchResultUI candidate : results)
		{
			if (candidate.getId() == id)
			{
				ui = candidate;
			}
		}
		HttpServletRequest request = UIUtilities.getRequest();
		// The web user is looked up by the row's user id, not by name.
		WebUserVO vo = new WebUserVO();
		vo.setId(ui.getUserId());
		ViewWebUserModalForm form = new ViewWebUserModalForm();
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		WebUserDAO webUserDAO = instance.getWebUserDAO();

		try
		{
			form.setUser(webUserDAO.getDetails(vo));
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			form.setUser(null);
			form.setUserNotFoundError(MessageFormat.format(getBundleString("error.userNotExist"), ui.getUsername()));
		}
		request.setAttribute("viewWebUserModalForm", form);
	}

	/**
	 * Prepares the admin user modal for the clicked row, looking the admin up by the row's
	 * username under the current admin session.
	 */
	public void viewAdminUserClicked(long id)
	{
		GlobalSearchResultUI ui = null;
		for (GlobalSearchResultUI candidate : results)
		{
			if (candidate.getId() == id)
			{
				ui = candidate;
			}
		}
		HttpServletRequest request = UIUtilities.getRequest();
		ViewAdminUserModalForm form = null;
		UserVO vo = null;
		try
		{
			vo = UserAPI.findUser(AdminClientUIUtilities.getAdminUserSession(), ui.getUsername(), false);
			form = new ViewAdminUserModalForm(vo);
		}
		catch (DAOException e)
		{
			String message = MessageFormat.format(getBundleString("error.userNotExist"), ui.getUsername());
			form = new ViewAdminUserModalForm(message);
		}
		request.setAttribute("viewAdminUserModalForm", form);
	}

	/**
	 * Opens the job log for the clicked row's job; unlike the other view methods it returns
	 * "jobLog" even after an error, and uses "globalSearch" as the caller view.
	 */
	public String viewJobClicked(long id)
	{
		GlobalSearchResultUI ui = null;
		for (GlobalSearchResultUI candidate : results)
		{
			if (candidate.getId() == id)
			{
				ui = candidate;
			}
		}
		// No matching row on the current page means no navigation.
		if (ui == null)
		{
			return null;
		}
		JobVO vo = new JobVO();
		try
		{
			vo.setId(ui.getJobId());
			JobVO details = JobAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), vo);
			JobLogForm form = new JobLogForm(details);
			form.setCallerViewId("globalSearch");
			form.setOnLogs(true);
			UIUtilities.getRequest().setAttribute("jobLogForm", form);
		}
		catch (NoDataFoundException e)
		{
			// The not-found message names the job using the row's creation name.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.job.jobnotfound"), ui.getCreationName()), true);
		}
		catch (Exception e)
		{
			// Report an unexpected error.
			LOGGER.error(getBundleString("error.job.retrievingObject"), e);
			AdminClientActions.handleUnexpectedError();
		}
		return "jobLog";
	}

	/**
	 * Builds the module choices shown in the filter, using the same permission checks as
	 * loadDefaults so the choices match the modules searched by default.
	 */
	public List<SelectItem> getAvailableModules()
	{
		List list = new ArrayList(13);

		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.ANTIVIRUS.getCode(), getBundleString("option.antivirus")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.AS2.getCode(), getBundleString("option.as2")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.AS4.getCode(), getBundleString("option.as4")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.FTP.getCode(), getBundleString("option.ftp")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.FTPS.getCode(), getBundleString("option.ftps")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.SFTP.getCode(), getBundleString("option.sftp")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.GOFAST.getCode(), getBundleString("option.gofast")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.GODRIVE.getCode(), getBundleString("option.godrive")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.SECUREFOLDERS.getCode(), getBundleString("option.secureFolders")));
			list.add(new SelectItem(GlobalIndexModule.SECUREMAIL.getCode(), getBundleString("option.secureMail")));
			list.add(new SelectItem(GlobalIndexModule.SECUREFORMS.getCode(), getBundleString("option.secureForms")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.TRIGGERS.getCode(), getBundleString("option.triggers")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.PROJECTS.getCode(), getBundleString("option.projects")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS.getCode(), getBundleString("option.serviceLevelAgreements")));
		}
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW))
		{
			list.add(new SelectItem(GlobalIndexModule.PESIT.getCode(), getBundleString("option.pesit")));
		}
		// Sorted with SelectItemComparator, so display order does not follow the order of the
		// checks above.
		Collections.sort(list, new SelectItemComparator());
		return list;
	}

	/**
	 * Hides the module selector when the user can see fewer than two modules, since there is
	 * nothing to choose; the list is rebuilt on each call.
	 */
	public boolean isModulesShown()
	{
		boolean shown = true;
		if (getAvailableModules().size() < 2)
		{
			shown = false;
		}
		return shown;
	}

	/**
	 * Enabled only after a search has produced a list and the page is past the first record.
	 */
	public boolean isEnablePreviousButton()
	{
		boolean enabled = false;
		if (results != null)
		{
			enabled = (offset > 0);
		}
		return enabled;
	}

	/**
	 * For example with 45 records and 20 rows, offset 20 gives 40 < 45 so Next is enabled, while
	 * offset 40 gives 60 < 45 so it is not.
	 */
	public boolean isEnableNextButton()
	{
		boolean enabled = false;
		if (results != null)
		{
			enabled = (offset + searchRequest.getRows()) < recordCount;
		}
		return enabled;
	}

	/**
	 * Moves back one page; offset, currentPage and the request offset must change together before
	 * reloading.
	 */
	public void previous()
	{
		offset -= searchRequest.getRows();
		currentPage--;
		searchRequest.setOffset(offset);
		loadResults();
	}

	/**
	 * Moves forward one page by the current row count and reloads that slice.
	 */
	public void next()
	{
		offset += searchRequest.getRows();
		searchRequest.setOffset(offset);
		currentPage++;
		loadResults();
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public int getTotalPages()
	{
		return totalPages;
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	/**
	 * Reads a message from the GlobalSearch bundle in the admin interface locale; a missing key
	 * throws MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.GlobalSearch", SystemInfo.getAdminInterfaceLocale()).getString(key);
	}
}
