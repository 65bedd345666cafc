package com.evtenia.ga.data.db.job;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Class for creating ActiveJob objects, which store information about job in the active queue.
 */
public class ActiveJobVO implements Serializable
{
	/**
	 * Changing this value breaks deserialization of instances serialized under the old value.
	 */
	private static final long serialVersionUID = -8594002210057570631L;

private long id = 0L;

  private int projectId = 0;
  
  private String projectName = null;
  
  private String projectFolder = null;
  
  private int jobQueueId = 0;
  
  private String jobQueueName = null;
  
  private Timestamp submitTime = null;
  
  private Timestamp startTime = null;
  
  private String runUser = null;
  
  private int queuePriority = 0;
  
  private int runPriority = 0;
  
  private JobRunMode runMode = null;
  
  private String logLocation = null;
  
  private String systemName = null;
  
  private boolean held = false;
  
  private String jobName = null;
  
  private SubmitSourceType submitSource = null;
  
  /**
   * Both submit source ids start at -1 rather than 0 until they are set.
   */
  private int submitSourceId = -1;
  
  private int submitSourceAltId = -1;
  
  private String submitSourceName = null;
  
  private DomainVO domain = null;
  
  private int exceptionCount = 0;
  
  private int agentId = 0;
  
  private int agentGroupId = 0;
  
  private long executionId = 0L;

  public ActiveJobVO()
  {
  }

  /**
   * @return job id.
   */
  public long getId()
  {
    return id;
  }

  /**
   * Set the job id.
   * 
   * @param id
   */
  public void setId(long id)
  {
    this.id = id;
  }

  /**
   * @return project id.
   */
  public int getProjectId()
  {
    return projectId;
  }

  /**
   * Set the project id.
   * 
   * @param projectId
   */
  public void setProjectId(int projectId)
  {
    this.projectId = projectId;
  }

  /**
   * @return project name.
   */
  public String getProjectName()
  {
    return projectName;
  }

  /**
   * Set the project name.
   * 
   * @param name
   */
  public void setProjectName(String name)
  {
    projectName = name;
  }

  /**
   * @return project folder
   */
  public String getProjectFolder()
  {
    return projectFolder;
  }

  /**
   * Set the project folder
   * 
   * @param folder
   */
  public void setProjectFolder(String folder)
  {
    projectFolder = folder;
  }

  /**
   * @return job queue id.
   */
  public int getJobQueueId()
  {
    return jobQueueId;
  }

  /**
   * Set the job queue id.
   * 
   * @param jobQueueId
   */
  public void setJobQueueId(int jobQueueId)
  {
    this.jobQueueId = jobQueueId;
  }

  /**
   * @return the job queue name.
   */
  public String getJobQueueName()
  {
    return jobQueueName;
  }

  /**
   * Set the job queue name.
   * 
   * @param queueName
   */
  public void setJobQueueName(String queueName)
  {
    jobQueueName = queueName;
  }

  /**
   * @return user.
   */
  public String getRunUser()
  {
    return runUser;
  }

  /**
   * Set the run user
   * 
   * @param runUser
   */
  public void setRunUser(String runUser)
  {
    this.runUser = runUser;
  }

  /**
   * @return the queue priority.
   */
  public int getQueuePriority()
  {
    return queuePriority;
  }

  /**
   * Set the queue priority.
   * 
   * @param queuePriority
   */
  public void setQueuePriority(int queuePriority)
  {
    this.queuePriority = queuePriority;
  }

  /**
   * @return the run priority.
   */
  public int getRunPriority()
  {
    return runPriority;
  }

  /**
   * Set the run priority.
   * 
   * @param runPriority
   */
  public void setRunPriority(int runPriority)
  {
    this.runPriority = runPriority;
  }

  /**
   * @return the submit time.
   */
  public Timestamp getSubmitTime()
  {
    return submitTime;
  }

  /**
   * Set the submit time.
   * 
   * @param submitTime
   */
  public void setSubmitTime(Timestamp submitTime)
  {
    this.submitTime = submitTime;
  }

  /**
   * @return what time the job started running.
   */
  public Timestamp getStartTime()
  {
    return startTime;
  }

  /**
   * Set the start time
   * 
   * @param startTime
   */
  public void setStartTime(Timestamp startTime)
  {
    this.startTime = startTime;
  }

  /**
   * @return the run mode.
   */
  public JobRunMode getRunMode()
  {
    return runMode;
  }

  /**
   * Set the run mode.
   * 
   * @param runMode
   */
  public void setRunMode(JobRunMode runMode)
  {
    this.runMode = runMode;
  }

