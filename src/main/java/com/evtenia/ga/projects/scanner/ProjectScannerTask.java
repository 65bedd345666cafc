/*
 * Per-project work for a scan: execute receives each project with its location, and getResults
 * returns what was collected.
 */
package com.evtenia.ga.projects.scanner;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.util.List;

public interface ProjectScannerTask {
    public void execute(ProjectVO project, ProjectLocation location) throws ExecutionException;
    public List<ProjectSearchResult> getResults();
}
