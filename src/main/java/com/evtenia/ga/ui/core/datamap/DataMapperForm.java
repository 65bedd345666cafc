/*
 * Backing form for the data-mapper dialog. On its first preRender it takes a DataUIMap passed in
 * through the session attribute "DATAMAPVALUE", removing the attribute so it is read only once,
 * and keeps that map's configuration. Every render then publishes the configuration as the request
 * attribute "expressionWizardForm". apply writes the posted mapping back into the map and closes
 * the dialog with the map as its result.
 */
package com.evtenia.ga.ui.core.datamap;

import com.amazonaws.util.Base64;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.projects.designer.BaseJSONResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataMapperForm extends BaseJSONResponse {
	private static Logger LOGGER = LoggerFactory.getLogger(DataMapperForm.class);
	public static final String DATA_MAP = "storedDataMap";
	private DataUIMap map = null;
	private boolean initialized = false;
	private boolean inDialog = false;
	private DataMapConfiguration configuration = null;

	/**
	 * inDialog becomes true whenever the attribute is present, even if it is not a DataUIMap; in
	 * that case map and configuration stay null.
	 */
	public void preRender() {
		if (!initialized) {
			this.initialized = true;
			Object obj = UIUtilities.getSession().getAttribute("DATAMAPVALUE");
			UIUtilities.getSession().removeAttribute("DATAMAPVALUE");

			if (obj != null) {
				if (obj instanceof DataUIMap) {
					this.map = (DataUIMap) obj;
					this.configuration = this.map.getConfiguration();
				}
				this.inDialog = true;
			}
		}
		// Runs on every request, not only the first, so each render sees the configuration.
		UIUtilities.getRequest().setAttribute("expressionWizardForm", this.configuration);
	}

	/**
	 * When editing an EDI definition, the posted JSON is not applied here and the map is returned
	 * unchanged.
	 */
	public void apply() {
		if (!isEditEdiDefConfigured())
			this.updateMap();
		UIUtilities.closeDialog(this.map);
	}

	public void updateMap() {
		String json = UIUtilities.getRequest().getParameter("mapJSON");
		if (this.map != null && json != null) {
			try {
				// The mapJSON parameter is Base64 text, so it is decoded and read as UTF-8 to get
				// the JSON. A missing parameter or a null map skips the update silently.
				byte decodedBytes[] = Base64.decode(json.getBytes());
				String value = new String(decodedBytes, "UTF-8");				
				if (this.map != null && value != null) {
					this.map.applyValues(value);					
				}
			} catch (UnsupportedEncodingException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	public String getApplyButtonLabel() {
		if (this.configuration instanceof EditEdiDefMapConfiguration)
			return getBundleString("editEdiDef.save");
		return getBundleString("button.apply");
	}

	public DataMapConfiguration getConfiguration() {
		return this.configuration;
	}

	public DataUIMap getMap() {
		return map;
	}

	public boolean isInDialog() {
		return inDialog;
	}

	/**
	 * Session timeout minus 10, so 30 becomes 20; a value of 0 or less is returned unchanged.
	 */
	public int getUpdateInterval() {
		int interval = SettingsAPI.getAdminSecuritySettings().getSessionTimeout();
		if (interval > 0)
			interval -= 10;
		return interval;
	}

	/**
	 * Wraps the text in single quotes and puts a backslash before each embedded quote, so it's
	 * becomes 'it\'s'. The replacement "\\\\'" in source is the regex replacement \\', which
	 * yields a literal backslash followed by a quote.
	 */
	public String getJS(String str) {
		return "'" + str.replaceAll("'", "\\\\'") + "'";
	}

	public boolean isEditEdiDefConfigured() {
		if (this.configuration instanceof EditEdiDefMapConfiguration)
			return true;
		return false;
	}

	public String getBundleString(String key) {
		return ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.map.DataMapper", AdminClientUIUtilities.getCurrentLanguage())
				.getString(key);
	}

	/**
	 * MessageFormat inserts argument strings literally, so the message's two placeholders receive
	 * the text '{0}' and 'system.edi.value', quotes included.
	 */
	public String getUnusedMappingError() {		
		return MessageFormat.format(getBundleString("error.unusedMapping"), "'{0}'", "'system.edi.value'");
	}
}
