/*
 * Opens the application's modal dialogs by name. Each dialog gets two maps: popup options
 * (modality, resizing, closing, dragging and content size) and request parameters (a key mapped to
 * a list of strings). Both maps go to UIUtilities.showDialog with the dialog name. Every parameter
 * is written through addParams. The two file choosers instead pack all their settings into one
 * encrypted parameter "p" through encodeChooserParameters. The X509 choosers describe a key store
 * by its type, location and AES-encrypted password. The data mapper hands its data over through a
 * session attribute rather than a parameter.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.crypto.x509.KeyStoreEntryType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.projects.map.MapperType;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.admin.tools.JdbcUrlWizardForm;
import com.evtenia.ga.ui.admin.tools.filecatalyst.ChooserFormFileType;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamap.DataUIMap;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method is static and the class declares no fields, so calls share no state here; the only
 * shared state is the session attribute that showDataMapper writes.
 */
public class DialogUtils {

    /**
     * Only the number of selected items reaches the dialog, as a decimal string; for example,
     * three items give selectedItemsCount ["3"]. A null array fails at items.length before the
     * dialog is shown.
     */
    public static void showCopyToFileManagerDialog(com.evtenia.ga.ui.core.godrive.GoDriveItemUI[] items){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("closable", true);
        popupOptions.put("contentWidth", "1000");
        popupOptions.put("contentHeight", 435);
        
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        addParams(parameters,
                "selectedItemsCount",
                String.valueOf(items.length));
        UIUtilities.showDialog("copyToFileManager", popupOptions, parameters);
    }
    
    /**
     * Opens the contact chooser with no parameters: null is passed, not an empty map.
     */
    public static void showContactChooser(){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("contentWidth", 875);
        
        UIUtilities.showDialog("contactChooser", popupOptions, null);
    }
    
    /**
     * The item is identified by two decimal strings. For example, item 42 with user 7 gives itemId
     * ["42"] and userId ["7"].
     */
    public static void showPropertiesDialog(com.evtenia.ga.ui.core.godrive.GoDriveItemUI item){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        addParams(parameters, "itemId",Integer.toString(item.getItemId()));
        addParams(parameters, "userId",Integer.toString(item.getUserId()));
        UIUtilities.showDialog("viewItemProperties", popupOptions, parameters);
    }
    
    /**
     * Like the file manager copy dialog, only the array's length is sent. This dialog sets
     * closable false, where that one sets it true.
     */
    public static void showCopyToGoDriveDialog(WebClientFile[] items){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("closable", false);
        popupOptions.put("contentWidth", 780);
        popupOptions.put("contentHeight", 359);
        
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        addParams(parameters,
                "selectedItemsCount",
                String.valueOf(items.length));
        UIUtilities.showDialog("copyToGoDrive", popupOptions, parameters);
    }
    
    /**
     * The outer and content sizes are percentages rather than pixel counts, and dragging is turned
     * off.
     */
    public static void showApplet(){
    	Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("resizable", false);
        popupOptions.put("width", "99%");
        popupOptions.put("height", "97%");
        popupOptions.put("contentWidth", "100%");
        popupOptions.put("contentHeight", "97%");
        popupOptions.put("draggable", false);
        popupOptions.put("modal", true);
        UIUtilities.showDialog("webapplet",popupOptions,null);
    }
    
    /**
     * No parameters are passed. This dialog and attachGoDriveFiles differ only in name and content
     * height: 538 versus 496.
     */
    public static void showAttachRemoteFilesDialog() {
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("contentWidth", 700);
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable",false);
        popupOptions.put("contentHeight", 538);
        UIUtilities.showDialog("attachRemoteFiles", popupOptions, null);
    }
    
    public static void showAttachGoDriveFilesDialog() {
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("contentWidth", 700);
        popupOptions.put("contentHeight", 496);
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable",false);
        UIUtilities.showDialog("attachGoDriveFiles", popupOptions, null);
    }
    
    public static void showProjectBrowseDialog(ProjectBrowserSettings settings) {
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", 320);
        popupOptions.put("contentHeight", 530);
        UIUtilities.showDialog("projectBrowser", popupOptions, null);
    }    
    
