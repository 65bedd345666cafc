/*
 * Manages add-on records and the add-on calls to the customer portal marketplace, as a set of
 * static methods over AddonDAO, AddonWorker and the shared add-on cache. Each write opens a
 * connection with getConnection(false) and runs the DAO change and its admin-log entries together,
 * then commits or rolls back. Only after a successful commit does it ask SystemWorkerDispatcher to
 * refresh the cache for the affected ids. Each marketplace call marshals a request object to XML,
 * POSTs it to a portal endpoint, follows a redirect if one comes back, lets handleResponse check
 * the reply, and then unmarshals or Base64-decodes the body. Validation collects every problem as
 * a message before throwing once, and getAddonData decrypts stored marketplace data, which is kept
 * as Base64 text.
 */
package com.evtenia.ga.core.addon;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.evtenia.commons.Base64;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.Message.Severity;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.codec.AddonVOCodec;
import com.evtenia.dpa.commandcenter.codec.AddonVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.addon.request.AddonCheckForUpdatesRequest;
import com.evtenia.ga.core.addon.request.GetInfoRequest;
import com.evtenia.ga.core.addon.request.GetReleaseNotesRequest;
import com.evtenia.ga.core.addon.request.GetVersionsRequest;
import com.evtenia.ga.core.addon.request.TrialRequest;
import com.evtenia.ga.core.addon.request.UninstallRequest;
import com.evtenia.ga.core.addon.response.GetVersionsResponse;
import com.evtenia.ga.core.addon.response.MarketplaceV2;
import com.evtenia.ga.core.addon.response.Version;
import com.evtenia.ga.core.adminlog.AdminLogAddonWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.license.ProductLicenseWorker;
import com.evtenia.ga.core.sms.SMSSettings;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.addon.AddonDAO;
import com.evtenia.ga.data.db.addon.AddonVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.addons.AddonType;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseEncryptor;
import com.evtenia.projects.context.ProjectContext;