  /**
   * @return log location, using forward slash ("/") path separators
   */
  public String getLogLocation()
  {
    // The stored value keeps whatever separators were set; only the returned copy has each
    // backslash replaced by a forward slash, so "C:\logs\job.log" comes back as "C:/logs/job.log".
    if (logLocation != null)
    {
      return logLocation.replace('\\', '/');
    }
    // A null location stays null rather than becoming an empty string.
    return null;
  }

  /**
   * Set the log location.
   * 
   * @param logLocation
   */
  public void setLogLocation(String logLocation)
  {
    this.logLocation = logLocation;
  }

  /**
   * @return the system name
   */
  public String getSystemName()
  {
    return systemName;
  }

  /**
   * Set the system name.
   * 
   * @param systemName
   */
  public void setSystemName(String systemName)
  {
    this.systemName = systemName;
  }

  /**
   * @return true if the job is held
   */
  public boolean isHeld()
  {
    return held;
  }

  /**
   * Set the held status.
   * 
   * @param held
   */
  public void setHeld(boolean held)
  {
    this.held = held;
  }

  public boolean isRunModeInteractive()
  {
    boolean result = false;
    // Enum constants are singletons, so == is enough here; a null runMode gives false from every
    // isRunMode method, including isRunModeUnknown.
    if (runMode == JobRunMode.INTERACTIVE)
    {
      result = true;
    }
    return result;
  }

  public boolean isRunModeBatch()
  {
    boolean result = false;
    if (runMode == JobRunMode.BATCH)
    {
      result = true;
    }
    return result;
  }

  public boolean isRunModeDebug()
  {
    boolean result = false;
    if (runMode == JobRunMode.DEBUG)
    {
      result = true;
    }
    return result;
  }

  public boolean isRunModeUnknown()
  {
    boolean result = false;
    if (runMode == JobRunMode.UNKNOWN)
    {
      result = true;
    }
    return result;
  }

  public String getJobName()
  {
    return jobName;
  }

  public void setJobName(String jobName)
  {
    this.jobName = jobName;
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

  public int getExceptionCount()
  {
    return exceptionCount;
  }

  public void setExceptionCount(int exceptionCount)
  {
    this.exceptionCount = exceptionCount;
  }

  @Override
  public String toString()
  {
    // The fields are written one per line as "label=value"; null strings and timestamps print as
    // "null". Agent, agent group, execution id, alternate source id, domain and exception count
    // are left out.
    final StringBuilder sb = new StringBuilder(128);
    updateToString("Job ID", id, sb);
    updateToString("Project ID", projectId, sb);
    updateToString("Project Name", projectName, sb);
    updateToString("Project Folder", projectFolder, sb);
    updateToString("Job Queue Id", jobQueueId, sb);
    updateToString("Job Queue Name", jobQueueName, sb);
    updateToString("Job Name", jobName, sb);
    updateToString("Submit Source Name", submitSourceName, sb);
    // A submit source that has not been set prints as "null".
    updateToString("Submit Source", submitSource == null ? null : submitSource.getCode(), sb);
    updateToString("Submit Source Id", submitSourceId, sb);
    updateToString("Run User", runUser, sb);
    updateToString("Queue Priority", queuePriority, sb);
    updateToString("Run Priority", runPriority, sb);
    // Like the submit source line, a run mode that is still null prints as "null".
    updateToString("Run Mode", runMode == null ? null : runMode.getCode(), sb);
    updateToString("Submit Time", submitTime, sb);
    updateToString("Start Time", startTime, sb);
    updateToString("Log Location", logLocation, sb);
    updateToString("System Name", systemName, sb);
    updateToString("Held", held, sb);
    return sb.toString();
  }

  /**
   * StringBuilder.append(Object) writes "null" for a null value, so a null field never throws
   * here.
   */
  private void updateToString(String s, Object o, StringBuilder sb)
  {
    sb.append(s);
    sb.append("=");
    sb.append(o);
    sb.append("\n");
  }

  
  public int getAgentId()
  {
    return agentId;
  }
  public void setAgentId(int agentId)
  {
    this.agentId = agentId;
  }

  public int getAgentGroupId()
  {
    return agentGroupId;
  }
  public void setAgentGroupId(int agentGroupId)
  {
    this.agentGroupId = agentGroupId;
  }
  public int getSubmitSourceAltId()
  {
    return submitSourceAltId;
  }
  public void setSubmitSourceAltId(int submitSourceAltId)
  {
    this.submitSourceAltId = submitSourceAltId;
  }
public long getExecutionId()
{
  return executionId;
}
public void setExecutionId(long executionId)
{
  this.executionId = executionId;
}
}
