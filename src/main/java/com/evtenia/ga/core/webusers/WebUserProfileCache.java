/*
 * Keeps web user profiles in memory, keyed by id, in a lazily created singleton that loads them
 * all from the DAO once, when it is first requested. Lookups by id or by case-insensitive user
 * name return a shared placeholder profile when nothing matches, and update adds or replaces one
 * entry.
 */
package com.evtenia.ga.core.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * WebUserProfile cache.
 */
public class WebUserProfileCache {

	private Map<Integer,WebUserProfile> cache = null;
	/**
	 * Placeholder with id 0, returned instead of null so that callers need no null check.
	 */
	private WebUserProfile nullProfile = null;
	
	
	 /**
     * Thread-safe singleton that only gets loaded upon the first call to getInstance().
     */
    private static class WebUserProfileCacheHolder {
        public static final WebUserProfileCache INSTANCE = new WebUserProfileCache();
    }

    /**
     * Gets the {@link WebUserProfileCache} singleton instance.
     * 
     * @return the {@link WebUserProfileCache} singleton instance.
     */
    public static WebUserProfileCache getInstance() {
        return WebUserProfileCacheHolder.INSTANCE;
    }
	
	
	private WebUserProfileCache() {
		cache = Collections.synchronizedMap(new TreeMap<Integer,WebUserProfile>());
		nullProfile = new WebUserProfile();
		nullProfile.setId(0);
		nullProfile.setUserName("Unknown User");
		nullProfile.setEmail("");
		nullProfile.setOrganization("");
		nullProfile.setPhone("");
		nullProfile.setFirstName("");
		nullProfile.setLastName("");
		nullProfile.generateDisplayName();
		init();
	}
	
	
	private void init() {
		try {
			Map<Integer,WebUserProfile> localCache = Collections.synchronizedMap(new TreeMap<Integer,WebUserProfile>());
			List<WebUserProfile> profiles = WebUserDAOImpl.getInstance().getWebUserProfiles();
			for(WebUserProfile profile : profiles)
				localCache.put(profile.getId(), profile);
			// The map is assigned only after a full load, so on a DAOException the empty map from
			// the constructor stays and every lookup yields the placeholder.
			this.cache = localCache;
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	
	public WebUserProfile getProfile(int profileId) {
		WebUserProfile profile = cache.get(profileId);
		return (profile != null)? profile : nullProfile;
	}
	
	
	public WebUserProfile getProfile(String userName) {
		// Iterating a synchronized map needs its lock held, or a concurrent update can break the
		// scan.
		synchronized (cache) {
			for (Integer profileId : cache.keySet()) {
				WebUserProfile profile = cache.get(profileId);
				if (profile.getUserName().equalsIgnoreCase(userName))
					return profile;
			}
		}
		return nullProfile;
	}
	
	
	public void update(WebUserProfile profile) {
		this.cache.put(profile.getId(), profile);
	}
}
