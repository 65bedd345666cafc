package com.evtenia.dpa.dao;

import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A trigger: the event type it reacts to, the services it applies to, its conditions and the action
 * it runs, and its place among the triggers of the same event type.
 */
public class TriggerVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 until set, unlike the other int fields, which start at 0.
	 */
	private int id = -1;
	private String name = null;
	private String description = null;
	/**
	 * New triggers start active. isStatusActive tests only for 'A', so any other char, not just
	 * 'I', reads as inactive.
	 */
	private char status = 'A';
	private boolean stopProcessing = false;
	private int eventTypeID = 0;
	private int priority = 0;
	/**
	 * Holds the service bits that getSelectedServices decodes into names.
	 */
	private int service = 0;
	private DomainVO domain = null;
	/**
	 * Null until set. getConditions returns this list itself, so a caller that changes it changes
	 * the trigger.
	 */
	private List<ConditionVO> conditions = null;
	private ActionVO action = null;
	private String project = null;
	private String runUser = null;
	private String password = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	private boolean movedUp = false;
	private boolean movedDown = false;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public char getStatus()
	{
		return status;
	}

	public void setStatus(char status)
	{
		this.status = status;
	}

	public boolean isStopProcessing()
	{
		return stopProcessing;
	}

	public void setStopProcessing(boolean stopProcessing)
	{
		this.stopProcessing = stopProcessing;
	}

	public int getEventTypeID()
	{
		return eventTypeID;
	}

	public void setEventTypeID(int eventTypeID)
	{
		this.eventTypeID = eventTypeID;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getService()
	{
		return service;
	}

	public void setService(int service)
	{
		this.service = service;
	}

	public DomainVO getDomain()
	{
		return domain;
	}

	public void setDomain(DomainVO domain)
	{
		this.domain = domain;
	}

	public List<ConditionVO> getConditions()
	{
		return conditions;
	}

	public void setConditions(List<ConditionVO> conditions)
	{
		this.conditions = conditions;
	}

	public ActionVO getAction()
	{
		return action;
	}

	public void setAction(ActionVO action)
	{
		this.action = action;
	}

	public String getProject()
	{
		return project;
	}

	public void setProject(String project)
	{
		this.project = project;
	}

	public String getRunUser()
	{
		return runUser;
	}

	public void setRunUser(String runUser)
	{
		this.runUser = runUser;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn()
	{
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn)
	{
		this.createdOn = createdOn;
	}

	public String getModifiedBy()
	{
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy)
	{
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn()
	{
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn)
	{
		this.modifiedOn = modifiedOn;
	}

	/**
	 * Active triggers have status 'A'; inactive ones 'I'.
	 */
	public boolean isStatusActive()
	{
		return status == 'A';
	}

	/**
	 * The names of the services the trigger applies to, decoded from the service bits.
	 */
	public List<String> getSelectedServices()
	{
		return ServiceUtilities.decode(service);
	}

	public boolean isCallLocalProjectAction()
	{
		// Returns false rather than failing when no action is set; otherwise compares the action's
		// type with the code of CALL_LOCAL_PROJECT.
		return action != null && action.getType() == ActionType.CALL_LOCAL_PROJECT.getCode();
	}

	/**
	 * Whether the trigger was just moved ahead of others of the same priority; a trigger read from
	 * the database never is.
	 */
	public boolean isMovedUp()
	{
		return movedUp;
	}

	/**
	 * Like isMovedUp, for a move behind others of the same priority.
	 */
	public boolean isMovedDown()
	{
		return movedDown;
	}
}