	/**
	 * Each argument that is not null becomes a parameter of the same name. With all four null, an
	 * empty map is passed rather than null.
	 */
	public static void showLocationChooser(String addressLabel, String address, String mapKey, String title) {
		Map<String,Object> popupOptions = new HashMap<String, Object>();
		popupOptions.put("modal",true);
		popupOptions.put("resizable",false);
		popupOptions.put("contentWidth", "575");
		popupOptions.put("contentHeight", 370);

		Map<String,List<String>> parameters=new HashMap<String, List<String>>();

		if (addressLabel != null) {
			addParams(parameters, "addressLabel", addressLabel);
		}
		if (address != null) {
			addParams(parameters, "address", address);
		}
		if (mapKey != null) {
			addParams(parameters, "mapKey", mapKey);
		}
		if (title != null) {
			addParams(parameters, "title", title);
		}

		UIUtilities.showDialog("LocationChooser", popupOptions, parameters);
	}

    /**
     * @throws CryptoException
     */
    public static void showX509PrivateKeyChooser(KeyStoreInfo ki) throws CryptoException {
        // Describes the caller's key store to the X509Chooser dialog, with the entry type
        // PRIVATEKEY.
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", "900");
        popupOptions.put("contentHeight", 499);
        
        Map<String,List<String>> parameters=new HashMap<String, List<String>>();
        // ki.getType() and ki.getLocation() are dereferenced here, so a KeyStoreInfo missing
        // either throws NullPointerException before the dialog opens.
        addParams(parameters, 
                "keyStoreInfoType", 
                ki.getType().toString());
        addParams(parameters, 
                "keyStoreEntryType", 
                KeyStoreEntryType.PRIVATEKEY.toString());
        
        addParams(parameters, 
                "keyStoreInfoLocation", 
                ki.getLocation().getAbsolutePath());
        // The password is encrypted before it enters the map. If encrypt throws CryptoException,
        // the exception leaves the method and showDialog is never reached.
        addParams(parameters, 
                "keyStorePassword", 
                AESEncryptor.getInstance().encrypt(ki.getPassword()));
        // A store of the default provider names none, and a null parameter value can't go into the
        // dialog's URL.
        if (ki.getProvider() != null)
            addParams(parameters,
                    "keyStoreInfoProvider",
                    ki.getProvider());
        addParams(parameters, "title", "Choose a Private Key");
        
        UIUtilities.showDialog("X509Chooser", popupOptions, parameters);
    }
    
	/**
	 * The domain is sent by its numeric id and the key type by its code. The web user id is added
	 * only when it is not null.
	 */
	public static void showSSHKeyDialog(DomainVO domain, KeyVaultKeyType keyType, Integer webUserId){
		Map<String,Object> popupOptions = new HashMap<String, Object>();
		popupOptions.put("modal",true);
		popupOptions.put("resizable",false);
		popupOptions.put("contentWidth", "940");
		popupOptions.put("contentHeight", 450);

		Map<String,List<String>> parameters=new HashMap<String, List<String>>();

		addParams(parameters, "domainId", String.valueOf(domain.getId()));

		addParams(parameters, "keyType", keyType.getCode());

		if(webUserId != null) {
			addParams(parameters, "webUserId", webUserId.toString());
		}

		// Only KeyVaultKeyType.PRIVATE switches to the private key title; every other key type
		// keeps "Select Public Key".
		String title = "Select Public Key";
		if(keyType == KeyVaultKeyType.PRIVATE){
			title = "Select Private Key";
		}

		addParams(parameters, "title", title);

		UIUtilities.showDialog("SSHKeyChooser", popupOptions, parameters);
	}
    
