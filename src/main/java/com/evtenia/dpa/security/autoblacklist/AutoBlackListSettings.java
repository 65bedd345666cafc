/*
 * Holds the auto-blacklist configuration as a lazily created singleton read from the settings
 * store. Keys share the "abl." prefix so load fetches them all with one pattern, applies them over
 * defaults, derives the effective flags and snapshots the loaded values in currentSettings.
 * Callers edit a copy through the setters and call save, which sends new and previous values to
 * SettingsAPI and refreshes the caches. refresh reloads the singleton in place, so holders of the
 * instance see new values.
 */
package com.evtenia.dpa.security.autoblacklist;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.WildcardFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.gateway.GatewayNotifier;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoBlackListSettings implements Serializable
{

	private static final Logger LOGGER = LoggerFactory.getLogger(AutoBlackListSettings.class);
	private static final long serialVersionUID = 2586208558813725936L;
	private static final String PREFIX = "abl.";
	public static final String ENABLED = PREFIX + "enabled";
	public static final String BFM_ENABLED = PREFIX + "bfm.enabled";
	public static final String BFM_SENSITIVITY = PREFIX + "bfm.sensitivity";
	public static final String BFM_BAN_TYPE = PREFIX + "bfm.banType";
	public static final String DOSM_ENABLED = PREFIX + "dosm.enabled";
	public static final String DOSM_SENSITIVITY = PREFIX + "dosm.sensitivity";
	public static final String DOSM_BAN_TYPE = PREFIX + "dosm.banType";
	/**
	 * Nested prefix, so for example MUN_ENABLED is "abl.mun.enabled".
	 */
	private static final String MUN_PREFIX = "mun.";
	public static final String MUN_ENABLED = PREFIX + MUN_PREFIX + "enabled";
	public static final String MUN_USER_NAMES = PREFIX + MUN_PREFIX + "userNames";
	public static final String MUN_BAN_TYPE = PREFIX + MUN_PREFIX + "banType";

	/**
	 * The holder class delays building the singleton, and its first database load, until
	 * getCurrentSettings is first called; class initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		static AutoBlackListSettings instance = new AutoBlackListSettings();
	}

	/**
	 * Snapshot of the values as last loaded; save passes it as the previous state next to the new
	 * one.
	 */
	private List<SettingVO> currentSettings = new ArrayList<>(8);
	private boolean enabled = false;
	private boolean bfmEnabled = false;
	private BFMSensitivity bfmSensitivity = null;
	private BanType bfmBanType = null;
	private boolean dosmEnabled = false;
	private DOSMSensitivity dosmSensitivity = null;
	private BanType dosmBanType = null;
	/**
	 * The effective flags combine the master switch with each monitor's own switch. Only load sets
	 * them, so the setters leave them stale until the next refresh.
	 */
	private transient boolean bfmEffective = false;
	private transient boolean dosmEffective = false;
	private transient boolean munEffective = false;

	//Monitor account protetti e sconosciuti..
	private boolean malUserNameMonitorEnabled = false;
	private BanType malUserNameMonitorBanType = null;
	private String malUserNamesString = null;
	/**
	 * Compiled once per load from the comma-separated user names; empty list when none are
	 * configured.
	 */
	private List<WildcardFilter> malUserNameFilters = null;

	/**
	 * Private: instances come from the holder or from clone, and each one reads the settings
	 * store.
	 */
	private AutoBlackListSettings(){
		setDefaults();
		load();
	}

	public static AutoBlackListSettings getCurrentSettings(){
		return InstanceHolder.instance;
	}

	public boolean isEnabled(){return enabled;}
	public boolean isBfmEnabled(){return bfmEnabled;}
	public BFMSensitivity getBfmSensitivity(){return bfmSensitivity;}
	public BanType getBfmBanType(){return bfmBanType;}
	public boolean isDosmEnabled(){return dosmEnabled;}
	public DOSMSensitivity getDosmSensitivity(){return dosmSensitivity;}
	public BanType getDosmBanType(){return dosmBanType;}

	public void setEnabled(boolean enabled) {this.enabled = enabled;}
	public void setBfmEnabled(boolean bfmEnabled) {this.bfmEnabled = bfmEnabled;}
	public void setBfmSensitivity(BFMSensitivity bfmSensitivity) {this.bfmSensitivity = bfmSensitivity;}
	public void setBfmBanType(BanType bfmBanType) {this.bfmBanType = bfmBanType;}
	public void setDosmEnabled(boolean dosmEnabled) {this.dosmEnabled = dosmEnabled;}
	public void setDosmSensitivity(DOSMSensitivity dosmSensitivity) {this.dosmSensitivity = dosmSensitivity;}
	public void setDosmBanType(BanType dosmBanType) {this.dosmBanType = dosmBanType;}

	public boolean isBfmEffective(){return bfmEffective;}
	public boolean isDosmEffective(){return dosmEffective;}
	public boolean isMalUserNameMonitorEffective(){return munEffective;}

	public boolean isMalUserNameMonitorEnabled() {return malUserNameMonitorEnabled;}
	public void setMalUserNameMonitorEnabled(boolean malUserNameMonitorEnabled) {this.malUserNameMonitorEnabled = malUserNameMonitorEnabled;}
	public BanType getMalUserNameMonitorBanType() {return malUserNameMonitorBanType;}
	public void setMalUserNameMonitorBanType(BanType malUserNameMonitorBanType) {this.malUserNameMonitorBanType = malUserNameMonitorBanType;}
	public String getMalUserNames() {return malUserNamesString;}
	public void setMalUserNames(String malUserNamesString) {this.malUserNamesString = malUserNamesString;}
	public List<WildcardFilter> getMalUserNameFilters(){return malUserNameFilters;}

	/**
	 * Values used when a key is absent or empty: everything disabled, MEDIUM sensitivities and
	 * temporary bans.
	 */
	private void setDefaults()
	{
		enabled = false;
		bfmEnabled = false;
		bfmSensitivity = BFMSensitivity.MEDIUM;
		bfmBanType = BanType.TEMPORARY;
		dosmEnabled = false;
		dosmSensitivity = DOSMSensitivity.MEDIUM;
		dosmBanType = BanType.TEMPORARY;
		malUserNameMonitorBanType = BanType.TEMPORARY;
		malUserNameMonitorEnabled = false;
		malUserNamesString = "";
		malUserNameFilters = new ArrayList<>(0);
	}

	/**
	 * Synchronized so a refresh cannot interleave with another load on the shared singleton.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void load()
	{
		// Resetting first means a key removed from the store falls back to its default instead of
		// keeping the old value.
		setDefaults();
		Map<String,String> result = null;
		try
		{
			// The "%" makes this a prefix match, so every "abl." key comes back in one map.
			result = SettingsAPI.getSettingsAsMap(PREFIX+"%");
			String tmp = null;
			if(!StringUtilities.isEmpty(tmp=result.get(ENABLED)))
				this.enabled = StringUtilities.parseBoolean(tmp);
			if(!StringUtilities.isEmpty(tmp=result.get(BFM_ENABLED)))
				this.bfmEnabled = StringUtilities.parseBoolean(tmp);
			if(!StringUtilities.isEmpty(tmp=result.get(BFM_SENSITIVITY)))
				this.bfmSensitivity = BFMSensitivity.valueOf(tmp.toUpperCase());
			if(!StringUtilities.isEmpty(tmp=result.get(BFM_BAN_TYPE)))
				this.bfmBanType = BanType.valueOf(tmp.toUpperCase());

			if(!StringUtilities.isEmpty(tmp=result.get(DOSM_ENABLED)))
				this.dosmEnabled = StringUtilities.parseBoolean(tmp);
			if(!StringUtilities.isEmpty(tmp=result.get(DOSM_SENSITIVITY)))
				this.dosmSensitivity = DOSMSensitivity.valueOf(tmp.toUpperCase());
			if(!StringUtilities.isEmpty(tmp=result.get(DOSM_BAN_TYPE)))
				this.dosmBanType = BanType.valueOf(tmp.toUpperCase());

			//Monitor nome utenti protetti..
			if(!StringUtilities.isEmpty(tmp=result.get(MUN_ENABLED)))
				malUserNameMonitorEnabled = StringUtilities.parseBoolean(tmp);
			// Only a non-empty value replaces the empty default filter list; the raw string is
			// kept for display and save.
			if(!StringUtilities.isEmpty(tmp=result.get(MUN_USER_NAMES)))
			{
				malUserNamesString = tmp;
				List<String> accounts = CollectionsUtilities.csvToList(malUserNamesString, true);
				malUserNameFilters = new ArrayList<>(accounts.size());
				for(String account : accounts)
				{
					// Blank entries are skipped so an empty item in the CSV produces no filter.
					if(StringUtilities.isEmpty(account))
						continue;
					WildcardFilter filter = new WildcardFilter(account);
					malUserNameFilters.add(filter);
				}
			}
			if(!StringUtilities.isEmpty(tmp=result.get(MUN_BAN_TYPE)))
				malUserNameMonitorBanType = BanType.valueOf(tmp.toUpperCase());

			// Example: enabled=true with bfmEnabled=false gives bfmEffective=false; with
			// enabled=false every monitor is off whatever its own flag.
			this.bfmEffective = this.enabled && this.bfmEnabled;
			this.dosmEffective = this.enabled && this.dosmEnabled;
			this.munEffective = this.enabled && this.malUserNameMonitorEnabled;
			//ricostruisco i settings correnti..
			currentSettings.clear();
			currentSettings.add(new SettingVO(ENABLED,enabled));
			currentSettings.add(new SettingVO(BFM_ENABLED,bfmEnabled));
			currentSettings.add(new SettingVO(BFM_SENSITIVITY,bfmSensitivity));
			currentSettings.add(new SettingVO(BFM_BAN_TYPE,bfmBanType));
			currentSettings.add(new SettingVO(DOSM_ENABLED,dosmEnabled));
			currentSettings.add(new SettingVO(DOSM_SENSITIVITY,dosmSensitivity));
			currentSettings.add(new SettingVO(DOSM_BAN_TYPE,dosmBanType));
			currentSettings.add(new SettingVO(MUN_ENABLED,malUserNameMonitorEnabled));
			currentSettings.add(new SettingVO(MUN_USER_NAMES, malUserNamesString));
			currentSettings.add(new SettingVO(MUN_BAN_TYPE, malUserNameMonitorBanType));
		}catch(Throwable e)
		{
			LOGGER.error("Error loading auto blacklist settings",e);
		}
	}

	/**
	 * Writes the ten values back as SettingVOs. The order and keys match the currentSettings
	 * snapshot so SettingsAPI gets the new and previous values side by side.
	 */
	public void save() throws DAOException
	{
		List<SettingVO> newSettings = new ArrayList<>(8);
		newSettings.add(new SettingVO(ENABLED,enabled));
		newSettings.add(new SettingVO(BFM_ENABLED,bfmEnabled));
		newSettings.add(new SettingVO(BFM_SENSITIVITY,bfmSensitivity));
		newSettings.add(new SettingVO(BFM_BAN_TYPE,bfmBanType));
		newSettings.add(new SettingVO(DOSM_ENABLED,dosmEnabled));
		newSettings.add(new SettingVO(DOSM_SENSITIVITY,dosmSensitivity));
		newSettings.add(new SettingVO(DOSM_BAN_TYPE,dosmBanType));
		newSettings.add(new SettingVO(MUN_ENABLED,malUserNameMonitorEnabled));
		newSettings.add(new SettingVO(MUN_USER_NAMES,malUserNamesString));
		newSettings.add(new SettingVO(MUN_BAN_TYPE,malUserNameMonitorBanType));
		try{
			// A ParseException is printed and swallowed, and the notifications and cache refreshes
			// below still run.
			SettingsAPI.saveAutoBlackListSettings(AdminClientUIUtilities.getCurrentUserVO(), newSettings,
					currentSettings, AdminClientUIUtilities.getAdminUserSession());
		}catch(ParseException e) {e.printStackTrace();}
		// Compares the singleton's loaded master flag with this object's; the gateway hears about
		// the switch only when the two differ.
		if(getCurrentSettings().isEnabled() != enabled)
			GatewayNotifier.updateAutoblacklistStatus(enabled);
		// Both caches are refreshed after each save, the settings one and the filter one that
		// blacklist also refreshes.
		SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_SETTINGS);
		SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
	}

	public void refresh(){load();}

	@Override
	public AutoBlackListSettings clone(){
		AutoBlackListSettings tmp = new AutoBlackListSettings();
		tmp.enabled = this.enabled;
		tmp.bfmEnabled = this.bfmEnabled;
		tmp.bfmSensitivity = this.bfmSensitivity;
		tmp.bfmBanType = this.bfmBanType;
		tmp.dosmEnabled = this.dosmEnabled;
		tmp.dosmSensitivity = this.dosmSensitivity;
		tmp.dosmBanType = this.dosmBanType;
		tmp.malUserNameMonitorEnabled = this.malUserNameMonitorEnabled;
		tmp.malUserNamesString = this.malUserNamesString;
		tmp.malUserNameMonitorBanType = this.malUserNameMonitorBanType;
		return tmp;
	}
}
