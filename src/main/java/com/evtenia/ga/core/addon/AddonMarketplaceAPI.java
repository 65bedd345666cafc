/*
 * Static entry points for marketplace work. Each method passes its arguments unchanged to
 * AddonMarketplaceController and returns that result.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.ga.core.addon.response.MarketplaceV2;
import com.evtenia.ga.projects.addons.AddonType;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class AddonMarketplaceAPI
{
	public static AddonInstallResponseObject install(Addon addon, UserSession session,
		boolean silent, Consumer<Boolean> progressTracker)
	{
		return AddonMarketplaceController.install(addon, session, silent, progressTracker);
	}

	/**
	 * Installs the addons in order, one at a time under a class-level lock, stopping once the
	 * tracker reports a cancel. The responses are merged into one.
	 */
	public static AddonInstallResponseObject installSelectedAddons(List<Addon> addons,
		UserSession session, BulkAddonStateTracker bulkTracker)
	{
		return AddonMarketplaceController.installSelectedAddons(addons, session, bulkTracker);
	}

	public static void setInstalledAddonData(AddonBE addon, byte[] data) throws CryptoException
	{
		AddonMarketplaceController.setInstalledAddonData(addon, data);
	}

	public static Map<String, Addon> selectAllOfType(Addon addon, List<Addon> installList) throws DAOException
	{
		return AddonMarketplaceController.selectAllOfType(addon, installList);
	}

	public static MarketplaceV2 searchMarketplace(AddonType type, int page, String keyword) throws MarketplaceException
	{
		return AddonMarketplaceController.getMarketplaceCatalog(type, page, keyword);
	}

	/**
	 * True when the count of installed addons of that type, plus toCheck, plus same-type entries
	 * in the list, exceeds the licensed quantity. A quantity of -1 means unlimited.
	 */
	public static boolean doesSelectionsExceedLicense(Addon addon, List<Addon> list, int toCheck) throws DAOException
	{
		return AddonMarketplaceController.doesSelectionsExceedLicense(addon, list, toCheck);
	}

	public static String parseDocumentVersion(String doc)
	{
		// Returns the first space-separated token of the name, e.g. "850 Invoice" gives "850".
		return AddonMarketplaceController.parseDocumentVersion(doc);
	}
	
}