    /**
     * @throws CryptoException
     */
    public static void showX509PrivateKeyChooser() throws CryptoException{
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", "900");
        popupOptions.put("contentHeight", 499);
        
        Map<String,List<String>> parameters=new HashMap<String, List<String>>();
        // Same steps as the overload that takes a KeyStoreInfo, but the store comes from the
        // default key store manager, which is looked up again on each call.
        KeyStoreInfo ki=KeyStoreManager.getDefaultKeyStoreManager().getKeyStoreInfo();
        addParams(parameters, 
                "keyStoreInfoType", 
                ki.getType().toString());
        addParams(parameters, 
                "keyStoreEntryType", 
                KeyStoreEntryType.PRIVATEKEY.toString());
        
        addParams(parameters, 
                "keyStoreInfoLocation", 
                ki.getLocation().getAbsolutePath());
        addParams(parameters, 
                "keyStorePassword", 
                AESEncryptor.getInstance().encrypt(ki.getPassword()));
        if (ki.getProvider() != null)
            addParams(parameters,
                    "keyStoreInfoProvider",
                    ki.getProvider());
        addParams(parameters, "title", "Choose a Private Key");
        
        UIUtilities.showDialog("X509Chooser", popupOptions, parameters);
    }
    
    /**
     * @throws CryptoException
     */
    public static void showX509CertificateChooser() throws CryptoException{
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", "900");
        popupOptions.put("contentHeight", 499);
        
        Map<String,List<String>> parameters=new HashMap<String, List<String>>();
        // Certificates are read from the default trust store manager, not the key store manager
        // the private key choosers use. The entry type sent is CERTIFICATE instead of PRIVATEKEY.
        KeyStoreInfo ki=KeyStoreManager.getDefaultTrustStoreManager().getKeyStoreInfo();
        addParams(parameters, 
                "keyStoreInfoType", 
                ki.getType().toString());
        addParams(parameters, 
                "keyStoreEntryType", 
                KeyStoreEntryType.CERTIFICATE.toString());
        
        addParams(parameters, 
                "keyStoreInfoLocation", 
                ki.getLocation().getAbsolutePath());
        addParams(parameters, 
                "keyStorePassword", 
                AESEncryptor.getInstance().encrypt(ki.getPassword()));
        
        if (ki.getProvider() != null)
            addParams(parameters,
                    "keyStoreInfoProvider",
                    ki.getProvider());
        addParams(parameters, "title", "Choose a Certificate");
        
        UIUtilities.showDialog("X509Chooser", popupOptions, parameters);
    }
    
    /**
     * @throws CryptoException
     */
    public static void showX509CertificateFingerprintChooser() throws CryptoException{    	
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", "900");
        popupOptions.put("contentHeight", 499);
        
        Map<String,List<String>> parameters=new HashMap<String, List<String>>();
        // Same trust store lookup and parameters as showX509CertificateChooser.
        KeyStoreInfo ki=KeyStoreManager.getDefaultTrustStoreManager().getKeyStoreInfo();
        addParams(parameters, 
                "keyStoreInfoType", 
                ki.getType().toString());
        addParams(parameters, 
                "keyStoreEntryType", 
                KeyStoreEntryType.CERTIFICATE.toString());
        
        addParams(parameters, 
                "keyStoreInfoLocation", 
                ki.getLocation().getAbsolutePath());
        addParams(parameters, 
                "keyStorePassword", 
                AESEncryptor.getInstance().encrypt(ki.getPassword()));
        
        if (ki.getProvider() != null)
            addParams(parameters,
                    "keyStoreInfoProvider",
                    ki.getProvider());
        
        // This parameter is the only difference from showX509CertificateChooser; the dialog name
        // and title are the same.
        addParams(parameters,
      		  "selectionType", 
      		  "fingerprint");
        
        addParams(parameters, "title", "Choose a Certificate");
        
        UIUtilities.showDialog("X509Chooser", popupOptions, parameters);
    }
    
    /**
     * @throws CryptoException
     */
    public static void showKMSCertificateFingerprintChooser(String keyVaultEntryId) throws CryptoException {
        Map<String,Object> popupOptions = new HashMap<String, Object>();

        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("contentWidth", "950");
        popupOptions.put("contentHeight", 480);

        Map<String,List<String>> parameters=new HashMap<String, List<String>>();
        // No key store details are sent here, only the key vault entry id and the title, and the
        // dialog name is KMSCertificateChooser rather than X509Chooser.
        addParams(parameters, "keyVaultId", keyVaultEntryId );
        addParams(parameters, "title", "Choose a Certificate");

        UIUtilities.showDialog("KMSCertificateChooser", popupOptions, parameters);
    }    
    
