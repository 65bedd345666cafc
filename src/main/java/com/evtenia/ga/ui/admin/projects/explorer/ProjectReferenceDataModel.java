/*
 * Lazy table model listing everything that refers to one project: monitors, schedules, secure
 * forms and triggers found at the project's location and domain, plus service level agreements
 * found by project id or by location. Each load call fetches every source again, wraps each item
 * in a ProjectReferenceVO, saves the page size in the user's ProjectReferencePreferences and sets
 * the row count to the combined total. Rows are keyed by their ProjectReferenceVO id, which
 * getRowData uses to find a selected row.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.prefs.ProjectReferencePreferences;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectReferenceDataModel extends LazyDataModel<ProjectReferenceVO>{
	
	private static final long serialVersionUID = 2544204550368643896L;

	private final static Logger LOGGER = LoggerFactory.getLogger(ProjectReferenceDataModel.class);
	
	private ProjectVO project = null;
	
	private ProjectLocation projectLocation = null;
	
	private ProjectReferencePreferences preferences = null;
	
	public ProjectReferenceDataModel(ProjectVO project, ProjectLocation projectLocation){
		
		this.project = project;
		
		this.projectLocation = projectLocation;
		
		preferences = AdminClientUIUtilities.getUserPreferences().getProjectReferencePreferences();
	}

	@Override
	public List<ProjectReferenceVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
		
		preferences.setPageSizeElement(pageSize);
		
		// The combined list is in a fixed order: monitors, schedules, forms, triggers, then
		// agreements.
		List<ProjectReferenceVO> rows = new ArrayList<ProjectReferenceVO>();
		
		try{
			
			//Monitors
			
			List<MonitorVO> monitors = MonitorAPI.getMonitorsByProjectLocation(AdminClientUIUtilities.getAdminUserSession(), this.projectLocation.getLocation(), this.project.getDomain());
			
			for (MonitorVO monitor : monitors){
				
				rows.add(new ProjectReferenceVO(monitor));
			}
			
			//Schedules
			
			List<ScheduledJobVO> schedules = SchedulerAPI.getSchedulesByProjectLocation(AdminClientUIUtilities.getAdminUserSession(), this.projectLocation.getLocation(), this.project.getDomain());
			
			for (ScheduledJobVO schedule : schedules){
				
				rows.add(new ProjectReferenceVO(schedule));
			}
			
			//Forms
			
			List<SecureFormVO> forms = SecureFormAPI.getFormsByProjectLocation(AdminClientUIUtilities.getAdminUserSession(), this.projectLocation.getLocation(), this.project.getDomain());
			
			for (SecureFormVO secureForm : forms){
				
				rows.add(new ProjectReferenceVO(secureForm));
			}
			
			//Triggers
			
			List<TriggerVO> triggers = TriggerAPI.getTriggersByProjectLocation(AdminClientUIUtilities.getAdminUserSession(), 
					this.projectLocation.getLocation(),
					this.project.getDomain());
			
			for (TriggerVO trigger : triggers){
				
				rows.add(new ProjectReferenceVO(trigger));
			}

			//Service Level Agreements

			List<ServiceLevelAgreementVO> serviceLevelAgreements = new ArrayList<>();

			// Agreements are fetched by source id under the PROJECT category and then by location,
			// and both results are appended in that order.
			serviceLevelAgreements.addAll(ServiceLevelAgreementAPI.getServiceLevelAgreementBySourceId(ServiceLevelAgreementCategory.PROJECT, this.project.getId(), null));
			serviceLevelAgreements.addAll(ServiceLevelAgreementAPI.getServiceLevelAgreementByProjectLocation(this.projectLocation.getLocation()));

			for (ServiceLevelAgreementVO serviceLevelAgreement : serviceLevelAgreements){

				rows.add(new ProjectReferenceVO(serviceLevelAgreement));
			}

		}catch (DAOException e){
			
			// A DAO failure is logged, and the rows gathered before it are still counted and
			// returned.
			LOGGER.error(e.getMessage(), e);
		}
		
		// The row count is the full combined total, and the returned list runs from first to the
		// end of it.
		setRowCount(rows.size());
		
		return rows.subList(first, rows.size());
	}

	@Override
	public ProjectReferenceVO getRowData(String rowKey) {
		
		// Searches the rows the table last received and returns the first whose id matches, or
		// null if none does.
		List<ProjectReferenceVO> data = getWrappedData();
		
		// parseInt throws NumberFormatException on a non-numeric key.
		int id = Integer.parseInt(rowKey);
		
		for (ProjectReferenceVO vo : data){
			if (vo.getId() == id){
				return vo;
			}
		}
		
		return null;
	}

	@Override
	public Object getRowKey(ProjectReferenceVO vo) {
		
		return vo.getId();
	}
}
