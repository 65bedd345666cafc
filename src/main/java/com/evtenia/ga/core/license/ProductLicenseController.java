/*
 * Manages the product license lifecycle as static methods around a shared license container
 * singleton. The methods build activation, deactivation, validation and TTL ping requests, send
 * them to the license server over HTTPS, and turn server responses or pasted bundles into a
 * validated License. An incoming license goes through parsing, TTL attachment for ONLINE mode,
 * then validateLicense, which also sets the operation mode, then saveLicense, and finally the
 * container. STANDARD licenses are kept as a file in the home directory and other modes as
 * settings-table rows. getLicense fills the container lazily from the database or the file and
 * tries auto-activation once.
 */
package com.evtenia.ga.core.license;

import com.ibm.icu.util.Calendar;
import com.evtenia.commandcenter.StringFilePartSource;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.commons.net.ProxyType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.dpa.util.TrustingSSLProtocolSocketFactory;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.ga.core.mek.MasterEncryptionKeyAPI;
import com.evtenia.ga.core.webusers.WebUserWorker;
import com.evtenia.ga.data.db.setting.SettingObjectDAO;
import com.evtenia.ga.data.db.setting.SettingObjectVO;
import com.evtenia.ga.projects.tasks.http.CustomSSLProtocolSocketFactory;
import com.evtenia.license.gen2.BundleException;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.Feature;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.license.gen2.LicenseOperationMode;
import com.evtenia.license.gen2.LicenseType;
import com.evtenia.license.gen2.LicenseValidationException;
import com.evtenia.license.gen2.LicenseValidationInvalidServerException;
import com.evtenia.license.gen2.MarketplaceFeature;
import com.evtenia.license.gen2.ModeType;
import com.evtenia.license.gen2.OperatingSystemType;
import com.evtenia.license.gen2.ProductType;
import com.evtenia.license.gen2.RequestType;
import com.evtenia.license.gen2.jaxb.ProductXMLType;
import com.evtenia.license.gen2.jaxb.RelayXMLType;
import com.evtenia.license.gen2.jaxb.Request;
import com.evtenia.license.gen2.jaxb.Response;
import com.evtenia.license.gen2.jaxb.ServerXMLType;
import com.evtenia.license.gen2.jaxb.TTLRequest;
import com.evtenia.license.gen2.jaxb.TTLResponse;
import com.evtenia.security.context.SecurityContext;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.SocketException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductLicenseController {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProductLicenseController.class);
	/**
	 * Delete pattern used by deleteLicenseData; both key constants below begin with the "license."
	 * prefix that it names.
	 */
	private static final String LICENSE_PATTERN = "license.%";
	/**
	 * Settings-table key under which the raw license bundle is stored as UTF-8 bytes.
	 */
	private static final String LICENSE_BUNDLE_KEY = "license.bundle";
	/**
	 * Settings-table key for the TTL bundle, which is written only when a TTL bundle is present.
	 */
	private static final String LICENSETTL_BUNDLE_KEY = "license.ttlbundle";
	
	
	/**
	 * Returns the container's license and loads it on first use. Any exception from loading,
	 * validation or auto-activation is logged and turns into null, so callers treat a failure the
	 * same as having no license. The auto-activation flag is set before the attempt, so a throwing
	 * attempt is not repeated either.
	 */
	protected static License getLicense() {
		License license = null;
		
		try {
			// loadLicense replaces the container contents, so it runs only when nothing has been
			// loaded yet.
			if(!GoAnywhereLicense.getInstance().isLicenseLoaded()) {
				loadLicense();
			}
			
			license = GoAnywhereLicense.getInstance().getLicense();
			
			if(license == null && !GoAnywhereLicense.getInstance().isAutoActivationAttempted()) {
				//Only attempt to activate the license once since we might get called
				//multiple times for this request and we don't need to keep looking for a 
				//file that does not exist
				GoAnywhereLicense.getInstance().setAutoActivationAttempted(true);
				
				//Check if still Unlicensed because if a file exist with an activator bundle
				//we want to auto-activate the license
				autoActivateLicense();
				
				//After the auto-activation process any new license should have been loaded
				//into the container so grab that reference
				license = GoAnywhereLicense.getInstance().getLicense();
			}
		}
		catch (Exception e) {
			//The license is checked multiple times so simply log the error and return null
			LOGGER.error("Error loading license", e);
		}

		return license;
	}
	
	/**
	 * Delegates to the worker with the session's locale, so a null session throws before any
	 * license lookup.
	 */
	protected static ProductLicenseBE getLicense(UserSession session) {
		return ProductLicenseWorker.getLicense(session.getLocale());
	}
	
	protected static String getLicenseBundle() {
		return ProductLicenseWorker.getLicenseBundle();
	}
	
	
	//PUBLIC METHODS FOR MAKING REQUESTS
	
	//Methods for making requests
	protected static String getOnlineActivationRequest(String relativeProcessPath, String relativeCancelPath) throws BundleException, JAXBException, IOException {
		// Online activation carries relay URLs for the process and cancel pages and a null server
		// id. It passes false as the second getRequestBundle argument; the manual variant below
		// passes true and omits the relay.
		Request request = new Request();
		request.setV("2");
		request.setT(RequestType.ACTIVATE.getCode());
		request.setR(mapRelay(relativeProcessPath, relativeCancelPath));
		request.setS(mapServer(null));
		request.setP(mapProduct());
		return LicenseAPI.getRequestBundle(request, false, SystemInfo.getProviderName());
	}
	
	protected static String getManualActivationRequest() throws BundleException, JAXBException, IOException {
		Request request = new Request();
		request.setV("2");
		request.setT(RequestType.ACTIVATE.getCode());
		request.setS(mapServer(null));
		request.setP(mapProduct());
		return LicenseAPI.getRequestBundle(request, true, SystemInfo.getProviderName());
	}
	
	protected static String getOnlineDeactivationRequest(String relativeProcessPath, String relativeCancelPath) throws BundleException, JAXBException, IOException, ParseException {
		// Needs a license in the container: its id and server id go into the request, and an empty
		// container throws NullPointerException here.
		Request request = new Request();
		request.setV("2");
		request.setT(RequestType.DEACTIVATE.getCode());
		request.setLid(GoAnywhereLicense.getInstance().getLicense().getId());
		request.setR(mapRelay(relativeProcessPath, relativeCancelPath));
		request.setS(mapServer(GoAnywhereLicense.getInstance().getLicense().getServerId()));
		request.setP(mapProduct());
		return LicenseAPI.getRequestBundle(request, false, SystemInfo.getProviderName());
	}
	
	protected static String getManualDeactivationRequest(UserSession userSession) throws BundleException, JAXBException, IOException, ParseException {
		// Same content as the online deactivation request except that no relay is set and the
		// bundle is built with the manual flag true.
		Request request = new Request();
		request.setV("2");
		request.setT(RequestType.DEACTIVATE.getCode());
		request.setLid(GoAnywhereLicense.getInstance().getLicense().getId());
		request.setS(mapServer(GoAnywhereLicense.getInstance().getLicense().getServerId()));
		request.setP(mapProduct());
		return LicenseAPI.getRequestBundle(request, true, SystemInfo.getProviderName());
	}
	
	
	//PUBLIC METHODS FOR APPLYING LICENSE BUNDLES
	
	protected static LicenseResult applyLicenseBundle(String bundle) throws Exception {
		// Parse, revocation and validation failures come back as an error result, not as
		// exceptions. Each failure result carries the license still in the container, so the
		// caller sees the previous state. Exceptions from the ping, from TTL parsing and from the
		// key check do propagate.
		LicenseResult result = new LicenseResult();
		License license = null;
		try {
			//Parse the license
			license = LicenseAPI.getLicense(bundle);
		}
		catch (Exception e) {
			LOGGER.error("Error parsing license bundle", e);
			result.setErrorOccurred(true);
			result.setErrorMessage(ProductLicenseMessages.getBundleString("error.invalidLicense"));
			result.setLicense(GoAnywhereLicense.getInstance().getLicense());
			return result;
		}
		
		//If this is an Online license then load the TTL
		String ttlBundle = null;
		if(license.getLicenseMode() == ModeType.ONLINE) {
			// Pings with skipUpdate true. The returned status decides whether the pasted bundle is
			// accepted, and the returned TTL bundle becomes the license's TTL.
			TTLResponse ttlResponse = ping(license, true);
			
			//If the response failed (i.e. License revoked by license server) then return an error result
			if(ttlResponse.getS().equalsIgnoreCase("1")) {
				result.setErrorOccurred(true);
				result.setErrorMessage(ProductLicenseMessages.getBundleString("error.invalidLicense"));
				result.setLicense(GoAnywhereLicense.getInstance().getLicense());
				return result;
			}
			
			ttlBundle = ttlResponse.getTb();
			license.setLicenseTTL(LicenseAPI.getLicenseTTL(ttlBundle));
		}
		
		//Validate the license bundle
		try {
			// validateLicense throws only for validation and I/O failures. TTL problems instead
			// set operation mode NONE and return, so such a license is still saved and cached. If
			// validateLicense throws, nothing is saved and its message becomes the result's error
			// message.
			validateLicense(license);
			
			//Save the license
			saveLicense(license, bundle, ttlBundle);
			
			//Update container with the new license bundle values
			GoAnywhereLicense.getInstance().setLicense(license, bundle);
		}
		catch (Exception e) {
			result.setErrorOccurred(true);
			result.setErrorMessage(e.getMessage());
		}
		// Read back from the container, so the result holds the new license only when validate,
		// save and setLicense all succeeded. The master encryption key check that follows runs
		// whether or not they did.
		result.setLicense(GoAnywhereLicense.getInstance().getLicense());
		//Check the encryption keys in order to notify user if they have invalid keys.
		validateMasterEncryptionKeys();
		
		return result;
	}
	
	
	//PUBLIC METHODS FOR PROCESSING RESPONSES
	
	protected static LicenseResult processActivationResponse(Response response) throws LicenseException, LicenseValidationException, IOException, JAXBException, BundleException, ParseException {
		//Check response
		LicenseResult result = new LicenseResult();
		
		// No ping is made here because the TTL arrives inside the response. A status of "1" ends
		// processing and leaves the container untouched.
		if(response.getS().equalsIgnoreCase("1")) {
			LOGGER.error("Failed license response detected");
			result.setErrorOccurred(true);
			result.setErrorMessage("Response from license server failed");
			result.setLicense(GoAnywhereLicense.getInstance().getLicense());
			return result;
		}
		
		//Get license
		License license = null;
		try {
			// Only ParseException becomes an error result; any other exception from parsing
			// propagates to the caller.
			license = LicenseAPI.getLicense(response.getLb());
		}
		catch (ParseException e) {
			LOGGER.error("Error parsing license response bundle", e);
			result.setErrorOccurred(true);
			result.setErrorMessage(ProductLicenseMessages.getBundleString("error.invalidLicense"));
			result.setLicense(GoAnywhereLicense.getInstance().getLicense());
			return result;
		}
		
		//If Online then load the TTL
		if(license.getLicenseMode() == ModeType.ONLINE) {
			// An ONLINE response without a TTL bundle is rejected here, before it can reach
			// validateLicense and be saved with operation mode NONE.
			if(response.getTb() == null) {
				LOGGER.error("Missing TTL bundle");
				result.setErrorOccurred(true);
				result.setErrorMessage(ProductLicenseMessages.getBundleString("error.invalidLicense"));
				result.setLicense(GoAnywhereLicense.getInstance().getLicense());
				return result;
			}
			
			license.setLicenseTTL(LicenseAPI.getLicenseTTL(response.getTb()));
		}
		
		//Validate server id, expiration dates, etc
		try {
			// Same validate, save and cache order as applyLicenseBundle, with the response's
			// license and TTL bundles stored as received. No master encryption key check follows
			// in this method.
			validateLicense(license);
			
			//Save license
			saveLicense(license, response.getLb(), response.getTb());
			
			//Update cache
			GoAnywhereLicense.getInstance().setLicense(license, response.getLb());
		}
		catch (Exception e) {
			result.setErrorOccurred(true);
			result.setErrorMessage(e.getMessage());
		}
		
		result.setLicense(GoAnywhereLicense.getInstance().getLicense());
		return result;
	}
	
	/**
	 * A failed status throws, and the local license is kept. Otherwise the persisted license is
	 * removed (the file for STANDARD, settings rows for ONLINE) and the container is cleared. The
	 * value returned is always null.
	 */
	protected static License processDeactivationResponse(UserSession userSession, Response response) throws LicenseException, LicenseValidationException, IOException, JAXBException, BundleException, DAOException {
		License license = null;
		
		if(response.getS().equalsIgnoreCase("1")) {
			throw new LicenseException("Response from license server failed");
		}
		
		deleteLicense();
		return license;
	}
	
	
	//PUBLIC METHODS FOR REFRESHING THE LICENSE
	
	//Reloads the container with the license from the persistent store.
	protected static void refreshLicense() throws Exception {
		// Any exception from loading or validation propagates, and the container keeps what it
		// held before.
		loadLicense();
	}
	
	protected static void refreshTTL(boolean skipUpdate) throws Exception {
		//To avoid saving a valid license and wiping out the TTL data 
		//from the container and database, we will always pull the current 
		//license from the container.
		License container = GoAnywhereLicense.getInstance().getLicense();
		String licenseBundle = GoAnywhereLicense.getInstance().getLicenseBundle();
		
		TTLResponse ttlResponse = null;
		Exception ex = null;
		try {
			ttlResponse = ping(container, skipUpdate);
		}
		catch (Exception e) {
			ex = e;
		}
		
		//We can only make updates if an exception did not occur
		if((ex != null) || (ttlResponse == null)) {
			// When the ping throws or returns nothing, no license data is saved. A LICENSE cache
			// refresh is dispatched first, then the exception is rethrown, or the method returns
			// quietly when the response was simply null.
			SystemWorkerDispatcher.refreshCache(CacheType.LICENSE);
			
			//Throw remaining exception
			if(ex != null) {
				throw ex;
			}
			
			return;
		}
		
		//If the response failed (i.e. License revoked by license server) then 
		//unlicense it
		if(ttlResponse.getS().equalsIgnoreCase("1")) {
			//Unlicensed at System Level
			LOGGER.info("License has changed to Unlicensed dictated by License Server");
			// deleteLicense picks file or rows from the mode of the same container license that
			// was pinged.
			deleteLicense();
		}
		else {
			// A new license bundle from the server replaces both the license object and the bundle
			// that are saved. Without one, the container's license is saved again with only its
			// TTL renewed. No validateLicense call is made and setLicense is not called; for
			// non-STANDARD modes saveLicense dispatches a cache refresh.
			String newLb = ttlResponse.getLb();
			if(newLb != null) {
				container = LicenseAPI.getLicense(newLb);
				licenseBundle = newLb;
			}
			
			//Save license with the new TTL data
			String ttlBundle = ttlResponse.getTb();
			container.setLicenseTTL(LicenseAPI.getLicenseTTL(ttlBundle));
			saveLicense(container, licenseBundle, ttlBundle);
		}
	}	
	
	protected static LicenseRefreshResult refreshLicense(UserSession userSession, boolean forceOffline, boolean sendProviderName) throws Exception {
		// Sends a validate request for the container license unless the container is empty, or the
		// license is offline and forceOffline is false. In those cases nothing is sent and the
		// result carries only the current container license.
		LicenseRefreshResult result = new LicenseRefreshResult();
		
		Request request;
		String responseBundle;
		
		try {
			// The license's modified date is sent as text: year, month and day digits, a space,
			// then 24-hour time with seconds.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			
			//Get the current license
			License container = GoAnywhereLicense.getInstance().getLicense();
			
			//Only call the Validate service on non-offline licenses unless forced
			if((container != null) && (!container.isOffline() || forceOffline)) {
				request = new Request();
				request.setT(RequestType.VALIDATE.getCode());
				request.setV("2");
				request.setLid(container.getId());
				request.setP(mapProduct());
				request.setS(mapServer(container.getServerId()));
				request.setAid(container.getAccountId());
				request.setM(formatter.format(container.getModifiedDate()));
				String providerName = null;
				// The provider name is included only on request; otherwise getRequestBundle
				// receives null.
				if(sendProviderName) {
					providerName = SystemInfo.getProviderName();
				}
				responseBundle =  LicenseAPI.getRequestBundle(request, false, providerName);
				
				//Submit
				String responseBundle2 = ProductLicenseController.submitDirectRequest(responseBundle, "/lic/validate");
				Response response = LicenseAPI.getResponse(responseBundle2);
				
				//If the response failed (i.e. License revoked by license server) then 
				//unlicense it
				if(response.getS().equalsIgnoreCase("1")) {
					//Unlicensed at System Level
					LOGGER.info("License has changed to Unlicensed dictated by License Server");
					// A revoked license removes the persisted data and clears the container, and
					// the result is flagged both updated and removed.
					deleteLicense();
					result.setUpdated(true);
					result.setRemoved(true);
				}
				//Else support empty Licenses, so if nothing comes back then don't attempt to validate the license bundle.
				else if(response.getLb() != null) {
					//Serialize the license
					License newLicense = LicenseAPI.getLicense(response.getLb());
					String newLicenseBundle = response.getLb();
					
					//If this is an Online License then load the TTL
					String ttlBundle = response.getTb();
					// When the response has no TTL bundle, the one stored in the database is used.
					// If that is empty too, the license keeps no TTL, and validateLicense sets it
					// to operation mode NONE.
					if(newLicense.getLicenseMode() == ModeType.ONLINE) {
						if(ttlBundle == null) {
							//If TTL was not provided by query above, load the TTL bundle from the Database
							ttlBundle = getLicenseTTLBundleFromDB();
						}
						
						if(StringUtilities.isNotEmpty(ttlBundle)) {
							newLicense.setLicenseTTL(LicenseAPI.getLicenseTTL(ttlBundle));
						}
					}
					
					try {
						//Validate the new license
						validateLicense(newLicense);
						
						//If everything is successful then save license
						saveLicense(newLicense, response.getLb(), ttlBundle);
						
						//Update cache with the new license
						GoAnywhereLicense.getInstance().setLicense(newLicense, newLicenseBundle);
					}
					catch (Exception e) {
						// A validation failure is reported through the result, not thrown. Nothing
						// is saved and the container keeps its previous license, yet updated is
						// still set to true below.
						result.setValidationError(true);
						result.setValidationMessage(e.getMessage());
						LOGGER.error("License has changed to Unlicensed due to validation issue");
					}
					
					result.setUpdated(true);
				}
				
				//Validate the state of any Master Encryption Key
				validateMasterEncryptionKeys();
			}
		}
		catch (Exception e) {
			throw e;
		}
		
		result.setLicense(GoAnywhereLicense.getInstance().getLicense());
		return result;
	}
	
	/**
	 * Revalidates the container license in place, which can change its operation mode; it does
	 * nothing when the container is empty.
	 */
	public static void validateLicense(UserSession userSession) throws Exception {
		License license = GoAnywhereLicense.getInstance().getLicense();
		if(license != null) {
			validateLicense(license);
		}
	}
	
	protected static void checkLicenseValidity() throws LicenseException {
		ProductLicenseWorker.checkLicenseValidity();
	}

	public static boolean isFeatureLicensed(ProductFeature pf) {
		return ProductLicenseWorker.isFeatureLicensed(pf);
	}
	
	public static FeatureRestrictions getFeatureRestrictions(ProductFeature pf) {
		// Unlike the neighbouring wrappers, this one passes the container license to the worker
		// explicitly.
		return ProductLicenseWorker.getFeatureRestrictions(GoAnywhereLicense.getInstance().getLicense(), pf);
	}

	protected static int getFeatureQuantity(FeatureType ft) {
		return ProductLicenseWorker.getFeatureQuantity(ft);
	}
	
	/**
	 * Any exception, including one caused by an empty container, is logged and reported as false.
	 */
	public static boolean willLicenseExpire(UserSession userSession, int days) {
		boolean result = false;
		
		try {
			result = LicenseAPI.willLicenseExpire(GoAnywhereLicense.getInstance().getLicense(), days);
		}
		catch(Exception e) {
			LOGGER.error("Error checking if license will expire within timeframe", e);
		}
		
		return result;
	}

	/**
	 * Checks the license against the product type, the operating system validation name and the
	 * server hardware identities, and also the processor group when isOS400 is true. It then sets
	 * the operation mode and, in FULL mode, checks active seat counts. Callers rely on the mode
	 * being set even when no exception is thrown.
	 */
	private static void validateLicense(License license) throws LicenseValidationException, IOException {
		try {
			if(SystemInfo.isOS400()) {
				LicenseAPI.validateLicense(
					license, 
					ProductType.GOANYWHEREMFT, 
					determineOperatingSystemValidationName(), 
					SystemInfo.getProcessorGroup(), 
					getServerIdentities());
			}
			else {
				LicenseAPI.validateLicense(
					license, 
					ProductType.GOANYWHEREMFT, 
					determineOperatingSystemValidationName(),
					getServerIdentities());
			}
			
			//Ensure you do not make any changes to license modes until the validate call is successful.
			
			//If Standard then allow Full Operation
			if(license.getLicenseMode() == ModeType.ONLINE) {
				//Check the TTL is present
				if(license.getLicenseTTL() == null) {
					// The TTL checks run in order, and each failure sets the mode and returns at
					// once, skipping the seat checks below. Example: a TTL whose limitedOn time
					// has passed but whose unlicensedOn time has not gives LIMITED; once
					// unlicensedOn also passes, the earlier check gives NONE.
					LOGGER.error("No License TTL found.");
					license.setOperationMode(LicenseOperationMode.NONE);
					return;
				}
				
				//Check the TTL belongs to the license
				if(!license.getLicenseTTL().getId().equalsIgnoreCase(license.getId())) {
					LOGGER.error("License TTL does not belong to this license!");
					license.setOperationMode(LicenseOperationMode.NONE);
					return;
				}
				
				//Check if past unlicensed on
				if(Calendar.getInstance().getTime().after(license.getLicenseTTL().getUnlicensedOn())) {
					LOGGER.warn("License TTL is past expiration!");
					license.setOperationMode(LicenseOperationMode.NONE);
					return;
				}
				
				//Check if past limited on
				if(Calendar.getInstance().getTime().after(license.getLicenseTTL().getLimitedOn())) {
					LOGGER.warn("License TTL is past limited!");
					license.setOperationMode(LicenseOperationMode.LIMITED);
					return;
				}
				
				//Must be in Full Mode
				license.setOperationMode(LicenseOperationMode.FULL);
			}
			else {
				//Must be in Full Mode
				license.setOperationMode(LicenseOperationMode.FULL);
			}
			
		
			// Reached only once the mode is FULL. The worker checks active GoDrive users against
			// the licensed quantity.
			if(ProductLicenseWorker.isFeatureLicensed(license, ProductFeature.GODRIVE)) {
				WebUserWorker.verifyActiveGoDriveUsers(ProductLicenseWorker.getFeatureQuantity(license, FeatureType.GODRIVE));
			}
			
			if(ProductLicenseWorker.isFeatureLicensed(license, ProductFeature.SECURE_MAIL)) {
				Connection conSystem = null;
				
				// The secure mail check uses its own connection, committed on success. Any
				// Throwable is rolled back and logged but not rethrown, so a failed seat check
				// never fails validation.
				int featureQuantity = ProductLicenseWorker.getFeatureQuantity(license, FeatureType.SECURE_MAIL);
				try {
					conSystem = RDBMSDataSource.getConnection(false);
					
					WebUserWorker.verifyActiveSecureMailUsers(conSystem, featureQuantity);
					
					RDBMSDataSource.commit(conSystem);
				}
				catch (Throwable e) {
					RDBMSDataSource.rollback(conSystem);
					LOGGER.error(e.getMessage(), e);
				}
				finally {
					RDBMSDataSource.closeConnection(conSystem);
				}
			}
		}
		catch (IOException e) {
			// An I/O failure during validation sets mode NONE before it is rethrown.
			license.setOperationMode(LicenseOperationMode.NONE);
			throw e;
		}
		catch (LicenseValidationInvalidServerException e) {
			// The license was not activated for this server. If it has an unexpired LIMITED_DR
			// feature, it runs in LIMITED mode and the method returns normally, without the seat
			// checks. A missing, expired or unparseable feature rethrows, and that rethrow is not
			// caught by the later catch clause, so the mode stays unchanged.
			Feature feature = (Feature) license.getFeaturesMap().get(FeatureType.LIMITED_DR);
			if(feature != null) {
				//ensure it is a valid date
				try {
					if(!LicenseAPI.isFeatureExpired(feature)) {
						LOGGER.warn("This license was not activated for this server. Running in Limited Disaster Recovery mode.");
						license.setOperationMode(LicenseOperationMode.LIMITED);
					}
					else {
						throw e;
					}
				}
				catch (ParseException e2) {
					//Not a valid date, ensure throwing exception in this state
					LOGGER.error(e2.getMessage(),e2);
					throw e;
				}
			} 
			else {
				throw e;
			}
		}
		catch (LicenseValidationException e) {
			// Any other validation failure sets mode NONE before it is rethrown.
			license.setOperationMode(LicenseOperationMode.NONE);
			throw e;
		}
	}
	
	private static ServerXMLType mapServer(String serverId) throws IOException {
		// Describes this server for requests. Activation callers pass a null id, and deactivation
		// callers pass the license's server id. Processor group and serial number are added only
		// when isOS400 is true, and hardware identities are always added.
		ServerXMLType server = new ServerXMLType();
		
		server.setId(serverId);
		server.setOs(SystemInfo.OS_NAME);
		
		if(SystemInfo.isOS400()) {
			server.setPg(SystemInfo.getProcessorGroup());
			server.setSn(SystemInfo.getSerialNumber());
		}
		
		//Get list of identities
		server.getU().addAll(getServerIdentities());
		
		return server;
	}
	
	private static String determineOperatingSystemValidationName() {
		// Checked in order: any system for which isOS400 and isWindows are both false gets the
		// LINUX validation name.
		if(SystemInfo.isOS400()) {
			return OperatingSystemType.IBMI.getValidationName();
		}
		
		if(SystemInfo.isWindows()) {
			return OperatingSystemType.WINDOWS.getValidationName();
		}
		
		return OperatingSystemType.LINUX.getValidationName();
	}
	
	private static ProductXMLType mapProduct() {
		// Product code and full product version identify the product in every request that uses
		// it.
		ProductXMLType product = new ProductXMLType();
		
		product.setC(ProductType.GOANYWHEREMFT.getCode());
		product.setV(ProductInformation.PRODUCT_VERSION.getFullVersion());
		
		return product;
	}
	
	private static List<String> getServerIdentities() throws IOException {
		// Builds one identity per network interface from its hardware address, written as
		// two-digit uppercase hex bytes joined by hyphens. Example: bytes 00 1A 2B 3C 4D 5E give
		// "00-1A-2B-3C-4D-5E". Interfaces with no address, with an address longer than six bytes,
		// or that throw SocketException are left out. An address seen on several interfaces is
		// kept once, and the list is empty if no interface qualifies.
		List<String> identities = new ArrayList<String>(10);
		for (Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces(); nets.hasMoreElements(); ) {
			NetworkInterface netinf = (NetworkInterface) nets.nextElement();
			try {
				byte[] addressBytes = netinf.getHardwareAddress();
				if(addressBytes != null && addressBytes.length > 0) {
					boolean addNextIdentity = false;
					
					StringBuilder stringBuilder = new StringBuilder();
					for(int i = 0; i < addressBytes.length; i++) {
						if(i > 5) {
							//Addresses longer than six bytes are skipped
							addNextIdentity = true;
						}
						
						// A negative byte is formatted as its unsigned value, so 0xAB prints as
						// "AB". No hyphen follows the last byte.
						stringBuilder.append(String.format("%02X%s", addressBytes[i], (i < addressBytes.length - 1) ? "-" : ""));
					}

					// A longer address is fully formatted before it is dropped here, so an
					// eight-byte address never reaches the list.
					if(!addNextIdentity) {
						if(!identities.contains(stringBuilder.toString())) {
							identities.add(stringBuilder.toString());
						}
					}
				}
			} catch (SocketException e) {
			} 
		}
		
		return identities;
	}

	private static RelayXMLType mapRelay(String relativeProcessPath, String relativeCancelPath) {
		RelayXMLType relay = new RelayXMLType();
		// Both URLs use the process path as their base. Example: process path "/x" and cancel path
		// "/c" give "/x/goanywhere/lic/accept" and "/x/goanywhere/c".
		String processUrl = new StringBuilder().append(relativeProcessPath).append("/goanywhere").append("/lic/accept").toString();
		String cancelUrl = relativeProcessPath + "/goanywhere" + relativeCancelPath;
		
		relay.setProcess(processUrl);
		relay.setCancel(cancelUrl);
		
		return relay;		
	}
	/**
	 * Sets the system-wide master-encryption-keys-valid flag. The flag is false when validation
	 * throws or when any key alias comes back invalid; a null or empty list with no exception sets
	 * it true. Only a DAOException from the flag update can escape.
	 */
	@SuppressWarnings("unchecked")
	private static void validateMasterEncryptionKeys() throws DAOException {
		boolean isValid = true;

		List<String> invalidMasterEncryptionKeys = null;
		
		try{
			invalidMasterEncryptionKeys  = MasterEncryptionKeyAPI.validatKeys();
		}catch(Exception e){
			LOGGER.error(e.getMessage(), e);
			isValid = false;
		}
		
		//log invalid encryption key bundle descriptions to console log
		//and set valid flag to false
		if(invalidMasterEncryptionKeys != null && invalidMasterEncryptionKeys.size() > 0) {
			// Each invalid alias is logged through the error.invalidAlias message with the alias
			// as its format argument, then one summary message follows.
			String invalidAliasBundle = ProductLicenseMessages.getBundleString("error.invalidAlias");
			
			for(String keyAlias : invalidMasterEncryptionKeys) {
				String errorMessage = MessageFormat.format(invalidAliasBundle, keyAlias);
				LOGGER.error(errorMessage);
			}
			
			LOGGER.error(ProductLicenseMessages.getBundleString("error.validateMek"));
			
			isValid = false;
		}
		
		if(isValid) {
			SystemInfo.setMasterEncryptionKeysValid(true);
		}
		else {
			//Set false so that the user will get the message that the keys will need to
			//be corrected
			SystemInfo.setMasterEncryptionKeysValid(false);
		}
	}

	/**
	 * Return the Feature Type string expected by the License Server for the give Task Product Feature.
	 * 
	 * @param pf
	 * @return
	 */
	protected static String getTaskFeatureTypeName(ProductFeature pf) {
		// Maps a task feature to the feature name the license server expects. Several tasks share
		// BASE_TASKS, and AGENT_TASK returns two names joined by "/". Unmapped features give null.
		// A null pf makes the enum switch throw NullPointerException, which the catch logs and
		// also turns into null.
		try {
			switch (pf) {
				case AGENT_TASK:
					return FeatureType.STANDARD_AGENTS.getName() + "/" + FeatureType.ADVANCED_AGENTS.getName();
				case AS2_TASK:
					return FeatureType.AS2_SEND.getName();
				case AS3_TASK:
					return FeatureType.AS3_PARTNER.getName();
				case AS4:
					return FeatureType.AS4_PARTNER.getName();
				case BASE_TASK:
					return FeatureType.BASE_TASKS.getName();
				case COMPRESSION_TASK:
					return FeatureType.COMPRESSION_TASKS.getName();
				case DATABASE_TASK:
					return FeatureType.DATABASE_TASKS.getName();
				case DATA_TRANSLATION_TASK:
					return FeatureType.DATA_TRANSLATION_TASKS.getName();
				case EMAIL_TASK:
					return FeatureType.BASE_TASKS.getName();
				case FILECATALYST_TASK:
					return FeatureType.FILECATALYST_TASK.getName();
				case FTP_CLOSE_SESSION_TASK:
					return FeatureType.BASE_TASKS.getName();
				case FTP_TASK:
					return FeatureType.FTP_TASK.getName();
				case HTTP_TASK:
					return FeatureType.HTTP_TASKS.getName();
				case ICAP_TASK:
					return FeatureType.ICAP_TASK.getName();
				case GOFAST_TASK:
					return FeatureType.GOFAST_TASKS.getName();
				case SNMP_TASK:
					return FeatureType.SNMP_TASKS.getName();
				case SMS_TASK:
					return FeatureType.SMS_TASKS.getName();
				case MODIFY_ROWSET_TASK:
					return FeatureType.BASE_TASKS.getName();
				case MQ_TASK:
					return FeatureType.MQ_TASKS.getName();
				case OPEN_PGP_TASK:
					return FeatureType.OPEN_PGP_TASKS.getName();
				case REPORTING:
					return FeatureType.ADVANCED_REPORTING.getName();
				case SECURE_FTP_TASK:
					return FeatureType.SECURE_FTP_TASKS.getName();
				case PESIT_TASK:
					return FeatureType.PESIT_CLIENT.getName();
				case X12_TASK:
					return FeatureType.EDI_X12.getName();
				case EDIFACT_TASK:
					return FeatureType.EDIFACT.getName();
				default:
					return null;
			}
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	protected static boolean isFreeLicense() {
		// With an empty container this check and the two below return false.
		License license = GoAnywhereLicense.getInstance().getLicense();
		
		if(license == null) {
			return false;
		}
		
		return (license.getLicenseType() == LicenseType.FREE);
	}
	
	protected static boolean isLimitedLicense() {
		License license = GoAnywhereLicense.getInstance().getLicense();
		
		if(license == null) {
			return false;
		}
		
		return (license.getLicenseType() == LicenseType.LIMITED_FREE_TRIAL);
	}
	
	protected static boolean isOnlineLicense() {
		License license = GoAnywhereLicense.getInstance().getLicense();
		
		if(license == null) {
			return false;
		}
		
		return (license.getLicenseMode() == ModeType.ONLINE);
	}

	/**
	 * Passes only when getServerIdentities yields at least one identity. An empty list, or an
	 * IOException while listing interfaces, becomes a LicenseValidationException.
	 */
	protected static void validateServerIdentities() throws LicenseValidationException {
		try {
			List<String> mac = getServerIdentities();
			if (mac != null && mac.size() > 0) {
				return;
			}
	
			throw new LicenseValidationException("Unable to determine the server identity.");
		} catch (IOException e){
			throw new LicenseValidationException(e.getMessage(), e);
		}
	}

	protected static boolean isLimitedMode() {
		// Goes through getLicense instead of the container, so it can trigger the first load and
		// the one-time auto-activation.
		License license = getLicense();

		if (license != null && license.getOperationMode() == LicenseOperationMode.LIMITED) {
			return true;
		}
		
		return false;
	}
	
	protected static boolean isMarketplaceAddonOnLicense(Addon addon) {
		// Needs a license in the container. An addon whose author id matches the license's account
		// id, ignoring case, counts as licensed; any other addon needs its uuid as a marketplace
		// feature key.
		License license = GoAnywhereLicense.getInstance().getLicense();
		
		if(license.getAccountId().equalsIgnoreCase(addon.getAuthorId())) {
			return true;
		}
		
		return license.getMarketplaceFeatures().containsKey(addon.getUuid());
	}
	
	protected static boolean isMarketplaceFeatureExpired(Addon addon) {
		return isMarketplaceFeatureExpired(addon.getUuid(), addon.getAuthorId());
	}

	protected static boolean isMarketplaceFeatureExpired(String uuid, String authorId) {
		// The account's own addons never expire. A missing marketplace feature, or any error while
		// checking it, counts as expired.
		License license = GoAnywhereLicense.getInstance().getLicense();
		
		if(license.getAccountId().equalsIgnoreCase(authorId)) {
			return false;
		}
		
		try {
			MarketplaceFeature feature = (MarketplaceFeature) license.getMarketplaceFeatures().get(uuid);
			
			if(feature == null) {
				return true;
			}
			
			return LicenseAPI.isMarketplaceFeatureExpired(feature);
		}
		catch (Exception e)  {
			LOGGER.error(e.getMessage(), e) ;
			return true;
		}
	}

	protected static boolean isLicensed() {
		return GoAnywhereLicense.getInstance().isLicensed();
	}

	
	//PRIVATE METHODS
	
	protected static TTLResponse ping(License license, boolean skipUpdate) throws Exception {
		//Create TTL request
		TTLRequest ttlRequest = null;
		// Builds a TTL request from the license id and server id, environment and computer name,
		// OS, modified date in epoch milliseconds, product version, the skipUpdate flag and the
		// hardware identities, then posts it to /lic/ping. Needs a non-null license with a
		// modified date. A non-200 reply becomes a plain Exception carrying the status code, and
		// other failures propagate unchanged.
		TTLResponse ttlResponse = null;
		String submitResponse = null;

		ttlRequest = new TTLRequest();
		ttlRequest.setV("2");
		ttlRequest.setLid(license.getId());
		ttlRequest.setSid(license.getServerId());
		ttlRequest.setEn(DPASettings.getCurrentSettings().getEnvironmentName());
		ttlRequest.setCn(getComputerName());
		ttlRequest.setOs(SystemInfo.OS_NAME);
		ttlRequest.setM(license.getModifiedDate().getTime());
		ttlRequest.setPv(ProductInformation.PRODUCT_VERSION.getFullVersion());
		ttlRequest.setSu(skipUpdate);
		ttlRequest.getU().addAll(getServerIdentities());
		try {
			String requestBundle = LicenseAPI.getRequestBundle(ttlRequest, false, SystemInfo.getProviderName());
			
			//Submit
			submitResponse = ProductLicenseController.submitDirectRequest(requestBundle, "/lic/ping");
			ttlResponse = LicenseAPI.getTTLResponse(submitResponse);
		}
		catch (LicenseHttpException e) {
			throw new Exception("TTL Request Failed with Response Code:" + e.getStatusCode());
		}
		
		return ttlResponse;
	}

	private static String getComputerName() {
		//Return the host name of the server if available
		String computerName = "unknown";
		try {
			//throws an UnknownHostException if the machine is set up
			//incorrectly (i.e. not recognized by the operating system)
			computerName = InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (Throwable e) {
		}
		
		return computerName;
	}
	
	/**
	 * Load the current License from the persistent store (Settings Table or File). The existing license in the LicenseContainer is removed
	 * and is a clean load.
	 * 
	 * @throws Exception
	 */
	private static void loadLicense() throws Exception {
		// The database bundle takes precedence, and the license file is read only when the stored
		// bundle is empty. The TTL always comes from the database, even for a license read from
		// the file. If validateLicense throws, setLicense is not reached and the exception goes to
		// the caller. When no bundle exists anywhere, the container is set to a null license and
		// bundle.
		License license = null;
		
		//Load license
		String licenseBundle = getLicenseBundleFromDB();
		
		//Load TTL
		String ttlBundle = getLicenseTTLBundleFromDB();
		
		//Only if no Bundle loaded look for File
		if(StringUtilities.isEmpty(licenseBundle)) {
		
			File licenseFile = new File(SystemInfo.GOANYWHERE_HOME, ProductType.GOANYWHEREMFT.getLicenseFile());
			if(licenseFile.exists()) {
				licenseBundle = FileUtilities.readAll(licenseFile);
			}
		}	
		
		//Load TTL bundle if present
			
		if(licenseBundle != null) {
				license = LicenseAPI.getLicense(licenseBundle);
				if(ttlBundle != null) {
					license.setLicenseTTL(LicenseAPI.getLicenseTTL(ttlBundle));
				}
		}
		
		if(license != null) {		
			//Validate
			validateLicense(license);
		}
		
		//Cache Results
		GoAnywhereLicense.getInstance().setLicense(license, licenseBundle);
	}

	private static String getLicenseBundleFromDB() throws DAOException, UnsupportedEncodingException {
		// Returns null when the key has no row; other DAO failures propagate. The connection is
		// closed in finally on every path.
		Connection conSystem = null;
		String bundle = null;
		
		try {
			conSystem = RDBMSDataSource.getConnection();
			SettingObjectVO setting = SettingObjectDAO.getSettingObject(conSystem, LICENSE_BUNDLE_KEY);
			bundle = new String(setting.getBytes(), "UTF-8");
		}
		catch (NoDataFoundException e) {
			//ignore Exception because a License was not found, so continue
		}
		catch (DAOException e) {
			//Exception encountered throw exception
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(conSystem);
		}
		
		return bundle;
	}
	
	private static String getLicenseTTLBundleFromDB() throws DAOException, UnsupportedEncodingException {
		// Same lookup for the TTL key; a missing row gives null, which the callers treat as no
		// TTL.
		Connection conSystem = null;
		String bundle = null;
		
		try {
			conSystem = RDBMSDataSource.getConnection();
			SettingObjectVO setting = SettingObjectDAO.getSettingObject(conSystem, LICENSETTL_BUNDLE_KEY);
			bundle = new String(setting.getBytes(), "UTF-8");
		} 
		catch (NoDataFoundException e) {
			//ignore Exception because a License was not found, so continue
		}
		catch (DAOException e) {
			//Exception encountered throw exception
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(conSystem);
		}
		
		return bundle;
	}

	private static void deleteLicense() throws DAOException {
		// Needs a license in the container. STANDARD removes only the file and ONLINE only the
		// settings rows; any other mode removes neither. The container is cleared in every case.
		if(GoAnywhereLicense.getInstance().getLicense().getLicenseMode() == ModeType.STANDARD) {
			deleteLicenseFile();
		}
		else if(GoAnywhereLicense.getInstance().getLicense().getLicenseMode() == ModeType.ONLINE) {
			deleteLicenseData();
		}
		
		GoAnywhereLicense.getInstance().setLicense(null, null);
	}
	
	private static void deleteLicenseFile() {
		File licenseFile = new File(SystemInfo.GOANYWHERE_HOME, ProductType.GOANYWHEREMFT.getLicenseFile());
		// A missing file is not an error, and the result of delete is not checked.
		if(licenseFile.exists()) {
			licenseFile.delete();
		}
	}
	
	/**
	 * Removes every row matching LICENSE_PATTERN in one call. The cache refresh runs only if the
	 * delete did not throw.
	 */
	private static void deleteLicenseData() throws DAOException{
		Connection conSystem = null;
		
		try {
			conSystem = RDBMSDataSource.getConnection();
			SettingObjectDAO.delete(conSystem, LICENSE_PATTERN);
		}
		finally {
			RDBMSDataSource.closeConnection(conSystem);
		}

		SystemWorkerDispatcher.refreshCache(CacheType.LICENSE);
	}
	
	private static void saveLicense(License license, String licenseBundle, String ttlBundle) throws IOException, DAOException {
		// STANDARD licenses are stored only as a file, and the TTL bundle is not kept for them.
		// Every other mode goes to the settings table.
		if(license.getLicenseMode() == ModeType.STANDARD) {
			saveLicenseFile(licenseBundle);
		}
		else{
			saveLicense(licenseBundle, ttlBundle);
		}
	}
	
	private static void saveLicenseFile(String licenseBundle) throws IOException {
		// Any existing file is removed first, then the bundle is written as UTF-8.
		File licenseFile = new File(SystemInfo.GOANYWHERE_HOME, ProductType.GOANYWHEREMFT.getLicenseFile());
		if(licenseFile.exists()) {
			licenseFile.delete();
		}
		
		FileUtilities.saveFileContents(licenseFile, licenseBundle, "UTF-8");
	}
	
	private static void saveLicense(String licenseBundle, String ttlBundle) throws UnsupportedEncodingException, DAOException {
		//Save bytes to settings table
		Connection conSystem = null;
		
		// Writes the license bundle, plus the TTL bundle when it is non-null, in one transaction.
		// A DAOException rolls back, propagates and skips the cache refresh, which runs only after
		// a successful commit.
		try {
			//Store settings into database
			List<SettingObjectVO> settings = new ArrayList<SettingObjectVO>(2);
	
			//License Bundle
			settings.add(new SettingObjectVO(LICENSE_BUNDLE_KEY, licenseBundle.getBytes("UTF-8")));
			
			//TTL Bundle
			if(ttlBundle != null) {
				settings.add(new SettingObjectVO(LICENSETTL_BUNDLE_KEY, ttlBundle.getBytes("UTF-8")));
			}
			
			conSystem = RDBMSDataSource.getConnection(false);
			
			SettingObjectDAO.save(conSystem, settings);
			
			RDBMSDataSource.commit(conSystem);
		}
		catch (DAOException e) {
			RDBMSDataSource.rollback(conSystem);
			throw e;
		}
		finally {
			RDBMSDataSource.closeConnection(conSystem);
		}

		SystemWorkerDispatcher.refreshCache(CacheType.LICENSE);
	}
	
	private static void autoActivateLicense() throws Exception {
		//check folder for existence of activator file
		File activatorFile = new File(SystemInfo.GOANYWHERE_HOME, ProductType.GOANYWHEREMFT.getActivatorFile());
		// Without an activator file nothing happens, and getLicense keeps returning null.
		if(activatorFile.exists()) {
			String activatorBundle = FileUtilities.readAll(activatorFile);
			
			//create request and submit to server
			Request request = new Request();
			// Auto-activation sends the activator file's contents with a null server id, the same
			// as a normal activation request.
			request.setT(RequestType.AUTO_ACTIVATE.getCode());
			request.setV("2");
			request.setP(ProductLicenseController.mapProduct());
			request.setS(ProductLicenseController.mapServer(null));
			request.setAb(activatorBundle);
			
			String requestBundle = LicenseAPI.getRequestBundle(request, false, SystemInfo.getProviderName());

			//Submit
			try {
				String responseBundle = ProductLicenseController.submitDirectRequest(requestBundle, "/lic/activate");
				Response response = LicenseAPI.getResponse(responseBundle);
				
				//Handle response
				if(response.getS().equalsIgnoreCase("1")) {
					// A failed status is only logged. The activator file is kept, and since
					// getLicense has already set its flag, no retry happens while that flag stays
					// set.
					LOGGER.error("Failed to automatically activate the license. " + response.getE());
				}
				else {
					//Save the new License & TTL data
					String licenseBundle = response.getLb();
					License newLicense = LicenseAPI.getLicense(licenseBundle);
					
					String ttlBundle = response.getTb();
					// The TTL is parsed without checking the license mode. The new license is
					// neither validated nor put into the container here; it is only saved.
					newLicense.setLicenseTTL(LicenseAPI.getLicenseTTL(ttlBundle));
					
					//Save
					saveLicense(newLicense, licenseBundle, ttlBundle);
					
					//Delete Activator Bundle
					if(!activatorFile.delete()) {
						// If the file cannot be deleted now, it is scheduled for deletion when the
						// JVM exits.
						activatorFile.deleteOnExit();
					}
	
					LOGGER.info("License automatically activated for this system."); 
				}
			}
			catch (LicenseHttpException e) {
				// A non-200 reply is rethrown as a plain Exception with the status code and text;
				// parsing and save errors propagate unchanged.
				throw new Exception("Auto Activate Request Failed with Response Code: " + e.getStatusCode() + " " + e.getStatusMessage());
			}
		}
	}
	
	
	private static String submitDirectRequest(String requestBundle, String uri) throws HttpException, IOException, LicenseHttpException {
		// Posts a request bundle to the license server at the given path and returns the reply
		// body decoded as UTF-8. Host, port and SSL context come from the server configuration;
		// proxy settings come from the current settings.
		CustomerPortalServerConfiguration lsc = CustomerPortalServerConfiguration.getInstance();

		// Set timeouts to 10 seconds
		int connectionTimeout = 10000;
		int socketTimeout = 10000;

		// Create method and entity
		PostMethod postMethod = new PostMethod(uri);

		List<Part> partList = new ArrayList<Part>(3);
		// Multipart body: a fixed VAL_TOKEN string part, then the request bundle sent as a file
		// part named "file".
		partList.add(new StringPart("VAL_TOKEN", "<VAL_TOKEN>", "UTF-8"));
		partList.add(new FilePart("file", new StringFilePartSource(requestBundle)));

		Part[] parts = partList.toArray(new Part[partList.size()]);
		postMethod.setRequestEntity(new MultipartRequestEntity(parts, postMethod.getParams()));

		// Get server info and have HttpClient make the submission
		HttpClient httpClient = new HttpClient();

		// Get configured protocol
		DPASettings settings = DPASettings.getCurrentSettings();
		Protocol protocol = null;
		// One SSL socket factory built from the server configuration's SSL context serves all
		// three routes: direct, HTTP proxy and SOCKS proxy.
		SecureProtocolSocketFactory sps = new TrustingSSLProtocolSocketFactory(lsc.getSslContext(), SecurityContext.getInstance().isAllowImplicitSSL());
		if (settings.getHttpProxyType() != Proxy.Type.DIRECT) {
			ProxyConfig proxyConfig = new ProxyConfig();
			proxyConfig.setHost(settings.getHttpProxyHost());
			proxyConfig.setPort(settings.getHttpProxyPort());
			proxyConfig.setUser(settings.getHttpProxyUsername());
			proxyConfig.setPassword(settings.getHttpProxyPassword());
			proxyConfig.setResolveAtProxy(settings.isResolveHostAtProxy());

			// Through an HTTP proxy the client is pointed at the proxy host and port, and the SSL
			// factory is used as is.
			if (settings.getHttpProxyType() == Proxy.Type.HTTP) {
				proxyConfig.setProxyType(ProxyType.HTTP);
				protocol = new Protocol("licensehttps", (ProtocolSocketFactory) sps, lsc.getPort());
				httpClient.getHostConfiguration().setProxy(proxyConfig.getHost(), proxyConfig.getPort());
				UsernamePasswordCredentials credentials = null;
				// Proxy credentials are set only when both user and password are non-null, and
				// they apply to any auth scope.
				if (proxyConfig.getUser() != null && proxyConfig.getPassword() != null) {
					credentials = new UsernamePasswordCredentials(proxyConfig.getUser(), proxyConfig.getPassword());
					httpClient.getState().setProxyCredentials(AuthScope.ANY, credentials);
				}
			}
			else {
				// Through a SOCKS proxy the SSL factory is layered over a socket factory that
				// connects via the proxy with the same connection timeout.
				proxyConfig.setProxyType(ProxyType.SOCKS);
				CustomSocketFactory sf = new CustomSocketFactory(proxyConfig, connectionTimeout);
				CustomSSLProtocolSocketFactory psf = new CustomSSLProtocolSocketFactory(sf, sps);
				protocol = new Protocol("licensehttps", psf, lsc.getPort());
			}
		}
		else {
			protocol = new Protocol("licensehttps", (ProtocolSocketFactory) sps, lsc.getPort());
		}

		// The uri passed to PostMethod is only a path; host, port and the custom protocol set here
		// supply the target.
		httpClient.getHostConfiguration().setHost(lsc.getHost(), lsc.getPort(), protocol);

		try {
			// Set timeouts
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(connectionTimeout);
			httpClient.getHttpConnectionManager().getParams().setSoTimeout(socketTimeout);

			// Make submission
			postMethod.addRequestHeader("connection", "close");
			postMethod.setContentChunked(true);

			int responseCode = httpClient.executeMethod(postMethod);

			// Any status other than 200 throws LicenseHttpException with the code and its standard
			// text, and the body is not read.
			if (responseCode != HttpStatus.SC_OK) {
				throw new LicenseHttpException(responseCode, HttpStatus.getStatusText(responseCode));
			}

			// Read response bundle
			String response = FileUtilities.readInputStream(postMethod.getResponseBodyAsStream(), "UTF-8");
			return response;
		}
		finally {
			// Releases the connection and then shuts down or idles out the connection manager.
			// Errors during cleanup are swallowed, so they never replace the returned body or the
			// original exception.
			try {
				postMethod.releaseConnection();
				HttpConnectionManager manager = httpClient.getHttpConnectionManager();
				if (manager != null) {
					if (manager instanceof SimpleHttpConnectionManager) {
						SimpleHttpConnectionManager simpleMgr = (SimpleHttpConnectionManager) manager;
						simpleMgr.shutdown();
					}
					else {
						manager.closeIdleConnections(0);
					}
				}
			} catch (Throwable t) {
			}
		}
	}

}
