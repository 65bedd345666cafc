/*
 * Lets a user pick a target domain when adding, moving or copying an object. Subclasses supply the
 * object's current domain, the permission to test and the action to run. The constructor captures
 * the candidate domains once: the agent console's single domain in agent mode, otherwise the
 * selected domains. Later queries re-read each domain to drop disabled ones, then drop those where
 * the user lacks the add permission. prepareDomainSelection must run before domainSelected,
 * because the mode it stores decides which action runs.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDomainSelector {

	protected static final int ADD_MODE = 0;
	protected static final int SWITCH_MODE = 1;
	protected static final int COPY_MODE = 2;
	
	protected int mode = ADD_MODE;
	protected List<DomainVO> domains = null;
	protected int selectedDomain = 0;
	protected boolean addAllowed = false;
	
	public AbstractDomainSelector() {
		if (AdminClientUIUtilities.isAgentMode()) {
			//Agent mode
			domains = new ArrayList<DomainVO>(1);
			domains.add(AdminClientUIUtilities.getAgentConsole().getDomain());
		} else {		
			domains = AdminClientUIUtilities.getSelectedDomains();
		}
		
		// Adding is allowed if any captured domain is enabled. This test uses the objects captured
		// at construction, not a fresh lookup.
		for(DomainVO d : domains) {
			if (d.isEnabled()) {
				addAllowed = true;		
				break;
			}
		}
	}	
	
	public int getSelectedDomain() {
		return selectedDomain;
	}

	public void setSelectedDomain(int selectedDomain) {
		this.selectedDomain = selectedDomain;
	}
	
	public void prepareDomainSelection(int theMode) {
		mode = theMode;
		if (mode == COPY_MODE) {
			// Copy mode preselects the object's own domain as the default target.
			selectedDomain = getSelectedObjectDomain().getId();
		}
	}	

	protected abstract String switchDomains();
	
	protected abstract DomainVO getSelectedObjectDomain();
	
	public List<DomainVO> getAvailableDomains() {
		List<DomainVO> avail = getDomainsForAdd();

		switch (mode) {
		case SWITCH_MODE:
			// Switching leaves out the domain the object is already in. The removal depends on
			// DomainVO equality.
			avail.remove(getSelectedObjectDomain());
			return avail;
		default:
			return avail;
		}
	}
	
	public boolean isSingleDomainAddAllowed() {
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}
	
	public boolean isMultiDomainAddAllowed() {
		return isAddAllowed() && getDomainsForAdd().size() > 1;
	}
	
	protected void prepareSelectedDomain() {
		// Zero means nothing has been chosen, so the first permitted domain becomes the default.
		// This throws IndexOutOfBoundsException if no domain is permitted.
		if (selectedDomain == 0) {
			selectedDomain = getDomainsForAdd().get(0).getId();
		}
	}
	
	public boolean isViewingSingleDomain() {
		return getFilteredDomains().size() == 1;
	}
	
	protected List<DomainVO> getFilteredDomains() {
		List<DomainVO> ret = new ArrayList<DomainVO>(domains);
		
		Iterator<DomainVO> it = ret.iterator();
		DomainVO dvo = null;
		while(it.hasNext()) {
			// Each domain is looked up again by id, so a status change since construction decides
			// whether it stays.
			dvo = DomainAPI.getDomain(it.next().getId());
			if (!dvo.isEnabled())
				it.remove();
		}
		
		return ret;
	}
	
	public String domainSelected() {
		switch (mode) {
		case ADD_MODE:
			return performAddAction();
		case SWITCH_MODE:
			return switchDomains();
		case COPY_MODE:
			return performCopyAction();
		default:
			return null;
		}
	}	

	protected abstract String performAddAction();
	
	protected abstract String performCopyAction();	
	
	public boolean isSwitchingDomains() {
		return mode == SWITCH_MODE;
	}
	
	public boolean isAddAllowed() {
		return addAllowed;
	}	
	
	protected abstract IAMAction getAddAction();
	
	protected List<DomainVO> getDomainsForAdd() {
		List<DomainVO> ret = getFilteredDomains();
		
		// getAddAction is called again for every domain tested.
		ret.removeIf(dom -> !AdminClientUIUtilities.doesUserHaveActionInDomain(getAddAction(), dom));
		
		return ret;
	}
	
	protected List<DomainVO> getDomainsForSwitch(DomainVO sDom) {
		List<DomainVO> len = getDomainsForAdd();
		// Unlike getAvailableDomains, this ignores the mode and always removes the given domain.
		len.removeIf(itm -> itm.equals(sDom));
		return len;
	}	
}
