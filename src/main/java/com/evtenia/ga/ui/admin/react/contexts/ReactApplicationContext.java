/*
 * Holds what a React page needs at startup, and Jackson serializes it through its public getters,
 * each becoming a JSON property. Subclasses set the three protected fields in their constructors
 * and may override getters. build chooses the subclass by name through
 * ReactApplicationContextCreator. User, environment, labels and menus are read fresh each time a
 * getter is serialized.
 */
package com.evtenia.ga.ui.admin.react.contexts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.react.menu.MenuSchemaBuilder;
import com.evtenia.ga.ui.admin.react.menu.actions.HrefMenuAction;
import com.evtenia.ga.ui.admin.react.menu.parts.Menu;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReactApplicationContext {

	private static final Logger LOGGER = LoggerFactory.getLogger(ReactApplicationContext.class);

	/**
	 * These fields stay null unless a subclass sets them; the matching menu getter then returns
	 * null, which Jackson writes as a null value.
	 */
	protected String pageTemplateName = null;
	protected MenuSchemaBuilder menuSchema = null;
	protected MenuSchemaBuilder userMenuSchema = null;

	public static ReactApplicationContext build(String contextName) {
		return ReactApplicationContextCreator.parse(contextName).create();
	}

	public String getPageTemplateName() {
		return this.pageTemplateName;
	}

	public HrefMenuAction getNavigateToHomePageAction() {
		return new HrefMenuAction("/goanywhere/Dashboard.xhtml");
	}

	public String getProductName() {
		return "GoAnywhere";
	}

	public String getCurrentUser() {
		return SessionUtilities.getCurrentUser();
	}

	public String getSystemEnvironment() {
		return DPASettings.getCurrentSettings().getEnvironmentName();
	}

	public String getSystemName() {
		// Outside a cluster the system name is null.
		if (!SystemInfo.isClusterEnabled()) {
			return null;
		}
		return SystemInfo.getName();
	}

	public boolean getIsHS1DisplayMode() {
		return AdminClientUIUtilities.isHS1DisplayMode();
	}

	public String getHS1Url() {
		// Calls the overridable getter, so a subclass such as the HS1 login page decides whether
		// the lookup runs; a BusinessException is logged and turns into null.
		if (this.getIsHS1DisplayMode()) {
			try {
				return HS1API.getInfo(new SystemSession()).getProductUIRoute();
			} catch (BusinessException e) {
				LOGGER.error(e.getMessage(), e);
				return null;
			}
		}
		return null;
	}

	/**
	 * The annotation replaces the getter-derived key with this bundle name for the map of
	 * localized labels.
	 */
	@JsonProperty("bundle::Appbar/SystemInfo")
	public Map<String, String> getAppbarSystemInfoBundle() {
		Map<String, String> map = new HashMap<>();
		map.put("label.environment", this.getBundleString("label.environment"));
		map.put("label.systemName", this.getBundleString("label.systemName"));
		return map;
	}

	public Menu getMenuSchema() {
		if (this.menuSchema != null) {
			// A new menu tree is built on every call; none is cached.
			return this.menuSchema.build();
		}
		return null;
	}

	public Menu getUserMenuSchema() {
		if (this.userMenuSchema != null) {
			return this.userMenuSchema.build();
		}
		return null;
	}

	private String getBundleString(String key) {
		// Looks up ReactAppMessages for the current language; a missing bundle or key makes
		// ResourceBundle throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.react.ReactAppMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
