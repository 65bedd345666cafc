/*
 * Builds a report of warning and failed service events. The constructor registers the output
 * columns, the title parameters, a row-count variable, three input fields, and the IAM actions and
 * role tied to the report. At run time getData turns the selected module codes into
 * GlobalIndexModule values, keeping only those the running user may view. It then fetches history
 * rows for the inherited date range, capped by the max-rows input, and wraps each row in a UI bean
 * for a JasperReports bean data source. getParameterValues fills the title parameters from the
 * same inputs, so both methods rely on the constructor having created the fields.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.webuser.ServiceActivityHistoryVO;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.core.webusers.ServiceActivityHistoryUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * The three inputs are null until addInputFields runs in the constructor. The setters, getData and
 * getParameterValues all dereference them without checks.
 */
public class ServiceErrorReport extends PastDateReport {
	private ReportInputMultiCheckboxField modules = null;
	private ReportInputMultiCheckboxField statuses = null;
	private ReportInputIntegerField maxRows = null;
	
	public ServiceErrorReport(Locale locale) {
		super(locale);
		
		setName(Reports.SERVICE_ERRORS.getName());
		setTitle(Reports.SERVICE_ERRORS.getTitle(locale));
		addOutputColumns();
		// These parameter names must match the keys that getParameterValues passes to
		// reportJob.addParameter and the $P{...} expressions in the title fields below.
		addParameter("maxRows","java.lang.String");
		addParameter("modules","java.lang.String");
		addParameter("status","java.lang.String");
		// Counts rows over $F{userName}, starting from 0. The result is shown through the last
		// title field.
		addVariable("totalErrors","java.lang.Integer",GRVariableCalculation.COUNT,"$F{userName}",0);
		addTitleField(getBundleString("title.modules",locale), "$P{modules}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.status",locale), "$P{status}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.maxRows",locale), "$P{maxRows}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalErrors",locale), "$V{totalErrors}", ReportColumnType.TEXT_FIELD);
		addInputFields();
		// Each module's log-view action is registered here, matching the per-module checks in
		// getData, where SECUREFOLDERS and SECUREMAIL share HTTPSLOGS_VIEW.
		addAuthorizedAction(IAMAction.AS2LOGS_VIEW);
		addAuthorizedAction(IAMAction.AS4LOGS_VIEW);
		addAuthorizedAction(IAMAction.HTTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.FTPSLOGS_VIEW);
		addAuthorizedAction(IAMAction.GOFASTLOGS_VIEW);
		addAuthorizedAction(IAMAction.SFTPLOGS_VIEW);
		addAuthorizedAction(IAMAction.GODRIVELOGS_VIEW);
		addAuthorizedRole("Auditor");
	}

	/**
	 * JRBeanCollectionDataSource resolves each field name through a bean getter on
	 * ServiceActivityHistoryUI. The widths add up to 19+19+9+15+38 = 100.
	 */
	private void addOutputColumns() {
		addOutputColumn("userName","java.lang.String",getBundleString("column.userName",locale),19);
		addOutputColumn("eventTime","java.lang.String",getBundleString("column.Time",locale),19);
		addOutputColumn("service","java.lang.String",getBundleString("column.service",locale),9);
		addOutputColumn("command","java.lang.String",getBundleString("column.command",locale),15);
		addOutputColumn("remarks","java.lang.String",getBundleString("column.remarks",locale),38);
	}
	
	private void addInputFields() {
		addModules();
		addStatuses();
		// The builder receives 100 as the max-rows figure for this report.
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this,100);
	}

	private void addModules() {
		// Nine module codes are offered. Each checkbox label comes from "option.module." plus the
		// code, and getParameterValues reuses that same prefix for the title text.
		String[] options = {GlobalIndexModule.AS2.getCode(),GlobalIndexModule.AS4.getCode(),
							GlobalIndexModule.FTP.getCode(),GlobalIndexModule.FTPS.getCode(),
							GlobalIndexModule.GODRIVE.getCode(),GlobalIndexModule.SECUREFOLDERS.getCode(),
							GlobalIndexModule.SECUREMAIL.getCode(),GlobalIndexModule.SFTP.getCode(),
							GlobalIndexModule.GOFAST.getCode()};
		this.modules = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "module", ReportInputMessages.getBundleString("label.modules", locale), options, "option.module.", true);
	}
	
	private void addStatuses() {
		// Only the WARNING and FAILED severities can be chosen.
		String[] options = {GlobalIndexSeverity.WARNING.getCode(),GlobalIndexSeverity.FAILED.getCode()};
		this.statuses = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "status", ReportInputMessages.getBundleString("label.status", locale), options, "option.status.", true);
	}
	
	@Override
	public JRDataSource getData(ReportJob reportJob) throws ReportException {
		// The initial capacity of 9 matches the nine module options.
		List<GlobalIndexModule> modulesT = new ArrayList<GlobalIndexModule>(9);
		// Rights are checked for the job's run user, not for whoever is viewing the form.
		AuthorizationContext acntx = new AuthorizationContext(reportJob.getRunUser().getId());
		for(String s : this.modules.getValue()) {
			GlobalIndexModule module = GlobalIndexModule.parse(s);
			switch(module) {
				case AS2:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.AS2LOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case AS4:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.AS4LOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case FTP:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.FTPLOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case FTPS:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.FTPSLOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case GOFAST:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.GOFASTLOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case SFTP:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.SFTPLOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case GODRIVE:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.GODRIVELOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				case SECUREFOLDERS:
				case SECUREMAIL:{
					if (AuthorizationAPI.isActionAllowed(IAMAction.HTTPSLOGS_VIEW, acntx)) {
						modulesT.add(module);
					}
				}break;
				// Modules with no matching case are dropped silently. For example, if AS2 and FTP
				// are selected but the user holds only FTPLOGS_VIEW, modulesT ends up as [FTP].
				default:{
					
				}break;
			}
		}
		// Severities need no authorization and are passed through exactly as parsed.
		List<GlobalIndexSeverity> statusesT = new ArrayList<GlobalIndexSeverity>();
		for(String s : this.statuses.getValue()) {
			statusesT.add(GlobalIndexSeverity.parse(s));
		}
		// dateRange is the field inherited from PastDateReport. It is typically filled from
		// getDefaultRange, which returns the last seven days.
		DateRange dr = this.dateRange.getDateRange();
		try {
			// Adds the agnostic domain to the job's domains before they are passed to the query.
			reportJob.getDomains().add(DomainAPI.getAgnosticDomain());
			// getCalculatedValue supplies the row cap derived from the max-rows input.
			List<ServiceActivityHistoryVO> response = WebUserAPI.getServiceActivityHistory(modulesT,statusesT,dr.getStartTimeInMillis(),dr.getEndTimeInMillis(),this.maxRows.getCalculatedValue(),reportJob.getDomains());
			List<ServiceActivityHistoryUI> temp = new ArrayList<ServiceActivityHistoryUI>();
			for(ServiceActivityHistoryVO vo : response) {
				temp.add(new ServiceActivityHistoryUI(locale,vo));
			}
			return new JRBeanCollectionDataSource(temp);
		}catch(Throwable t) {
			throw new ReportException(t.getMessage(), t);
		}
	}
	
	public void setModules(String[] val) {
		this.modules.setValue(val);
	}
	
	public void setStatuses(String[] val) {
		this.statuses.setValue(val);
	}
	
	/**
	 * Marking the value as limited makes getParameterValues print the number instead of the
	 * "unlimited" text.
	 */
	public void setMaxRows(int val) {
		this.maxRows.setLimitedValue(true);
		this.maxRows.setValue(val);
	}
	
	@Override
	public void getParameterValues(ReportJob reportJob)  {
		super.getParameterValues(reportJob);
		// With a limited value of 100 the title shows "100". When the value is not limited, the
		// localized text.unlimited string replaces it.
		String mxrows = String.valueOf(this.maxRows.getValue());
		if (!this.maxRows.isLimitedValue()) {mxrows = ReportMessages.getBundleString("text.unlimited",locale);}
		reportJob.addParameter("maxRows",mxrows);
		StringBuilder sb = new StringBuilder();
		// c counts from 1, and a separator is appended only while c is below the array length.
		// With three modules, c=1 and c=2 add ", " and c=3 does not, giving "A, B, C" with no
		// trailing comma.
		int c = 1;
		for(String s : this.modules.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.module."+s, locale));
			if (c++ < this.modules.getValue().length) {
				sb.append(", ");
			}
		}
		reportJob.addParameter("modules",sb.toString());
		c = 1;
		sb = new StringBuilder();
		for(String s: this.statuses.getValue()) {
			String option = "option.status."+s;
			sb.append(ReportInputMessages.getBundleString(option, locale));
			if (c++ < this.statuses.getValue().length) {
				sb.append(", ");
			}
		}
		reportJob.addParameter("status", sb.toString());
	}
	
	@Override
	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}
	
	/**
	 * Reads from this report's own bundle. A missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key,Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ServiceErrorReport",locale).getString(key);
	}
}
