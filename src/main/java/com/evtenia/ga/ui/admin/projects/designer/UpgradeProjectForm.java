/*
 * Upgrades a stored project definition in memory and then saves it, optionally after first copying
 * the untouched original to a new name and category. The constructor compiles a pristine copy of
 * the stored source next to the project being edited. upgradeProject() resolves and checks the
 * copy target, then runs the in-memory steps: check module names, turn each module's dependsOn
 * list into call-module tasks, convert condition expressions, convert rowset references, then set
 * the version. Each step appends to a shared message log that the page shows and can download.
 * finish() writes the copy if requested, commits the upgraded project under the session's write
 * lock, and recompiles it for editing; cancel() puts the pristine copy back into the session
 * instead.
 */
package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.ProjectComponentUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.prefs.UpgradeProjectPreferences;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.expressions.ExpressionConverter;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.ImportElement;
import com.evtenia.ga.projects.Module;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectLocker;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TextElement;
import com.evtenia.ga.projects.XMLCommentElement;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.tasks.callmodule.CallModuleTask;
import com.evtenia.ga.projects.tasks.retrievemail.AbstractFilter;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.event.SelectEvent;

public class UpgradeProjectForm {
	/**
	 * Outcome of the last upgradeProject() call; the page reads it by name through
	 * getCompleteStatus().
	 */
	public static enum CompleteStatus{
		SUCCESS,
		SUCCESS_WITH_ERRORS,
		FAIL;
	}
	
	/**
	 * Database record of the project being upgraded; its id, name, domain and category drive every
	 * lookup below.
	 */
	private ProjectVO projectVO = null;
	/**
	 * Project the upgrade steps modify. When makeCopy is set, upgrade() swaps it for a fresh
	 * compile of the stored source before changing it.
	 */
	private Project project = null;
	private String sourceCategory = null;
	private String destCategory = null;
	private int destCategoryId = 0;
	private String destProjectName = null;
	private File destProjectFile = null;
	/**
	 * Attribute names treated as conditions. Both upgrade passes read this list: conditions get
	 * the expression conversion, and the rowset pass skips them.
	 */
	private List<String> conditionAttributeNames = null;
	/**
	 * Upgrade log shown to the user and written by downloadUpgradeLog(); each log helper appends
	 * to it in call order.
	 */
	private List<Message> messages = null;
	private int rowsetUpdateCount = 0;
	private int conditionUpdateCount = 0;
	/**
	 * Set when any single condition or rowset conversion fails. The upgrade keeps going, and
	 * upgradeProject() then reports SUCCESS_WITH_ERRORS instead of SUCCESS.
	 */
	private boolean hasErrors = false;
	/**
	 * Becomes true only when commitChanges() finds that this session does not hold the write lock;
	 * isUpgradeDisabled() reports it.
	 */
	private boolean projectLocked = false;
	private boolean makeCopy = false;
	private List<String> upgradeItems = null;
	private CompleteStatus completeStatus = null;
	private MessageFormat startedRowSetMF = null;
	private MessageFormat finishedRowSetMF = null;
	private MessageFormat startedConditionMF = null;
	private MessageFormat finishedConditionMF = null;
	private com.evtenia.ga.projects.compiler.Compiler compiler = null;
	private UpgradeProjectPreferences preferences = null;
	/**
	 * Compile of the stored source, taken before any upgrade step runs. It is the source of the
	 * backup copy and is what cancel() restores.
	 */
	private Project originalCachedProject = null;
	/**
	 * Stays null in agent mode, where the source is read by project id, so compile calls receive a
	 * null path there.
	 */
	private File projectFile = null;
	/**
	 * Set when the condition pass meets an import element, so the log can warn that imported
	 * content was not upgraded.
	 */
	private boolean containsImport = false;
	private ExpressionConverter expressionConverter = null;
	
