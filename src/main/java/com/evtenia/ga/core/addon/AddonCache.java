/*
 * Keeps one in-memory view of installed addons, loaded from AddonAPI when the single instance is
 * built. Every addon goes into a by-id map. Marketplace addons are also keyed by UUID, and enabled
 * addons that pass the license check go into a separate map. X12 and EDIFACT addons keep no
 * definition bytes when loaded: their document details are stored instead, and the bytes are
 * fetched on lookup into a small bounded map. Callers keep the maps current by passing batches of
 * ids and a CacheRefreshAction to refresh.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.datamapper.DataMapperAPI;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.projects.addons.AddonType;

import edi.container.def.ContainerData;
import edi.container.def.edi.EDIDocumentDefData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddonCache
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AddonCache.class);
	private Map<Integer, CachedAddon> addons = null;
	private Map<String, CachedAddon> marketplaceAddons = null;
	private Map<Integer, CachedAddon> enabledAddons = null;
	/**
	 * Definition bytes for X12 and EDIFACT addons, keyed by addon id and capped at four entries by
	 * getDefinitionData.
	 */
	private Map<Integer, byte[]> definitionData = null;
	/**
	 * EDI document details keyed by addon UUID, filled only for X12 and EDIFACT addons whose
	 * container is EDI document definition data.
	 */
	private Map<String, EDIDocumentInformation> documentInformation = null;

	private AddonCache()
	{
		init();
	}
	/**
	 * The JVM initializes this holder class, and so builds the instance, once, on the first
	 * getInstance call.
	 */
	private static class AddonActionsHolder 
    {
		public static final AddonCache INSTANCE = new AddonCache();
    }

	public static AddonCache getInstance()
	{
		return AddonActionsHolder.INSTANCE;
	}

	/**
	 * Public so the cache can be rebuilt: it replaces every map, which drops all previous entries,
	 * then reloads each addon with the admin interface locale.
	 */
	public void init()
	{
		// All maps are LinkedHashMaps, so iteration follows the order in which addons were loaded
		// or added.
		addons = new LinkedHashMap<>();
		marketplaceAddons = new LinkedHashMap<>();
		enabledAddons = new LinkedHashMap<>();
		definitionData = new LinkedHashMap<>();
		documentInformation = new LinkedHashMap<>();
		for(AddonBE addon : AddonAPI.getAddons(new AddonSearchRequest("lower(addon_name)")).getAddons())
			createCachedAddon(addon, SystemInfo.getAdminInterfaceLocale());
	}

	/**
	 * Null input is ignored, so callers may pass the result of a failed lookup straight in.
	 */
	private void createCachedAddon(AddonBE addon, Locale serverLocale)
	{
		if (addon == null)
			return;

		CachedAddon cachedAddon = new CachedAddon();
		cachedAddon.setId(addon.getId());
		cachedAddon.setName(addon.getName());
		// for all schemas but edi we store the definition data in memory
		// EDI is smarter and we load the data on a need basis
		if (addon.getType() == AddonType.EDIFACT || addon.getType() == AddonType.X12)
		{
			// If reading the container fails, the error is logged and the addon is still cached,
			// just without document information.
			try
			{
				ContainerData container = DataMapperAPI.getContainer(addon).getData();
				if (container instanceof EDIDocumentDefData)
				{
					EDIDocumentDefData edi = (EDIDocumentDefData) container;
					StandardVersion standard = new StandardVersion(); standard.setStandardVersion(edi.getStandardVersion());
					EDIDocumentInformation ind = new EDIDocumentInformation(addon.getAddonUUID(), edi.getFunctionalGroupId(),
						edi.getVersion(), standard, addon.getType(), addon.getName());
					documentInformation.put(addon.getAddonUUID(), ind);
				}
			}
			catch (Exception e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		else
		{
			try
			{
				// On a DAO error the addon is still cached, but with no data.
				cachedAddon.setAddonData(AddonAPI.getAddonData(addon));
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}

		cachedAddon.setEnabled(addon.isEnabled());
		cachedAddon.setAddonUUID(addon.getAddonUUID());
		cachedAddon.setAuthorId(addon.getAuthorId());
		cachedAddon.setDescription(addon.getDescription());
		cachedAddon.setEnabled(addon.isEnabled());
		cachedAddon.setType(addon.getType());
		// An entry already cached under the same id is replaced here.
		addons.put(addon.getId(), cachedAddon);
		if (addon.isMarketplace())
		{
			cachedAddon.setMarketplace(true);
			cachedAddon.setVersion(addon.getVersion());
			marketplaceAddons.put(addon.getAddonUUID(), cachedAddon);
		}
		// An enabled marketplace addon is kept out of enabledAddons only when isLicensed is true
		// and its feature has expired. Unlicensed marketplace addons and every enabled
		// non-marketplace addon are added.
		if (cachedAddon.isEnabled())
		{
			if (addon.isMarketplace())
			{
				if (cachedAddon.isLicensed(serverLocale))
				{
					if (!ProductLicenseAPI.isMarketplaceFeatureExpired(cachedAddon.getAddonUUID(), cachedAddon.getAuthorId()))
						enabledAddons.put(addon.getId(), cachedAddon);
				}
				else
				{
					enabledAddons.put(addon.getId(), cachedAddon);
				}
			}
			else
			{
				enabledAddons.put(addon.getId(), cachedAddon);
			}
		}
	}
	
	/**
	 * Performs a shallow copy of the given addon.
	 * @param addon {@link CachedAddon}
	 * @return {@link CachedAddon}
	 */
	private CachedAddon copyAddon(CachedAddon addon)
	{
		CachedAddon copy = new CachedAddon();
		copy.setId(addon.getId());
		copy.setName(addon.getName());
		copy.setEnabled(addon.isEnabled());
		copy.setAddonUUID(addon.getAddonUUID());
		copy.setAuthorId(addon.getAuthorId());
		copy.setDescription(addon.getDescription());
		copy.setEnabled(addon.isEnabled());
		copy.setType(addon.getType());
		copy.setMarketplace(addon.isMarketplace());
		copy.setVersion(addon.getVersion());
		copy.setAddonData(addon.getAddonData());
		return copy;
	}

	/**
	 * Applies the given cache action to each of the addon ids and rebuilds the marketplace addon map.
	 */
	public void refresh(int[] addonIds, CacheRefreshAction action, Locale serverLocale)
	{
		AddonBE cachedAddon = null;
		CachedAddon oldCachedAddon = null;
		for (int id : addonIds)
		{
			switch (action)
			{
			case ADD:
				cachedAddon = getAddon(id);
				createCachedAddon(cachedAddon, serverLocale);
				break;
			// UPDATE creates the entry if it is not cached. Otherwise it refreshes name, data,
			// version and description in place and drops the stored definition bytes, so the next
			// UUID lookup reloads them. Enabled state and document information are left unchanged.
			case UPDATE:
				oldCachedAddon = addons.get(id);
				cachedAddon = getAddon(id);
				if (oldCachedAddon == null)
				{
					createCachedAddon(cachedAddon, serverLocale);
				}
				else if (cachedAddon != null)
				{
					try
					{
						oldCachedAddon.refresh(cachedAddon.getName(), AddonAPI.getAddonData(cachedAddon),
							cachedAddon.getVersion(), cachedAddon.getDescription());
						definitionData.remove(id);
					}
					catch (DAOException e)
					{
						LOGGER.error(e.getMessage(), e);
					}
				}
				break;
			// DELETE clears the id from every map. Document information is keyed by UUID, so it
			// can only be dropped when a cached entry supplies that UUID.
			case DELETE:
				oldCachedAddon = addons.get(id);
				addons.remove(id);
				enabledAddons.remove(id);
				definitionData.remove(id);
				if (oldCachedAddon != null)
					documentInformation.remove(oldCachedAddon.getAddonUUID());
				break;
			// ENABLE puts an existing entry into enabledAddons without the license check that
			// createCachedAddon applies.
			case ENABLE:
				oldCachedAddon = addons.get(id);
				cachedAddon = getAddon(id);
				if (oldCachedAddon == null)
				{
					createCachedAddon(cachedAddon, serverLocale);
				}
				else if (oldCachedAddon != null)
				{
					oldCachedAddon.setEnabled(true);
					enabledAddons.put(id, oldCachedAddon);
				}
				break;
			// DISABLE keeps the addon cached and only clears its flag and removes it from the
			// enabled map.
			case DISABLE:
				oldCachedAddon = addons.get(id);
				if (oldCachedAddon != null)
					oldCachedAddon.setEnabled(false);

				enabledAddons.remove(id);
				break;
			}
			// The marketplace map is rebuilt after each id, not once after the whole batch.
			refreshMarketplaceAddons();
		}
	}

	/**
	 * Returns null when the lookup throws, and createCachedAddon then skips it.
	 */
	private AddonBE getAddon(int id)
	{
		AddonBE addon = null;
		try
		{
			addon = AddonAPI.getDetails(id);
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		return addon;
	}

	public List<CachedAddon> getAddons()
	{
		// Returns a new list, so callers can change it without touching the cache.
		return new ArrayList<>(addons.values());
	}
	
	public Map<String, CachedAddon> getMarketplaceAddons()
	{
		// Returns the live map, which refreshMarketplaceAddons clears and refills.
		return marketplaceAddons;
	}

	public List<CachedAddon> getEnabledAddons(AddonType type)
	{
		// Keeps only enabled addons of exactly the given type, in a fresh list.
		List<CachedAddon> enabledList = new ArrayList<CachedAddon>(enabledAddons.size());
		for (CachedAddon a : enabledAddons.values())
			if (a.getType() == type)
				enabledList.add(a);

		return enabledList;
	}

	private void refreshMarketplaceAddons()
	{
		marketplaceAddons.clear();
		for(CachedAddon addon : addons.values())
		{
			if(addon.isMarketplace())
				marketplaceAddons.put(addon.getAddonUUID(), addon);
		}
	}

	/**
	 * Removes addons from cache that are no longer licensed due to an expired license.
	 * @param serverLocale {@link Locale}
	 * @return int
	 */
	public int removeExpiredAddons(Locale serverLocale)
	{
		int count = 0;
		// Removal goes through the iterator so entries can be dropped mid-loop. Only enabledAddons
		// changes: the addon stays in the by-id map and keeps its enabled flag.
		Iterator<CachedAddon> addons = enabledAddons.values().iterator();
		while(addons.hasNext())
		{
			CachedAddon addon = addons.next();
			if(addon.isMarketplace())
			{
				if(addon.isLicensed(serverLocale))
				{
					if(ProductLicenseAPI.isMarketplaceFeatureExpired(addon.getAddonUUID(), addon.getAuthorId()))
					{
						addons.remove();
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * For EDI Addons that get definition data we only store the data for a short time to prevent
	 * the cache from using up too much memory. Store the definition data if it is not found.
	 * @param addonId int
	 * @return byte[]
	 */
	private byte[] getDefinitionData(int addonId)
	{
		byte[] data = definitionData.get(addonId);
		if(data == null)
		{
			try
			{
				data = AddonAPI.getAddonDataFromID(addonId);
				definitionData.put(addonId, data);
				// Holds at most four entries. Insertion order makes the first value the oldest.
				// For example, loading a fifth id brings the size to 5 and evicts the id loaded
				// first.
				if(definitionData.size() > 4)
				{
					Iterator<byte[]> itr = definitionData.values().iterator();
					itr.next();
					itr.remove();
				}
			}
			catch (DAOException e)
			{
				// A DAO error skips the put, and null is returned.
				LOGGER.error(e.getMessage(), e);
			}
		}
		return data;
	}
	
	public CachedAddon getAddon(String addonUUID)
	{
		// Scans linearly, matching the UUID case-insensitively. For X12 or EDIFACT, the definition
		// bytes are attached to a shallow copy rather than to the cached entry.
		for(CachedAddon addon : addons.values())
		{
			if (addon.getAddonUUID().equalsIgnoreCase(addonUUID))
			{
				if (addon.getType() == AddonType.X12 || addon.getType() == AddonType.EDIFACT)
				{
					addon = copyAddon(addon);
					addon.setAddonData(getDefinitionData(addon.getId()));
				}
				return addon;
			}
		}
		return null;
	}

	public EDIDocumentInformation getDocumentInformation(String addonUUID)
	{
		// The key must match the stored UUID exactly, unlike getAddon's case-insensitive match.
		return documentInformation.get(addonUUID);
	}

	public Collection<EDIDocumentInformation> getDocumentInformation()
	{
		// Returns a live view of the map's values.
		return documentInformation.values();
	}
}