import edi.container.def.Container;
import edi.container.def.edi.utils.EDIContainerUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddonController
{

	private final static Logger LOGGER = LoggerFactory.getLogger(AddonController.class);

	/**
	 * Built once at class load from the portal base URL, and every endpoint constant below appends
	 * its path to this value, so a later change to the base configuration does not reach them.
	 */
	private final static String CUSTOMER_PORTAL_MARKETPLACE = CustomerPortalServerConfiguration.getInstance()
			.getBaseURL() + "/ws/marketplace/";
	private final static String MARKETPLACE_URL = CUSTOMER_PORTAL_MARKETPLACE + "search/v3";

	private final static String GET_LATEST_VERSIONS = CUSTOMER_PORTAL_MARKETPLACE + "getVersions";
	private final static String GET_ADDITIONAL_INFO = CUSTOMER_PORTAL_MARKETPLACE + "getInfo";
	private final static String GET_RELEASE_NOTES = CUSTOMER_PORTAL_MARKETPLACE + "getReleaseNotes";
	private final static String UNINSTALL = CUSTOMER_PORTAL_MARKETPLACE + "uninstall";
	private final static String TRIAL = CUSTOMER_PORTAL_MARKETPLACE + "trial";
	private final static String CHECK_FOR_UPDATES = CUSTOMER_PORTAL_MARKETPLACE + "checkForUpdates";

	/**
	 * Field labels used as the first argument of the "error.requiredFieldMissing" message;
	 * VERSION_ATTR is also the attribute name of the single difference logged when a marketplace
	 * add-on is added.
	 */
	private final static String UUID_ATTR = "UUID";
	private final static String AUTHOR_ATTR = "Author ID";
	private final static String MARKETPLACE_ATTR = "Marketplace";
	private final static String VERSION_ATTR = "Version";
	private final static String CREATED_BY_ATTR = "Created By";

	protected static AddonSearchResults getAddons(AddonSearchRequest request)
	{
		Connection conn = null;
		AddonSearchResults searchResults = new AddonSearchResults();
		try
		{
			conn = RDBMSDataSource.getConnection();

			// Counts first and runs the page query only when the count is positive. With zero
			// matches, or when either query throws DAOException, the caller gets a fresh
			// AddonSearchResults with nothing set, and the error is only logged.
			int totalRecords = AddonDAO.getAddonCount(conn, request);
			if (totalRecords > 0)
			{
				final List<AddonVO> addons = AddonDAO.getAddons(conn, request);
				searchResults
						.setAddons(addons.stream().map(AddonController::mapToBE).collect(Collectors.toList()));
				searchResults.setTotalRecords(totalRecords);
			}
		}
		catch (final DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		return searchResults;
	}

	/**
	 * Unlike getAddons, a DAOException reaches the caller here; the connection is closed in
	 * finally either way.
	 */
	protected static List<AddonBE> getEnabledAddons() throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();

			final List<AddonVO> addons = AddonDAO.getEnabledAddons(conn);

			return addons.stream().map(AddonController::mapToBE).collect(Collectors.toList());
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static void saveAddon(AddonBE be, AddonProject proj, UserSession session, boolean isNew)
			throws DAOException
	{
		Connection conn = null;
		final CacheRefreshAction action;
		try
		{
			conn = RDBMSDataSource.getConnection(false);

			// AddonWorker performs the write and its logging on this connection and returns which
			// cache refresh applies; a null result means no refresh is sent.
			action = AddonWorker.saveAddon(be, proj, session, isNew, conn);

			RDBMSDataSource.commit(conn);
		}
		catch (final DAOException e)
		{
			// Only a DAOException is rolled back here; it is rethrown, so the cache refresh after
			// the finally block is reached only when the commit succeeded.
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}

		if (action != null)
		{
			SystemWorkerDispatcher.updateAddonCache(new int[] { be.getId() }, action);
		}
	}

	/**
	 * Writes an imported EDI add-on through AddonDAO directly. It logs ADD for a new record and
	 * UPDATE otherwise, and passes the unsigned flag to the admin log only on the update path.
	 */
	public static void saveImportedEdiAddon(AddonBE be, UserSession session, boolean isNew, boolean unsigned)
			throws DAOException
	{
		Connection conn = null;
		final CacheRefreshAction action;
		try
		{
			conn = RDBMSDataSource.getConnection(false);

			be.setModifiedBy(session.getUserName());

			if (isNew)
			{
				AddonDAO.insertAddon(conn, mapToVO(be));
				action = CacheRefreshAction.ADD;

				insertAdminLogAddonEntry(conn, session, AdminActionType.ADD, be, null);
			}
			else
			{
				AddonBE cur = null;

				// A marketplace add-on's stored row is read before the update so the admin log can
				// record which fields changed. For other add-ons cur stays null, so their UPDATE
				// entry carries no differences.
				if (be.isMarketplace())
				{
					cur = mapToBE(AddonDAO.getDetails(conn, be.getId()));
				}
				else
				{
					// Non-marketplace Add-ons are reset to version 1.0
					be.setVersion("1.0");
				}

				AddonDAO.updateAddon(conn, mapToVO(be));

				action = CacheRefreshAction.UPDATE;

				insertAdminLogAddonEntry(conn, session, AdminActionType.UPDATE, be, cur, unsigned);
			}

			RDBMSDataSource.commit(conn);
		}
		catch (final DAOException e)
		{
			if (isNew)
			{
				// A new bean's id is reset to 0 on failure so it carries no id after the
				// rolled-back insert.
				be.setId(0);
			}
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// Reached only after a commit, and action is set on both branches, so the cache gets ADD
		// for inserts and UPDATE for updates.
		SystemWorkerDispatcher.updateAddonCache(new int[] { be.getId() }, action);
	}

	protected static AddonBE getDetails(int id) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			return mapToBE(AddonDAO.getDetails(conn, id));
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static AddonBE getDetails(String uuid) throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			return AddonWorker.mapToBE(AddonDAO.getDetails(conn, uuid));
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Applies each bean's enabled flag in one DAO call and logs one UPDATE per add-on against its
	 * state before the change. An empty list skips the loop, and get(0) then throws
	 * IndexOutOfBoundsException.
	 */
	protected static int setStatus(List<AddonBE> addonBEs, UserSession session) throws DAOException
	{
		Connection conn = null;
		List<AddonBE> oldAddons = new ArrayList<>(addonBEs.size());
		int intRet = 0;
		CacheRefreshAction action = CacheRefreshAction.DISABLE;
		int[] addonIds = new int[addonBEs.size()];

		try
		{
			conn = RDBMSDataSource.getConnection(false);

			for (int i = 0; i < addonBEs.size(); i++)
			{
				AddonBE addonBE = addonBEs.get(i);

				// The SMS check runs only when disabling. If this add-on is the active SMS
				// provider it throws DAOException, and the whole batch rolls back before any
				// status is written.
				if (addonBE.isEnabled() == false && addonBE.getType() == AddonType.SMS)
				{
					checkSMSUsage(addonBE, session.getLocale());
				}
				// Old states are gathered in the same order as addonBEs, so the two iterators
				// below pair each new bean with its own previous state.
				AddonBE oldAddon = mapToBE(AddonDAO.getDetails(conn, addonBE.getId()));
				oldAddons.add(oldAddon);
				addonIds[i] = addonBE.getId();
			}

			// The cache action comes from the first bean only. If the first bean is enabled, every
			// id gets ENABLE; otherwise every id gets DISABLE, even in a mixed list.
			if (addonBEs.get(0).isEnabled() == true)
			{
				action = CacheRefreshAction.ENABLE;
			}
			List<AddonVO> addonVOList = addonBEs.stream().map(AddonController::mapToVO)
					.collect(Collectors.toList());
			intRet = AddonDAO.setStatus(conn, addonVOList);

			// Log each addon event
			Iterator<AddonBE> itr1 = addonBEs.iterator();
			Iterator<AddonBE> itr2 = oldAddons.iterator();
			while (itr1.hasNext())
			{
				insertAdminLogAddonEntry(conn, session, AdminActionType.UPDATE, itr1.next(), itr2.next());
			}

			RDBMSDataSource.commit(conn);
		}
		catch (final DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		SystemWorkerDispatcher.updateAddonCache(addonIds, action);

		return intRet;
	}

	protected static int delete(List<AddonBE> addonBEs, UserSession session) throws DAOException
	{
		Connection conn = null;
		int[] addonIds = new int[addonBEs.size()];
		int ret = 0;

		try
		{
			conn = RDBMSDataSource.getConnection(false);

			List<AddonVO> vos = addonBEs.stream().map(AddonController::mapToVO).collect(Collectors.toList());
			// The rows are deleted before the SMS check in the loop below. That check can still
			// undo them, because a DAOException it throws rolls back the deletion of every add-on
			// in the list.
			ret = AddonDAO.delete(conn, vos);

			// Log each addon event
			for (int i = 0; i < addonBEs.size(); i++)
			{
				AddonBE addonBE = addonBEs.get(i);
				if (addonBE.getType() == AddonType.SMS)
				{
					checkSMSUsage(addonBE, session.getLocale());
				}
				insertAdminLogAddonEntry(conn, session, AdminActionType.DELETE, addonBE, null);
				addonIds[i] = addonBE.getId();
			}
			RDBMSDataSource.commit(conn);
		}
		catch (final DAOException e)
		{
			RDBMSDataSource.rollback(conn);
			throw e;
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

		// The DELETE refresh covers all ids in the list and runs only after the commit.
		SystemWorkerDispatcher.updateAddonCache(addonIds, CacheRefreshAction.DELETE);

		for (AddonBE addon : addonBEs)
		{
			if (addon.isMarketplace())
			{
			}
		}
		return ret;
	}

	// Do not allow an SMS Add-on to be disabled or deleted if it is currently being
	// used by the SMS provider
	private static void checkSMSUsage(AddonBE addon, Locale locale) throws DAOException
	{
		SMSSettings smsSettings = DPASettings.getCurrentSettings().getSMSSettings();
		// The add-on's UUID is compared with the configured SMS provider value, and the check
		// applies only while SMS is enabled. The localized message is formatted with the add-on
		// name and thrown as DAOException so the callers' rollback handlers apply.
		if (addon.getAddonUUID().equals(smsSettings.getProvider()) && smsSettings.isEnabled())
		{
			String msg = getBundleString("error.smsAddonUsed", locale);
			msg = MessageFormat.format(msg, addon.getName());
			throw new DAOException(msg);
		}
	}

	protected static List<Version> getLatestVersions() throws MarketplaceException
	{
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();

			HttpPost request = new HttpPost(GET_LATEST_VERSIONS);

			GetVersionsRequest getVersionsRequest = new GetVersionsRequest();

			// Sends the UUID of every marketplace add-on currently in the cache, taken from the
			// cache's map keys. An empty cache still sends a request with an empty UUID list.
			Map<String, ?> marketplaceAddons = AddonCache.getInstance().getMarketplaceAddons();
			List<String> uuids = new ArrayList<>(marketplaceAddons.size());
			for (String uuid : marketplaceAddons.keySet())
			{
				uuids.add(uuid);
			}
			getVersionsRequest.setUuid(uuids);

			getVersionsRequest.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			request.setEntity(new StringEntity(marshalXML(getVersionsRequest)));

			HttpResponse response = client.execute(request);

			// Only one redirect is followed; the response from handleRedirect goes straight to
			// handleResponse without a second redirect check.
			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, request, response);
			}

			handleResponse(response);

			// The generic unmarshalXML is inferred as GetVersionsResponse here. A body of any
			// other root type fails the assignment with ClassCastException, which the Throwable
			// branch wraps.
			GetVersionsResponse getVersionsResponse = unmarshalXML(response.getEntity().getContent());
			return getVersionsResponse.getVersion();
		}
		catch (MarketplaceException e)
		{
			// A MarketplaceException from handleResponse passes through unchanged. Any other
			// failure is wrapped, and a message containing "Connection refused" is replaced with
			// one naming the versions endpoint.
			throw e;
		}
		catch (Throwable e)
		{
			if (e.getMessage().contains("Connection refused"))
			{
				throw new MarketplaceException("Failed to check for updates to marketplace Add-ons from "
						+ GET_LATEST_VERSIONS, e);
			}
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	protected static byte[] getAddon(String name, String version, String licenseBundle) throws MarketplaceException
	{
		return AddonWorker.getAddon(name, version, licenseBundle);
	}

	protected static String getAdditionalInfo(String uuid) throws MarketplaceException
	{
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();

			HttpPost request = new HttpPost(GET_ADDITIONAL_INFO);

			GetInfoRequest getInfoRequest = new GetInfoRequest();
			getInfoRequest.setUuid(uuid);

			getInfoRequest.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			request.setEntity(new StringEntity(marshalXML(getInfoRequest)));

			HttpResponse response = client.execute(request);

			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, request, response);
			}

			handleResponse(response);

			// The body is read as UTF-8 Base64 text and decoded. The decoded bytes become a String
			// in the platform default charset, because new String(byte[]) names none.
			String base64 = FileUtilities.readInputStream(response.getEntity().getContent(), "UTF-8");

			return new String(Base64.decode(base64));
		}
		catch (MarketplaceException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	/**
	 * Follows the same request and decode path as getAdditionalInfo, against the release-notes
	 * endpoint.
	 */
	protected static String getReleaseNotes(String uuid) throws MarketplaceException
	{
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();

			HttpPost request = new HttpPost(GET_RELEASE_NOTES);

			GetReleaseNotesRequest getReleaseNotesRequest = new GetReleaseNotesRequest();
			getReleaseNotesRequest.setUuid(uuid);

			getReleaseNotesRequest.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			request.setEntity(new StringEntity(marshalXML(getReleaseNotesRequest)));

			HttpResponse response = client.execute(request);

			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, request, response);
			}

			handleResponse(response);

			String base64 = FileUtilities.readInputStream(response.getEntity().getContent(), "UTF-8");
			return new String(Base64.decode(base64));
		}
		catch (MarketplaceException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	/**
	 * Only notifies the portal and changes nothing in the local database. Success means
	 * handleResponse did not throw.
	 */
	protected static void uninstall(String addonUUID) throws MarketplaceException
	{
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();

			HttpPost request = new HttpPost(UNINSTALL);

			UninstallRequest uninstallRequest = new UninstallRequest();
			uninstallRequest.setUuid(addonUUID);

			uninstallRequest.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			request.setEntity(new StringEntity(marshalXML(uninstallRequest)));

			HttpResponse response = client.execute(request);

			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, request, response);
			}

			handleResponse(response);
		}
		catch (MarketplaceException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	protected static void requestTrial(String addonUUID) throws MarketplaceException
	{
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();

			HttpPost request = new HttpPost(TRIAL);

			TrialRequest trialRequest = new TrialRequest();
			trialRequest.setUuid(addonUUID);

			trialRequest.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			// License ids are sent as one comma-joined string; for example, ids 12 and 40 become
			// "12,40".
			trialRequest.setLicenseIds(StringUtils.join(SystemWorkerDispatcher.getLicenseIds(),","));

			request.setEntity(new StringEntity(marshalXML(trialRequest)));

			HttpResponse response = client.execute(request);

			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, request, response);
			}

			handleResponse(response);

			// The local license is refreshed only after the portal accepts the trial, so any trial
			// feature it grants is picked up.
			SystemWorkerDispatcher.updateLicense();
		}
		catch (Throwable e)
		{
			// Every failure, including a MarketplaceException from handleResponse, is rethrown as
			// a new MarketplaceException with the same message and the original as cause.
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	private static void insertAdminLogAddonEntry(Connection conn, UserSession session, AdminActionType type,
			AddonBE addon, AddonBE oldAddon) throws DAOException
	{
		// Delegates to AddonWorker's version with unsigned set to false; it does not go through
		// the six-argument overload below.
		AddonWorker.insertAdminLogAddonEntry(conn, session, type, addon, oldAddon, false);
	}

	private static void insertAdminLogAddonEntry(Connection conn, UserSession session, AdminActionType type,
			AddonBE addon, AddonBE oldAddon, boolean unsigned) throws DAOException
	{
		final AdminLogAddonWorker adminLog = new AdminLogAddonWorker(type, addon.getAddon(), unsigned, session);
		final List<DifferenceResult> results;
		// An UPDATE with a previous state logs field differences. A marketplace ADD logs one
		// Version difference, for example "Version" with new value "2.1" and old value null. Every
		// other case logs no differences.
		if (oldAddon != null && type.equals(AdminActionType.UPDATE))
		{
			results = Comparator.compareAddons(addon, oldAddon);
		}
		else if (addon.isMarketplace() && type.equals(AdminActionType.ADD))
		{
			results = new ArrayList<DifferenceResult>();
			results.add(new DifferenceResult(VERSION_ATTR, addon.getVersion(), null));
		}
		else
		{
			results = null;
		}

		adminLog.logEvent(conn, results, session.getLocale());
	}

	/**
	 * These private helpers forward to AddonWorker so every marketplace call above shares the same
	 * XML and HTTP handling.
	 */
	private static <T> T unmarshalXML(InputStream in) throws JAXBException
	{
		return AddonWorker.unmarshalXML(in);
	}

	private static String marshalXML(Object obj) throws JAXBException
	{
		return AddonWorker.marshalXML(obj);
	}

	private static boolean isRedirect(int statusCode)
	{
		return AddonWorker.isRedirect(statusCode);
	}

	private static HttpResponse handleRedirect(HttpClient client, HttpRequestBase request, HttpResponse response)
			throws ClientProtocolException, IOException
	{
		return AddonWorker.handleRedirect(client, request, response);
	}

	private static void handleResponse(HttpResponse response) throws MarketplaceException
	{
		AddonWorker.handleResponse(response);
	}

	protected static AddonBE getAddonByUUID(String uuid) throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			// validateAddon calls this to decide whether an update targets a UUID that is already
			// stored.
			return mapToBE(AddonDAO.getAddonByUUID(conn, uuid));
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	protected static boolean isX12FeatureLicensed()
	{
		return AddonWorker.isX12FeatureLicensed();
	}

	protected static boolean isEdifactFeatureLicensed()
	{
		return AddonWorker.isEdifactFeatureLicensed();
	}

	private static int getX12TransactionSetCount() throws DAOException
	{
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();

			// Counts stored add-ons of the X12 type code; validateEdiImportAllowed compares this
			// count with the licensed quantity.
			return AddonDAO.getAddonCount(conn, AddonType.X12.getCode());
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	public static int getEdifactTransactionSetCount() throws DAOException
	{
		return AddonWorker.getEdifactTransactionSetCount();
	}

	protected static MarketplaceV2 checkForUpdates() throws MarketplaceException, DAOException
	{
		Connection conn = null;
		InputStream in = null;

		AddonCheckForUpdatesRequest request = null;
		List<AddonBE> addons = null;
		try
		{
			conn = RDBMSDataSource.getConnection();

			request = new AddonCheckForUpdatesRequest();
			request.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());

			// Only marketplace add-ons of the cloud-connector type are reported to the portal.
			List<AddonVO> vos = AddonDAO.getMarketplaceAddonsByType(conn, AddonType.CLOUD_CONNECTOR.getCode());
			addons = vos.stream().map(AddonController::mapToBE).collect(Collectors.toList());
		}
		finally
		{
			// The connection is closed before the HTTP call, so none is held during the network
			// round trip. Any failure above propagates from here, so addons and request are
			// non-null in the loop below.
			RDBMSDataSource.closeConnection(conn);
		}
		for (AddonBE addon : addons)
		{
			// Each add-on is sent as a UUID and version pair so the portal can compare it with its
			// latest release.
			request.addVersion(addon.getAddonUUID(), addon.getVersion());
		}
		try
		{
			HttpClient client = SystemAPI.getSystemHttpClient();
			HttpPost post = new HttpPost(CHECK_FOR_UPDATES);
			post.setEntity(new StringEntity(marshalXML(request)));

			HttpResponse response = client.execute(post);
			if (isRedirect(response.getStatusLine().getStatusCode()))
			{
				response = handleRedirect(client, post, response);
			}

			handleResponse(response);

			in = response.getEntity().getContent();

			return unmarshalXML(in);
		}
		catch (MarketplaceException e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			// A "Connection refused" failure is reported with a message naming MARKETPLACE_URL;
			// every other message is kept as it came.
			if (e.getMessage().contains("Connection refused"))
			{
				throw new MarketplaceException("Failed to download marketplace from " + MARKETPLACE_URL, e);
			}
			throw new MarketplaceException(e.getMessage(), e);
		}
	}

	public static void setAddonData(AddonBE addon, byte[] addonData, boolean decrypted) throws CryptoException
	{
		AddonWorker.setAddonData(addon, addonData, decrypted);
	}

	private static String getBundleString(String key, Locale locale)
	{
		// The bundle is looked up on each call; ResourceBundle.getString throws
		// MissingResourceException for an unknown key.
		ResourceBundle bundle = ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", locale);
		return bundle.getString(key);
	}

	public static String getAddonXML(int id, AddonType addonType) throws DAOException, EncodingException
	{
		AddonVOListCodec addonListCodec = null;
		AddonVO vo = null;
		Connection conn = null;
		try
		{
			conn = RDBMSDataSource.getConnection();
			vo = AddonDAO.getDetails(conn, id);
			// Cloud-connector and SMS add-ons return their stored data string as is. Every other
			// type is wrapped as a one-element AddonVOListCodec and encoded to XML, the same list
			// shape getAddonList decodes.
			if (addonType == AddonType.CLOUD_CONNECTOR || addonType == AddonType.SMS)
			{
				return vo.getAddonDataString();
			}
			else
			{
				addonListCodec = new AddonVOListCodec();
				addonListCodec.addChild(new AddonVOCodec(vo));
				return getEncodedXML(addonListCodec);
			}
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}

	}

	private static String getEncodedXML(AddonVOListCodec addonListCodec) throws EncodingException
	{
		StringWriter writer = new StringWriter();
		BeanConfig bcfg = BeanConfig.getDefaultConfig();
		// Tidy output gives the exported XML indented, readable layout.
		bcfg.setTidyOutput(true);
		XMLBeanEncoder enc = new XMLBeanEncoder(bcfg);
		enc.encode(addonListCodec, writer);
		return writer.toString();
	}

	public static AddonVOListCodec getAddonList(String xml)
	{
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		AddonVOListCodec result = null;
		try
		{
			result = (AddonVOListCodec) decoder.decode(xml);
		}
		catch (DecodingException e)
		{
			// Undecodable XML yields null, so callers must check for null. XML that decodes to
			// another root type throws ClassCastException instead.
			return null;
		}
		return result;
	}

	public static void validateAddon(AddonBE be, UserSession session, boolean isUpdate,
			boolean skipContainerValidation) throws ValidationException, CryptoException, IllegalArgumentException,
					JsonParseException, JsonMappingException, IOException, BasicValidationException, DAOException
	{
		// Every failed check adds a message and checking goes on, so one ValidationException at
		// the end reports all problems together.
		List<Message> msgs = new ArrayList<>();

		// The container check runs only for X12 and EDIFACT add-ons when the caller has not
		// skipped it. The data is decrypted by getAddonData before it is uncompressed.
		if (!skipContainerValidation && (be.getType() == AddonType.X12 || be.getType() == AddonType.EDIFACT))
		{
			// make sure assigned Add-on Type is compatible with container type
			byte[] zipData = null;
			try
			{
				zipData = EDIContainerUtilities.uncompress(getAddonData(be),
						ProjectContext.getInstance().getZIPLicenseCode());
			}
			catch (Exception e)
			{
				msgs.add(new Message(Severity.ERROR, AddonMessages.getLocalizedString(session.getLocale(),
						"error.unzipFailure")));
				LOGGER.error(e.getMessage());
			}
			// This is skipped when decompression failed and zipData is still null; the unzip error
			// message has already been added at that point.
			Container container = zipData == null ? null : EDIContainerUtilities.unmarshall(zipData);
			// This is a type mismatch when the container is X12 but the add-on is declared
			// EDIFACT, or the reverse.
			if (container != null && ((container.getType().isX12() && be.getType() == AddonType.EDIFACT)
					|| (container.getType().isEDIFACT() && be.getType() == AddonType.X12)))
			{
				String msg = AddonMessages.getLocalizedString(session.getLocale(),
						"error.mismatchedType");
				msgs.add(new Message(Severity.ERROR, MessageFormat.format(msg, be.getName())));
			}
		}

		// make sure required fields are present
		if (StringUtilities.isEmpty(be.getName()))
		{
			// The name-uniqueness check runs only when a name is present and only for new add-ons;
			// doesAddonExist opens its own connection.
			msgs.add(new Message(Severity.ERROR,
					AddonMessages.getLocalizedString(session.getLocale(), "error.addonNameEmpty")));
		}
		else if (!isUpdate && doesAddonExist(be.getName()))
		{
			msgs.add(new Message(Severity.ERROR, AddonMessages
					.getLocalizedString(session.getLocale(), "error.nameExists")));
		}

		if (StringUtilities.isEmpty(be.getAddonUUID()))
		{
			msgs.add(new Message(Severity.ERROR, MessageFormat.format(
					AddonMessages.getLocalizedString(session.getLocale(), "error.requiredFieldMissing"),
					UUID_ATTR, be.getName())));
		}

		if (be.getType() == null)
		{
			String msg = AddonMessages.getLocalizedString(session.getLocale(), "error.typeRequired");
			msgs.add(new Message(Severity.ERROR, MessageFormat.format(msg, be.getName())));
		}

		if (StringUtilities.isEmpty(be.getAuthorId()) && be.isMarketplace())
		{
			msgs.add(new Message(Severity.ERROR,
					MessageFormat.format(
							AddonMessages.getLocalizedString(session.getLocale(),
									"error.requiredFieldMissing"),
							AUTHOR_ATTR, be.getName())));
		}

		// X12 and EDIFACT add-ons must be marketplace add-ons; when the flag is missing, the error
		// uses the "Marketplace" label.
		if (!be.isMarketplace() && (be.getType() == AddonType.X12 || be.getType() == AddonType.EDIFACT))
		{
			msgs.add(new Message(Severity.ERROR,
					MessageFormat.format(
							AddonMessages.getLocalizedString(session.getLocale(),
									"error.requiredFieldMissing"),
							MARKETPLACE_ATTR, be.getName())));
		}

		if (StringUtilities.isEmpty(be.getVersion()))
		{
			msgs.add(new Message(Severity.ERROR,
					MessageFormat.format(
							AddonMessages.getLocalizedString(session.getLocale(),
									"error.requiredFieldMissing"),
							VERSION_ATTR, be.getName())));
		}

		if (StringUtilities.isEmpty(be.getCreatedBy()))
		{
			msgs.add(new Message(Severity.ERROR,
					MessageFormat.format(
							AddonMessages.getLocalizedString(session.getLocale(),
									"error.requiredFieldMissing"),
							CREATED_BY_ATTR, be.getName())));
		}

		boolean exists = false;
		// exists is true only for an update whose UUID is already stored. It lets the quota check
		// below allow one extra, because the stored row is replaced rather than added.
		if (isUpdate && be.getAddonUUID() != null && getAddonByUUID(be.getAddonUUID()) != null)
		{
			exists = true;
		}

		// validate EDI related checks - these only apply to an add-on that is an X12 or
		// Edifact container
		if (be.getType() == AddonType.EDIFACT)
		{
			// the Edifact import feature must be licensed
			if (!isEdifactFeatureLicensed())
			{
				msgs.add(new Message(Severity.ERROR,
						MessageFormat.format(
								AddonMessages.getLocalizedString(session.getLocale(),
										"error.typeNotLicensed"),
								be.getType())));
			}

			// validate that the licensed number of transaction sets is not exceeded
			if (!validateEdiImportAllowed(exists, FeatureType.EDIFACT))
			{
				msgs.add(new Message(Severity.ERROR, AddonMessages.getLocalizedString(session.getLocale(),
						"error.numEdifactTransactionSetsExceeded")));
			}
		}

		if (be.getType() == AddonType.X12)
		{
			// the X12 import feature must be licensed
			if (!isX12FeatureLicensed())
			{
				msgs.add(new Message(Severity.ERROR,
						MessageFormat.format(
								AddonMessages.getLocalizedString(session.getLocale(),
										"error.typeNotLicensed"),
								be.getType())));
			}

			// validate that the licensed number of transaction sets is not exceeded
			if (!validateEdiImportAllowed(exists, FeatureType.EDI_X12))
			{
				msgs.add(new Message(Severity.ERROR, AddonMessages.getLocalizedString(session.getLocale(),
						"error.numX12TransactionSetsExceeded")));
			}
		}

		// throw exception if there was a validation issue
		if (CollectionsUtilities.isNotEmpty(msgs))
		{
			// Thrown only when at least one check failed; a valid add-on returns normally.
			throw new ValidationException(msgs);
		}
	}

	private static boolean validateEdiImportAllowed(boolean exists, FeatureType featureType)
			throws BasicValidationException, DAOException
	{
		int licensedQuantity = ProductLicenseWorker.getFeatureQuantity(featureType);
		// A licensed quantity of -1 skips the count check and always allows the import. Example:
		// with 10 licensed and 10 stored, a new import gives 10 >= 10 and is refused. An update of
		// a stored UUID raises the limit to 11, so 10 >= 11 is false and it is allowed.
		if (licensedQuantity != -1)
		{
			if (exists)
			{
				licensedQuantity++; // an add-on with the same uuid is being updated
			}

			if (featureType == FeatureType.EDI_X12)
			{
				if (getX12TransactionSetCount() >= licensedQuantity)
				{
					return false;
				}
			}
			else if (featureType == FeatureType.EDIFACT)
			{
				if (getEdifactTransactionSetCount() >= licensedQuantity)
				{
					return false;
				}
			}
		}
		return true;
	}

	protected static byte[] getAddonData(AddonBE be, boolean force) throws DAOException
	{
		AddonVO addonVO = be.getAddon();
		byte[] addonData = null;

		// Stored marketplace data is Base64 text of encrypted bytes, which is decoded and then
		// decrypted with the "2" argument. Passing force, or a non-marketplace add-on, returns the
		// stored bytes unchanged.
		if (be.isMarketplace() && !force)
		{
			byte[] dataB64 = Base64.decode(new String(addonVO.getAddonData()));
			try
			{
				addonData = (LicenseEncryptor.getInstance().decrypt(dataB64, "2"));
			}
			catch (CryptoException e)
			{
				// A decryption failure is rethrown as DAOException so callers handle it like any
				// other data-access error.
				throw new DAOException(e);
			}
		}
		else
		{
			addonData = addonVO.getAddonData();
		}

		return addonData;
	}

	public static byte[] getAddonData(AddonBE addon) throws DAOException
	{
		return getAddonData(addon, false);
	}

	public static String getAddonDataString(AddonBE addonBE) throws DAOException
	{
		return getAddonDataString(getAddonData(addonBE));
	}

	protected static String getAddonDataString(byte[] addonData)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the fallback exists only to
			// satisfy the checked exception. A null input returns null.
			return addonData == null ? null : new String(addonData, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(addonData);
		}
	}

	protected static AddonVO mapToVO(AddonBE addonBE)
	{
		return AddonWorker.mapToVO(addonBE);

	}

	protected static AddonBE mapToBE(AddonVO addonVO)
	{
		return AddonWorker.mapToBE(addonVO);
	}

	public static byte[] getAddonDataFromID(int addonId) throws DAOException
	{
		// Reads the row by id and returns its content, decrypted for marketplace add-ons and raw
		// otherwise.
		return getAddonData(getDetails(addonId));
	}

	public static List<AddonBE> mapToBEList(AddonVOListCodec addonVOListCodec)
	{
		List<AddonBE> out = new ArrayList<>();
		// Each codec in the list is unwrapped to its AddonVO and mapped, keeping the list order.
		List<AddonVOCodec> addons = addonVOListCodec.getWrappedObject();
		for (AddonVOCodec vo : addons)
		{
			out.add(mapToBE(vo.getWrappedObject()));
		}
		return out;
	}

	protected static boolean doesAddonExist(String name) throws DAOException
	{
		// The connection is obtained before the try, so a failure to obtain one propagates with
		// nothing to close.
		Connection conn = RDBMSDataSource.getConnection();
		try
		{
			return AddonWorker.doesAddonExist(name, conn);
		}
		finally
		{
			RDBMSDataSource.close(conn);
		}
	}

	public static String handleEncryptedLogXml(AddonBE be, String decodedXml) throws CryptoException
	{
		// The given text is first stored on the bean as its data with decrypted set to true. It is
		// then Base64-decoded, decrypted with the "2" argument, and returned as a UTF-8 string.
		setAddonData(be, decodedXml.getBytes(), true);
		return getAddonDataString(
				LicenseEncryptor.getInstance().decrypt(Base64.decode(decodedXml), "2"));
	}
}
