/*
 * Compares two monitor records field by field and collects the differences in the inherited
 * compareResults list, with labels from this class's bundle in the system log locale. compare
 * first checks the record's own fields. It then decodes each monitor's definition XML and action
 * XML into objects with XMLBeanDecoder and compares their fields, adding an FTP resource check or
 * a file availability check when the first definition is of that type. Status and pattern type
 * codes are shown as localized labels. passwordUpdate is a separate entry point that reports only
 * a password change and reads no monitor.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.core.monitors.AbstractCallProjectAction;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.CallAgentProjectAction;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.CallProjectVariable;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.FileMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class MonitorComparator extends GenericComparator {
	private MonitorVO monitor1 = null;
	private MonitorVO monitor2 = null;	
	/**
	 * Decoded actions and definitions of the two monitors, set by compare and read by its later
	 * checks in the same call.
	 */
	private AbstractCallProjectAction action1 = null;
	private AbstractCallProjectAction action2 = null;
	private MonitorDefinition monitorDefinition1 = null;
	private MonitorDefinition monitorDefinition2 = null;
	
	/**
	 * Leaves both monitors null, and compare dereferences them, so after this constructor only
	 * passwordUpdate can be used.
	 */
	public MonitorComparator() {
		
	}
	
	public MonitorComparator(MonitorVO monitor1, MonitorVO monitor2) {
		this.monitor1 = monitor1;
		this.monitor2 = monitor2;
	}
	
	@Override
	public List<DifferenceResult> compare() throws DAOException, DecodingException, ParseException {		
		checkField("label.name",this.monitor1.getName(),this.monitor2.getName());
		checkField("label.domain",this.monitor1.getDomain().getName(),this.monitor2.getDomain().getName());
		checkField("label.description",this.monitor1.getDescription(),this.monitor2.getDescription());
		
		String status1 = "";
		String status2 = "";
		// Status codes "I" and "A" match in any case; any other code leaves the label empty, so
		// two unknown codes compare as equal.
		if(this.monitor1.getStatus().equalsIgnoreCase("I")){
			status1 = getBundleString("label.status.inactive");
		}else if(this.monitor1.getStatus().equalsIgnoreCase("A")){
			status1 = getBundleString("label.status.active");
		}
		if(this.monitor2.getStatus().equalsIgnoreCase("I")){
			status2 = getBundleString("label.status.inactive");
		}else if(this.monitor2.getStatus().equalsIgnoreCase("A")){
			status2 = getBundleString("label.status.active");
		}
		
		checkField("label.status",status1,status2);
		
	    //monitor definition
		monitorDefinition1 = this.getMonitorDefinition(this.monitor1.getMonitorDefinitionXml());
		monitorDefinition2 = this.getMonitorDefinition(this.monitor2.getMonitorDefinitionXml());
        this.monitorDefinition1.deflateXML();
		this.monitorDefinition2.deflateXML();
		// Only the first definition's type selects the FTP check. compareFTPMonitorDefinition
		// casts both definitions, so if the second is not FTP a ClassCastException follows.
		if(this.monitorDefinition1 instanceof FTPMonitorDefinition){			
			this.compareFTPMonitorDefinition(this.monitorDefinition1, this.monitorDefinition2);
		}
		checkField("label.folder",this.monitorDefinition1.getFolder(),this.monitorDefinition2.getFolder());
		checkField("label.recursive",this.monitorDefinition1.isRecursive(),this.monitorDefinition2.isRecursive());
		checkField("label.eventType",this.monitorDefinition1.getFileEventType(),this.monitorDefinition2.getFileEventType());
		checkField("label.namePattern",this.monitorDefinition1.getFileNamePattern(),this.monitorDefinition2.getFileNamePattern());
		String patternType1 = "";
		String patternType2 = "";		
		// "wildcard" and "regex" map to their labels, matched ignoring case; any other value gives
		// an empty label.
		if("wildcard".equalsIgnoreCase(this.monitorDefinition1.getPatternType())){
			patternType1 = getBundleString("label.wildcard");
		}else if("regex".equalsIgnoreCase(this.monitorDefinition1.getPatternType())){
			patternType1 = getBundleString("label.regularExpression");
		}
		if("wildcard".equalsIgnoreCase(this.monitorDefinition2.getPatternType())){
			patternType2 = getBundleString("label.wildcard");
		}else if("regex".equalsIgnoreCase(this.monitorDefinition2.getPatternType())){
			patternType2 = getBundleString("label.regularExpression");
		}
		checkField("label.patternType",patternType1,patternType2);		
		checkField("label.schedule",TriggerUtilities.getTriggerSchedule(this.monitor1.getTriggerDefinition()),TriggerUtilities.getTriggerSchedule(this.monitor2.getTriggerDefinition()));
		checkField("label.stopChecking", this.monitorDefinition1.isStopChecking(), this.monitorDefinition2.isStopChecking());
		
		//action definition
		if(this.monitor1.getActionType() == ActionType.CALL_PROJECT){			
			action1 = this.getActionDefinition(ActionType.CALL_PROJECT, this.monitor1.getActionXml());
		}else{			
			action1 = this.getActionDefinition(ActionType.CALL_AGENT_PROJECT, this.monitor1.getActionXml());
		}
		
		if(this.monitor2.getActionType() == ActionType.CALL_PROJECT){			
			action2 = this.getActionDefinition(ActionType.CALL_PROJECT, this.monitor2.getActionXml());
		}else{
			action2 = this.getActionDefinition(ActionType.CALL_AGENT_PROJECT, this.monitor2.getActionXml());
		}
		checkField("label.project",this.monitor1.getProject(),this.monitor2.getProject());
		checkField("label.loginAs",this.monitor1.getRunUser(),this.monitor2.getRunUser());
		//check if password changed		
		checkField("label.password", this.monitor1.getPassword(), this.monitor2.getPassword(), "remark.password");	
		checkField("label.runPriority",action1.getRunPriorityAttribute(),action2.getRunPriorityAttribute());
		checkField("label.jobName",action1.getJobNameAttribute(),action2.getJobNameAttribute());		
		
		//variables
		List variables1 = action1.getVariables();
		List variables2 = action2.getVariables();
		if(variables1 != null && variables2 != null){
			boolean difference = false;
			if(variables1.size() != variables2.size()){
				difference = true;
			}else{
				Iterator iter1 = variables1.iterator();
				Iterator iter2 = variables2.iterator();
				while(iter1.hasNext()){					
					CallProjectVariable projectVariable1 = (CallProjectVariable)iter1.next();
					// iter2 cannot run out here because the sizes matched above.
					CallProjectVariable projectVariable2 = (CallProjectVariable)iter2.next();
					if((!projectVariable1.getValueAttribute().equals(projectVariable2.getValueAttribute()))
							|| (!projectVariable1.getNameAttribute().equals(projectVariable2.getNameAttribute()))){
						difference = true;						
					}
				}	
			}
			if(difference){
				result = new DifferenceResult(getBundleString("label.variables"),getBundleString("remark.variables"));
				this.compareResults.add(result);
			}
		}else if(variables1 != null && variables2 == null){
			result = new DifferenceResult(getBundleString("label.variables"),getBundleString("remark.variables"));
			this.compareResults.add(result);
		}else if(variables1 == null && variables2 != null){
			result = new DifferenceResult(getBundleString("label.variables"),getBundleString("remark.variables"));
			this.compareResults.add(result);
		}
		
		//file availability
		if(monitorDefinition1 instanceof FileMonitorDefinition)
		{
			String fileAvailability1 = "";
			String fileAvailability2 = "";
			FileMonitorDefinition fmd1 = (FileMonitorDefinition)monitorDefinition1;
			FileMonitorDefinition fmd2 = (FileMonitorDefinition)monitorDefinition2;
			if(fmd1.isUseFileLocks())
			{
				fileAvailability1 = getBundleString("label.fileLock");
			}
			else
			{
				fileAvailability1 = getBundleString("label.snapShot");
			}
			if(fmd2.isUseFileLocks())
			{
				fileAvailability2 = getBundleString("label.fileLock");
			}
			else
			{
				fileAvailability2 = getBundleString("label.snapShot");
			}
			checkField("label.fileAvailability",fileAvailability1,fileAvailability2);
		}
		
		checkField("label.secondarySnapshot",this.monitorDefinition1.getDualListDelay(),this.monitorDefinition2.getDualListDelay());
		checkField("label.emailNotify.onError",this.monitorDefinition1.getOnFailureEmailList(),this.monitorDefinition2.getOnFailureEmailList());
		checkField("label.emailNotify.projectSuccess",this.action1.getOnSuccessEmailListAttribute(),this.action2.getOnSuccessEmailListAttribute());
		checkField("label.emailNotify.projectSuccessAttach",this.action1.getOnSuccessAttachJobLogAttribute(),this.action2.getOnSuccessAttachJobLogAttribute());
		checkField("label.emailNotify.projectFailure",this.action1.getOnFailureEmailListAttribute(),this.action2.getOnFailureEmailListAttribute());
		checkField("label.emailNotify.projectFailureAttach",this.action1.getOnFailureAttachJobLogAttribute(),this.action2.getOnFailureAttachJobLogAttribute());
		checkField("label.emailNotify.noFilesFound",this.monitorDefinition1.getNoFilesFoundEmailList(),this.monitorDefinition2.getNoFilesFoundEmailList());
		
		return this.compareResults;
	}
	
	/**
	 * Both arguments must be FTPMonitorDefinition instances or the casts throw ClassCastException;
	 * only the resource name is compared.
	 */
	private void compareFTPMonitorDefinition(MonitorDefinition md1, MonitorDefinition md2){
		FTPMonitorDefinition ftpMonitorDef1 = (FTPMonitorDefinition)md1;
		FTPMonitorDefinition ftpMonitorDef2 = (FTPMonitorDefinition)md2;
		checkField("label.resource",ftpMonitorDef1.getResourceName(),ftpMonitorDef2.getResourceName());
		
	}
	
	/**
	 * A new decoder is built per call with the default bean config and the monitor alias map; the
	 * decoded object must be a MonitorDefinition or the cast throws ClassCastException.
	 */
	private MonitorDefinition getMonitorDefinition(String xml) throws DecodingException{
		XMLBeanDecoder decoder = new XMLBeanDecoder();       
        decoder.setConfig(BeanConfig.getDefaultConfig());
        decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
        MonitorDefinition md = (MonitorDefinition)decoder.decode(xml);        
        return md;		
	}
	
	/**
	 * Uses the same decoder setup as getMonitorDefinition. The action type only picks which
	 * concrete class the decoded object is cast to, so a type that does not match the XML throws
	 * ClassCastException.
	 */
	private AbstractCallProjectAction getActionDefinition(ActionType actionType, String xml) throws DecodingException{
		XMLBeanDecoder decoder = new XMLBeanDecoder();       
        decoder.setConfig(BeanConfig.getDefaultConfig());
        decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);
        AbstractCallProjectAction  action = null;
        if(actionType == ActionType.CALL_PROJECT){
        	action = (CallProjectAction)decoder.decode(xml);
        }else{
        	action = (CallAgentProjectAction)decoder.decode(xml);
        }        
        return action;		
	}
	
	//Reports only a password change
	public List<DifferenceResult> passwordUpdate() {
		this.compareResults = new ArrayList<DifferenceResult>(1);
		result = new DifferenceResult(getBundleString("label.password"), getBundleString("remark.password"));
		this.compareResults.add(result);
		return this.compareResults;
	}	
	
	@Override
	public String getBundleString(String key) {
		// The bundle is looked up on each call in the system log locale from the current settings;
		// a missing key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.MonitorComparator",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
