/*
 * Edits the self-registration rules, an ordered list of email-domain patterns, each mapped to
 * allow, deny or invite-only, with per-rule template and approval options. The form works on a
 * clone of the shared settings and lets the page add, delete and reorder rules around a last rule
 * that stays at the end. On save it validates the patterns, clears the options that deny rules
 * don't use and stores the settings. As a SaveHandler it also tracks unsaved changes and can save
 * before navigating away.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationRuleVO;
import com.evtenia.dpa.dao.RegistrationRuleVO.RegistrationRuleStatus;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfRegistrationSettingsForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = -6932417053881354685L;

	private Logger LOGGER = LoggerFactory
			.getLogger(SelfRegistrationSettingsForm.class);

	/**
	 * Object returned by clone(), so page edits go to this form's object rather than to the shared
	 * instance until save.
	 */
	private SelfRegistrationSettings settings = null;

	/**
	 * The rules list that add, delete and the move methods edit in place; its last entry is the
	 * one kept at the end.
	 */
	private List<RegistrationRuleVO> rules = null;
	private List<SelectItem> availableTemplates = null;
	private List<SelectItem> availableStatuses = null;
	private RegistrationRuleVO selectedRule = null;

	/**
	 * Set through changesMade() and cleared only after a save that has no pending navigation
	 * target.
	 */
	private boolean changesMade = false;
	private String navigateTo = null;

	public SelfRegistrationSettingsForm() {
		try {
			this.settings = SelfRegistrationSettings.getInstance().clone();
		} catch (CloneNotSupportedException e) {
			LOGGER.error(e.getMessage(), e);
		}
		this.rules = settings.getRegistrationRules();
	}

	public SelfRegistrationSettings getSettings() {
		return this.settings;
	}

	public List<RegistrationRuleVO> getRegistrationRules() {
		return this.rules;
	}

	public void setRegistrationRules(List<RegistrationRuleVO> rules) {
		this.rules = rules;
	}

	/**
	 * Built once: three options, in the order allow, deny, invite-only, each with the status code
	 * as value and the label as text.
	 */
	public List<SelectItem> getAvailableStatuses() {
		if (availableStatuses == null) {
			availableStatuses = new ArrayList<SelectItem>(3);
			availableStatuses.add(new SelectItem(
					RegistrationRuleStatus.ALLOW.getCode(),
					RegistrationRuleStatus.ALLOW.getLabel()));
			availableStatuses.add(new SelectItem(
					RegistrationRuleStatus.DENY.getCode(),
					RegistrationRuleStatus.DENY.getLabel()));
			availableStatuses.add(new SelectItem(
					RegistrationRuleStatus.INVITE_ONLY.getCode(),
					RegistrationRuleStatus.INVITE_ONLY.getLabel()));
		}
		return availableStatuses;
	}

	/**
	 * A built list is cached; a DAOException returns a fresh empty list without caching it, so the
	 * next call queries again.
	 */
	public List<SelectItem> getAvailableTemplates() {
		if (CollectionsUtilities.isEmpty(availableTemplates)) {
			RDBMSDAOFactory factory = RDBMSDAOFactory.getInstance();
			WebUserTemplateDAO templateDAO = factory.getWebUserTemplateDAO();
			List<WebUserTemplateVO> templates = null;
			try {
				templates = templateDAO.getWebUserTemplates(null);
			} catch (DAOException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
				return new ArrayList<SelectItem>(1);
			}
			// Each option uses the template id as its value and the template name as its text.
			availableTemplates = new ArrayList<SelectItem>(templates.size());
			for (WebUserTemplateVO template : templates) {
				availableTemplates
						.add(new SelectItem(template.getTemplateId(), template
								.getName()));
			}
		}
		return availableTemplates;
	}

	public int getRegistrationRuleCount() {
		return rules.size();
	}

	/**
	 * New rules start as deny. With rules A, B, C the new rule lands at index 2, giving A, B, new,
	 * C. The list must not be empty, since add(-1, ...) throws IndexOutOfBoundsException.
	 */
	public void addRule() {
		RegistrationRuleVO newRule = new RegistrationRuleVO();
		newRule.setStatus(RegistrationRuleStatus.DENY.getCode());
		// new rules go before the last rule
		rules.add(rules.size() - 1, newRule);
	}

	public void rowClicked(ActionEvent event) {
		this.selectedRule = (RegistrationRuleVO) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * Removes the rule last recorded by rowClicked; the list is unchanged if that rule is not
	 * found in it.
	 */
	public void deleteRule() {
		rules.remove(selectedRule);
	}

	/**
	 * Index 0 can't go higher, and -1 means the selection is not in the list, so both return
	 * early. For index 2, the rule is removed and reinserted at 1.
	 */
	public void moveUp() {
		int selectedIndex = rules.indexOf(selectedRule);
		if (selectedIndex <= 0) {
			return;
		}
		rules.remove(selectedIndex);
		rules.add(selectedIndex - 1, this.selectedRule);
	}

	/**
	 * Stops at index size-2 so that no rule swaps past the fixed last rule. Does nothing when no
	 * rule is selected (-1).
	 */
	public void moveDown() {
		int selectedIndex = rules.indexOf(selectedRule);
		// the last rule stays in place
		if (selectedIndex < 0 || selectedIndex >= rules.size() - 2) {
			return;
		}
		// For example, the rule at index 1 of five is removed and reinserted at 2.
		rules.remove(selectedIndex);
		rules.add(selectedIndex + 1, this.selectedRule);
	}

	/**
	 * Runs validate first; deny rules then get template id 0 and have their approval, notify and
	 * email-as-name flags turned off before the list is stored.
	 */
	public String save() {

		if (!validate()) {
			return null;
		}
		for (RegistrationRuleVO rule : rules) {
			if (rule.getStatus().equals(RegistrationRuleStatus.DENY.getCode())) {
				rule.setTemplateId(0);
				rule.setRequiresApproval(false);
				rule.setNotifyWebUserManagers(false);
				rule.setEmailAsUserName(false);
			}
		}
		settings.setRegistrationRules(rules);
		try {
			settings.save(AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(getBundleString("info.settingsUpdated"));
			// With a navigation target set, the method returns that path at once, so the reset of
			// changesMade and the kept flash messages below apply only to a plain save.
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}

		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
		this.changesMade = false;
		// Keeping the flash messages lets the success info survive the navigation back to this
		// page.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "selfRegistrationSettings";
	}

	/**
	 * Trims each pattern in place and fails on the first empty pattern or the first duplicate
	 * after trimming; " a.com" and "a.com" collide. It returns after the first error, so only one
	 * message appears.
	 */
	private boolean validate() {
		Set<String> emailPatterns = new HashSet<String>();
		for (RegistrationRuleVO rule : rules) {
			String pattern = rule.getRuleDomain();
			if (StringUtilities.isEmpty(pattern)) {
				UIUtilities.addError(getBundleString("error.emailPatternRequired"));
				return false;
			}
			rule.setRuleDomain(pattern.trim());
			if (!emailPatterns.add(rule.getRuleDomain())) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.duplicateEmailPatterns"), rule.getRuleDomain()));
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isChangesMade() {
		return this.changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * Success means save returned an outcome. On success the messages go to the session for the
	 * next page; on failure the form is re-rendered to show the errors. The continueNav callback
	 * parameter tells the page whether to go on.
	 */
	@Override
	public String saveRedirect() {
		boolean success = save() != null;

		if (success) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("selfRegistrationSettingsForm");
		}

		UIUtilities.addCallbackParam("continueNav", success);
		return "selfRegistrationSettings";
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.webusers.SelfRegistrationSettings",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
