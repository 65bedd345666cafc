/*
 * Holds one scanned project, its location and a match count. ResourceReferenceTask records a count
 * of 0 for projects that failed to compile. getLocationString returns the location's toString
 * form.
 */
package com.evtenia.ga.projects.scanner;

import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

public class ProjectSearchResult {

    private ProjectVO project = null;
    private ProjectLocation location = null;
    private int count = 0;
    
    public ProjectSearchResult(ProjectVO pVO, ProjectLocation location, int count) {
        super();
        
        project = pVO;
        this.location = location;
        this.count = count;
    }

    public ProjectVO getProject() {
        return project;
    }

    public ProjectLocation getLocation() {
        return location;
    }

    public String getLocationString() {
        return location.toString();
    }
    
    public int getCount() {
        return count;
    }
}
