/*
 * Holds a project's variables and lets the user set or encrypt new values for them. loadProperties
 * fills the list by compiling the project definition, fetched through ProjectAPI in agent mode or
 * read from the project file otherwise, and wraps each declared variable. setProperty and encrypt
 * write into the matching entry by name, so they take effect only once the list is loaded.
 */
package com.evtenia.ga.ui.admin.projects.scheduler;

import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.Project;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectVariable;
import com.evtenia.ga.projects.Variable;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

public class ProjectVariablesForm implements Serializable {

	private static final long serialVersionUID = 686587142690814276L;

	//
	// Contains properties
	//
	private List<ProjectVariable> properties = null;

	public ProjectVariablesForm() {
	}

	/**
	 * @return the properties
	 */
	public List<ProjectVariable> getProperties() {
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(List<ProjectVariable> properties) {
		this.properties = properties;
	}

	/**
	 * @param property
	 * @param value
	 */
	public void setProperty(String property, String value) {

		// Only the first variable whose name equals property receives the value. An unknown name,
		// or a list that has not been loaded yet, changes nothing.
		if (properties != null) {
			for (ProjectVariable aPV : properties) {

				if (property.equals(aPV.getName())) {
					aPV.setNewValue(value);
					break;
				}
			}
		}

	}

	protected void loadProperties(String projectName,
			DomainVO domain) {

		String projectLocation = "";
		
		String propertiesXML = "";
		
		// The agent ids stay 0 outside agent mode and are passed to the compiler as 0. In agent
		// mode, projectLocation likewise stays empty.
		int agentGroupId = 0;
		int agentId = 0;
		
		if (AdminClientUIUtilities.isAgentMode()) {
			AgentConsoleSession acs = AdminClientUIUtilities.getAgentConsole();
			agentId = acs.getAgentId();
			agentGroupId = acs.getAgentGroupId();
			try {
				propertiesXML = ProjectAPI.getDetails(AdminClientUIUtilities
						.getAdminUserSession(), projectName, acs
								.getRootCategory().getId(), true).getProjectXML();

			} catch (DAOException e) {
				// A failed lookup returns without any message and leaves the previous properties
				// in place.
				return;
			}
			
		}
		else {
			ProjectLocation projLocation = new ProjectLocation(projectName,domain);
			File projFile = projLocation.getFile();
			// The file must exist, be a regular file and be readable. Otherwise the error message
			// names the expected location and nothing is loaded.
			if (!projFile.exists() || !projFile.isFile() || !projFile.canRead()) {
				UIUtilities.addError(MessageFormat.format(getBundle().getString("error.projectExist"), projLocation.getLocation()));
				return;
			}
				
			projectLocation = projFile.getAbsolutePath();
			propertiesXML = ProjectAPI.getProjectXML(projFile);
			
		}

		com.evtenia.ga.projects.compiler.Compiler compiler = CompilerFactory.getCompiler(CompilerType.RUNTIME,
				agentId, agentGroupId,
				AdminClientUIUtilities.getCurrentPrincipal().getId(), domain,
				AdminClientUIUtilities.getCurrentLanguage());
		
		Project ps = compiler.compile(propertiesXML, projectLocation);
		
		// Compiler errors are only reported; the variables of the compiled project are still
		// loaded.
		if (compiler.hasErrors()) {
			UIUtilities.addMessages(compiler.getErrors());
		}
		
		List<Variable> vs = ps.getVariableElements();

		// When the project has no variable list, properties keeps its previous value instead of
		// becoming empty.
		if (vs != null){
			properties = new ArrayList<ProjectVariable>(vs.size());
			
			for (Variable aVariable : vs) {
				ProjectVariable aPVar = new ProjectVariable(aVariable);
				properties.add(aPVar);
			}
		}
	}
	
	// Action method to encrypt a password and write to new value
	public void encrypt(ActionEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext eContext = context.getExternalContext();
		Map requestMap = eContext.getRequestParameterMap();

		// The name of the variable to update comes from the request parameter variableName, while
		// the value comes from the first editable sibling of the clicked component.
		String pVariableName = (String) requestMap.get("variableName");

		UIComponent component = event.getComponent();
		List<UIComponent> componentList = component.getParent().getChildren();
		Iterator<UIComponent> componentIterator = componentList.iterator();
		while (componentIterator.hasNext()) {
			UIComponent component1 = componentIterator.next();
			if (component1 instanceof EditableValueHolder) {
				EditableValueHolder ehv = (EditableValueHolder) component1;
				String valueToEncrypt = (String) ehv.getValue();
				try {
					// Encryption and the name lookup share one try block. Any Throwable, including
					// one caused by a missing list or a missing parameter, is therefore reported
					// as an error instead of the info message.
					valueToEncrypt = EncryptionTool.encryptPassword(valueToEncrypt);
					for (int i=0; i < properties.size(); i++) {
						ProjectVariable aVariable = properties.get(i);
						if (pVariableName.equals(aVariable.getName())) {
							aVariable.setNewValue(valueToEncrypt);
							break;
						}
					}

					UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.encrypted"), pVariableName));
					
				} catch (Throwable e) {
					UIUtilities.addError(e);
					e.printStackTrace();
				}
				// Only the first editable sibling is processed, whether or not encryption
				// succeeded.
				break;
			}
		}
	}
	
	private ResourceBundle getBundle() {
		// Messages come from this bundle in the current language, and the bundle is looked up
		// again on each call.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.scheduler.ConfigureScheduledJob",
				AdminClientUIUtilities.getCurrentLanguage());
	}
}