	public UpgradeProjectForm(ProjectVO vo, Project project) {
		this.projectVO = vo;
		this.project = project;
		
		this.compiler = CompilerFactory.getCompiler(CompilerType.DESIGN, 
				vo.getAgentId(), 
				vo.getAgentGroupId(), 
				AdminClientUIUtilities.getCurrentPrincipal().getId(),
				vo.getDomain(), 
				AdminClientUIUtilities.getCurrentLanguage());
		
		// The folder currently open in the project UI is taken as the source category and also as
		// the default copy target.
		this.sourceCategory = ProjectUIUtilities.getCurrentProjectFolder();
		
		String contents = null;
		
		// Outside agent mode the XML is read from the project's file location; in agent mode it
		// comes from the store by id.
		if(!AdminClientUIUtilities.isAgentMode()) {
			this.projectFile = new ProjectLocation(this.sourceCategory, vo.getName(), vo.getDomain()).getFile();
			contents = ProjectAPI.getProjectXML(this.projectFile);
		} else {
			contents = ProjectAPI.getProjectXML(vo.getId());
		}
        
		// This compile is separate from the passed-in project, so the upgrade steps never touch
		// originalCachedProject.
		this.originalCachedProject = this.compiler.compile(contents,this.projectFile == null ? null : this.projectFile.getAbsolutePath());
		this.originalCachedProject.setCategoryId(vo.getCategoryId());
		
		// The backup checkbox starts from the user's saved preference, and makeCopyChanged()
		// writes any change back.
		this.preferences = AdminClientUIUtilities.getUserPreferences().getUpgradeProjectPreferences();
		this.makeCopy = this.preferences.getBackupElement();
		this.destCategory = this.sourceCategory;
		this.destCategoryId = vo.getCategoryId();
		// The default copy name adds " v1" to the current name, so a project named Orders is
		// offered as "Orders v1".
		this.destProjectName = project.getName() + " v1";
		this.projectLocked = false;
		this.messages = new ArrayList<Message>();
		this.completeStatus = CompleteStatus.SUCCESS;
		this.conditionAttributeNames = new ArrayList<String>(2);
		this.conditionAttributeNames.add("condition");
		this.conditionAttributeNames.add("executeOnlyIf");
		this.containsImport = false;
		this.expressionConverter = new ExpressionConverter();
		this.hasErrors = false;
	}
	
	public int getProjectId(){
		return this.projectVO.getId();
	}
	
	public Project getProject() {
		return project;
	}
	
	public String getDestCategory() {
		return destCategory;
	}

	public void setDestCategory(String destCategory) {
		this.destCategory = destCategory;
	}

	/**
	 * The selected object is cast to String and used directly as the category path.
	 */
	public void updateDestCategory(SelectEvent e) {
		this.destCategory = (String)e.getObject();
	}

	public String getDestProjectName() {
		return destProjectName;
	}

	public void setDestProjectName(String destProjectName) {
		this.destProjectName = destProjectName;
	}

	public boolean isUpgradeDisabled() {
		return this.projectLocked;
	}
	
	public void setMakeCopy(boolean makeCopy) {
		this.makeCopy = makeCopy;
	}

	public boolean isMakeCopy() {
		return makeCopy;
	}

	/**
	 * Saves the current checkbox value as the user's default backup choice.
	 */
	public void makeCopyChanged(ActionEvent e) {
		this.preferences.setBackupElement(this.makeCopy);
	}

	public List<Message> getMessages() {
		return this.messages;
	}
	
	/**
	 * Runs the upgrade steps and sets completeStatus. A failed copy check stops it before anything
	 * changes; a failure during the upgrade is logged as FAIL. Nothing is saved until finish().
	 */
	public void upgradeProject() {
		if(this.makeCopy) {
			this.destProjectFile = new ProjectLocation(this.sourceCategory, 
					this.projectVO.getName(), 
					this.projectVO.getDomain()).getFile();
			
			try {
				// The category path is resolved under the domain's root category by default.
				int rootId = projectVO.getDomain().getRootCategory();
				
				//in agent mode, use the current agent's root category
				if(AdminClientUIUtilities.isAgentMode()) {
					rootId = AdminClientUIUtilities.getAgentConsole().getRootCategory().getId();
				}
				
				// Turns the chosen path into a category id; a DAOException here is reported as
				// category not found and stops the upgrade.
				CategoryVO vo = CategoryAPI.getDetails(
						UpgradeProjectForm.this.destCategory, 
						rootId);
				
				UpgradeProjectForm.this.destCategoryId = vo.getId();
			
				// Runs the rights and name checks now, so the user learns of a problem before any
				// conversion takes place; copy() runs the same checks again at finish time.
				validateCopy();
			} catch(ProjectUpgradeException e) {
				UIUtilities.addError(e);
				return;
			} catch(DAOException e) {
				e.printStackTrace();
				UIUtilities.addError(getBundleString("error.categoryNotFound"));
				return;
			}
		} else {
			// Without a backup the log warns that the upgrade will overwrite the only copy.
			logWarning(MessageFormat.format(
					getBundleString("warn.noCopy"), 
					this.projectVO.getName()));
		}
		
		// Sent before the upgrade runs, so the client is told to show the log whether it succeeds
		// or fails.
		UIUtilities.addCallbackParam("showUpgradeLog", true);
		
		try {
			upgrade();
			if(this.hasErrors) {
				logWarning(MessageFormat.format(
						getBundleString("warn.upgradeWithErrors"), 
						this.projectVO.getName()));
				this.completeStatus = CompleteStatus.SUCCESS_WITH_ERRORS;
			} else {
				logInfo(MessageFormat.format(
						getBundleString("info.upgradeSuccessful"), 
						this.projectVO.getName()));
				this.completeStatus = CompleteStatus.SUCCESS;
			}
		} catch(Throwable e) {
			this.completeStatus = CompleteStatus.FAIL;
			logError(e);
			logError(MessageFormat.format(
					getBundleString("error.upgradeFailed"), 
					this.projectVO.getName()));
		}
	}
	
