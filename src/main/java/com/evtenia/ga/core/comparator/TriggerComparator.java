/*
 * Reports the differences between two triggers as DifferenceResult entries. It uses the parent's
 * checkField for single fields and adds its own entries for conditions, call variables and exec
 * arguments; each of those lists is compared as a whole and reported with one generic remark.
 * compare walks the fixed fields, then the condition list, then the action. The action type is
 * compared first, and only when checkField returns false for that label are both actions compiled
 * and compared by their concrete class. Codes such as the status letter and the service number
 * become localized text before comparing. Entries land in the inherited compareResults list, which
 * comparePriority and passwordUpdate replace instead of adding to.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.ConditionVO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.triggers.action.Action;
import com.evtenia.dpa.services.triggers.action.ActionFactory;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.dpa.services.triggers.action.CallLocalProjectAction;
import com.evtenia.dpa.services.triggers.action.CallProjectVariable;
import com.evtenia.dpa.services.triggers.action.CallRemoteProjectAction;
import com.evtenia.dpa.services.triggers.action.CopyAction;
import com.evtenia.dpa.services.triggers.action.DeleteAction;
import com.evtenia.dpa.services.triggers.action.EmailAction;
import com.evtenia.dpa.services.triggers.action.ExecAction;
import com.evtenia.dpa.services.triggers.action.MoveAction;
import com.evtenia.dpa.services.triggers.action.RenameAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

public class TriggerComparator extends GenericComparator{
	/**
	 * Both triggers are null after the no-argument constructor. compare dereferences both, so it
	 * needs the two-argument constructor, while comparePriority and passwordUpdate read neither.
	 */
	private TriggerVO trigger1 = null;
	private TriggerVO trigger2 = null;
	
	public TriggerComparator(){
		super();
	}
	
	public TriggerComparator(TriggerVO trigger1, TriggerVO trigger2){
		this.trigger1 = trigger1;
		this.trigger2 = trigger2;
	}
	
	public List<DifferenceResult> compare(){
		checkField("label.name", trigger1.getName(), trigger2.getName());
		checkField("label.domain", trigger1.getDomain().getName(), trigger2.getDomain().getName());
		checkField("label.description", trigger1.getDescription(), trigger2.getDescription());
	
		String status1 = "";
		String status2 = "";
		
		// A status of "A" in either case shows as active; any other value shows as inactive. So
		// two different non-A codes both become the inactive label and produce no status
		// difference.
		if (String.valueOf(trigger1.getStatus()).equalsIgnoreCase("A")){
			status1 = getBundleString("label.active");
		}
		else{
			status1 = getBundleString("label.inactive");
		}
		
		if (String.valueOf(trigger2.getStatus()).equalsIgnoreCase("A")){
			status2 = getBundleString("label.active");
		}
		else{
			status2 = getBundleString("label.inactive");
		}
		
		checkField("label.status", status1, status2);	
		
		checkField("label.stopProcessing", trigger1.isStopProcessing(), trigger2.isStopProcessing());
		
		String service1 = "";
		String service2 = "";
		
		// Service 0 means any service, and every other number, such as 1, 2 or -1, maps to the
		// same "only selected" label. Two triggers with services 1 and 2 therefore give no service
		// difference here.
		if (trigger1.getService()==0){
			service1 = getBundleString("label.anyService");
		}
		else{
			service1 = getBundleString("label.onlySelected"); 
		}
		
		if (trigger2.getService()==0){
			service2 = getBundleString("label.anyService");
		}
		else{
			service2 = getBundleString("label.onlySelected");
		}
		
		// The selected services are compared only when checkField returns false for the service
		// label. Each service code is looked up as label.permission.<code>, so a code without a
		// bundle entry makes getString throw MissingResourceException. The lists keep each
		// trigger's iteration order before listToCSV joins them.
		if (!checkField("label.service", service1, service2)){
			List<String> services1 = new ArrayList<String>(trigger1.getSelectedServices().size());
			List<String> services2 = new ArrayList<String>(trigger1.getSelectedServices().size());
			
			for(String bundle : trigger1.getSelectedServices()) {
				services1.add(getBundleString("label.permission."+bundle));
			}
			
			for(String bundle : trigger2.getSelectedServices()) {
				services2.add(getBundleString("label.permission."+bundle));
			}
			
			checkField("label.selectedServices", CollectionsUtilities.listToCSV(services1, true), CollectionsUtilities.listToCSV(services2, true));
		}
		
		// compareConditions returns true at the first mismatch, and any mismatch yields a single
		// conditions entry rather than one entry per condition field.
		if (compareConditions()){
			result = new DifferenceResult(getBundleString("label.conditions"),
					  getBundleString("remark.conditions"));
			compareResults.add(result);
		}
		
		// ActionType.parse maps each stored action type to a type whose label is compared. The
		// compiled actions below are built only when that comparison lets the branch run.
		ActionType actionType1 = ActionType.parse(trigger1.getAction().getType());
		ActionType actionType2 = ActionType.parse(trigger2.getAction().getType());
		
		if (!checkField("label.actionType", actionType1.getLabel(), actionType2.getLabel())){
			// Each branch casts action2 to action1's class, so this block relies on both actions
			// having the same concrete type. An action class not listed below gets no detail
			// comparison.
			Action action1 = ActionFactory.getInstance().compile(trigger1.getAction(), true);
			Action action2 = ActionFactory.getInstance().compile(trigger2.getAction(), true);
			
			if (action1 instanceof CallLocalProjectAction){
				// For a local project call, the project, run user and password come from the
				// trigger itself rather than from the compiled action. The password goes through
				// the four-argument checkField with the remark.password key.
				checkField("label.project", trigger1.getProject(), trigger2.getProject());
				checkField("label.user", trigger1.getRunUser(), trigger2.getRunUser());
				checkField("label.password", trigger1.getPassword(), trigger2.getPassword(), "remark.password");
				compareLocalProjectAction((CallLocalProjectAction)action1, (CallLocalProjectAction)action2);
			}
			else if (action1 instanceof CallRemoteProjectAction){
				compareRemoteProjectAction((CallRemoteProjectAction) action1, (CallRemoteProjectAction) action2);
			}
			else if (action1 instanceof CopyAction){
				compareCopyAction((CopyAction)action1, (CopyAction)action2);
			}
			else if (action1 instanceof DeleteAction){
				compareDeleteAction((DeleteAction)action1, (DeleteAction)action2);
			}
			else if (action1 instanceof ExecAction){
				compareExecAction((ExecAction)action1, (ExecAction)action2);
			}
			else if (action1 instanceof MoveAction){
				compareMoveAction((MoveAction)action1, (MoveAction)action2);
			}
			else if (action1 instanceof RenameAction){
				compareRenameAction((RenameAction)action1, (RenameAction)action2);
			}
			else if (action1 instanceof EmailAction){
				compareEmailAction((EmailAction)action1, (EmailAction)action2);
			}
		}
		
		return compareResults;
	}
	
	/**
	 * Compares the two condition lists position by position in iteration order, and lists of
	 * different size differ at once. Within each pair it checks the open paren, attribute id,
	 * expression id, value, close paren and operand in that order, stopping at the first mismatch.
	 * Example: conditions [A, B] against [B, A] are reported as different even though the same
	 * conditions appear.
	 */
	private boolean compareConditions(){
		boolean different=false;
		
		if (trigger1.getConditions().size()!=trigger2.getConditions().size()){
			different=true;
			return different;
		}
		
		Iterator<ConditionVO> itr1 = trigger1.getConditions().iterator();
		Iterator<ConditionVO> itr2 = trigger2.getConditions().iterator();
		
		while(itr1.hasNext()){
			ConditionVO condition1 = itr1.next();
			// itr2.next() is called without hasNext because the sizes were found equal above, so
			// both iterators run out together.
			ConditionVO condition2 = itr2.next();
			
			// evalValue maps null to "", so a null open paren and an empty one count as the same,
			// and equals never runs on null.
			if (!evalValue(condition1.getOpenParen()).equals(evalValue(condition2.getOpenParen()))){
				different = true;
				return different;
			}
			
			if (condition1.getAttributeId()!=condition2.getAttributeId()){
				different = true;
				return different;
			}
			
			if (condition1.getExpressionId()!=condition2.getExpressionId()){
				different = true;
				return different;
			}
			
			if (!evalValue(condition1.getValue()).equals(evalValue(condition2.getValue()))){
				different = true;
				return different;
			}
			
			if (!evalValue(condition1.getCloseParen()).equals(evalValue(condition2.getCloseParen()))){
				different = true;
				return different;
			}
			
			if (!evalValue(condition1.getOperand()).equals(evalValue(condition2.getOperand()))){
				different = true;
				return different;
			}
		}
		return different;
	}
	
	/**
	 * Turns null into the empty string and returns any other value unchanged, so callers can use
	 * equals without a null check.
	 */
	private String evalValue(String value){
		if (value==null){
			return "";
		}
		else{
			return value;
		}
	}
	
	/**
	 * Compares run mode, priority, job queue and job name, then treats the project variables as
	 * one unit.
	 */
	private void compareLocalProjectAction(CallLocalProjectAction act1,
			  							   CallLocalProjectAction act2){
		checkField("label.runMode", act1.getModeAttribute(), act2.getModeAttribute());
		checkField("label.priority", act1.getPriorityAttribute(), act2.getPriorityAttribute());
		checkField("label.jobQueue", act1.getJobQueueNameAttribute(), act2.getJobQueueNameAttribute());
		checkField("label.jobName", act1.getJobNameAttribute(), act2.getJobNameAttribute());
		
		boolean showMsg = false;
		
		// If both variable lists are null, there is no difference. Exactly one null list, a size
		// mismatch, or any pair whose name or value differs sets showMsg. Example: [(x,1)] against
		// [(x,2)] differs by value and yields one variables entry. The loop keeps going after a
		// mismatch, but still only one entry is added.
		if (act1.getVariables()!=null && act2.getVariables()!=null) {
			if (act1.getVariables().size()==act2.getVariables().size()){
				//lets compare the variables
				Iterator<CallProjectVariable> itr1 = act1.getVariables().iterator();
				Iterator<CallProjectVariable> itr2 = act2.getVariables().iterator();
				
				while(itr1.hasNext()) {
					CallProjectVariable v1 = itr1.next();
					CallProjectVariable v2 = itr2.next();
					
					if (!v1.getNameAttribute().equals(v2.getNameAttribute())){
						showMsg = true;	
					}
					
					if (!v1.getValueAttribute().equals(v2.getValueAttribute())){
						showMsg = true;	
					}
				}
			}
			else { 
				showMsg = true;
			}
		} 
		else if (act1.getVariables()==null && act2.getVariables()!=null) {
			showMsg = true;
		} 
		else if (act1.getVariables()!=null && act2.getVariables()==null) {
			showMsg = true;
		}
		
		if (showMsg) {
			result = new DifferenceResult(getBundleString("label.variables"),
					  getBundleString("remark.variables"));
			compareResults.add(result);
		}
	}
	
	/**
	 * Compares the same run settings as the local call, plus the remote resource, project,
	 * override user, override password and its encrypted flag. The variable lists follow the same
	 * null, size and pairwise rules as in compareLocalProjectAction.
	 */
	private void compareRemoteProjectAction(CallRemoteProjectAction act1,
											CallRemoteProjectAction act2){
		checkField("label.resource", act1.getResourceIdAttribute(), act2.getResourceIdAttribute());
		checkField("label.project", act1.getProjectAttribute(), act2.getProjectAttribute());
		checkField("label.overrideUser", act1.getUserAttribute(), act2.getUserAttribute());
		checkField("label.overridePassword", act1.getPasswordAttribute(), act2.getPasswordAttribute(), "remark.password");
		checkField("label.passEncrypted", act1.getPasswordIsEncryptedAttribute(), act2.getPasswordIsEncryptedAttribute());
		checkField("label.runMode", act1.getModeAttribute(), act2.getModeAttribute());
		checkField("label.priority", act1.getPriorityAttribute(), act2.getPriorityAttribute());
		checkField("label.jobQueue", act1.getJobQueueNameAttribute(), act2.getJobQueueNameAttribute());
		checkField("label.jobName", act1.getJobNameAttribute(), act2.getJobNameAttribute());
		
		boolean showMsg = false;
		
		if (act1.getVariables()!=null && act2.getVariables()!=null) {
			if (act1.getVariables().size()==act2.getVariables().size()){
				//lets compare the variables
				Iterator<CallProjectVariable> itr1 = act1.getVariables().iterator();
				Iterator<CallProjectVariable> itr2 = act2.getVariables().iterator();
				
				while(itr1.hasNext()) {
					CallProjectVariable v1 = itr1.next();
					CallProjectVariable v2 = itr2.next();
					
					if (!v1.getNameAttribute().equals(v2.getNameAttribute())){
						showMsg = true;	
					}
					
					if (!v1.getValueAttribute().equals(v2.getValueAttribute())){
						showMsg = true;	
					}
				}
			}
			else { 
				showMsg = true;
			}
		} 
		else if (act1.getVariables()==null && act2.getVariables()!=null) {
			showMsg = true;
		} 
		else if (act1.getVariables()!=null && act2.getVariables()==null) {
			showMsg = true;
		}
		
		if (showMsg) {
			result = new DifferenceResult(getBundleString("label.variables"),
					  getBundleString("remark.variables"));
			compareResults.add(result);
		}
	}
	
	/**
	 * Copy, move and rename share the source-file and when-file-exists checks; copy alone adds the
	 * destination file and preserve-date.
	 */
	private void compareCopyAction(CopyAction act1,
								   CopyAction act2){
		checkField("label.sourceFile", act1.getSourceFileAttribute(), act2.getSourceFileAttribute());
		checkField("label.destFile", act1.getDestinationFileAttribute(), act2.getDestinationFileAttribute());
		checkField("label.destDir", act1.getDestinationDirectoryAttribute(), act2.getDestinationDirectoryAttribute());
		checkField("label.preserveDate", act1.getPreserveTimestampAttribute(), act2.getPreserveTimestampAttribute());
		checkField("label.whenFileExists", act1.getWhenFileExistsAttribute(), act2.getWhenFileExistsAttribute());
	}
	
	private void compareDeleteAction(DeleteAction act1,
			DeleteAction act2){
		checkField("label.deleteFile", act1.getFileAttribute(), act2.getFileAttribute());
	}
	
	/**
	 * Compares the executable, working directory and wait flag, then the argument lists by value
	 * in order. The argument lists follow the null and size rules used for project variables and
	 * add at most one args entry.
	 */
	private void compareExecAction(ExecAction act1,
			ExecAction act2){
		checkField("label.executable", act1.getExecutableAttribute(), act2.getExecutableAttribute());
		checkField("label.workingDir", act1.getWorkingDirAttribute(), act2.getWorkingDirAttribute());
		checkField("label.waitForProcess", act1.getWaitAttribute(), act2.getWaitAttribute());
		
		boolean showMsg = false;
		
		if (act1.getArguments()!=null && act2.getArguments()!=null) {
			if (act1.getArguments().size()==act2.getArguments().size()){
				//lets compare the arguments
				Iterator<ExecAction.Argument> itr1 = act1.getArguments().iterator();
				Iterator<ExecAction.Argument> itr2 = act2.getArguments().iterator();
				
				while(itr1.hasNext()) {
					ExecAction.Argument arg1 = itr1.next();
					ExecAction.Argument arg2 = itr2.next();
					
					if (!arg1.getValueAttribute().equals(arg2.getValueAttribute())){
						showMsg = true;
					}
				}
			}
			else { 
				showMsg = true;
			}
		} 
		else if (act1.getArguments()==null && act2.getArguments()!=null) {
			showMsg = true;
		} 
		else if (act1.getArguments()!=null && act2.getArguments()==null) {
			showMsg = true;
		}
		
		if (showMsg) {
			result = new DifferenceResult(getBundleString("label.args"),
					getBundleString("remark.args"));
			compareResults.add(result);
		}
	}
	
	private void compareMoveAction(MoveAction act1,
			MoveAction act2){
		checkField("label.sourceFile", act1.getSourceFileAttribute(), act2.getSourceFileAttribute());
		checkField("label.destDir", act1.getDestinationDirectoryAttribute(), act2.getDestinationDirectoryAttribute());
		checkField("label.whenFileExists", act1.getWhenFileExistsAttribute(), act2.getWhenFileExistsAttribute());
	}
	
	private void compareRenameAction(RenameAction act1,
			RenameAction act2){
		checkField("label.sourceFile", act1.getSourceFileAttribute(), act2.getSourceFileAttribute());
		checkField("label.newName", act1.getNewNameAttribute(), act2.getNewNameAttribute());
		checkField("label.whenFileExists", act1.getWhenFileExistsAttribute(), act2.getWhenFileExistsAttribute());
	}
	
	/**
	 * Each email attribute is compared separately, so every changed field gives its own entry.
	 */
	private void compareEmailAction(EmailAction act1,
			EmailAction act2){
		checkField("label.fromName", act1.getFromNameAttribute(), act2.getFromNameAttribute());
		checkField("label.from", act1.getFromAttribute(), act2.getFromAttribute());
		checkField("label.to", act1.getToAttribute(), act2.getToAttribute());
		checkField("label.cc", act1.getCcAttribute(), act2.getCcAttribute());
		checkField("label.bcc", act1.getBccAttribute(), act2.getBccAttribute());
		checkField("label.replyTo", act1.getReplyToAttribute(), act2.getReplyToAttribute());
		checkField("label.subject", act1.getSubjectAttribute(), act2.getSubjectAttribute());
		checkField("label.body", act1.getBodyAttribute(), act2.getBodyAttribute());
		checkField("label.contentType", act1.getContentTypeAttribute(), act2.getContentTypeAttribute());
		checkField("label.attachment", act1.getAttachmentAttribute(), act2.getAttachmentAttribute());
	}
	
	/**
	 * Starts a fresh one-slot list, dropping any results gathered earlier, then checks the
	 * priority label with priority2 passed before priority1.
	 */
	public List<DifferenceResult> comparePriority(int priority1, int priority2){
		compareResults = new ArrayList<DifferenceResult>(1);
		checkField("label.priority", priority2, priority1);
		return compareResults;
	}

	/**
	 * Returns a new list holding only a password entry built from the bundle, without comparing
	 * anything or reading either trigger.
	 */
	public List<DifferenceResult> passwordUpdate(){
		compareResults = new ArrayList<DifferenceResult>(1);
		result = new DifferenceResult(getBundleString("label.password"),
									    getBundleString("remark.password"));
		compareResults.add(result);
		return compareResults;
	}
	
	/**
	 * The locale is read from the current DPASettings system-log locale on each call, not from
	 * this object. getString throws MissingResourceException for any key absent from the
	 * TriggerComparator bundle.
	 */
	public String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.TriggerComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
