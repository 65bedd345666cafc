package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.core.sla.action.Action;
import com.evtenia.ga.core.sla.action.ActionFactory;
import com.evtenia.ga.core.sla.action.ActionType;
import com.evtenia.ga.core.sla.action.CallProjectAction;
import com.evtenia.ga.core.sla.action.CallProjectVariable;
import com.evtenia.ga.core.sla.action.EmailAction;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class ServiceLevelAgreementComparator extends GenericComparator
{
	private ServiceLevelAgreementVO sla1 = null;
	private ServiceLevelAgreementVO sla2 = null;
	
	private ServiceLevelAgreementDefinition slaDefinition1 = null;
	private ServiceLevelAgreementDefinition slaDefinition2 = null;
	
	private UserSession userSession = null;
		
	public ServiceLevelAgreementComparator()
	{
		
	}
	
	public ServiceLevelAgreementComparator(ServiceLevelAgreementVO sla1, ServiceLevelAgreementVO sla2, UserSession userSession)
	{
		this.sla1 = sla1;
		this.sla2 = sla2;
	}

	@Override
	public List<DifferenceResult> compare() throws DAOException, DecodingException, ParseException
	{	
		Action action;
		Action action2;
		
		//Information. 
		checkField("label.name", sla1.getName(), sla2.getName());
		checkField("label.domain", sla1.getDomain().getName(), sla2.getDomain().getName());
		checkField("label.description", sla1.getDescription(), sla2.getDescription());
		
		String oldStatus = "";
		String newStatus = "";
		
		if(sla1.getStatus().equalsIgnoreCase("I"))
		{
			oldStatus = getBundleString("label.status.inactive");
		}
		else if(sla1.getStatus().equalsIgnoreCase("A"))
		{
			oldStatus = getBundleString("label.status.active");
		}
		
		if(sla2.getStatus().equalsIgnoreCase("I"))
		{
			newStatus = getBundleString("label.status.inactive");
		}
		else if(sla2.getStatus().equalsIgnoreCase("A"))
		{
			newStatus = getBundleString("label.status.active");
		}		
		
		checkField("label.status", oldStatus, newStatus);
		
		Long sla1Id = sla1.getCategoryObjectId();
		Long sla2Id = sla2.getCategoryObjectId();		
		
		// Nothing is recorded when both ids are null; a single null side is compared as 0, so null
		// against 5 is passed as 0 against 5.
		if(sla1Id!=null || sla2Id!=null)
		{
			if(sla1Id==null && sla2Id!=null)
				checkField("label.sourceId", 0l, sla2Id.longValue());
			else if(sla1Id!=null && sla2Id==null)
				checkField("label.sourceId", sla1Id.longValue(), 0l);
			else
				checkField("label.sourceId", sla1Id.longValue(), sla2Id.longValue());
		}
		
		//Core SLA Definition. 
		slaDefinition1 = ServiceLevelAgreementUtilities.getServiceLevelAgreementDefintion(sla1.getServiceLevelAgreementDefinitionXml());
		slaDefinition2 = ServiceLevelAgreementUtilities.getServiceLevelAgreementDefintion(sla2.getServiceLevelAgreementDefinitionXml());		
		// deflateXML is called on both definitions before any of the element getters below are
		// read.
		slaDefinition1.deflateXML();
		slaDefinition2.deflateXML();
		
		checkField("label.runCount", slaDefinition1.getRunCountElement(), slaDefinition2.getRunCountElement());							
		checkField("label.startTime", slaDefinition1.getStartTimeElement(), slaDefinition2.getStartTimeElement());
		checkField("label.endTime", slaDefinition1.getEndTimeElement(), slaDefinition2.getEndTimeElement());							
		checkField("label.daysToRun", slaDefinition1.getFormattedDaysToRun(), slaDefinition2.getFormattedDaysToRun());
		
		//Action definition.
		ActionType actionType = ActionType.parse(sla1.getAction().getType());
		ActionType actionType2 = ActionType.parse(sla2.getAction().getType());
		
		// The detail comparison is picked from the first compiled action's class, and the second
		// action is cast to that same class.
		if(!checkField("label.actionType", actionType.getLabel(), actionType2.getLabel()))
		{
			action = ActionFactory.getInstance().compile(sla1.getAction(), true);
			action2 = ActionFactory.getInstance().compile(sla2.getAction(), true);
			
			if(action instanceof CallProjectAction)
			{
				//Checking what is common to all CallProjectAction. 
				checkField("label.project", sla1.getProject(), sla2.getProject());
				checkField("label.user", sla1.getRunUser(), sla2.getRunUser());
				checkField("label.password", sla1.getPassword(), sla2.getPassword(), "remark.password");	
				compareLocalProjectAction((CallProjectAction)action, (CallProjectAction)action2);
			}
			else if(action instanceof EmailAction)
			{
				compareEmailAction((EmailAction)action, (EmailAction)action2);
			}
		}	
		
		return compareResults;
	}
	
	/**
	 * Private method to compare local project SLA. 
	 * @param callProjectAction1
	 * @param callProjectAction2
	 */
	private void compareLocalProjectAction(CallProjectAction callProjectAction1, CallProjectAction callProjectAction2)
	{
		checkField("label.executeWhen", callProjectAction1.getExecuteWhenAttribute(), callProjectAction2.getExecuteWhenAttribute());
		checkField("label.jobQueueId", callProjectAction1.getJobQueueIdAttribute(), callProjectAction2.getJobQueueIdAttribute());
		checkField("label.jobQueuePriority", callProjectAction1.getJobQueuePriorityAttribute(), callProjectAction2.getJobQueuePriorityAttribute());							
		checkField("label.runPriority", callProjectAction1.getRunPriorityAttribute(), callProjectAction2.getRunPriorityAttribute());	
		checkField("label.jobName", callProjectAction1.getJobNameAttribute(), callProjectAction2.getJobNameAttribute());
		
		// Variables are compared by position on value and then on name. A size difference, any
		// mismatch, or exactly one null list yields a single variables entry; two null lists yield
		// none.
		List<?> list1 = callProjectAction1.getVariables();
		List<?> list2 = callProjectAction2.getVariables();						
		boolean changes = false;
		
		if(list1!=null && list2!=null)
		{								
			if(list1.size()!=list2.size())
			{
				changes = true;
			}
			else
			{
				Iterator<?> iter1 = list1.iterator();
				Iterator<?> iter2 = list2.iterator();
								
				while(iter1.hasNext())
				{
					CallProjectVariable var1 = (CallProjectVariable)iter1.next();
					CallProjectVariable var2 = (CallProjectVariable)iter2.next();
										
					if(!var1.getValueAttribute().equals(var2.getValueAttribute()) || !var1.getNameAttribute().equals(var2.getNameAttribute()))
						changes = true;
				}
			}
			
			if(changes)
			{
				result = new DifferenceResult(getBundleString("label.variables"), getBundleString("remark.variables"));
				compareResults.add(result);
			}
		}
		else if(list1!=null && list2==null)
		{
			result = new DifferenceResult(getBundleString("label.variables"), getBundleString("remark.variables"));
			compareResults.add(result);
		}
		else if(list1==null && list2!=null)
		{
			result = new DifferenceResult(getBundleString("label.variables"), getBundleString("remark.variables"));
			compareResults.add(result);
		}						
	}
	
	private void compareEmailAction(EmailAction emailAction1, EmailAction emailAction2)
	{
		checkField("label.emailNotify.met", emailAction1.getMetEmailListAttribute(), emailAction2.getMetEmailListAttribute());
		checkField("label.emailNotify.notMet", emailAction1.getNotMetEmailListAttribute(), emailAction2.getNotMetEmailListAttribute());
	}

	/**
	 * Replaces compareResults with a new one-element list holding only a password entry, which
	 * discards any earlier results and needs neither record set.
	 */
	public List<DifferenceResult> passwordUpdate()
	{
		compareResults = new ArrayList<DifferenceResult>(1);
		
		result = new DifferenceResult(getBundleString("label.password"), getBundleString("remark.password"));
		compareResults.add(result);
		
		return compareResults;		
	}
	
	/**
	 * The locale comes from the current DPASettings system log locale at each call, not from a
	 * constructor argument.
	 */
	@Override
	public String getBundleString(String key)
	{
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.core.comparator.ServiceLevelAgreementComparator", DPASettings.getCurrentSettings().getSystemLogLocale());
		return rb.getString(key);
	}

}
