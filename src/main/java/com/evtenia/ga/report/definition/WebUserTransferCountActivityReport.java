/*
 * Builds a past-date report that lists, per web user, how many transfers they made, with a grand
 * total of those counts. The constructor declares the output columns, three display-text
 * parameters, the summed total, and the module, transfer-type and row-limit inputs; the setters
 * fill those inputs before a run. getData turns the chosen module codes into the modules the
 * running user may view and turns the chosen transfer types into upload and download flags. It
 * then asks WebUserAPI for per-user counts and wraps them as TransferHistoryUI beans for the
 * report engine. getParameterValues turns the same inputs into the readable text printed in the
 * title area.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.core.webusers.TransferHistoryUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class WebUserTransferCountActivityReport
	extends PastDateReport
{
	/**
	 * The input fields stay null until the constructor's addInputFields call builds them, and the
	 * setters, getData and getParameterValues all dereference them.
	 */
	private ReportInputMultiCheckboxField	modules	= null;
	private ReportInputMultiCheckboxField	transferType	= null;
	private ReportInputIntegerField maxRows = null;
	
	public WebUserTransferCountActivityReport(Locale locale)
	{
		super(locale);
		setName(Reports.WEBUSER_TRANSFER_COUNT_ACTIVITY.getName());
		setTitle(Reports.WEBUSER_TRANSFER_COUNT_ACTIVITY.getTitle(locale));
		addOutputColumns();
		// These three parameters are strings because getParameterValues fills them with display
		// text (localized labels joined by commas, or the unlimited word), not with the raw input
		// values.
		addParameter("maxRows", "java.lang.String");
		addParameter("modules", "java.lang.String");
		addParameter("transferType", "java.lang.String");
		addTitleField(getBundleString("title.maxRows",locale), "$P{maxRows}", 
			ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.modules",locale), "$P{modules}", 
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.transferType",locale), "$P{transferType}", 
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalTransfers",locale), "$V{totalTransfers}", 
				ReportColumnType.TEXT_FIELD);
		// Sums the numberOfTransfers field over every row of the data source, starting from 0, so
		// the totalTransfers title field shows the count across all listed users; when a row limit
		// is in force, only the returned rows are added.
		addVariable("totalTransfers", "java.lang.Integer", GRVariableCalculation.SUM, 
			"$F{numberOfTransfers}", 0);
		addInputFields();
		// These actions and roles are registered for access to the report as a whole; getData
		// separately checks a per-module action for each selected module.
		addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
		addAuthorizedAction(IAMAction.AS4LOGS_VIEW);		
		addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);		
		addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
		addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
		addAuthorizedRole("Auditor");
		addAuthorizedRole("Web User Manager");
	}
	
	private void addOutputColumns()
	{
		addOutputColumn("userName", "java.lang.String", getBundleString("column.userName",locale), 
				25);
		addOutputColumn("firstName", "java.lang.String", getBundleString("column.firstName",locale), 
			30);
		addOutputColumn("lastName", "java.lang.String", getBundleString("column.lastName",locale), 
				30);
		addOutputColumn("numberOfTransfers", "java.lang.Integer", getBundleString("column.transfers",locale), 
				15,GRHorizontalAlignment.RIGHT);	
	}
	
	private void addInputFields()
	{
		addModules();
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
		addTransferTypes();
	}

	private void addModules()
	{
		// The option codes come from GlobalIndexModule, and each checkbox label is looked up under
		// "option.module." plus the code, which are the same keys getParameterValues reads back.
		String[] options = new String[]{
			GlobalIndexModule.AS2.getCode(),	
			GlobalIndexModule.AS4.getCode(),	
			GlobalIndexModule.FTP.getCode(),	
			GlobalIndexModule.FTPS.getCode(),	
			GlobalIndexModule.GODRIVE.getCode(),		
			GlobalIndexModule.SECUREFOLDERS.getCode(),	
			GlobalIndexModule.SECUREMAIL.getCode(),	
			GlobalIndexModule.SFTP.getCode(),	
			GlobalIndexModule.GOFAST.getCode()
		};
		modules = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "module", 				
				ReportInputMessages.getBundleString("label.modules",locale), options, "option.module.", true);	
	}
	
	private void addTransferTypes()
	{
		// These two literal codes must match the strings getData compares against when it sets its
		// upload and download flags.
		String[] options = new String[]{
			"upload",	
			"download"		
		};
		transferType = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "transferType", 				
				ReportInputMessages.getBundleString("label.transferType",locale), options, "option.transferType.", true);	
	}
	
	@Override
	public JRDataSource getData(ReportJob job)
		throws ReportException
	{
		// Filters the chosen modules down to those whose view action the running user holds. A
		// module without permission is dropped silently rather than failing the report, so a user
		// with only FTP rights who selects FTP and SFTP gets FTP data alone.
		List<GlobalIndexModule> allowedModules = new ArrayList<GlobalIndexModule>(9);
		AuthorizationContext aCtx = new AuthorizationContext(job.getRunUser().getId());
		String[] mds = modules.getValue();
		for(String s : mds) {
			GlobalIndexModule module = GlobalIndexModule.parse(s);
			switch (module) {
			case AS2:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case AS4:
				if (AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case FTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case FTPS:
				if (AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case GOFAST:
				if (AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case SFTP:
				if (AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			case GODRIVE:
				if (AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			// Both web modules share the HTTPS log view action, so one grant admits both.
			case SECUREFOLDERS:
			case SECUREMAIL:
				if (AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, aCtx)) {
					allowedModules.add(module);
				}
				break;
			}
		}
		// Each flag is set only if its literal code appears among the chosen types; with nothing
		// chosen, both stay false.
		boolean loadUploads = false;
		boolean loadDownloads = false;
		String[] transferTypes = transferType.getValue();
		for(String s : transferTypes) {
			if("upload".equals(s)) {
				loadUploads = true;
			}
			if("download".equals(s)) {
				loadDownloads = true;
			}
		}
		DateRange range = dateRange.getDateRange();
		try {
			// The query receives the date range from the inherited date input, the filtered
			// modules, both flags, the row limit as worked out by the input field, and the job's
			// domains.
			List<TransferHistoryVO> userTransfers = WebUserAPI.getTransferHistoryNumberOfTransfers(
					range, allowedModules, loadUploads, loadDownloads, maxRows.getCalculatedValue(),job.getDomains());
			List<TransferHistoryUI> displayUsers = new ArrayList<TransferHistoryUI>();
			for(TransferHistoryVO user : userTransfers) {
				displayUsers.add(new TransferHistoryUI(locale, user));
			}
			return new JRBeanCollectionDataSource(displayUsers);
		} catch(Throwable t) {
			throw new ReportException(t.getMessage(),t);
		}		
	}

	public void setModules(String[] value)
	{
		modules.setValue(value);
	}
	
	public void setTransferTypes(String[] value)
	{
		transferType.setValue(value);
	}
	
	/**
	 * Marks the limit as active before storing the number, so getParameterValues prints the number
	 * instead of the unlimited text.
	 */
	public void setMaxRows(int value)
	{
		maxRows.setLimitedValue(true);
		maxRows.setValue(value);
	}
	
	
	@Override
	public void getParameterValues(ReportJob job)
	{
		super.getParameterValues(job);
		// The number is computed first and replaced only when no limit is in force.
		String value = String.valueOf(maxRows.getValue());
		if(!maxRows.isLimitedValue()){
			value = ReportMessages.getBundleString("text.unlimited", locale);
		}
		job.addParameter("maxRows", value);
		StringBuilder sb = new StringBuilder();
		// i is the 1-based position of the current entry, so a separator follows every entry but
		// the last: with upload and download chosen, i is 1 and then 2 against a length of 2,
		// giving "label, label".
		int i = 1;
		for(String s : modules.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.module." + s, locale));
			if(i++ < modules.getValue().length) {
				sb.append(", ");
			}
		}
		job.addParameter("modules", sb.toString());
		sb = new StringBuilder();
		i = 1;
		for(String s : transferType.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.transferType." + s, locale));
			if(i++ < transferType.getValue().length) {
				sb.append(", ");
			}
		}
		job.addParameter("transferType", sb.toString());		
	}

	@Override
	public DateRangeType getDefaultRange()
	{
		return(DateRangeType.LAST_7_DAYS);
	}
	
	/**
	 * Loads the bundle named after this report for the given locale; a missing key makes getString
	 * throw MissingResourceException.
	 */
	private static String getBundleString(String key, Locale locale)
	{
		return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.WebUserTransferCountActivityReport", locale).getString(key));
	}	
}