	/**
	 * Throws ProjectUpgradeException if the source file is missing (outside agent mode), if the
	 * user lacks either required right, or if the destination name is taken; DAOExceptions are
	 * wrapped the same way.
	 */
	private void validateCopy() throws ProjectUpgradeException{
		if(!AdminClientUIUtilities.isAgentMode() && !this.destProjectFile.exists()) {
			String msg = MessageFormat.format(
					UpgradeProjectForm.getBundleString("error.projectFileNotFound"),
					this.projectFile);
			throw new ProjectUpgradeException(msg);
		}
		
		try {
			CategoryVO dBVO = CategoryAPI.getDetails(this.destCategoryId);
			boolean hasRights = true;
			// Both rights are needed: project creation on the destination category and category
			// management in the project's domain. Missing either one refuses the copy.
			if (!AdminClientUIUtilities.doesUserHaveCategoryAction(IAMAction.PROJECTS_CREATE,
					dBVO) || 
                !AdminClientUIUtilities.doesUserHaveActionInDomain(
                        IAMAction.PROJECTCATEGORIES_MANAGE,
                        this.projectVO.getDomain())){
					hasRights = false;
			}
			
			if (!hasRights) {
				throw new ProjectUpgradeException(MessageFormat.format(
						getBundleString("error.notAuthorized"), 
						this.projectVO.getName()));
			}
			
			// The name check is scoped to the destination category id, so the same name in another
			// category passes.
			if(destProjectExists()) {
				throw new ProjectUpgradeException(MessageFormat.format(
						UpgradeProjectForm.getBundleString("error.projectAlreadyExists"),
						this.destProjectName, this.destCategory));
			}
		} catch (DAOException e) {
			throw new ProjectUpgradeException(e.getMessage(),e);
		}
	}
	
