/*
 * Backs the admin page that lists interactive reports, checks whether a chosen report may run, and
 * streams it to the browser as a PDF. The table model and the selected domains are each loaded on
 * first use and then kept for the life of the form. A selection from the table sets
 * selectedReport, and reportClicked turns it into a loaded definition plus two flags the page can
 * read. runReport depends on that order, because it builds its job from the stored definition and
 * names the download after the selected report.
 */
package com.evtenia.ga.ui.admin.reports;

import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.ReportFactory;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.license.gen2.LicenseException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportListForm implements Serializable {
	private static final long serialVersionUID = -7740204836938535998L;
	private static Logger LOGGER = LoggerFactory.getLogger(ReportListForm.class);
	private ReportDataModel reportDataModel = null;
	private Report selectedReport = null;
	private ReportDefinition report = null;
	/**
	 * Both flags start false and change only in reportClicked, so they stay false until a report
	 * has been clicked.
	 */
	private boolean reportAllowed = false;
	private boolean licenseValid = false;
	/**
	 * Cached on the first call to getDomains, so later domain changes are not seen by this form
	 * instance.
	 */
	private List<DomainVO> domains =  null;

	public ReportListForm() {
	}
	
	/**
	 * @return the reportAllowed
	 */
	public boolean isReportAllowed() {
		return reportAllowed;
	}

	/**
	 * @return the licenseValid
	 */
	public boolean isLicenseValid() {
		return licenseValid;
	}

	public ReportDefinition getReport() {
		return report;
	}
		
	public ReportDataModel getReportDataModel() {
		// Built once from the factory's interactive reports; later calls reuse the same model and
		// selection.
		if (reportDataModel == null) {
			 reportDataModel = new ReportDataModel(ReportFactory.getInstance().getInteractiveReports());
		}
		return reportDataModel;
	}

	public Report getSelectedReport() {
		return selectedReport;
	}

	public void setSelectedReport(Report selectedReport) {
		this.selectedReport = selectedReport;
	}
	
	private List<DomainVO> getDomains() {
		if (domains == null) {
			 domains = AdminClientUIUtilities.getSelectedDomains();
		}
		return domains;
	}
	
	public void reportClicked(){
		if (selectedReport != null) {
			try {
				// If loading fails, the error is logged and shown, and report keeps whatever
				// definition was loaded before.
				report = (ReportDefinition) ReportFactory.getInstance().getReportDefinition(selectedReport,AdminClientUIUtilities.getCurrentUserId(),AdminClientUIUtilities.getCurrentLanguage());
				try {
					// Both flags are set to true first and each catch clears only its own flag, so
					// a license failure leaves reportAllowed true and an authorization failure
					// leaves licenseValid true.
					reportAllowed = true;
					licenseValid = true;
					ReportJob job = new ReportJob(report, getDomains());
					job.setRunUserSession(AdminClientUIUtilities.getAdminUserSession());
					job.verifyAuthorization(AdminClientUIUtilities.getCurrentLanguage());
				} catch (LicenseException le) {
					licenseValid = false;
				} catch (ReportException e) {
					reportAllowed = false;
				}
				// Reached only when a definition was loaded, whether or not the checks passed.
				UIUtilities.resetInputs("runReportForm");
			} catch (ReportException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(getBundleString("error.loadReport"));
			}
		}
	}
		
	/**
	 * Uses report and selectedReport as left by the last reportClicked call.
	 */
	public void runReport(){
		OutputStream os =  null;
		try {
			ReportJob job = new ReportJob(report,getDomains());
			job.compile(AdminClientUIUtilities.getAdminUserSession());
			// The cookie is added before any data is written to the download stream, since cookies
			// travel in the response headers.
			FacesContext.getCurrentInstance().getExternalContext().addResponseCookie("goanywhere.download", "true", Collections.emptyMap());
			job.prepareData();
		    // The download file name is the report title in the current language followed by
		    // ".pdf".
		    os = JSFUtilities.getDownloadOutputStream(selectedReport.getTitle(AdminClientUIUtilities.getCurrentLanguage()) + ".pdf");
		    job.setDestinationStream(os);
		    job.writeData();
		    JSFUtilities.closeDownloadOutputStream(os);
		} catch (ReportException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		} catch (IOException e) {
			// Write failures are only logged; no message is added for the user.
			LOGGER.error(e.getMessage(), e);
		} finally {
			// Runs even after closeDownloadOutputStream has been called, and any error from this
			// second close is ignored.
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {}
			}
		}	
	}

	public String getTitle(Report r) {
		return r.getTitle(AdminClientUIUtilities.getCurrentLanguage());
	}

	public String getDescription(Report r) {
		return r.getDescription(AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Looks up the reports bundle in the current user language; a missing key makes getString
	 * throw.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.Reports", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
 	}
}
