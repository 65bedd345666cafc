/*
 * Exposes the license operations as static methods, each delegating to ProductLicenseController
 * and returning its result, so checked exceptions thrown there pass straight through to callers.
 * Activation and deactivation each come as an online request built from a serial and key, a manual
 * request builder, and a step that processes the server Response. Bundle application, refresh,
 * validation, and feature, expiry and license-kind queries make up the rest. The class holds no
 * state of its own beyond two limit constants.
 */
package com.evtenia.ga.core.license;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.license.gen2.BundleException;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.license.gen2.LicenseValidationException;
import com.evtenia.license.gen2.jaxb.Response;

import java.io.IOException;
import java.text.ParseException;

import javax.xml.bind.JAXBException;

public class ProductLicenseAPI {
	public static final int PROJECT_LIMIT = 10;
	public static final int WEB_USER_LIMIT = 10;

	/**
	 * Returns the library License object itself rather than the ProductLicenseBE view that the
	 * session overload gives. It is deprecated, so prefer getLicense(UserSession).
	 */
	@Deprecated
	public static License getLicense() {
		return ProductLicenseController.getLicense();
	}

	public static ProductLicenseBE getLicense(UserSession session) {
		return ProductLicenseController.getLicense(session);
	}

	public static String getLicenseBundle() {
		return ProductLicenseController.getLicenseBundle();
	}

	/**
	 * Turns a serial and key into online activation request text. Bundle, XML-binding and I/O
	 * failures raised by the controller reach the caller unchanged.
	 */
	public static String getOnlineActivationRequest(String serial, String key) throws BundleException, JAXBException, IOException  {
		return ProductLicenseController.getOnlineActivationRequest(serial, key);
	}

	public static String getManualActivationRequest() throws BundleException, JAXBException, IOException {
		return ProductLicenseController.getManualActivationRequest();
	}

	/**
	 * The deactivation request builders also declare ParseException. The manual variant takes the
	 * caller's session instead of a serial and key.
	 */
	public static String getOnlineDeactivationRequest(String serial, String key) throws BundleException, JAXBException, IOException, ParseException {
		return ProductLicenseController.getOnlineDeactivationRequest(serial, key);
	}

	public static String getManualDeactivationRequest(UserSession session) throws BundleException, JAXBException, IOException, ParseException {
		return ProductLicenseController.getManualDeactivationRequest(session);
	}

	/**
	 * Declares plain Exception, so any failure while applying the bundle text reaches the caller,
	 * who must catch broadly.
	 */
	public static LicenseResult applyLicenseBundle(String licenseBundle) throws Exception {
		return ProductLicenseController.applyLicenseBundle(licenseBundle);
	}

	public static LicenseResult processActivationResponse(Response response) throws LicenseException, LicenseValidationException, IOException, JAXBException,
			BundleException, ParseException {
		return ProductLicenseController.processActivationResponse(response);
	}

	/**
	 * Unlike processActivationResponse, which yields a LicenseResult, this returns a License and
	 * takes the session. It also declares DAOException for data-access failures.
	 */
	public static License processDeactivationResponse(UserSession session, Response response) throws LicenseException, LicenseValidationException, IOException,
			JAXBException, BundleException, DAOException {
		return ProductLicenseController.processDeactivationResponse(session, response);
	}

	public static void refreshLicense() throws Exception {
		ProductLicenseController.refreshLicense();
	}

	public static void refreshTTL(boolean force) throws Exception {
		ProductLicenseController.refreshTTL(force);
	}

	/**
	 * Passes updateLicense as false and forwards force unchanged, so this equals
	 * refreshLicense(session, false, force).
	 */
	public static LicenseRefreshResult refreshLicense(UserSession session, boolean force) throws Exception {
		return ProductLicenseController.refreshLicense(session, false, force);
	}

	public static LicenseRefreshResult refreshLicense(UserSession session, boolean updateLicense, boolean force) throws Exception {
		return ProductLicenseController.refreshLicense(session, updateLicense, force);
	}

	public static void validateLicense(UserSession session) throws LicenseValidationException, Exception {
		ProductLicenseController.validateLicense(session);
	}

	public static void checkLicenseValidity() throws LicenseException {
		ProductLicenseController.checkLicenseValidity();
	}

	public static boolean isFeatureLicensed(ProductFeature productFeature) {
		return ProductLicenseController.isFeatureLicensed(productFeature);
	}

	public static FeatureRestrictions getFeatureRestrictions(ProductFeature productFeature) {
		return ProductLicenseController.getFeatureRestrictions(productFeature);
	}

	public static int getFeatureQuantity(FeatureType featureType) {
		return ProductLicenseController.getFeatureQuantity(featureType);
	}

	/**
	 * daysFromToday is passed through unchanged; the controller decides how the window is
	 * measured.
	 */
	public static boolean willLicenseExpire(UserSession session, int daysFromToday) {
		return ProductLicenseController.willLicenseExpire(session, daysFromToday);
	}

	public static String getTaskFeatureTypeName(ProductFeature productFeature) {
		return ProductLicenseController.getTaskFeatureTypeName(productFeature);
	}

	public static boolean isFreeLicense() {
		return ProductLicenseController.isFreeLicense();
	}

	public static boolean isLimitedLicense() {
		return ProductLicenseController.isLimitedLicense();
	}

	public static boolean isOnlineLicense() {
		return ProductLicenseController.isOnlineLicense();
	}

	public static void validateServerIdentities() throws LicenseValidationException {
		ProductLicenseController.validateServerIdentities();
	}

	public static boolean isLimitedMode() {
		return ProductLicenseController.isLimitedMode();
	}

	public static boolean isMarketplaceAddonOnLicense(Addon addon) {
		return ProductLicenseController.isMarketplaceAddonOnLicense(addon);
	}

	public static boolean isMarketplaceFeatureExpired(Addon addon) {
		return ProductLicenseController.isMarketplaceFeatureExpired(addon);
	}

	/**
	 * Overload for callers that hold only a feature's name and description instead of an Addon.
	 */
	public static boolean isMarketplaceFeatureExpired(String name, String description) {
		return ProductLicenseController.isMarketplaceFeatureExpired(name, description);
	}

	public static boolean isLicensed() {
		return ProductLicenseController.isLicensed();
	}
}
