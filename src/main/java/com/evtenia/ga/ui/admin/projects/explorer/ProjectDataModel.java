/*
 * Wraps a list of projects for a PrimeFaces selectable table, with each project's integer id as
 * its row key. getRowData turns a key string back into an int and scans the wrapped list in order
 * for that id. It returns null when nothing matches.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.ga.data.db.project.ProjectVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Selectable UI data model of projects, keyed by project identifier
 */
public class ProjectDataModel extends ListDataModel<ProjectVO> implements SelectableDataModel<ProjectVO> {
	
	/**
	 * constructor
	 */
    public ProjectDataModel(final List<ProjectVO> projectList) {
        super(projectList);
    }
     
    /**
     * @return - project which identifier matches to specified rowKey
     */
    @Override
    public ProjectVO getRowData(String rowKey) {
        List<ProjectVO> projects = (List<ProjectVO>) getWrappedData();
         
        // A key that is not a number throws NumberFormatException.
        int projectId = Integer.parseInt(rowKey);
        for (ProjectVO project : projects) {
            if(project.getId() == projectId) {
                return project;
            }
        }
        return null;
    }
 
    @Override
    public Object getRowKey(ProjectVO project) {
        return project.getId();
    }
}
