/*
 * Holds one IP filter entry for a read-only view. At construction it loads the entry's CIDR list
 * from the RDBMS DAO and saves the navigation rule of the form that opened the view. The heading
 * and the help topic depend on whether the entry is an EXEMPTION. done returns the saved rule,
 * which takes the user back to the calling page.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.IPFilterDAO;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;
import java.util.ResourceBundle;

public class ViewIPFilterEntryForm {

	private IPFilterVO vo = null;
	private List<CIDR> cidrs = null;
	private String returnNavigationRule = null;
	
	public ViewIPFilterEntryForm(IPFilterVO vo, BaseNavigationForm form) {
		this.vo = vo;
		// The rule is captured once here, so done keeps returning it even if the calling form
		// changes later.
		this.returnNavigationRule = form.getNavigationRule();
		loadCIDRs();
	}
	
	private void loadCIDRs() {
		IPFilterDAO dao = RDBMSDAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getIPFilterDAO();
		try {
			// On a DAO failure the error is shown and cidrs stays null, so getCidrs then returns
			// null.
			this.cidrs = dao.getCIDREntries(this.vo.getId());
		} catch (DAOException e) {
			UIUtilities.addError(e);
			e.printStackTrace();
		}
	}
	
	public String getHeading() {
		String key = "heading.view.global";
		
		if (this.vo.getType() == IPFilterType.EXEMPTION) {
			key = "heading.view.exempt";
		}		
		return getBundleString(key);
	}

	public String getHelpTopicId() {
		if (this.vo.getType() == IPFilterType.EXEMPTION) {
			// The returned values include the single quotes as part of the string.
			return "'system_ViewExemption'";
		}
		return "'system_ViewIPFilter'";
	}
	
	public boolean isGlobalFilter() {
		return this.vo.getType() == IPFilterType.GLOBAL;
	}
	
	public IPFilterVO getVo() {
		return vo;
	}

	public List<CIDR> getCidrs() {
		return cidrs;
	}
	
	public String done() {
		return this.returnNavigationRule;
	}
	
	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}
	
	private static ResourceBundle getBundle() {
		// The bundle is looked up on every call with the current admin language, so labels follow
		// a language change.
		return ResourceBundle.getBundle(
			"com.evtenia.ga.ui.admin.ipfilter.IPFilterMessages",
			AdminClientUIUtilities.getCurrentLanguage());		
	}

}
