/*
 * Static entry point for add-on operations that holds no state and forwards calls to
 * AddonController, except the two EDI document lookups, which read the AddonCache singleton.
 * Several overloads fill in defaults before delegating: saving without a lock, storing data
 * without encryption, and wrapping a single add-on in a one-element list so the list-based
 * controller methods serve both cases. Checked exceptions from the controller pass through
 * unchanged.
 */
package com.evtenia.ga.core.addon;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.commandcenter.codec.AddonVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.response.MarketplaceV2;
import com.evtenia.ga.core.addon.response.Version;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.addons.AddonType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddonAPI {

    public static AddonSearchResults getAddons(AddonSearchRequest filter) {
        return AddonController.getAddons(filter);
    }
    
    public static List<AddonBE> getEnabledAddons() throws DAOException {
    	return AddonController.getEnabledAddons();
    }
    
    public static boolean doesAddonExist(final String name) throws DAOException {
    	return AddonController.doesAddonExist(name);
    }
    
    public static void saveAddon(AddonBE be,AddonProject project,UserSession session) throws DAOException {
    	AddonController.saveAddon(be, project, session,false);
    }
    
    public static void saveAddon(AddonBE be,AddonProject project,UserSession session,boolean lock) throws DAOException {
    	AddonController.saveAddon(be, project, session,lock);
    }
    
    /**
     * The controller takes its arguments in a different order, with session before enable, and a
     * fixed false goes in as the fourth argument, which this facade gives callers no way to
     * change.
     */
    public static void saveImportedEdiAddon(AddonBE be, boolean enable, UserSession session) throws DAOException {
    	AddonController.saveImportedEdiAddon(be, session, enable, false);
    } 
    
    public static AddonBE getDetails(final int addonID) throws DAOException  {
    	return AddonController.getDetails(addonID);
    }
    
    public static AddonBE getDetails(final String UUID) throws DAOException  {
    	return AddonController.getDetails(UUID);
    }
    
    /**
     * The single add-on is wrapped in a list of capacity one so the list-based controller method
     * can be reused; unlike the list overload, the int result is discarded.
     */
    public static void setStatus(final AddonBE be, UserSession session) throws DAOException {
    	List<AddonBE> list = new ArrayList<AddonBE>(1);
    	list.add(be);
    	AddonController.setStatus(list, session);
    }
    
    public static int setStatus(final List<AddonBE> list, UserSession session) throws DAOException {
    	return AddonController.setStatus(list, session);
    }
    
    /**
     * Wraps the add-on in a one-element list and returns whatever int the list-based delete
     * returns for it.
     */
    public static int delete(final AddonBE vo, UserSession session) throws DAOException {
    	List<AddonBE> list = new ArrayList<>(1);
    	list.add(vo);
    	return AddonController.delete(list, session);
    }
    
    public static int delete(final List<AddonBE> list, UserSession session) throws DAOException {
    	return AddonController.delete(list, session);
    }
    
    public static List<Version> getLatestVersions() throws MarketplaceException {
    	return AddonController.getLatestVersions();
    }
    
    /**
     * Login and password are handed to the controller as plain strings, and this method neither
     * checks nor keeps them.
     */
    public static byte[] getAddon(String login, String password, String UUID) throws MarketplaceException {
    	return AddonController.getAddon(login,password,UUID);
    }
    
    public static String getAdditionalInfo(String UUID) throws MarketplaceException {
    	return AddonController.getAdditionalInfo(UUID);
    }
    
    public static void requestTrial(String UUID) throws MarketplaceException {
    	AddonController.requestTrial(UUID);
    }
    
    public static AddonBE getAddonByUUID(String UUID) throws DAOException {
    	return AddonController.getAddonByUUID(UUID);
    }
    
    public static boolean isX12FeatureLicensed() {
    	return AddonController.isX12FeatureLicensed();
    }
    
    public static boolean isEdifactFeatureLicensed() {
    	return AddonController.isEdifactFeatureLicensed();
    }
    
    public static MarketplaceV2 checkForUpdates() throws MarketplaceException, DAOException {
    	return AddonController.checkForUpdates();
    }
    
    /**
     * Exporting means asking the controller for the add-on's XML by id and type; the returned
     * string is that XML.
     */
    public static String exportAddon(int addonId,AddonType type) throws DAOException, EncodingException {
    	return AddonController.getAddonXML(addonId, type);
    }
    
    public static AddonVOListCodec getAddonlist(String addonlist) {
    	return AddonController.getAddonList(addonlist);
    }
    
    /**
     * Declares the broad Exception, so callers must handle any checked exception the controller's
     * validation may raise.
     */
    public static void validateAddon(AddonBE be,UserSession session,boolean getData,boolean newAddon) throws Exception {
    	AddonController.validateAddon(be,session,getData,newAddon);
    }
    
    public static byte[] getAddonData(AddonBE vo) throws DAOException {
    	return AddonController.getAddonData(vo);
    }
    
    public static String getAddonDataString(AddonBE vo) throws DAOException {
    	return AddonController.getAddonDataString(vo);
    }
    
    /**
     * Defaults encrypt to false, so data set through this overload is passed on without requesting
     * encryption.
     */
    public static void setAddonData(AddonBE vo,byte[] data) throws CryptoException{
    	AddonController.setAddonData(vo, data, false);
    }
    
    public static void setAddonData(AddonBE vo,byte[] data,boolean encrypt) throws CryptoException{
    	AddonController.setAddonData(vo, data, encrypt);
    }
    
    public static byte[] getAddonDataFromID(int addonID) throws DAOException {
    	return AddonController.getAddonDataFromID(addonID);
    }
    
    public static List<AddonBE> mapToBEList(AddonVOListCodec codec) {
    	return AddonController.mapToBEList(codec);
    }
    
    /**
     * Unlike the other lookups, this one reads the AddonCache singleton instead of the controller,
     * and declares no checked exception.
     */
    public static EDIDocumentInformation getEDIDocumentInformation(String UUID) {
    	return AddonCache.getInstance().getDocumentInformation(UUID);
    }

    /**
     * Takes the whole collection from the same cache rather than looking up one UUID.
     */
    public static Collection<EDIDocumentInformation> getDocumentInformation() {
        return AddonCache.getInstance().getDocumentInformation();
    }
    
    public static String handleEncryptedLogXml(AddonBE vo, String data) throws CryptoException{
    	return AddonController.handleEncryptedLogXml(vo, data);
    }
}
