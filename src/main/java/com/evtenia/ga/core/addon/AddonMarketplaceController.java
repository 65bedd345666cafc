package com.evtenia.ga.core.addon;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.addon.request.SearchRequestV2;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.ga.core.addon.response.MarketplaceV2;
import com.evtenia.ga.core.license.ProductLicenseWorker;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.addons.AddonType;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import com.evtenia.license.gen2.FeatureType;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * utility class for GA specific tasks of the Marketplace.
 */
public class AddonMarketplaceController
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AddonMarketplaceController.class);
	
	/**
	 * Returns the addons that were installed and any errors that occurred along the way.
	 * @param addons {@link List<Addon>} the addons to try to install.
	 * @param session {@link UserSession}
	 * @param tracker {@link BulkAddonStateTracker}
	 * @return {@link AddonInstallResponseObject}
	 */
	public static AddonInstallResponseObject installSelectedAddons(List<Addon> addons,
		UserSession session, BulkAddonStateTracker tracker)
	{
		AddonInstallResponseObject response = new AddonInstallResponseObject();
		for (Addon addon : addons)
		{
			if(tracker.isCanceled())
				break;

			synchronized (AddonMarketplaceController.class)
			{
				response.appendResponse(install(addon, session, true, tracker.getProgressTracker()));
			}
		}
		return response;
	}

	/**
	 * @param addon {@link Addon}
	 * @param session {@link UserSession}
	 * @param silent boolean
	 * @param progressTracker {@link Consumer<Boolean>}
	 * @return {@link AddonInstallResponseObject}
	 */
	public static AddonInstallResponseObject install(Addon addon, UserSession session,
		boolean silent, Consumer<Boolean> progressTracker)
	{
		// Install errors are reported in the response instead of thrown; the progress tracker gets
		// false on failure and true on success.
		Connection connection = null;

		AddonInstallResponseObject response = new AddonInstallResponseObject();
		if (addon == null)
		{
			response.addError(getBundleString("error.noAddonFound", session.getLocale()));
			return response;
		}

		try
		{
			connection = RDBMSDataSource.getConnection();
			// X12 and EDIFACT check their feature license before anything is written; a failed
			// check returns here without calling the progress tracker.
			if (addon.getAddonType() == AddonType.X12.getCode())
			{
				try
				{
					validateX12Feature(session.getLocale(), connection);
				}
				catch (BasicValidationException | DAOException e)
				{
					response.addError(e.getMessage());
					LOGGER.error(e.getMessage(), e);
					return response;
				}
			}

			if (addon.getAddonType() == AddonType.EDIFACT.getCode())
			{
				try
				{
					AddonWorker.validateEdifactFeature(session.getLocale());
				}
				catch (BasicValidationException | DAOException e)
				{
					response.addError(e.getMessage());
					LOGGER.error(e.getMessage(), e);
					return response;
				}
			}

			// EDI addon names must be unique, so an existing name stops the install.
			if ((addon.getAddonType() == AddonType.EDIFACT.getCode()
				|| addon.getAddonType() == AddonType.X12.getCode())
				&& AddonWorker.doesAddonExist(addon.getName(), connection))
			{
				response.addError(MessageFormat.format(getBundleString("error.ediNameExist", session.getLocale()),
					addon.getName()));
				progressTracker.accept(false);
				return response;
			}

			AddonBE addonBE = new AddonBE();
			addonBE.setName(addon.getName());
			addonBE.setDescription(addon.getDescription());
			addonBE.setMarketplace(true);
			addonBE.setEnabled(true);
			addonBE.setCreatedBy(session.getUserName());
			addonBE.setVersion(addon.getVersion().toString());
			addonBE.setAddonUUID(addon.getUuid());
			addonBE.setModifiedBy(session.getUserName());
			addonBE.setAuthorId(addon.getAuthorId());
			addonBE.setAddonType(AddonType.parse(addon.getAddonType()));
			setInstalledAddonData(addonBE, AddonWorker.getAddon(ProductInformation.PRODUCT_VERSION.getFullVersion(),
				addon.getUuid(), addon.getVersion()));
			// Saving also pushes a cache refresh for the new id through the system worker
			// dispatcher.
			saveAddon(addonBE, null, session, false, connection);
			if (!silent)
			{
				response.setInfo(MessageFormat.format(getBundleString("info.installSuccess", session.getLocale()),
					addon.getName()));
				progressTracker.accept(true);
			}
			else
			{
				progressTracker.accept(true);
			}
		}
		catch (DataIntegrityException e)
		{
			// A data integrity failure on save is reported as a duplicate name.
			response.addError(getBundleString("error.nameExists", session.getLocale()));
			LOGGER.error(e.getMessage(), e);
			progressTracker.accept(false);
		}
		catch (Throwable e)
		{
			response.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
			progressTracker.accept(false);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
		return response;
	}
	
	public static void setInstalledAddonData(AddonBE addon, byte[] data) throws CryptoException
	{
		AddonWorker.setAddonData(addon, data, true);
	}

	public static void validateX12Feature(Locale locale, Connection connection)
			throws BasicValidationException, DAOException
	{
		if (!AddonWorker.isX12FeatureLicensed())
			throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.EDI_X12.getName()));

		// Throws once the installed X12 count reaches the licensed quantity, so with 5 licensed a
		// sixth install is refused.
		int x12Licensed = ProductLicenseWorker.getFeatureQuantity(FeatureType.EDI_X12);
		// -1 means an unlimited quantity
		if (x12Licensed != -1)
		{
			int x12Addons = AddonWorker.getAddonCount(connection, AddonType.X12);
			if (x12Addons >= x12Licensed)
				throw new BasicValidationException(
					getBundleString("error.numX12TransactionSetsExceeded", locale));
		}
	}
	
	/**
	 * Saves an addon to the repository and updates the addon cache.
	 * @param addon {@link AddonBE}
	 * @param project {@link AddonProject}
	 * @param response {@link UserSession}
	 * @param isImport boolean
	 * @param connection {@link Connection}
	 * @throws DAOException
	 */
	protected static void saveAddon(AddonBE addon, AddonProject project, UserSession response, boolean isImport,
		Connection connection) throws DAOException
	{
		CacheRefreshAction action = AddonWorker.saveAddon(addon, project, response, isImport, connection);
		// The id passed here must be the one set on the addon by the save, so the cache refresh
		// sees the stored row.
		SystemWorkerDispatcher.updateAddonCache(new int[] { addon.getId() }, action);
	}

	/**
	 * Select all marketplace addons of the same type whose name begins with the same first word as the one passed in.
	 * Will filter out addons already in the install list.
	 * @param addon {@link Addon}
	 * @param installList {@link List<Addon>}
	 * @return {@link Map<String, Addon>}
	 * @throws DAOException 
	 */
	public static Map<String, Addon> selectAllOfType(Addon addon, List<Addon> installList) throws DAOException
	{
		List<Addon> list = new ArrayList<>();
		Connection connection = null;
		AddonType addonType = AddonType.parse(addon.getAddonType());
		try
		{
			connection = RDBMSDataSource.getConnection();
			// Appending a space keeps split() from returning an empty array for an empty name; for
			// "850 Purchase Order" the search key is "850".
			String toFind = parseDocumentVersion(addon.getName() + " ");
			List<Addon> catalog = AddonMarketplaceController.getMarketplaceCatalog(addonType, 0, toFind).getAddon();
			// not already in the install list and the name starts with the same first word.
			for (Addon catalogAddon : catalog)
			{
				if (installList != null)
				{
					if (inInstallList(installList, catalogAddon))
						continue;
				}
				// Matching is by prefix, so key "85" would also match "850"; the key is the whole
				// first word, so it matches that word and any longer word it begins.
				if (catalogAddon.getName().startsWith(toFind))
					list.add(catalogAddon);
			}
		}
		catch (MarketplaceException e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new DAOException(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.close(connection);
		}
		return convertAddonListToMap(list);
	}

	private static Map<String, Addon> convertAddonListToMap(List<Addon> addons)
	{
		Map<String, Addon> map = new HashMap<>();
		for (Addon addon : addons)
			map.put(addon.getUuid(), addon);
		return map;
	}
	
	/**
	 * When user  is in the marketplace window they can select multiple addons to install. This method
	 * facilitates that process by returning how many of the passed in {@link AddonType} are in the list
	 * of chosen addons. 
	 * @param addonType {@link AddonType}
	 * @param installList {@link List<Addon>}
	 * @return int
	 */
	private static int getNumberOfSameType(AddonType addonType, List<Addon> installList)
	{
		int x12TransactionSets = 0;
		if (installList == null)
			return x12TransactionSets;

		for (Addon listEntry : installList)
		{
			if (listEntry.getAddonType() == addonType.getCode())
				x12TransactionSets++;
		}
		return x12TransactionSets;
	}

	private static boolean inInstallList(List<Addon> installList, Addon addon)
	{
		for (Addon installable : installList)
			if (installable.getUuid().equals(addon.getUuid()))
				return true;

		return false;
	}

	/**
	 * Will simply return the first item in the addon name. We parse on space.
	 * @param docName String
	 * @return String
	 */
	public static String parseDocumentVersion(String docName)
	{
		// A name that starts with a space yields an empty string here.
		return docName.split(" ")[0];
	}

	/**
	 * Retrieves the marketplace catalog from the server, sorted by addon name.
	 * @param filterType {@link AddonType}
	 * @param page int
	 * @param keyword String
	 * @return {@link MarketplaceV2}
	 * @throws MarketplaceException
	 */
	protected static MarketplaceV2 getMarketplaceCatalog(AddonType filterType, int page, String keyword)
		throws MarketplaceException
	{
		MarketplaceV2 addonMarketplaceCatalog = null;
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();
			HttpPost search = new HttpPost(AddonWorker.getMarketplaceUrl());
			SearchRequestV2 request = new SearchRequestV2();
			if (filterType != null)
				request.setAddonType(filterType.getCode());
			request.setStartLimit(page);
			request.setKeyword(keyword);
			request.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());
			request.setMftVersion(ProductInformation.PRODUCT_VERSION.getFullVersion());
			String xml = AddonWorker.marshalXML(request);
			search.setEntity(new StringEntity(xml));
			HttpResponse response = client.execute(search);
			// A redirect status is followed before the response is checked and parsed.
			if (AddonWorker.isRedirect(response.getStatusLine().getStatusCode()))
				response = AddonWorker.handleRedirect(client, search, response);
			AddonWorker.handleResponse(response);
			addonMarketplaceCatalog = (MarketplaceV2) AddonWorker.unmarshalXML(response.getEntity().getContent());
			Collections.sort(addonMarketplaceCatalog.getAddon(), new AddonComparator());
		}
		catch (MarketplaceException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			// Connection refused is reported with the marketplace URL so the failing address shows
			// in the message.
			if (e.getMessage() != null && e.getMessage().contains("Connection refused"))
			{
				throw new MarketplaceException("Failed to download marketplace from " + AddonWorker.getMarketplaceUrl(), e);
			}
			throw new MarketplaceException(e.getMessage(), e);
		}
		return addonMarketplaceCatalog;
	}

	/**
	 * Returns true when installed + listSize + selected exceeds the licensed quantity; with 10
	 * licensed, 8 installed, listSize 1 and 2 selected, 11 > 10 is true. -1 means unlimited.
	 */
	private static boolean doesSelectionsExceedLicense(AddonType type, int areAddonsSelected, Connection conn, int listSize)
		throws DAOException
	{
		FeatureType licenseType = null;
		if (type == AddonType.EDIFACT)
		{
			licenseType = FeatureType.EDIFACT;
		}
		else if (type == AddonType.X12)
		{
			licenseType = FeatureType.EDI_X12;
		}

		int licensedPartners = ProductLicenseWorker.getFeatureQuantity(licenseType);
		// -1 means an unlimited quantity
		if (licensedPartners != -1)
		{
			int gaEDITransactionSets = AddonWorker.getAddonCount(conn, type)+listSize;
			if (gaEDITransactionSets+areAddonsSelected > licensedPartners)
				return true;
		}
		return false;
	}

	/**
	 * @param addon {@link Addon} the add on that is being installed
	 * @param installList {@link List<Addon>} all the addons that are selected for installation
	 * @param otherAddonsInList int
	 * @return boolean
	 * @throws DAOException
	 */
	public static boolean doesSelectionsExceedLicense(Addon addon, List<Addon> installList, int otherAddonsInList)
		throws DAOException
	{
		Connection conn = null;
		try
		{
			AddonType addonType = AddonType.parse(addon.getAddonType());
			conn = RDBMSDataSource.getConnection();
			// Counts the selected addons of this addon's type; a null list counts as zero.
			int areAddonsSelected = AddonMarketplaceController.getNumberOfSameType(addonType, installList);
			return AddonMarketplaceController.doesSelectionsExceedLicense(addonType, areAddonsSelected, conn, otherAddonsInList);
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}
	}

	private static String getBundleString(String key, Locale locale)
	{
		return ResourceBundle.getBundle(AddonMessages.MESSAGE_FILE, locale).getString(key);
	}
}
