package com.evtenia.ga.core.addon;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.request.GetAddonRequestV2;
import com.evtenia.ga.core.adminlog.AdminLogAddonWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.license.ProductLicenseWorker;
import com.evtenia.ga.core.system.SystemWorker;
import com.evtenia.ga.data.db.addon.AddonDAO;
import com.evtenia.ga.data.db.addon.AddonVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ws.JAXBContextHolder;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseEncryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the working class for managing and updating activities around Addons
 *
 */
public class AddonWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddonWorker.class);

	/**
	 * Built once when the class loads from the portal base URL, so a later change to that URL is
	 * not seen by these constants.
	 */
	private static final String CUSTOMER_PORTAL_MARKETPLACE = CustomerPortalServerConfiguration.getInstance().getBaseURL()+"/ws/marketplace/";
	private static final String GET_ADDON = CUSTOMER_PORTAL_MARKETPLACE+"getAddon/v3";
	private static final String MARKETPLACE_URL =	CUSTOMER_PORTAL_MARKETPLACE+"search/v3";

	/**
	 * getEDIDocumentInformation
	 *
	 * @param uuid
	 * @return
	 */
	public static EDIDocumentInformation getEDIDocumentInformation(String uuid) {
		return AddonCache.getInstance().getDocumentInformation(uuid);
	}

	/**
	 * Checks the Addon table for the given Addon UUID.
	 * @param addonUUID - the UUID of the Addon to look for
	 * @param connection - the connection to query against
	 * @return boolean
	 * @throws DAOException
	 */
	public static boolean doesAddonExist(String addonUUID, Connection connection) throws DAOException {
		try {
			// Existence is judged only by whether getDetails throws NoDataFoundException; any
			// other DAO failure is passed on.
			AddonDAO.getDetails(connection, addonUUID);
			return true;
		} catch (NoDataFoundException ex) {
			return false;
		}
	}

	public static void setAddonData(AddonBE be,byte[] value, boolean noCrypto) throws CryptoException {
		// Marketplace data is encrypted and stored as Base64 text bytes unless noCrypto is set;
		// all other data is stored as given.
		if(be.isMarketplace() && !noCrypto){
		    String strData = Base64.encode(LicenseEncryptor.getInstance().encrypt(value, "2"));
			be.getAddon().setAddonData(strData.getBytes());
		}else
			be.getAddon().setAddonData(value);
	}

	public static AddonBE mapToBE(AddonVO vo) {
		return new AddonBE(vo);
	}

	/**
	 * Retrieves the byte array configuration for an addon from the customer portal based on the specified UUID
	 * @param mftVersion - the MFT version sent with the request
	 * @param addonUUID - String codification of the UUID of the addon to retrieve the information for
	 * @param addonVersion - the version of the addon to retrieve
	 * @return byte array containing the addon information
	 * @throws MarketplaceException
	 */
    public static byte[] getAddon(String mftVersion, String addonUUID, String addonVersion) throws MarketplaceException {
    	try {
    		HttpClient httpclient = SystemWorker.getSystemHttpClient();
			HttpPost post = new HttpPost(GET_ADDON);
			GetAddonRequestV2 request = new GetAddonRequestV2();
			request.setMftVersion(mftVersion);
			request.setUuid(addonUUID);
			request.setAddonVersion(addonVersion);
			request.setLicenseBundle(ProductLicenseWorker.getLicenseBundle());
			post.setEntity(new StringEntity(marshalXML(request)));
			HttpResponse response = httpclient.execute(post);
			// Only one redirect check is made here; handleRedirect keeps following any further
			// redirects.
			if (isRedirect(response.getStatusLine().getStatusCode()))
				response = handleRedirect(httpclient,post,response);
			try {
				handleResponse(response);
			} catch (MarketplaceException mkex) {
				post.releaseConnection();
				throw mkex;
			}
			// Reached only after handleResponse accepted a 200 status; the whole body is read into
			// memory.
			return IOUtils.toByteArray(response.getEntity().getContent());
		}
		catch(MarketplaceException mkex) {
			throw mkex;
		}
		catch(Throwable t) {
			throw new MarketplaceException(t.getMessage(),t);
		}
    }

	/**
	 * Utility method to marshal a JAXB object to an XML string
	 * @param obj - The JAXB object to render to XML
	 * @return String XML generated from the input object
	 * @throws JAXBException
	 */
	protected static String marshalXML(Object obj) throws JAXBException {
		Marshaller m = JAXBContextHolder.getContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter sw = new StringWriter();
		m.marshal(obj, sw);
		return sw.toString();
	}
    /**
     * Determines whether the specified HTTP status code represents a request for client-specific redirection.
     *
     * @param statusCode
     *            The HTTP status code.
     * @return True if the HTTP status code is a redirection code.
     */
    protected static boolean isRedirect(int statusCode) {
        // 301, 302, 303 and 307 are followed; 308 is not treated as a redirect.
        return (statusCode == 302 || statusCode == 301 || statusCode == 307 || statusCode == 303);
    }

    /**
     * Follows client specific redirections in the given HTTP response.
     *
     * @param client
     *            HttpClient used for executing HTTP requests
     * @param method
     *            Request object used for re-sending the HTTP request to the redirected location. Its URI will be set
     *            to the last location that was requested.
     * @param resp
     *            The last HTTP response.
     * @return the last HTTP response received
     * @throws ClientProtocolException
     *             If there was a protocol violation.
     * @throws IOException
     *             If there was an I/O problem.
     */
    protected static HttpResponse handleRedirect(HttpClient client, HttpRequestBase method, HttpResponse resp) throws ClientProtocolException, IOException {
        boolean redirect = false;
        // Follows redirects until a non-redirect response or a missing Location header, which is
        // logged and the last response returned. There is no limit on the number of hops.
        do {
        	redirect = false;
        Header[] locationHeaders = resp.getHeaders("Location");
        if (locationHeaders == null || locationHeaders.length <= 0){
            LOGGER.error("Missing redirect location header");
        } else {
        	Header locationHeader = locationHeaders[0];
            String location = locationHeader.getValue();
            if(!location.startsWith("http://") && !location.startsWith("https://"))
            	location =(buildRedirectLocation(method.getURI(), location));
            // The previous connection is released before the same request object is sent again to
            // the new URI.
            method.releaseConnection();
            method.setURI(URI.create(location));
        	resp = client.execute(method);
        	if(isRedirect(resp.getStatusLine().getStatusCode()))
        		redirect = true;
        	}
        } while(redirect);
        return resp;
    }

    private static String buildRedirectLocation(URI uri, String location) {
    	String noncompletelocation = null;
    	// A port of -1 means the URI gave none, so it is left out of the built location.
    	if(uri.getPort()==-1)
    		noncompletelocation = uri.getScheme()+"://"+uri.getHost()+location;
    	else
    		noncompletelocation = uri.getScheme()+"://"+uri.getHost()+":"+uri.getPort()+location;

    	return noncompletelocation;
    }


    /**
     * Handles response from customer portal marketplace based on HTTP status codes
     *
     * @param resp Response from customer portal marketplace
     * @throws MarketplaceException If the response status code is anything except 200, a
     * 	MarketplaceException is thrown and handled upstream.
     */
    protected static void handleResponse(HttpResponse resp) throws MarketplaceException{
    	// Only 200 passes; 404 and 401 get specific messages and every other status, including
    	// other 2xx codes, is an unknown error.
    	switch(resp.getStatusLine().getStatusCode()) {
    		case 200: {
    			break;
    		}
    		case 404: {
    			throw new MarketplaceException("No data found for the specified addon");
    		}
    		case 401: {
    			throw new MarketplaceException("No valid license found for this instance of GoAnywhere MFT.");
    		}
    		default: {
    			throw new MarketplaceException("Unknown error occured.");
    		}
    	}
    }


	/**
	 * Returns a count of Addons the system has
	 * @return AddonCount
	 * @throws DAOException
	 */
	protected static int getAddonCount(Connection connection, AddonType addonType) throws DAOException {
		return AddonDAO.getAddonCount(connection, addonType.getCode());
	}

	/**
	 * Validates if the X12 feature is licensed or not
	 * @return boolean
	 */
	protected static boolean isX12FeatureLicensed() {
		if (!ProductLicenseWorker.isFeatureLicensed(ProductFeature.X12_TASK))
			return false;
		return true;
	}

	/**
	 * Saves the information about an Addon to the database
	 * @param addon - the addon to save
	 * @param liveProject - the live project
	 * @param userSession - the current user session
	 * @param bulkInstallOperation - does this come from bulk operation or not
	 * @param connection - the connection to make the save from
	 * @return the cache refresh action
	 * @throws DAOException if a DAO exception occurs
	 */
	public static CacheRefreshAction saveAddon(AddonBE addon, AddonProject liveProject, UserSession userSession, boolean bulkInstallOperation, Connection connection) throws DAOException {
		// An id of 0 marks a new addon.
		boolean addMode = (addon.getId()==0);
		CacheRefreshAction refreshAction = null;
		AddonBE oldAddon = null;

		try {
			if (addMode) {
				// X12 and EDIFACT addons always get a fresh UUID, as does any addon without one;
				// other addons keep the UUID they bring.
				if ( (addon.getType()==AddonType.X12) || (addon.getType()==AddonType.EDIFACT) || (StringUtilities.isEmpty(addon.getAddonUUID()))) {
					String uuid = null;
					boolean doesExist = true;
					// Picks random UUIDs until one is not found in the addon cache.
					while (doesExist) {
						uuid = UUID.randomUUID().toString();
						if (AddonCache.getInstance().getAddon(uuid)==null)
							doesExist = false;
					}
					addon.setAddonUUID(uuid);
				}

				AddonVO vo = mapToVO(addon);

				// The UUID goes into the live project before its XML is taken, so the stored data
				// carries that UUID. The BE is then rebuilt from the VO so the admin log sees the
				// stored data.
				if (liveProject!=null) {
					liveProject.setAddonUUIDAttribute(addon.getAddonUUID());
					vo.setAddonData(ProjectUtilities.getProjectXML(liveProject,userSession.getLocale()).getBytes());
					addon = mapToBE(vo);
				}
				AddonDAO.insertAddon(connection, vo);
				refreshAction = CacheRefreshAction.ADD;
				insertAdminLogAddonEntry(connection, userSession, AdminActionType.ADD, addon, null);
			} else {
				// Marketplace addons load the stored row first for the log diff; other addons are
				// always saved as version 1.0.
				if (addon.isMarketplace())
					oldAddon = AddonWorker.mapToBE(AddonDAO.getDetails(connection, addon.getId()));
				else
					addon.setVersion("1.0");
				AddonVO vo = mapToVO(addon);

				if (liveProject!=null) {
					vo.setAddonData(ProjectUtilities.getProjectXML(liveProject, userSession.getLocale()).getBytes());
					addon = mapToBE(vo);
				}
				AddonDAO.updateAddon(connection, vo);
				refreshAction = CacheRefreshAction.UPDATE;
				insertAdminLogAddonEntry(connection, userSession, AdminActionType.UPDATE, addon, oldAddon, bulkInstallOperation);
			}

			return refreshAction;
		} catch (DAOException dex) {
			// A failed insert resets the id to 0 so the addon still counts as new on a retry.
			if (addMode)
				addon.setId(0);
			throw dex;
		}
	}

	protected static AddonVO mapToVO(AddonBE be) {
		return be.getAddon();
	}

	/**
	 * Inserts an admin log entry for EDI ADDON
	 * @param connection
	 * @param us
	 * @param aat
	 * @param addon
	 * @param oldAddon - old addon
	 * @param ignoreAddonBody - ignore the diff of project
	 */
	protected static void insertAdminLogAddonEntry(Connection connection, UserSession us, AdminActionType aat, AddonBE addon, AddonBE oldAddon, boolean ignoreAddonBody) throws DAOException {
		AdminLogAddonWorker worker = new AdminLogAddonWorker(aat, addon.getAddon(), ignoreAddonBody, us);
    	List<DifferenceResult> diffs = null;
    	// On update, changes against the old addon are logged; a marketplace add logs only its
    	// version; otherwise no diffs are passed.
    	if (oldAddon!=null && aat.equals(AdminActionType.UPDATE))
    		diffs = Comparator.compareAddons(addon, oldAddon);
    	else if (addon.isMarketplace() && aat.equals(AdminActionType.ADD)) {
    		diffs = new ArrayList<DifferenceResult>();
    		diffs.add(new DifferenceResult("Version", addon.getVersion(), null));
    	}
    	worker.logEvent(connection, diffs, us.getLocale());
	}

	protected static void insertAdminLogAddonEntry(Connection connection, UserSession us, AdminActionType aat, AddonBE addon, AddonBE oldAddon) throws DAOException {
		insertAdminLogAddonEntry(connection, us, aat, addon, oldAddon, false);
	}

	protected static String getMarketplaceUrl() {
		return MARKETPLACE_URL;
	}

	/**
	 * Utility method to unmarshal an InputStream to a JAXB object
	 * @param stream - The InputStream containing XML
	 * @return JAXB object of Class <T> generated from the XML strings
	 * @throws JAXBException
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T unmarshalXML(InputStream stream) throws JAXBException {
		return (T) (JAXBContextHolder.getContext().createUnmarshaller().unmarshal(stream));
	  }

	public static void validateEdifactFeature(Locale locale) throws BasicValidationException, DAOException {
		//isEdifactFeatureLicensed or not
		if(!isEdifactFeatureLicensed())
			throw new BasicValidationException(CommonMessages.getUnlicensedFeatureErrorString(FeatureType.EDIFACT.getName()));

		//EDIFACT Transaction Set Cap, -1 means unlimited
		int transactionSetCapNumber = ProductLicenseWorker.getFeatureQuantity(FeatureType.EDIFACT);
		// A cap of -1 means unlimited; otherwise adding is refused once the count of EDIFACT
		// addons reaches the cap, e.g. a cap of 5 with 5 stored fails.
		if(transactionSetCapNumber!=-1 && getEdifactTransactionSetCount()>= transactionSetCapNumber){
			ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", locale);
			throw new BasicValidationException(rb.getString("error.numEdifactTransactionSetsExceeded"));
		}
	}

	public static boolean isEdifactFeatureLicensed() {
		if (!ProductLicenseWorker.isFeatureLicensed(ProductFeature.EDIFACT_TASK))
			return false;
		return true;
	}

	public static int getEdifactTransactionSetCount() throws DAOException {
		Connection connection = null;
		try {
			// Opens its own connection and always closes it, even when the count fails.
			connection = RDBMSDataSource.getConnection();
			return getAddonCount(connection,AddonType.EDIFACT);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}
}
