/*
 * Holds the values for one execution group job row that ExecutionGroupDAOImpl.insert writes. It
 * pairs an execution id and an agent group id with the job's project, user, priorities, submit
 * time, run mode and submit-source details. The bean is plain and mutable: each setter only stores
 * its value, with no checks, and each field keeps its declared default until a setter runs.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Timestamp;

public class ExecutionGroupVO 
{
  /**
   * Written to the execution_id column by insert, with a default of 0 when no setter has run.
   */
  private long executionId=0L;
  private int agentGroupId=0;
  private int projectId = 0;
  private String projectName = null;
  private String projectFolder = null;
  private String runUser = null;
  private int queuePriority = 0;
  private int runPriority = 0;
  /**
   * purgeRecords deletes rows whose stored submit_time is earlier than its cutoff, so this value
   * decides when the row can be purged.
   */
  private Timestamp submitTime = null;
  /**
   * insert writes String.valueOf(runMode.getCode()), so this must be non-null by then.
   */
  private JobRunMode runMode = null;
  private String jobName = null;
  /**
   * insert writes this type's code, so it must be set before the insert.
   */
  private SubmitSourceType submitSource = null;
  /**
   * Both submit source ids default to 0 here, where ActiveJobVO defaults them to -1, so an unset
   * id is inserted as 0.
   */
  private int submitSourceId = 0;
  private int submitSourceAltId = 0;
  private String submitSourceName = null;
  /**
   * insert writes only getId() of this domain as domain_id, so it must be non-null before the
   * insert.
   */
  private DomainVO domain = null;
  
  public ExecutionGroupVO()
  {
	  
  }

  public long getExecutionId()
  {
    return(executionId);
  }
  public void setExecutionId(final long id)
  {
    executionId=id;
  }

  public int getAgentGroupId()
  {
    return(agentGroupId);
  }
  public void setAgentGroupId(final int id)
  {
    agentGroupId=id;
  }
  public int getProjectId()
  {
    return(projectId);
  }

  public void setProjectId(int projectId)
  {
    this.projectId = projectId;
  }

  public String getProjectName()
  {
    return projectName;
  }
  public void setProjectName(String name)
  {
    projectName = name;
  }

  public String getProjectFolder()
  {
    return projectFolder;
  }
  public void setProjectFolder(String folder)
  {
    projectFolder = folder;
  }
  public String getRunUser()
  {
    return runUser;
  }
  public void setRunUser(String runUser)
  {
    this.runUser = runUser;
  }
  public int getQueuePriority()
  {
    return queuePriority;
  }
  public void setQueuePriority(int value)
  {
    queuePriority = value;
  }
  public int getRunPriority()
  {
    return runPriority;
  }
  public void setRunPriority(int value)
  {
    runPriority = value;
  }
  public Timestamp getSubmitTime()
  {
    return submitTime;
  }
  public void setSubmitTime(Timestamp submitTime)
  {
    this.submitTime = submitTime;
  }
  public JobRunMode getRunMode()
  {
    return runMode;
  }
  public void setRunMode(JobRunMode runMode)
  {
    this.runMode = runMode;
  }
  public String getJobName()
  {
    return jobName;
  }
  public void setJobName(String value)
  {
    jobName = value;
  }
  public SubmitSourceType getSubmitSource()
  {
    return submitSource;
  }
  public void setSubmitSource(SubmitSourceType submitSource)
  {
    this.submitSource = submitSource;
  }
  public int getSubmitSourceId()
  {
    return submitSourceId;
  }
  public void setSubmitSourceId(int submitSourceId)
  {
    this.submitSourceId = submitSourceId;
  }
  public int getSubmitSourceAltId()
  {
    return submitSourceAltId;
  }
  public void setSubmitSourceAltId(int submitSourceAltId)
  {
    this.submitSourceAltId = submitSourceAltId;
  }
  public String getSubmitSourceName()
  {
    return submitSourceName;
  }
  public void setSubmitSourceName(String submitSourceName)
  {
    this.submitSourceName = submitSourceName;
  }
  public DomainVO getDomain()
  {
    return domain;
  }
  public void setDomain(DomainVO domain)
  {
    this.domain = domain;
  }
}
