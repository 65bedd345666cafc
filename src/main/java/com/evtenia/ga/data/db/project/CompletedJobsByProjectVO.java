/*
 * Per-project totals for completed jobs: job count, file count, bytes transferred, execution time,
 * owning domain and the ids of the counted jobs. Counters start at zero and grow through the
 * increment methods, so one instance can accumulate many jobs one at a time, while the setters
 * overwrite a total outright. getProjectPath and getDomainName derive display values from the
 * stored fields.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.ArrayList;
import java.util.List;

public class CompletedJobsByProjectVO
{
    private String projectName = null;
    private String projectFolder = null;
    private int jobCount = 0;
    private int fileCount = 0;
    private long totalTransferSize = 0;
    private long totalExecutionTime = 0;
    private DomainVO domain = null;
    /**
     * Starts as an empty list so addJobId works at once; setJobIds replaces it, and a null passed
     * there makes a later addJobId throw NullPointerException.
     */
    private List<Long> jobIds = new ArrayList<Long>();

    public CompletedJobsByProjectVO()
    {
    }

    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public String getProjectFolder()
    {
        return projectFolder;
    }

    public void setProjectFolder(String projectFolder)
    {
        this.projectFolder = projectFolder;
    }

    public String getProjectPath()
    {
        // Returns null when either the folder or the name is missing.
        if ((projectFolder != null) && (projectName != null))
        {
            // Checks the folder's last character so exactly one slash joins the parts: folder
            // "/data" with name "p" gives "/data/p", and folder "/data/" gives "/data/p" as well.
            String lastFolderChar = projectFolder.substring(projectFolder.length() - 1);
            if (lastFolderChar.equals("/") == false)
            {
                return projectFolder + "/" + projectName;
            }
            else
            {
                return projectFolder + projectName;
            }
        }
        else
        {
            return null;
        }
    }

    public int getJobCount()
    {
        return jobCount;
    }

    public void setJobCount(int jobCount)
    {
        this.jobCount = jobCount;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public void setFileCount(int fileCount)
    {
        this.fileCount = fileCount;
    }

    public long getTotalTransferSize()
    {
        return totalTransferSize;
    }

    public void setTotalTransferSize(long totalTransferSize)
    {
        this.totalTransferSize = totalTransferSize;
    }

    public long getTotalExecutionTime()
    {
        return totalExecutionTime;
    }

    public void setTotalExecutionTime(long totalExecutionTime)
    {
        this.totalExecutionTime = totalExecutionTime;
    }

    public DomainVO getDomain()
    {
        return domain;
    }

    public String getDomainName()
    {
        if (domain != null)
        {
            return domain.getName();
        }
        else
        {
            // Returns an empty string instead of null when no domain is set.
            return "";
        }
    }

    public void setDomain(DomainVO domain)
    {
        this.domain = domain;
    }

    public void incrementJobCount()
    {
        jobCount ++;
    }

    /**
     * Adds a caller-given count, whereas incrementJobCount adds one.
     */
    public void incrementFileCount(int count)
    {
        fileCount += count;
    }

    public void incrementTotalExecutionTime(long time)
    {
        totalExecutionTime += time;
    }

    public void incrementTotalTransferSize(long size)
    {
        totalTransferSize += size;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this object.
     */
    public List<Long> getJobIds()
    {
        return jobIds;
    }

    public void setJobIds(List<Long> jobIds)
    {
        this.jobIds = jobIds;
    }

    public void addJobId(long jobId)
    {
        jobIds.add(jobId);
    }
}
