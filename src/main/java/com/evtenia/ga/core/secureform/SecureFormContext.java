package com.evtenia.ga.core.secureform;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;
import java.util.Locale;

/**
 * What a secure form is loaded for: which form, whether its components are loaded and their
 * settings (such as query options) expanded, whether defaults are formatted, where component
 * errors are collected, the web user filling it in, the domains it must belong to (null for
 * any) and the locale of its text.
 */
public class SecureFormContext {

	/**
	 * Form id, component errors, domains and locale have no setter and are fixed at construction.
	 * The three flags and the web user can change afterwards.
	 */
	private int formId = 0;
	private boolean loadComponents = false;
	private boolean expandSettings = false;
	private boolean formattedDefaults = false;
	/**
	 * The caller's list is held and returned as is. Entries added through getComponentErrors
	 * therefore land in the caller's own list, and it is null when none was given.
	 */
	private List<Exception> componentErrors = null;
	private WebUserVO webUser = null;
	/**
	 * A null list means the form may belong to any domain. An empty list is a different value from
	 * null.
	 */
	private List<DomainVO> domains = null;
	private Locale locale = null;

	public SecureFormContext(int formId, boolean loadComponents, boolean expandSettings, boolean formattedDefaults,
			List<Exception> componentErrors, WebUserVO webUser, List<DomainVO> domains, Locale locale) {
		this.formId = formId;
		this.loadComponents = loadComponents;
		this.expandSettings = expandSettings;
		this.formattedDefaults = formattedDefaults;
		this.componentErrors = componentErrors;
		this.webUser = webUser;
		this.domains = domains;
		this.locale = locale;
	}

	public int getFormId() {
		return formId;
	}

	public boolean isLoadComponents() {
		return loadComponents;
	}

	public void setLoadComponents(boolean loadComponents) {
		this.loadComponents = loadComponents;
	}

	public boolean isExpandSettings() {
		return expandSettings;
	}

	public void setExpandSettings(boolean expandSettings) {
		this.expandSettings = expandSettings;
	}

	public boolean isFormattedDefaults() {
		return formattedDefaults;
	}

	public void setFormattedDefaults(boolean formattedDefaults) {
		this.formattedDefaults = formattedDefaults;
	}

	public List<Exception> getComponentErrors() {
		return componentErrors;
	}

	public WebUserVO getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUserVO webUser) {
		this.webUser = webUser;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public Locale getLocale() {
		return locale;
	}
}