	/**
	 * Writes the backup: checks again, saves the pristine compile under the destination name and
	 * location, and inserts its database record. Any throwable comes back as
	 * ProjectUpgradeException.
	 */
	private void copy() throws ProjectUpgradeException {
		try {
			validateCopy();
			//DO NOT MODIFY THE 'project' variable
			copyProjectFile(this.originalCachedProject);//sets the new fields and save to file
			insertProject(this.projectVO); //insert into database
			// the cached original now carries the copy's name and location, so compile it again from the source
			String contents = AdminClientUIUtilities.isAgentMode()
					? ProjectAPI.getProjectXML(this.projectVO.getId())
					: ProjectAPI.getProjectXML(this.projectFile);
			this.originalCachedProject = this.compiler.compile(contents,this.projectFile == null ? null : this.projectFile.getAbsolutePath());
			this.originalCachedProject.setCategoryId(this.projectVO.getCategoryId());
			// Builds the full name shown in the success message: category "/Sales" and name
			// "Orders v1" give "/Sales/Orders v1". If the category already ends in "/", no second
			// slash is added.
			String name = this.destCategory;
			
			if(!name.endsWith("/"))
				name += "/";
			
			name += this.destProjectName;
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.copySuccessful"), 
					name));
		} catch(Throwable e) {
			throw new ProjectUpgradeException(e.getMessage(),e);
		}
	}
	
	/**
	 * Runs the conversion steps in a fixed order. The duplicate-name check comes first, so it can
	 * throw before any module changes. Conditions are converted before rowsets, and the rowset
	 * pass skips condition attributes. The version is set only if no earlier step threw.
	 */
	private void upgrade() throws IllegalArgumentException, SecurityException, IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, ProjectUpgradeException {
		// With a backup requested, the project is recompiled from the stored source so the steps
		// work on a fresh tree rather than the instance given to the constructor.
		if(this.makeCopy) {
			String contents = null;
			if(!AdminClientUIUtilities.isAgentMode()) {
				this.projectFile = new ProjectLocation(
						this.sourceCategory, 
						this.projectVO.getName(), 
						this.projectVO.getDomain()).getFile();
				contents = ProjectAPI.getProjectXML(this.projectFile);
			} else {
				contents = ProjectAPI.getProjectXML(projectVO.getId());
			}
	        this.project = compiler.compile(contents,this.projectFile == null ? null : this.projectFile.getAbsolutePath());
		}
		validateModules();
		convertDependsOn();
		upgradeConditions();
		upgradeRowSets();
		if(this.containsImport) {
			logWarning(getBundleString("warn.containsImport"));
		}
		
		updateVersionNumber();
	}
	
	private void updateVersionNumber() {
		this.project.setVersionAttribute("2.0");
	}
	
	//module names must be unique, ignoring case
	private void validateModules() throws ProjectUpgradeException{
		List<? extends Module> modules = project.getModuleElements();
		Set<String> names = new HashSet<String>();
		Iterator<? extends Module> it = modules.iterator();
		Module module = null;
		String name = null;
		
		while(it.hasNext()) {
			module = it.next();
			name = module.getName();
			if(!names.add(name.toLowerCase())) {
				String msg = MessageFormat.format(
						UpgradeProjectForm.getBundleString("error.duplicateModuleNames"),
						name);
				throw new ProjectUpgradeException(msg);
			}
		}
	}
	
	/**
	 * For each module with a dependsOn value, inserts one call-module task per listed name at the
	 * front of its children, then clears the attribute. Modules without the attribute are skipped
	 * and not counted.
	 */
	private void convertDependsOn() {
		List<? extends Module> modules = project.getModuleElements();
		logInfo(getBundleString("info.startingModuleUpgrade"));
		Iterator<? extends Module> it = modules.iterator();
		Module module = null;
		String dependsOn = null;
		MessageFormat startedMF = new MessageFormat(getBundleString("info.startedModule"));
		MessageFormat finishedMF = new MessageFormat(getBundleString("info.finishedModule"));
		int count = 0;
		
		while(it.hasNext()) {
			module = it.next();
			dependsOn = module.getDependsOnAttribute();
			if(StringUtilities.isEmpty(dependsOn))
				continue;
			
			logInfo(startedMF.format(new Object[]{module.getName(),dependsOn}));
			// Entries are inserted at increasing indexes, so they keep their listed order ahead of
			// the module's existing children: "a, b" puts a call to a at 0 and a call to b at 1.
			List<String> depList = CollectionsUtilities.csvToList(dependsOn, true);
			Iterator<String> depIt = depList.iterator();
			String dm = null;
			int index = 0;
			CallModuleTask cm = null;
			
			while(depIt.hasNext()) {
				dm = depIt.next();
				cm = new CallModuleTask(module);
				cm.setModuleAttribute(dm);
				module.addChild(index, cm);
				index++;
			}
			
			// The finished line reports how many call-module tasks this module got, which equals
			// the number of list entries.
			logInfo(finishedMF.format(new Object[]{Integer.valueOf(index)}));
			module.setDependsOnAttribute(null);
			count++;
		}
		
		if(count > 0) {
			logInfo(MessageFormat.format(
					getBundleString("info.finishedModuleUpgrade"),
					Integer.valueOf(count)));
		} else {
			logInfo(getBundleString("info.finishedModuleUpgradeNone"));
		}
	}
	
	/**
	 * Resets the counter and message formats, then walks the whole tree from the project root; the
	 * summary line depends on whether any condition changed.
	 */
	private void upgradeConditions() throws IllegalArgumentException, SecurityException, IntrospectionException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		this.conditionUpdateCount = 0;
		logInfo(getBundleString("info.startingConditionUpgrade"));
		this.startedConditionMF = new MessageFormat(getBundleString("info.startedCondition"));
		this.finishedConditionMF = new MessageFormat(getBundleString("info.finishedCondition"));
		upgradeConditions(this.project);
		if(this.conditionUpdateCount > 0) {
			logInfo(MessageFormat.format(
					getBundleString("info.finishedConditionUpgrade"),
					Integer.valueOf(this.conditionUpdateCount)));
		} else {
			logInfo(getBundleString("info.finishedConditionUpgradeNone"));
		}
	}
	
	/**
	 * Depth-first walk that converts each non-empty condition attribute to the new expression
	 * syntax. A conversion error sets hasErrors and the walk goes on; a reflection error ends the
	 * whole upgrade.
	 */
	private void upgradeConditions(ProjectComponentInterface pc) throws IntrospectionException, 
	IllegalArgumentException, 
	IllegalAccessException, 
	InvocationTargetException, 
	SecurityException, 
	NoSuchMethodException {
		// An import element only sets the flag; its attributes and children are left as they are.
		if(pc instanceof ImportElement) {
			this.containsImport = true;
			return;
		}
		
		List<AttributeDescriptor> descriptors = ProjectComponentIntrospector.
        		getProjectComponentDescriptor(pc.getClass(), 
        				AdminClientUIUtilities.getCurrentLanguage()).getAttributes();
		Iterator<AttributeDescriptor> it = descriptors.iterator();
		AttributeDescriptor ad = null;
		
		while(it.hasNext()) {
			ad = it.next();
			if(isUpgradableConditionAttribute(pc,ad.getName())){
				Method m = ad.getReadMethod();
				String expression = null;
				
				// Descriptors of type 6 have an accessor that takes the attribute name as its
				// first argument; all others use a plain getter and setter.
				if(ad.getType() == 6) {
					expression = (String)m.invoke(pc,ad.getName());
				} else {
					expression = (String)m.invoke(pc);
				}
				
				if(StringUtilities.isEmpty(expression))
					continue;
				
				String tagName = pc.getTagName();
				String name = pc.getDisplayString();
				
				// The log names the element by its tag, adding its display string in brackets when
				// the two differ.
				if(!tagName.equals(name))
					tagName += " (" + name + ")";
				
				logInfo(this.startedConditionMF.format(new Object[]{expression,tagName}));
				
				try {
					// The attribute is written only after a successful conversion; on failure the
					// old expression stays in place.
					expression = this.expressionConverter.convertExp1ToExp2(expression);
					m = ad.getWriteMethod();
					
					if(ad.getType() == 6) {
						m.invoke(pc,ad.getName(),expression);
					} else {
						m.invoke(pc,expression);
					}
						
					this.conditionUpdateCount++;
					logInfo(this.finishedConditionMF.format(new Object[]{expression}));
				} catch(ExpressionException e) {
					this.hasErrors = true;
					String msg = getBundleString("error.conditionUpgradeFailed");
					logError(msg + " " + e.getMessage());
				}
			}
		}
		
		List<? extends ProjectComponentInterface> children = pc.getChildren();
		Iterator<? extends ProjectComponentInterface> pt = children.iterator();
		ProjectComponentInterface child = null;
		
		while(pt.hasNext()) {
			child = pt.next();
			upgradeConditions(child);
		}
	}
	
	/**
	 * Same structure as the condition pass, but for rowset references in other attributes, counted
	 * in rowsetUpdateCount.
	 */
	private void upgradeRowSets() throws IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, IntrospectionException {
		this.rowsetUpdateCount = 0;
		logInfo(getBundleString("info.startingRowSetUpgrade"));
		this.startedRowSetMF = new MessageFormat(getBundleString("info.startedRowSet"));
		this.finishedRowSetMF = new MessageFormat(getBundleString("info.finishedRowSet"));
		upgradeRowSets(this.project);
		if(this.rowsetUpdateCount > 0) {
			logInfo(MessageFormat.format(
					getBundleString("info.finishedRowSetUpgrade"),
					Integer.valueOf(this.rowsetUpdateCount)));
		} else {
			logInfo(getBundleString("info.finishedRowSetUpgradeNone"));
		}
	}
	
	/**
	 * Depth-first walk that reads each eligible string attribute, converts the rowset references
	 * it contains, and writes back only values that changed.
	 */
	private void upgradeRowSets(ProjectComponentInterface pc) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, IntrospectionException {
		List<AttributeDescriptor> descriptors = ProjectComponentIntrospector.
        getProjectComponentDescriptor(pc.getClass(), 
                	AdminClientUIUtilities.getCurrentLanguage()).getAttributes();
		Iterator<AttributeDescriptor> it = descriptors.iterator();
		AttributeDescriptor ad = null;
		String attributeName = null;
		Method m = null;
		String expression = null;
		boolean allowsDoc = true;
		
		while(it.hasNext()) {
			ad = it.next();
			attributeName = ad.getName();
			// Only attributes that allow variables, are visible, are written to XML and are
			// readable are looked at; text elements are skipped entirely.
			allowsDoc = ProjectComponentUtilities.isAllowsVariables(ad);
			
			//don't update conditions with rowset references
			if(isUpgradableConditionAttribute(pc,attributeName) ||
					pc instanceof TextElement ||
					!allowsDoc ||
					!ad.isVisible() ||
					ad.isExcludeFromXML() ||
					!ad.isReadable())
				continue;

			m = ad.getReadMethod();
			
			if(ad.getType() == 6) {
				expression = (String)m.invoke(pc,ad.getName());
			} else {
				expression = (String)m.invoke(pc);
			}
			
			// Attributes with no property reference are skipped before calling the converter.
			if(StringUtilities.isEmpty(expression) ||
					!ProjectUtilities.containsProperty(expression))
				continue;
			
			try {
				String newExp = this.expressionConverter.convertRowsetReferences(expression);
				// An unchanged result is neither written nor counted, so the count is the number
				// of attributes actually rewritten.
				if(!newExp.equals(expression)) {
					logInfo(this.startedRowSetMF.format(new Object[]{expression,attributeName}));
					updateAttribute(pc,ad,newExp);
					this.rowsetUpdateCount++;
					logInfo(this.finishedRowSetMF.format(new Object[]{newExp}));
				}
			} catch(ExpressionException e) {
				this.hasErrors = true;
				// The started line is logged before the error, so the log shows which expression
				// and attribute failed.
				logInfo(this.startedRowSetMF.format(new Object[]{expression,attributeName}));
				String msg = getBundleString("error.rowsetUpgradeFailed");
				logError(msg + " " + e.getMessage());
			}
		}
		
		List<? extends ProjectComponentInterface> pcs = pc.getChildren();
		Iterator<? extends ProjectComponentInterface> pt = pcs.iterator();
		ProjectComponentInterface child = null;
		
		while(pt.hasNext()) {
			child = pt.next();
			upgradeRowSets(child);
		}
	}
	
	/**
	 * True only for the names in conditionAttributeNames, and never for either mail filter class,
	 * whose condition attributes are left out of both passes.
	 */
	private boolean isUpgradableConditionAttribute(ProjectComponentInterface pc, String attributeName) {
		if (this.conditionAttributeNames.contains(attributeName) && 
				!(pc instanceof AbstractFilter) && 
				!(pc instanceof com.evtenia.ga.projects.tasks.retrievemail.v2.AbstractFilter)){
			return true;
		}
	    
		return false;
	}
	
	/**
	 * Saves the upgraded project to the store, and to its file outside agent mode. Returns false
	 * after adding an error message if the session lacks the write lock or the save fails.
	 */
	private boolean commitChanges() {
		//if we could not obtain a write lock, cancel the upgrade
        ProjectLocker locker = ProjectLocker.getInstance();
        // The lock must already be held by this HTTP session; this code does not acquire it.
        if(!locker.isLocked(this.projectVO.getId(),UIUtilities.getSession().getId())) {
        	UIUtilities.addError(
        			getBundleString("error.noWriteLock"));
        	this.projectLocked = true;
        	return false;
        }
        
        // The name is read before saving so the success message names the project that was saved.
        String name = this.project.getName();
        
        this.projectVO.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
        
        try {
        	ProjectAPI.update(
        			AdminClientUIUtilities.getAdminUserSession(), 
        			this.projectVO, 
        			this.project, 
        			AdminClientUIUtilities.isAgentMode());
        	if(!AdminClientUIUtilities.isAgentMode()) ProjectUIUtilities.saveProjectToFile(project);
        	UIUtilities.addInfo(
        			MessageFormat.format(getBundleString("info.saved"), name)
        			);
        } catch (DataIntegrityException e) {
			UIUtilities.addError(getBundleString("error.dataIntegrity"));
			return false;
		} catch (Throwable e) {
			UIUtilities.addError(e);
			e.printStackTrace();
			return false;
		}
        
        return true;
	}
	
	/**
	 * Creates the database record for the backup. It starts from a clone of the source record,
	 * takes the destination name and category, and marks the current user as creator and modifier.
	 */
	private void insertProject(ProjectVO oldProjectVO) 
	throws DAOException,
	CloneNotSupportedException,
	BasicValidationException {
		ProjectVO newVO = oldProjectVO.clone();
		newVO.setName(this.destProjectName);
		newVO.setDescription(this.project.getDescription());
		newVO.setCategoryId(this.destCategoryId);
		String user = AdminClientUIUtilities.getCurrentUser();
		newVO.setCreatedBy(user);
		newVO.setModifiedBy(user);
		// The stored content is the pristine compile, which copyProjectFile() has already renamed
		// and relocated.
		ProjectAPI.insert(AdminClientUIUtilities.getAdminUserSession(), 
				newVO,
				this.originalCachedProject,
				AdminClientUIUtilities.isAgentMode());
	}
	
	private boolean destProjectExists() throws DAOException {
		 return ProjectAPI.doesProjectExist(AdminClientUIUtilities.getAdminUserSession(),
                 this.destProjectName,
                 this.destCategoryId);
	}
	
	/**
	 * Changes the given project in place: its location moves under the destination category and
	 * its name attribute becomes the destination name before it is saved to file.
	 */
	private void copyProjectFile(Project p) throws DAOException, IOException {
		// A category object with only the id set is enough to look up the destination's absolute
		// path.
		CategoryVO vo = new CategoryVO();
		vo.setId(this.destCategoryId);
		
		//sets the location based on the category id of the parent
		p.setLocation(ProjectUIUtilities.computeProjectAbsoluteLocation(
				CategoryAPI.getAbsolutePath(
						AdminClientUIUtilities.getAdminUserSession(),
						vo
						),
				this.destProjectName,
				this.projectVO.getDomain()
				).getPath());
		
		//sets the name attribute inside the project
		p.setNameAttribute(this.destProjectName);
		ProjectUIUtilities.saveProjectToFile(p);
	}
	
	/**
	 * Built once on first call from five bundle keys and then reused; the list grows past its
	 * initial capacity of four.
	 */
	public List<String> getUpgradeItems() {
		if(this.upgradeItems == null) {
			upgradeItems = new ArrayList<String>(4);
			this.upgradeItems.add(
					UpgradeProjectForm.getBundleString("text.upgradeItem1"));
			this.upgradeItems.add(
					UpgradeProjectForm.getBundleString("text.upgradeItem2"));
			this.upgradeItems.add(
					UpgradeProjectForm.getBundleString("text.upgradeItem3"));
			this.upgradeItems.add(
					UpgradeProjectForm.getBundleString("text.upgradeItem4"));
			this.upgradeItems.add(
					UpgradeProjectForm.getBundleString("text.upgradeItem5"));
		}
		
		return this.upgradeItems;
	}
	
	/**
	 * Returns the enum constant name, for example "SUCCESS_WITH_ERRORS", for comparison in the
	 * page.
	 */
	public String getCompleteStatus() {
		return this.completeStatus.name();
	}
	
	/**
	 * Streams the log as a file download named after the project, a space, the current day as
	 * yyyyMMdd, and ".log". Each message's summary goes on its own line.
	 */
	public void downloadUpgradeLog() {
		SimpleDateFormat fd = new SimpleDateFormat("yyyyMMdd");
		String fName = this.projectVO.getName() + " " + fd.format(Long.valueOf(System.currentTimeMillis())) + ".log";

		FacesContext fCtx = FacesContext.getCurrentInstance();
		ExternalContext exContext = fCtx.getExternalContext();
		HttpServletRequest req = (HttpServletRequest) exContext.getRequest();
		HttpServletResponse resp = (HttpServletResponse) exContext.getResponse();
		resp.setHeader("Content-Type", "application/force-download");
		resp.setHeader("Content-Disposition",
				JSFUtilities.getBrowserContentDisposition(
						req.getHeader("User-Agent"), "attachment", fName));
		// The response uses the JVM's default file encoding instead of a fixed charset.
		String charset = System.getProperty("file.encoding");
		resp.setCharacterEncoding(charset);

		PrintWriter out = null;
		
		try {
			out = resp.getWriter();
			Iterator<Message> it = this.messages.iterator();
			Message msg = null;
			
			while(it.hasNext()) {
				msg = it.next();
				out.write(msg.getSummary());
				out.write("\n");
				out.flush();
			}
			
			// Marks the JSF response complete so no page is rendered after the file body.
			FacesContext.getCurrentInstance().responseComplete();
		} catch(Throwable e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
		}
	}
	
	/**
	 * Puts the pristine compile back as the session's current project, discarding the in-memory
	 * upgrade, and returns to the project editor.
	 */
	public String cancel() {
		UIUtilities.getSession().setAttribute(
				SessionAttributes.CURRENT_PROJECT.getAttributeKey(), 
				this.originalCachedProject);
		ProjectUIUtilities.prepareForEditing(this.originalCachedProject, true, false);
		UIUtilities.addInfo(MessageFormat.format(
				getBundleString("info.canceled"),
				this.projectVO.getName()));
		return "configureProject";
	}
	
	/**
	 * Commits the upgrade: backup first if requested, then the save under lock. On any failure it
	 * resets the log and returns null to stay on the page; on success it loads the saved project
	 * for editing.
	 */
	public String finish() {
		if(this.makeCopy) {
			try {
				// The backup is written before the upgraded project is saved, so a failed copy
				// leaves the stored project untouched.
				copy();
			} catch(ProjectUpgradeException e) {
				UIUtilities.addError(e);
				resetUpgrade();
				return null;
			}
		}
		
		if(!commitChanges()) {
			//the changes could not be committed; reset the whole upgrade.
			resetUpgrade();
			return null;
		}
		
		// After saving, the project is read back and compiled again, so the editor gets a tree
		// rebuilt from what was actually stored.
		String contents = null;
		if(!AdminClientUIUtilities.isAgentMode()) {
			this.projectFile = new ProjectLocation(this.sourceCategory, this.projectVO.getName(), this.projectVO.getDomain()).getFile();
			contents = ProjectAPI.getProjectXML(this.projectFile);
		} else {
			contents = ProjectAPI.getProjectXML(projectVO.getId());
		}
		this.project = this.compiler.compile(contents,this.projectFile == null ? null : this.projectFile.getAbsolutePath());
		this.project.setCategoryId(this.projectVO.getCategoryId());
		// Compile errors are shown to the user, but the recompiled project still becomes the
		// current one.
		if(this.compiler.hasErrors()) {
			UIUtilities.addMessages(compiler.getErrors());
		} else {
			UIUtilities.addInfo(MessageFormat.format(
					getBundleString("info.compiled"), 
					this.projectFile));
		}
		UIUtilities.getSession().setAttribute(
				SessionAttributes.CURRENT_PROJECT.getAttributeKey(), 
				this.project);
		ProjectUIUtilities.prepareForEditing(
				this.project, 
				true, 
				false);
		return "configureProject";
	}
	
	/**
	 * Clears only the status and the log; the in-memory project keeps whatever upgrade() changed.
	 */
	private void resetUpgrade() {
		this.completeStatus = CompleteStatus.SUCCESS;
		this.messages = new ArrayList<Message>();
	}
	
	private void logError(Throwable exc) {
		this.messages.add(new Message(Message.Severity.ERROR, exc.getMessage()));
	}
	
	private void logError(String msg) {
		this.messages.add(new Message(Message.Severity.ERROR, msg));
	}
	
	private void logWarning(String msg) {
		this.messages.add(new Message(Message.Severity.WARN, msg));
	}
	
	private void logInfo(String msg) {
		this.messages.add(new Message(Message.Severity.INFO, msg));
	}
	
	public String getSuccessfulStatus() {
		return MessageFormat.format(
				getBundleString("info.upgradeSuccessful"), 
				this.projectVO.getName());
	}
	
	public String getSuccessfulWithErrorsStatus() {
		return MessageFormat.format(
				getBundleString("warn.upgradeWithErrors"), 
				this.projectVO.getName());
	}
	
	public String getFailedStatus() {
		return MessageFormat.format(
				getBundleString("error.upgradeFailed"), 
				this.projectVO.getName());
	}
	
	/**
	 * Looks up the bundle for the current language on every call; a missing key raises
	 * MissingResourceException from ResourceBundle.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.projects.UpgradeProject", 
				AdminClientUIUtilities.getCurrentLanguage()
				).getString(key);
	}

	/**
	 * Writes a converted value through the descriptor's setter; an empty string is stored as null.
	 */
	private void updateAttribute(ProjectComponentInterface pc, AttributeDescriptor ad, String value) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		if (value != null && value.length() < 1) {
			value = null;
		}

		Method m = ad.getWriteMethod();
		
		if(ad.getType() == 6) {
			m.invoke(pc,ad.getName(),value);
		} else {
			m.invoke(pc,value);
		}
		
		//also update the matching simple element or text element
        
        if (ad.getType() == 2) {
            pc.findSimpleElement(ad.getName()).setValue(value);
        }else if (ad.getType() == 3) {
        	if(!(pc instanceof XMLCommentElement))
        		pc.findTextElement().setText(value);
        }
    }
	
	/**
	 * Builds browser settings for the project's domain, stores them in the session under
	 * PROJECT_BROWSER_SETTINGS and opens the browse dialog with the same settings.
	 */
	public void prepareCategoryBrowser() {
		ProjectBrowserSettings settings = new ProjectBrowserSettings(
				true, this.projectVO.getDomain().getId());
		UIUtilities.getSession().setAttribute(
				SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), 
				settings);
		DialogUtils.showProjectBrowseDialog(settings);
	}
}