    public static void showFTPBrowserDialog(final String componentId,final String resourceToFilter,
            final boolean isFileChooser,final int domain){
        // The short form sends agent id and agent group id as "0".
        DialogUtils.showFTPBrowserDialog(componentId, resourceToFilter, isFileChooser, domain, 0, 0);
    }
    
    public static void showFTPBrowserDialog(final String componentId,final String resourceToFilter,
            final boolean isFileChooser,final int domain, int agentId, int agentGroupId){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable",false);
        popupOptions.put("contentWidth", 800);
        popupOptions.put("contentHeight", 481);
        // The initial capacity of 3 only sizes the HashMap at the start; the map grows as up to
        // six parameters are added.
        Map<String,List<String>> parameters=new HashMap<String, List<String>>(3);
        // isFileChooser true gives mode fileSelection; false gives folderSelection.
        String mode="folderSelection";
        if(isFileChooser){
            mode="fileSelection";
        }
        addParams(parameters,"mode",mode);
        // Here componentId travels as resourceType, while the resource name is the separate
        // optional resourceToFilter. The GHTTPS, GoFast, FileCatalyst and PGP dialogs send
        // componentId as resourceName instead.
        addParams(parameters,"resourceType",componentId);
        if(resourceToFilter!=null){
            addParams(parameters,"resourceName",resourceToFilter);
        }
        // Agent ids go out as decimal strings. For example, agent 12 with no group gives agent_id
        // ["12"] and agent_group_id ["0"].
        addParams(parameters,"agent_id",String.valueOf(agentId));
        addParams(parameters,"agent_group_id",String.valueOf(agentGroupId));
        addParams(parameters,"domain",String.valueOf(domain));
        UIUtilities.showDialog("FTPChooser", popupOptions, parameters);
    }
    
