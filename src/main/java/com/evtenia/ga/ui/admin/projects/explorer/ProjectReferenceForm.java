/*
 * Backs a table page listing the items that reference a project, and lets the user jump to the
 * page that manages a clicked item. rowClicked stores the clicked row's ProjectReferenceVO.
 * findReference then builds the matching form, places it on the request under a fixed attribute
 * name, and returns a navigation outcome. The row data model is built lazily from the project and
 * its location. Paging values come from the user's project-reference preferences, fetched once in
 * the constructor.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.ProjectReferencePreferences;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.monitors.ListMonitorsForm;
import com.evtenia.ga.ui.admin.projects.scheduler.ScheduledJobsForm;
import com.evtenia.ga.ui.admin.secureform.SecureFormsManagerForm;
import com.evtenia.ga.ui.admin.sla.ServiceLevelAgreementForm;
import com.evtenia.ga.ui.admin.triggers.ListTriggersForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class ProjectReferenceForm implements Serializable {

	private static final long serialVersionUID = 3802241397436660504L;
	/**
	 * Built on the first getDataModel call; later calls to setProject or setProjectLocation do not
	 * rebuild it.
	 */
	private ProjectReferenceDataModel dataModel = null;
	private ProjectVO project = null;
	private ProjectLocation projectLocation = null;
	private ProjectReferencePreferences preferences = null;
	/**
	 * Set by rowClicked and read by findReference, so a row must be clicked before findReference
	 * runs.
	 */
	private ProjectReferenceVO selectedReference = null;

	public ProjectReferenceForm(
		ProjectVO project, ProjectLocation projectLocation) {

		super();

		this.project = project;
		this.projectLocation = projectLocation;
		// Fetched once here and reused by getPageSizes and getCurrentPageSize.
		preferences = AdminClientUIUtilities.getUserPreferences().getProjectReferencePreferences();
	}

	public void rowClicked(ActionEvent e) {

		//set the clicked row as our selected obj
		selectedReference = (ProjectReferenceVO) TableUtilities.getSelectedRowObject(e);
	}

	public String findReference() {

		// Each reference carries one type code, so at most one of these branches applies.
		if (selectedReference.isSchedule()) {

			ScheduledJobsForm form =
				new ScheduledJobsForm(selectedReference.getName());
			// A request attribute lasts only for the current request, so the prepared form reaches
			// just the page rendered for this outcome.
			UIUtilities.getRequest().setAttribute("scheduledJobsForm", form);

			return "listScheduledJobs";
		}
		else if (selectedReference.isSecureForm()) {

			SecureFormsManagerForm form = new SecureFormsManagerForm();
			form.setFormName(selectedReference.getName());
			UIUtilities.getRequest().setAttribute(
				"secureFormsManagerForm",
				form);
			return "secureFormsManager";
		}
		else if (selectedReference.isMonitor()) {

			ListMonitorsForm form = new ListMonitorsForm();
			form.applyNameFilter(selectedReference.getName());
			UIUtilities.getRequest().setAttribute("listMonitorsForm", form);

			return "listMonitors";
		}
		else if (selectedReference.isTrigger()) {

			ListTriggersForm form =
				new ListTriggersForm(selectedReference.getTrigger());
			UIUtilities.getRequest().setAttribute("listTriggersForm", form);

			return "listTriggers";
		}
		else if (selectedReference.isServiceLevelAgreement()) {

			ServiceLevelAgreementForm form =
				new ServiceLevelAgreementForm(selectedReference.getName());
			UIUtilities.getRequest().setAttribute(
				"serviceLevelAgreementListForm",
				form);

			// The outcome comes from the form itself, unlike the fixed strings returned by the
			// other branches.
			return form.getNavigationRule();
		}

		// A type matching no branch returns null, which in JSF redisplays the current view.
		return null;
	}

	public String getPageSizes() {

		return preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize() {

		return preferences.getPageSizeElement();
	}

	public ProjectVO getProject() {
		return project;
	}

	public void setProject(ProjectVO project) {
		this.project = project;
	}

	public ProjectLocation getProjectLocation() {
		return projectLocation;
	}

	public void setProjectLocation(ProjectLocation projectLocation) {
		this.projectLocation = projectLocation;
	}

	/**
	 * Returns the data model, creating it on first use.
	 * @return ProjectReferenceDataModel
	 */
	public ProjectReferenceDataModel getDataModel() {

		if (dataModel == null) {

			dataModel =
				new ProjectReferenceDataModel(project, projectLocation);
		}

		return dataModel;
	}

}
