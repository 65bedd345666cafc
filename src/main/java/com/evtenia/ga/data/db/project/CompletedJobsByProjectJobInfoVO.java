/*
 * Plain holder for one completed job's id, time taken, project name and project folder; the
 * numbers start at zero and the strings at null until a setter runs.
 */
package com.evtenia.ga.data.db.project;

public class CompletedJobsByProjectJobInfoVO
{
    private long jobId = 0;
    private long timeTaken = 0;
    private String projectname = null;
    private String projectFolder = null;

    public CompletedJobsByProjectJobInfoVO()
    {
    }

    public long getJobId()
    {
        return jobId;
    }

    public void setJobId(long jobId)
    {
        this.jobId = jobId;
    }

    public long getTimeTaken()
    {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken)
    {
        this.timeTaken = timeTaken;
    }

    public String getProjectname()
    {
        return projectname;
    }

    public void setProjectname(String projectname)
    {
        this.projectname = projectname;
    }

    public String getProjectFolder()
    {
        return projectFolder;
    }

    /**
     * Only way to set projectFolder; the value is stored as given, null included.
     */
    public void setProjectFOlder(String projectFolder)
    {
        this.projectFolder = projectFolder;
    }
}
