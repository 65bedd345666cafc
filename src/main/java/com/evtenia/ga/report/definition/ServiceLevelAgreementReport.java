/*
 * Builds a pie-chart report of how many service level agreements were met and not met. The source
 * input is an update field: when it changes, updateField records the chosen category and reloads
 * the name options from the active agreements in that category. getData requests stats for the
 * date range, category and selected name, then adds a met slice and a not-met slice in that order,
 * which lines up with the plot's series colors 0 and 1. getParameterValues turns the "*" and "0"
 * name codes back into localized title text.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.report.PieDataSet;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPieChart;
import com.evtenia.ga.report.designer.GRPlot;
import com.evtenia.ga.report.designer.GRSeriesColor;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputSelectOneField;
import com.evtenia.ga.report.input.ReportInputSelectOneFieldUpdate;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementReport extends PastDateReport {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementReport.class);
	private ReportInputSelectOneFieldUpdate source = null;
	private ReportInputSelectOneField name = null;
	/**
	 * Starts at ALL, so the constructor's first call to loadServiceLevelAgreements lists every
	 * active agreement.
	 */
	private ServiceLevelAgreementCategory slaSource = ServiceLevelAgreementCategory.ALL;
	
	public ServiceLevelAgreementReport(Locale locale) {
		super(locale);
		
		setName(Reports.SERVICE_LEVEL_AGREEMENT.getName());
		setTitle(Reports.SERVICE_LEVEL_AGREEMENT.getTitle(locale));
		setLayout(ReportLayoutType.PIE_CHART);
		// These are the fields read by the pie chart's $F{label} and $F{value} expressions and
		// shown in the table columns.
		addOutputColumn("label", "java.lang.String",getBundleString("column.status",locale), 50);
		addOutputColumn("value", "java.lang.Integer",getBundleString("column.statusCount",locale), 50,GRHorizontalAlignment.RIGHT);
		addParameter("source", "java.lang.String");
		addParameter("name", "java.lang.String");
		addTitleField(getBundleString("title.source",locale), "$P{source}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.name",locale), "$P{name}", ReportColumnType.TEXT_FIELD);
		addSourceInput();
		// Loads the name options right away, using the initial ALL category.
		addNameInput();
		this.pieChart = new GRPieChart();
		this.pieChart.setShowLabels(false);
		this.pieChart.setKeyExpression("$F{label}");
		this.pieChart.setValueExpression("$F{value}");
		GRPlot p1 = new GRPlot();
		// Color index 0 is the met color and index 1 the not-met color. getData adds the met slice
		// first, so changing either order swaps the colors.
		p1.addSeriesColor(new GRSeriesColor(0, GRColor.MET));
		p1.addSeriesColor(new GRSeriesColor(1, GRColor.NOT_MET));
		this.pieChart.setPlot(p1);
		addAuthorizedAction(IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW);
		addAuthorizedRole("SLA Manager");
	}

	@Override
	protected DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}
	
	@Override
	public JRDataSource getData(ReportJob reportJob) throws ReportException {
		ServiceLevelAgreementStats sla = null;
		// The fixed order of this array sets the slice order, and through it the colors.
		String[] statuses = {ServiceLevelAgreementStatus.MET.getCode(),ServiceLevelAgreementStatus.NOTMET.getCode()};
		try {
			// The name value may be one of the codes "*" or "0", which are passed through
			// unchanged. The run user's name and the job's domains scope the query.
			sla = ServiceLevelAgreementAPI.getServiceLevelAgreementStats(reportJob.getRunUserSession(), this.dateRange.getDateRange(),ServiceLevelAgreementCategory.parse(source.getValue()),statuses,this.name.getValue(),reportJob.getRunUser().getName(),reportJob.getDomains());
		}catch(IllegalArgumentException ie) {
			LOGGER.error(ie.getMessage(), ie);
			throw new ReportException(ie);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new ReportException(e);
		}
		PieDataSet pds = new PieDataSet();
		// Each status adds exactly one slice. For example, stats of 8 met and 2 not met give the
		// rows (met label, 8) and (not-met label, 2).
		for(String s : statuses) {
			if (ServiceLevelAgreementStatus.MET.getCode().equals(s)) {
				pds.addSlice(ReportInputMessages.getBundleString("label.met", locale),sla.getMet());
			}else if (ServiceLevelAgreementStatus.NOTMET.getCode().equals(s)) {
				pds.addSlice(ReportInputMessages.getBundleString("label.notMet", locale),sla.getNotMet());
			}
		}
		return new JRBeanCollectionDataSource(pds.getSlices());
	}
	
	@Override
	public void getParameterValues(ReportJob reportJob) {
		super.getParameterValues(reportJob);
		StringBuilder sb = new StringBuilder();
		sb.append(ReportInputMessages.getBundleString("option.source."+this.source.getValue(), locale));
		reportJob.addParameter("source", sb.toString());
		String name = this.name.getValue();
		// Maps the codes written by loadServiceLevelAgreements back to text: "*" becomes the all
		// option and "0" the none option. Real agreement names pass through unchanged.
		if ("*".equalsIgnoreCase(name)) {
			name = ReportInputMessages.getBundleString("option.serviceLevelAgreement.all", locale);
		}else if ("0".equalsIgnoreCase(name)) {
			name = ReportInputMessages.getBundleString("option.serviceLevelAgreement.none", locale);
		}
		reportJob.addParameter("name", name);
	}
	
	/**
	 * Reacts only to the field named "sourceData", which is the source input. Any other field is
	 * ignored.
	 */
	public void updateField(ReportInputSelectOneField f) {
		if ("sourceData".equalsIgnoreCase(f.getName())) {
			this.slaSource = ServiceLevelAgreementCategory.parse(f.getValue());
			this.name.initOptions();
			loadServiceLevelAgreements();
		}
	}
	
	/**
	 * Sets the value of the existing source field, so it can only be called after construction.
	 */
	public void addSourceInput(ServiceLevelAgreementCategory val) {
		this.source.setValue(val.getCode());
	}
	
	/**
	 * Accepts the words "all" and "none" in any case and stores their option codes "*" and "0".
	 * Any other value is stored as given.
	 */
	public void addServiceLevelAgreementInput(String val) {
		if ("all".equalsIgnoreCase(val)) {
			val = "*";
		}else if ("none".equalsIgnoreCase(val)) {
			val = "0";
		}
		this.name.setValue(val);
	}
	
	private void addSourceInput() {
	
		String[] options = {ServiceLevelAgreementCategory.ALL.getCode(),
							ServiceLevelAgreementCategory.MONITOR.getCode(),
							ServiceLevelAgreementCategory.TRIGGER.getCode(),
							ServiceLevelAgreementCategory.PROJECT.getCode()};
		this.source = ReportInputFieldBuilder.createSelectOneInputUpdate(this, "sourceData", ReportInputMessages.getBundleString("label.source", locale), "source", options, "option.source.", false);
	}
	
	private void addNameInput() {
		
		this.name = ReportInputFieldBuilder.createSelectOneInput(this, "nameData", ReportInputMessages.getBundleString("label.name", locale), "name", false);
		loadServiceLevelAgreements();
		
	}
	
	/**
	 * If any active agreement matches slaSource, the options are the all entry "*" followed by
	 * each matching name. Otherwise the single none entry "0" is used. For example, agreements A
	 * (MONITOR) and B (TRIGGER) with category MONITOR give the options all and A. A DAOException
	 * is only logged, so no options are added in that case.
	 */
	private void loadServiceLevelAgreements() {
		try {
			List<ServiceLevelAgreementVO> sla = ServiceLevelAgreementAPI.getActiveServiceLevelAgreements();
			if (CollectionsUtilities.isNotEmpty(sla)) {
				List<SelectItem> temp = new ArrayList<SelectItem>();
				for(ServiceLevelAgreementVO vo : sla) {
					if (ServiceLevelAgreementCategory.ALL.equals(slaSource)) {
						temp.add(new SelectItem(vo.getName(),vo.getName()));
					}else {
						if (vo.getCategory().equals(slaSource)) {
							temp.add(new SelectItem(vo.getName(),vo.getName()));
						}
					}
				}
				if (CollectionsUtilities.isNotEmpty(temp)) {
					this.name.addOption(ReportInputMessages.getBundleString("option.serviceLevelAgreement.all", locale), "*");
					for(SelectItem si : temp) {
						this.name.addOption(si.getLabel(), (String) si.getValue());
					}
				}else {
					this.name.addOption(ReportInputMessages.getBundleString("option.serviceLevelAgreement.none", locale), "0");
				}
			}else {
				this.name.addOption(ReportInputMessages.getBundleString("option.serviceLevelAgreement.none", locale), "0");
			}
		}catch(DAOException de) {
			LOGGER.error(de.getMessage(),de);
		}
	}

	/**
	 * Reads from this report's own bundle. A missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key,Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ServiceLevelAgreementReport",locale).getString(key);
	}
}