    /**
     * Takes the FTP browser's parameters, except that no resourceType is sent and both agent ids
     * are fixed at "0".
     */
    public static void showS3BrowserDialog(final String resourceToFilter,final boolean isFileChooser,final int domain){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal",true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable",false);
        popupOptions.put("contentWidth", 800);
        popupOptions.put("contentHeight", 481);
        Map<String,List<String>> parameters=new HashMap<String, List<String>>(3);
        String mode="folderSelection";
        if(isFileChooser){
            mode="fileSelection";
        }
        addParams(parameters,"mode",mode);
        if(resourceToFilter!=null){
            addParams(parameters,"resourceName",resourceToFilter);
        }
        addParams(parameters,"agent_id","0");
        addParams(parameters,"agent_group_id","0");
        addParams(parameters,"domain",String.valueOf(domain));
        UIUtilities.showDialog("S3Chooser", popupOptions, parameters);
    }
    
    public static void showSQLWizardDialog(final String resourceToFilter, final int domain) {
    	Map<String,Object> popupOptions=new HashMap<String, Object>();
    	popupOptions.put("modal", true);
    	popupOptions.put("resizable",false);
    	popupOptions.put("closable", false);
    	popupOptions.put("contentWidth", "1100");
    	popupOptions.put("contentHeight", "650");
    	Map<String,List<String>> parameters=new HashMap<String, List<String>>(3);
    	if(resourceToFilter!=null)
    		addParams(parameters,"resourceName",resourceToFilter);
    	// mode is the fixed value "popup" here, not one of the selection modes the browser dialogs
    	// use.
    	addParams(parameters,"mode","popup");
    	addParams(parameters,"domain",String.valueOf(domain));
    	UIUtilities.showDialog("sqlWizardChooser", popupOptions, parameters);
    }
    
	/**
	 * There is no mode parameter. The resource name is optional; the domain and both agent ids are
	 * always sent.
	 */
	public static void showSOAPWizardDialog(final String resourceToFilter, final int domain, int agentId, int agentGroupId) {
		 Map<String,Object> popupOptions=new HashMap<String, Object>();
		 popupOptions.put("modal", true);
		 popupOptions.put("resizable",false);
		 popupOptions.put("closable", false);
		 popupOptions.put("contentWidth", "800");
		 popupOptions.put("contentHeight", "450");
		 Map<String,List<String>> parameters=new HashMap<String, List<String>>(5);
		 if(resourceToFilter!=null)
			 addParams(parameters,"resourceName",resourceToFilter);
		 addParams(parameters,"domain",String.valueOf(domain));
		 addParams(parameters,"agent_id",String.valueOf(agentId));
		 addParams(parameters,"agent_group_id",String.valueOf(agentGroupId));
		 UIUtilities.showDialog("soapWizardChooser", popupOptions, parameters);
	}
    
    public static void showGHTTPSFileDialog(final String componentId, final int domain) {
    	// The three GHTTPS entry points differ only in the mode they pass: fileSelection,
    	// folderSelection or eitherSelection.
    	DialogUtils.showGHTTPSDialog(componentId, "fileSelection", domain);
    }
    
    public static void showGHTTPSFolderDialog(final String componentId, final int domain) {
    	DialogUtils.showGHTTPSDialog(componentId, "folderSelection", domain);
    }
    
    public static void showGHTTPSFileFolderDialog(final String componentId, final int domain) {
    	DialogUtils.showGHTTPSDialog(componentId, "eitherSelection", domain);
    }
    
    private static void showGHTTPSDialog(final String componentId, String mode, final int domain) {
    	 Map<String,Object> popupOptions=new HashMap<String, Object>();
         popupOptions.put("modal", true);
         popupOptions.put("resizable",false);
         popupOptions.put("closable", false);
         popupOptions.put("contentWidth", "800");
         popupOptions.put("contentHeight", 530);
         Map<String,List<String>> parameters=new HashMap<String, List<String>>(3);
         addParams(parameters,"mode",mode);
         // A null componentId leaves resourceName out; mode and domain are always present.
         if (componentId != null) {
        	 addParams(parameters,"resourceName",componentId);
         }
         addParams(parameters,"domain",String.valueOf(domain));
         UIUtilities.showDialog("GHTTPSChooser", popupOptions, parameters);
    }
    
    public static void showGoFastFileDialog(final String componentId, final int domain,int agentId, int agentGroupId) {
    	// The three GoFast entry points differ only in mode, in the same way as the GHTTPS ones.
    	DialogUtils.showGoFastDialog(componentId, "fileSelection", domain, agentId, agentGroupId);
    }
    
    public static void showGoFastFolderDialog(final String componentId, final int domain,int agentId, int agentGroupId) {
   	 	DialogUtils.showGoFastDialog(componentId, "folderSelection", domain, agentId, agentGroupId);
    }
    
    public static void showGoFastFileFolderDialog(final String componentId, final int domain,int agentId, int agentGroupId) {
   	 	DialogUtils.showGoFastDialog(componentId, "eitherSelection", domain, agentId, agentGroupId);
    }
    
	/**
	 * Builds the same parameters as showGHTTPSDialog, plus agent_id and agent_group_id, under the
	 * dialog name GoFastChooser.
	 */
	private static void showGoFastDialog(final String componentId, String mode, final int domain, int agentId, int agentGroupId) {
		Map<String, Object> popupOptions = new HashMap<String, Object>();
		popupOptions.put("modal", true);
		popupOptions.put("resizable", false);
		popupOptions.put("closable", false);
		popupOptions.put("contentWidth", "800");
		popupOptions.put("contentHeight", 530);
		Map<String, List<String>> parameters = new HashMap<String, List<String>>(3);
		addParams(parameters, "mode", mode);
		if (componentId != null) {
			addParams(parameters, "resourceName", componentId);
		}
		addParams(parameters, "domain", String.valueOf(domain));
		addParams(parameters, "agent_id", String.valueOf(agentId));
		addParams(parameters, "agent_group_id", String.valueOf(agentGroupId));
		UIUtilities.showDialog("GoFastChooser", popupOptions, parameters);
	}
    
    public static void showFileCatalystDialog(final String componentId, int agentId, int agentGroupId, final int domain,
            final ChooserFormFileType fileCatalystChooserType) {

        Map<String, Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("closable", false);
        popupOptions.put("contentWidth", "800");
        popupOptions.put("contentHeight", 530);
        Map<String, List<String>> parameters = new HashMap<String, List<String>>(3);
        if (componentId != null) {
            addParams(parameters, "resourceName", componentId);
        }
        addParams(parameters, "domain", String.valueOf(domain));
        addParams(parameters, "agent_id", String.valueOf(agentId));
        addParams(parameters, "agent_group_id", String.valueOf(agentGroupId));
        // The chooser type is sent by its enum constant name, so a null type throws
        // NullPointerException before showDialog.
        addParams(parameters, "chooserType", fileCatalystChooserType.name());
        UIUtilities.showDialog("FileCatalystChooser", popupOptions, parameters);
    }
    
    public static void showPGPPublicKeyDialog(final String componentId, int domain) {
    	// The public and secret key entry points differ only in mode: publicKeySelection or
    	// secretKeySelection.
    	DialogUtils.showPGPDialog(componentId, "publicKeySelection", domain);
    }
    
    public static void showPGPSecretKeyDialog(final String componentId, int domain) {
    	DialogUtils.showPGPDialog(componentId, "secretKeySelection", domain);
    }
    
    private static void showPGPDialog(final String componentId, String mode, int domain) {
    	Map<String,Object> popupOptions=new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable", false);
        popupOptions.put("contentWidth", "800");
        popupOptions.put("contentHeight", "500");
        Map<String,List<String>> parameters=new HashMap<String, List<String>>(3);
        addParams(parameters,"mode",mode);
        if (componentId != null) {
        	addParams(parameters,"resourceName",componentId);
        }
        addParams(parameters,"domain",String.valueOf(domain));
        UIUtilities.showDialog("PGPKeyChooser", popupOptions, parameters);
    }
    
    public static void showJDBCUrlDialog(){
        // Equivalent to showJDBCUrlDialog(false), so no parameters are sent.
        showJDBCUrlDialog(false);
    }
    
    public static void showJDBCUrlDialog(boolean withMode){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable",false);
        popupOptions.put("closable", false);
        popupOptions.put("contentWidth","850");
        popupOptions.put("contentHeight", 505);
        // With withMode true, the PARAM_MODE parameter carries "true". With false, no map is built
        // and null is passed, so the parameter is absent rather than "false".
        if(withMode) {
            Map<String,List<String>> parameters=new HashMap<String, List<String>>(1);
            addParams(parameters,JdbcUrlWizardForm.PARAM_MODE,String.valueOf(withMode));
            UIUtilities.showDialog("JDBCUrlWizardChooser", popupOptions, parameters);
        }
        else{
            UIUtilities.showDialog("JDBCUrlWizardChooser", popupOptions,null);
        }
    }
    
    public static void showConfigureMasterKeyDialog(){
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        // These sizes are strings with a px suffix, unlike the bare numbers the other dialogs use.
        popupOptions.put("contentWidth","600px");
        popupOptions.put("contentHeight","200px");
        popupOptions.put("closable",false);
        popupOptions.put("resizable",false);
        UIUtilities.showDialog("configureMasterKey", popupOptions, null);
    }
    
    public static void showDataMapper(final DataUIMap data, final MapperType dataMapperType){
    	Map<String, Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("resizable", false);
        popupOptions.put("width", "100%");
        popupOptions.put("height", "100%");
        popupOptions.put("contentWidth", "100%");
        popupOptions.put("contentHeight", "100%");
        popupOptions.put("draggable", false);
        popupOptions.put("styleClass", "DataMapperDialog");
        popupOptions.put("modal", true);
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        
        // The map itself goes through the session; only its type is passed as a parameter
        UIUtilities.getSession().setAttribute("DATAMAPVALUE", data);
        // The session attribute is set before showDialog so the data is already stored when the
        // dialog opens. A later call replaces it. A null dataMapperType fails at toString.
        addParams(parameters, "type", dataMapperType.toString());
        UIUtilities.showDialog("dataMapper", popupOptions, parameters);
    }
    
    public static void showCustomDirectoryFileChooserDialog(final String directory, final FileExtensionPolicy policy){
    	Map<String, Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("closable", true);
        popupOptions.put("contentWidth", 800);
        popupOptions.put("contentHeight", 450);
        
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        // directory is passed as given. The policy is sent by its name, so a null policy throws at
        // getName.
        addParams(parameters, "directory", directory);
        addParams(parameters, "FileExtensionPolicy", policy.getName());
        UIUtilities.showDialog("CustomDirectoryFileChooser", popupOptions, parameters);
    }
    
    /**
     * The server's file chooser (FileChooserForm) takes its settings in the one parameter "p":
     * mode (FilesOnly, DirectoriesOnly or both), domain ids as a comma separated list (empty for
     * the domains selected in the session), restricted, local files restricted, start path, and
     * whether network shares, Amazon S3, WebDAV, FTP, agents and Azure may be browsed.
     * @throws CryptoException
     */
    public static void showFileChooserDialog(String mode, String domainIds, boolean restricted, String path, boolean network,
            boolean amazonS3, boolean webDAV, boolean ftp, boolean agent, boolean azure) throws CryptoException {
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        // The eleven fields are positional: mode, domainIds, restricted, a local-files flag fixed
        // at "false", path, then network, amazonS3, webDAV, ftp, agent and azure. Booleans become
        // "true" or "false"; for example, restricted=true puts "true" in the third slot.
        addParams(parameters, "p", encodeChooserParameters(mode, domainIds, String.valueOf(restricted), "false", path,
                String.valueOf(network), String.valueOf(amazonS3), String.valueOf(webDAV), String.valueOf(ftp),
                String.valueOf(agent), String.valueOf(azure)));
        UIUtilities.showDialog("FileChooser", getFileChooserOptions(), parameters);
    }

    /**
     * The file chooser of an agent's files (AgentFileChooserForm): mode, agent id, agent group id
     * (an id of 0 for the one not given), start path, and whether network shares, Amazon S3,
     * WebDAV and Azure may be browsed, in its parameter "p".
     * @throws CryptoException
     */
    public static void showAgentFileChooserDialog(String mode, int agentId, int agentGroupId, String path, boolean network,
            boolean amazonS3, boolean webDAV, boolean azure) throws CryptoException {
        Map<String,List<String>> parameters = new HashMap<String, List<String>>();
        // Eight positional fields: mode, agentId, agentGroupId, path, network, amazonS3, webDAV
        // and azure. The ids become decimal strings, so agent 12 with no group gives "12" and "0".
        addParams(parameters, "p", encodeChooserParameters(mode, String.valueOf(agentId), String.valueOf(agentGroupId), path,
                String.valueOf(network), String.valueOf(amazonS3), String.valueOf(webDAV), String.valueOf(azure)));
        UIUtilities.showDialog("AgentFileChooser", getFileChooserOptions(), parameters);
    }

    /**
     * A new map is built on each call, so a caller that changes the returned options cannot affect
     * the next chooser.
     */
    private static Map<String,Object> getFileChooserOptions() {
        Map<String,Object> popupOptions = new HashMap<String, Object>();
        popupOptions.put("modal", true);
        popupOptions.put("resizable", false);
        popupOptions.put("closable", true);
        popupOptions.put("contentWidth", 800);
        popupOptions.put("contentHeight", 500);
        return popupOptions;
    }

    /**
     * Each field Base64 (null as empty), joined as CSV, encrypted, and the whole Base64 again: the
     * choosers' constructors read it back in that order.
     */
    private static String encodeChooserParameters(String... fields) throws CryptoException {
        String[] encoded = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Encoding each field separately means no field contains a comma, even a domain list
            // such as "3,5". A null field is first replaced by an empty string, so it still takes
            // its slot and later fields keep their positions.
            encoded[i] = Base64.encode((fields[i] == null ? "" : fields[i]).getBytes(StandardCharsets.UTF_8));
        }
        String csv = StringUtilities.stringArrayToCSV(encoded);
        // The encrypted CSV is turned into UTF-8 bytes and Base64-encoded again. The result is one
        // string of Base64 characters that fits the single parameter p.
        return Base64.encode(AESEncryptor.getInstance().encrypt(csv).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Each call builds a new list and puts it under key, replacing any earlier list for that key
     * instead of appending. A single null value is stored as a one-element list holding null.
     */
    private static void addParams(final Map<String,List<String>> params, String key, String... values) {
    	List<String> list = new ArrayList<String>();
    	for (String value: values) {
    		list.add(value);
    	}
        params.put(key, list);
    }    
   
}
