/*
 * Drives the page that upgrades outdated agents to the newest agent upgrader package. getSoftware
 * looks that package up once and caches it. getDataModel uses its version to find outdated agents
 * in the domains where the user may manage agents, selects all of them by default and wraps them
 * in a data model. upgrade then checks the selection and the user's rights, applies the cached
 * package to the selected agents and returns the return form's navigation outcome. Any failure
 * returns null so the user stays on the page.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentUpgradeForm implements Serializable {

	private static final long serialVersionUID = 5876035596590710660L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentUpgradeForm.class);
	
	public static final String FORM_ID = "agentUpgradeForm";
	public static final String PAGE_ID = "agentUpgrade";
	
	/**
	 * Built once by getDataModel. It stays null while the software lookup fails, so a later call
	 * tries again.
	 */
	private AgentUpgradeDataModel dataModel = null;
	private ReturnFormInterface returnForm = null;
	/**
	 * Bound to the page selection. getDataModel fills it with every outdated agent, and upgrade
	 * reads it; null or empty means nothing was chosen.
	 */
	private AgentVO[] selectedAgents = null;
	/**
	 * Set only by getSoftware; null until a lookup succeeds.
	 */
	private SoftwareVO software = null;
	
	public AgentUpgradeForm(ReturnFormInterface returnForm) {
		this.returnForm = returnForm;
	}
	
	public String upgrade() {
		try {			
			if(selectedAgents == null || selectedAgents.length < 1) {
				UIUtilities.addError(getBundle().getString("error.selectionRequired"));
				return null;
			}
			
			if(!AdminClientUIUtilities.doesUserHaveAgentAction(IAMAction.AGENTS_MANAGE, selectedAgents)) {				
				UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
				return null;
			}
			
			// Passes the cached software field as it stands, so it depends on getSoftware having
			// run first, normally while the page renders.
			AgentAPI.applyUpgrade(AdminClientUIUtilities.getAdminUserSession(), software, Arrays.asList(selectedAgents));
			
			// Integer.toString keeps MessageFormat from applying locale grouping: 1200 agents
			// appear as "1200", not "1,200".
			UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.upgraded"), Integer.toString(selectedAgents.length)));
		} catch(FileSystemException fse) {
			UIUtilities.addError(fse.getMessage());
			return null;
		} catch(IOException ioe) {
			UIUtilities.addError(ioe.getMessage());
			return null;
		}catch(Exception e) {
			LOGGER.error("Error applying upgrades to agents");
			AdminClientActions.handleUnexpectedError();
			return null;
		}
		
		return returnForm.getNavigationReturnOutcome();
	}
	
	
	public String cancel() {
		return returnForm.getNavigationReturnOutcome();
	}
	
	public SoftwareVO getSoftware() {		
		// A failed lookup is logged and swallowed and leaves the field null, so the next call
		// retries.
		if(software == null) {
			try {
				software = SoftwareAPI.getLatestSoftware(ProductType.AGENT, PackageType.UPGRADER);
			}catch(Exception e) {
				LOGGER.error("Error retrieving latest software for upgrading agents", e);
			}			
		}
		 
		return software;
	}
	
	public AgentUpgradeDataModel getDataModel() {				
		if(dataModel == null) {
			try {
				SoftwareVO sv = getSoftware();
				if(sv != null) {					
					// Finds agents whose version is below the latest package version, limited to
					// domains the user may manage.
					List<AgentVO> agents = AgentAPI.getOutdatedAgents(getAllowedDomainsForManage(), sv.getVersion());
					// With no outdated agents, the selection is left as it was rather than set to
					// an empty array.
					if(agents.size() > 0) {				
						selectedAgents = new AgentVO[agents.size()];
						//by default select all agents.
						selectedAgents = agents.toArray(selectedAgents);
					}
				
					// An empty list still yields a model, so the table renders empty. Only a
					// missing package leaves the model null.
					dataModel = new AgentUpgradeDataModel(agents);
				}
			}catch(Exception e) {
				LOGGER.error("Error retrieving outdated agents", e);
			}			
		}
		
		return dataModel;
	}
	
	private static List<DomainVO> getAllowedDomainsForManage(){
		// Keeps only the currently selected domains in which the user holds AGENTS_MANAGE.
		return AdminClientUIUtilities.getSelectedDomains().stream().filter(vo -> AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.AGENTS_MANAGE, vo)).collect(Collectors.toList());
	}
	
	public String getAgentVersion(AgentVO vo) {
		// Major 2, minor 1 and patch 0 give "2.1.0", which Version then turns into its full form.
		String version = vo.getMajorVersion() + "." + vo.getMinorVersion() + "." + vo.getPatchVersion();
		return new Version(version).getFullVersion();
	}
	
	public String getFormattedReleaseDate() {
		String returnValue = "";
		
		if(getSoftware() != null) {
			SoftwareVO vo = getSoftware();
			returnValue = UIFormatter.formatTimestampToDate(DPASettings.getCurrentSettings().getLocale(), vo.getReleaseDate());
		}
		
		return returnValue;
	}
	
	public AgentVO[] getSelectedAgents() {
		return selectedAgents;
	}
	
	public void setSelectedAgents(AgentVO[] selectedAgents ) {
		this.selectedAgents = selectedAgents;
	}
	
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.AgentUpgrade", AdminClientUIUtilities.getCurrentLanguage());
	}
}
