package com.evtenia.ga.core.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.services.ServiceSettings;
import com.evtenia.ga.data.agent.AgentRegRuleVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide agent service settings held as a lazily loaded singleton: the "agent." keys of the
 * settings store and the agent self-registration rules. The Agents configuration page edits a
 * clone and saves it.
 */
public class AgentSettings implements ServiceSettings {

	private static final long serialVersionUID = 4630120930557719385L;

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentSettings.class);

	private static final String AUTO_STARTUP = "agent.autoStartup";
	private static final String AUTO_RESUME_ENABLED = "agent.autoResume.enabled";
	private static final String AUTO_RESUME_RETRIES = "agent.autoResume.retries";
	private static final String AUTO_RESUME_INTERVAL = "agent.autoResume.interval";

	/**
	 * Shared by the whole process; created and loaded on the first getCurrentSettings call.
	 */
	private static AgentSettings instance = null;

	private boolean autoStartup = true;
	private boolean autoResumeEnabled = false;
	/**
	 * These defaults must match the ones set at the start of refresh.
	 */
	private int autoResumeRetries = 5;
	/** seconds between two attempts */
	private int autoResumeInterval = 30;
	private List<AgentRegRuleVO> registrationRules = new ArrayList<AgentRegRuleVO>();

	private AgentSettings() {
	}

	/**
	 * A load failure is logged; callers still get an instance holding the defaults.
	 */
	public static synchronized AgentSettings getCurrentSettings() {
		// Static synchronized, so two first callers can not both create and load an instance.
		if (instance == null) {
			instance = new AgentSettings();
			instance.refresh();
		}
		return instance;
	}

	/**
	 * Reloads from the store; values that are missing or empty there keep their defaults.
	 */
	public synchronized void refresh() {
		// Defaults first, so a key removed from the store goes back to its default on reload.
		autoStartup = true;
		autoResumeEnabled = false;
		autoResumeRetries = 5;
		autoResumeInterval = 30;
		try {
			Map<String, String> settings = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO()
					.getSettingsAsMap("agent.%");
			String value = settings.get(AUTO_STARTUP);
			if (!StringUtilities.isEmpty(value))
				autoStartup = StringUtilities.parseBoolean(value);
			value = settings.get(AUTO_RESUME_ENABLED);
			if (!StringUtilities.isEmpty(value))
				autoResumeEnabled = StringUtilities.parseBoolean(value);
			value = settings.get(AUTO_RESUME_RETRIES);
			if (!StringUtilities.isEmpty(value))
				autoResumeRetries = Integer.parseInt(value);
			value = settings.get(AUTO_RESUME_INTERVAL);
			if (!StringUtilities.isEmpty(value))
				autoResumeInterval = Integer.parseInt(value);
			// Loaded last, so any failure above keeps the previous rules.
			registrationRules = AgentAPI.loadRules();
		} catch (DAOException | NumberFormatException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Stores the "agent." keys and replaces the registration rules, then has each system reload
	 * them.
	 */
	public synchronized void save() throws DAOException {
		List<SettingVO> settings = new ArrayList<SettingVO>(4);
		settings.add(new SettingVO(AUTO_STARTUP, String.valueOf(autoStartup)));
		settings.add(new SettingVO(AUTO_RESUME_ENABLED, String.valueOf(autoResumeEnabled)));
		settings.add(new SettingVO(AUTO_RESUME_RETRIES, String.valueOf(autoResumeRetries)));
		settings.add(new SettingVO(AUTO_RESUME_INTERVAL, String.valueOf(autoResumeInterval)));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(settings);
		AgentAPI.updateRegistrationRules(registrationRules);
		// Last, after both the keys and the rules are stored, so a reload sees both.
		SystemWorkerDispatcher.refreshCache(CacheType.AGENT_PREFERENCES);
	}

	/**
	 * A copy whose rules are copies too, so editing it leaves these settings alone.
	 */
	@Override
	public synchronized AgentSettings clone() {
		AgentSettings clone = new AgentSettings();
		clone.autoStartup = autoStartup;
		clone.autoResumeEnabled = autoResumeEnabled;
		clone.autoResumeRetries = autoResumeRetries;
		clone.autoResumeInterval = autoResumeInterval;
		clone.registrationRules = new ArrayList<AgentRegRuleVO>();
		for (AgentRegRuleVO rule : registrationRules) {
			clone.registrationRules.add(rule.clone());
		}
		return clone;
	}

	public boolean isAutoStartup() {
		return autoStartup;
	}

	public void setAutoStartup(boolean autoStartup) {
		this.autoStartup = autoStartup;
	}

	public boolean isAutoResumeEnabled() {
		return autoResumeEnabled;
	}

	public void setAutoResumeEnabled(boolean autoResumeEnabled) {
		this.autoResumeEnabled = autoResumeEnabled;
	}

	public int getAutoResumeRetries() {
		return autoResumeRetries;
	}

	public void setAutoResumeRetries(int autoResumeRetries) {
		this.autoResumeRetries = autoResumeRetries;
	}

	public int getAutoResumeInterval() {
		return autoResumeInterval;
	}

	public void setAutoResumeInterval(int autoResumeInterval) {
		this.autoResumeInterval = autoResumeInterval;
	}

	/**
	 * The live list, not a copy; changes to it are what save stores.
	 */
	public List<AgentRegRuleVO> getRegistrationRules() {
		return registrationRules;
	}

	/**
	 * @return whether a self-registration rule already uses the code
	 */
	public boolean isRegistrationCodeUsed(String registrationCode) {
		for (AgentRegRuleVO rule : registrationRules) {
			// Rules without a code never match, and a null argument returns false.
			if (rule.getRegistrationCode() != null && rule.getRegistrationCode().equals(registrationCode)) {
				return true;
			}
		}
		return false;
	}
}
