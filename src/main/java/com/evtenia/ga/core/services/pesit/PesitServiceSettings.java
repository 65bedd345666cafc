/*
 * Holds the PeSIT service preferences as a lazily created singleton. On first access it applies
 * defaults, then loads the pesit.% settings and the server ids from the database, logging a load
 * failure instead of throwing it. save writes auto-startup and session timeout as setting rows,
 * stores the server ids and asks the cluster to refresh its PeSIT preference cache; refresh
 * reloads the same instance. GPesitService reads auto-startup and the server ids from it, along
 * with the timeout it passes to the session manager.
 */
package com.evtenia.ga.core.services.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.pesit.PesitAPI;
import com.evtenia.ga.core.services.ServiceSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing PeSIT service preferences. Note the use of a singleton pattern.
 * Use {@link PesitServiceSettings#getCurrentSettings() getCurrentSettings} to access current service settings
 */
public class PesitServiceSettings implements ServiceSettings {

	private static final Logger LOGGER=LoggerFactory.getLogger(PesitServiceSettings.class);
	private static final long serialVersionUID = 7946682000600647958L;
	
	/**
	 * Setting keys; both match the pesit.% pattern that load queries.
	 */
	private static final String AUTO_STARTUP="pesit.autoStartup";
	private static final String SESSION_TIMEOUT="pesit.sessionTimeout";

	private boolean autoStartup=false;
	private int sessionTimeout=0;
	private List<PesitIdentificationVO> serverIds=null;
	
	private static PesitServiceSettings instance = null;
	
	/**
	 * Defaults are auto-startup off and a 300-second session timeout; serverIds is not touched.
	 */
	private void setDefaults() {
		autoStartup=false;
		sessionTimeout=300;
	}
	
	/**
	 * 
	 * @return
	 */
	public static synchronized PesitServiceSettings getCurrentSettings() {
		// Defaults are applied before load, so a failed load still leaves usable scalar values.
		// The instance is kept in that case too, and serverIds stays null if the load failed
		// before reaching it.
		if (instance==null){
			instance=new PesitServiceSettings();
			instance.setDefaults();
			try {
				instance.load();
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(),e);
			}
		}
		return(instance);
	}
	
	/**
	 * Load PeSIT service settings from database
	 * @throws DAOException
	 */
	private synchronized void load() throws DAOException {
		final Map<String, String> map=SettingsAPI.getSettingsAsMap("pesit.%");
		// Defaults are reset first, so a key missing from the database reverts to its default on
		// refresh instead of keeping the previous value.
		this.setDefaults();
		String s=null;
		s=map.get(AUTO_STARTUP);
		if (!StringUtilities.isEmpty(s)) {
			this.autoStartup=StringUtilities.parseBoolean(s);
		} 

		s=map.get(SESSION_TIMEOUT);
		if (!StringUtilities.isEmpty(s)) {
			// A non-numeric timeout such as "abc" is logged and the 300 default stays.
			try {
				this.sessionTimeout=Integer.parseInt(s);
			} catch (RuntimeException e) {
				LOGGER.error("PeSIT service preferences have an invalid value for session timeout",e);
			}
		}
		this.serverIds=PesitAPI.getServerIds();
	}
	
	/**
	 * Persist current preferences to DB
	 * @throws DAOException
	 */
	@Override
	public void save() throws DAOException {

		List<SettingVO> entries=new ArrayList<>(12);
		entries.add(new SettingVO(AUTO_STARTUP, String.valueOf(this.autoStartup)));
		entries.add(new SettingVO(SESSION_TIMEOUT, String.valueOf(this.sessionTimeout)));
		DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().update(entries);
		// Server ids are stored through PesitAPI, apart from the setting rows.
		PesitAPI.updateServerIds(this.serverIds);
		/*
		 * Send a cache refresh message to the cluster members
		 */
		SystemWorkerDispatcher.refreshCache(CacheType.PESIT_PREFERENCES);
	}
	
	/**
	 * 
	 * @return
	 */
	public boolean isAutoStartup() {
		return(this.autoStartup);
	}

	/**
	 * 
	 * @param autoStartup
	 */
	public void setAutoStartup(boolean autoStartup) {
		this.autoStartup = autoStartup;
	}
	
	/**
	 * 
	 * @return
	 */
	public int getSessionTimeout() {
		return(sessionTimeout);
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	/**
	 * Reloads this same instance, so anyone holding the getCurrentSettings object sees the new
	 * values; errors are only logged.
	 */
	public void refresh() {
		try {
			this.load();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Copies the scalar fields and puts a clone of each server id into a new list.
		PesitServiceSettings settings=new PesitServiceSettings();
		settings.autoStartup=this.autoStartup;
		settings.sessionTimeout=this.sessionTimeout;
		settings.serverIds=new ArrayList<>(this.serverIds.size());
		for (PesitIdentificationVO pid : this.serverIds)
			settings.serverIds.add(pid.clone());
		return(settings);
	}

	public List<PesitIdentificationVO> getServerIds() {
		return(this.serverIds);
	}
}
