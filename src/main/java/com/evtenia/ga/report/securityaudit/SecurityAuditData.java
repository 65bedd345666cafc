/*
 * Collects in one pass the state that security audit checks read: one license flag per product
 * feature, gateway groups and service configurations from each cluster node or from the lone local
 * system, login settings, web users lacking an enabled multi-factor type, and RADIUS login method
 * IDs. loadData must run before any getter, since the lists and loginSettings stay null and the
 * flags false until then. Inside loadData, loadLoginSettings must come before
 * loadNonMultiFactorWebUsers, whose helper dereferences loginSettings. loadServices fills systems
 * before deriving the per-service lists from it. A DAOException from any node or lookup propagates
 * and stops the remaining loaders.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.gsftp.GSFTPService;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.RadiusLoginMethod;
import com.evtenia.dpa.services.GFTPSService;
import com.evtenia.dpa.services.GFTPService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPServer;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSServer;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class SecurityAuditData {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecurityAuditData.class);

	/**
	 * Each flag is set once by loadLicensedFeatures, so checks see license state as of loadData.
	 */
	private boolean goDriveLicensed = false;
	private boolean secureMailLicensed = false;
	private boolean httpsLicensed = false;
	private boolean as2Licensed = false;
	private boolean as4Licensed = false;
	private boolean servicesModuleLicensed = false;
	private boolean webClientLicensed = false;
	private boolean ftpLicensed = false;
	private boolean ftpsLicensed = false;
	private boolean sftpLicensed = false;
	private boolean workflowsLicensed = false;
	
	/**
	 * One gateway group per node that answered; a node whose worker returned ERROR with neither
	 * message nor exception is left out.
	 */
	private List<SystemGatewayGroup> gateways = null;
	/**
	 * One entry per node whose worker call succeeded; every per-service list below is derived from
	 * it.
	 */
	private List<SystemServices> systems = null;
	/**
	 * One configuration per entry in systems whose XML loaded and parsed; a failing node is logged
	 * and omitted rather than failing the load.
	 */
	private List<ServerConfiguration> ftpServices = null;
	private List<ServerConfiguration> ftpsServices = null;
	private List<ServerConfiguration> sftpServices = null;
	private List<ServerConfiguration> httpsServices = null;
	private List<ServerConfiguration> adminServers = null;
	
	private List<WebUserVO> nonMultiFactorWebUsers = null;
	private List <Integer> radiusLoginMethodIds = null;
	/**
	 * Not set by loadData; these hold only what the setters store, false otherwise.
	 */
	private boolean adminEnabled = false;
	private boolean rootEnabled = false;
	private LoginSettings loginSettings;
	
	/**
	 * Each loader assigns fresh lists, so calling loadData again rebuilds the snapshot rather than
	 * adding to it.
	 */
	public void loadData(UserSession session) throws DAOException {
		loadLicensedFeatures();
		loadGateways();
		loadServices();
		loadLoginSettings();
		loadNonMultiFactorWebUsers();
		loadRadiusLoginMethodIds();
	}
	
	public List<SystemGatewayGroup> getGateways() {
		return gateways;
	}

	public List<ServerConfiguration> getFtpServices() {
		return ftpServices;
	}
	
	public List<ServerConfiguration> getFtpsServices() {
		return ftpsServices;
	}

	public List<ServerConfiguration> getSftpServices() {
		return sftpServices;
	}

	public List<ServerConfiguration> getHttpsServices() {
		return httpsServices;
	}
	
	public List<ServerConfiguration> getAdminServers() {
		return adminServers;
	}	
	
	public boolean isGoDriveLicensed() {
		return goDriveLicensed;
	}

	public boolean isSecureMailLicensed() {
		return secureMailLicensed;
	}

	public boolean isFtpLicensed() {
		return ftpLicensed;
	}

	public boolean isFtpsLicensed() {
		return ftpsLicensed;
	}

	public boolean isSftpLicensed() {
		return sftpLicensed;
	}
	
	public boolean isWebClientLicensed() {
		return webClientLicensed;
	}
	
	public boolean isHttpsLicensed() {
		return httpsLicensed;
	}

	public boolean isServiceModuleLicensed() {
		return servicesModuleLicensed;
	}
	
	public boolean isWorkflowsLicensed() {
		return workflowsLicensed;
	}

	public boolean isAs2Licensed() {
		return as2Licensed;
	}
	
	public boolean isAs4Licensed() {
		return as4Licensed;
	}	
	
	private void loadLicensedFeatures() {
		this.goDriveLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.GODRIVE);
		this.secureMailLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_MAIL);
		this.ftpLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.FTP_SERVER);
		this.ftpsLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.FTPS_SERVER);
		this.sftpLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.SFTP_SERVER);
		this.as2Licensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS2_SERVER);
		this.as4Licensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.AS4);
		this.workflowsLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.WORKFLOWS);
		this.httpsLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.HTTPS_SERVER);
		this.servicesModuleLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.SERVICES_MODULE);
		this.webClientLicensed = ProductLicenseAPI.isFeatureLicensed(ProductFeature.WEB_CLIENT);		
	}
	
	private void loadGateways() throws DAOException {
		gateways = new ArrayList<SystemGatewayGroup>();
		
		if (SystemInfo.isClusterEnabled()) {
			List<Address> members = ClusterManager.getInstance().getChannel().getView().getMembers();
			
			//Get the gateways for the different nodes
			for(Address addr: members) { 
				// The local member is queried with a null address, the same call the non-cluster
				// branch makes, not by its own cluster address.
				if (addr.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
					SystemGatewayGroup sgg = addSystemGatewayGroup(null);
					if (sgg != null) {
						gateways.add(sgg);
					}
				} else {
					SystemGatewayGroup sgg = addSystemGatewayGroup(addr);
					if (sgg != null) {
						gateways.add(sgg);
					}
				}
			}
		} else {
			SystemGatewayGroup sgg = addSystemGatewayGroup(null);
			if (sgg != null) {
				gateways.add(sgg);
			}			
		}
	}
	
	/**
	 * On ERROR this throws a DAOException with the message summary when present, else the
	 * exception's message; only when both are absent does it return null, which callers skip.
	 */
	private SystemGatewayGroup addSystemGatewayGroup(Address addr) throws DAOException {
		WorkerResponse rsp = SystemWorkerDispatcher.getSystemGatewayGroup(addr);
		
		if (rsp.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (rsp.getMessage() != null)
				throw new DAOException(rsp.getMessage().getSummary());
			
			if (rsp.getException() != null)
				throw new DAOException(rsp.getException().getMessage());
			
			return null;
		} else
			return (SystemGatewayGroup) rsp.getValue();
	}	
	
	private void loadServices() throws DAOException {
		systems = new ArrayList<SystemServices>();
		
		if (SystemInfo.isClusterEnabled()) {
			List<Address> members = ClusterManager.getInstance().getChannel().getView().getMembers();
			
			//Get the services for the different nodes
			for(Address addr: members) { 
				if (addr.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
					addSystemServices(null);
				} else {
					addSystemServices(addr);
				}
			}
		} else {
			addSystemServices(null);
		}
		
		// -1 is the code getConfiguration treats as the admin server; the others take code and
		// label from their service singletons.
		adminServers  = loadService(-1, "Admin Server");
		httpsServices  = loadService(GHTTPSService.getInstance().getServiceCode(), GHTTPSService.getInstance().getLabel());
		ftpServices  = loadService(GFTPService.getInstance().getServiceCode(), GFTPService.getInstance().getLabel());
		ftpsServices  = loadService(GFTPSService.getInstance().getServiceCode(), GFTPSService.getInstance().getLabel());
		sftpServices  = loadService(GSFTPService.getInstance().getServiceCode(), GSFTPService.getInstance().getLabel());
	}
	
	/**
	 * Fetches one service type's configuration from each entry in systems, in order; null results
	 * are dropped, so the list can be shorter than systems or empty.
	 */
	private List<ServerConfiguration> loadService(int serviceCode, String serviceLabel) {
		List<ServerConfiguration> serviceList = new ArrayList<ServerConfiguration>();
		
		for (SystemServices ss : systems) {
			ServerConfiguration config = getConfiguration(serviceCode, serviceLabel, ss.getName(), ss.getAddress());
			
			if (config != null) {
				serviceList.add(config);
			}
		}
		
		return serviceList;
	}
	
	/**
	 * Unlike getConfiguration, a worker ERROR here throws, preferring the message summary; an
	 * ERROR carrying neither adds nothing and returns quietly.
	 */
	private void addSystemServices(Address addr) throws DAOException {
		WorkerResponse rsp = SystemWorkerDispatcher.getSystemServices(addr);
		
		if (rsp.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (rsp.getMessage() != null)
				throw new DAOException(rsp.getMessage().getSummary());
			
			if (rsp.getException() != null)
				throw new DAOException(rsp.getException().getMessage());
		} else {
			systems.add((SystemServices) rsp.getValue());
		}
	}
	
	/**
	 * Fetches one system's service XML, decodes it with the configured character encoding, parses
	 * it and wraps it with the component picked by code. Worker errors and any Throwable during
	 * decode or parse are logged and yield null instead of propagating, so one unreadable node
	 * does not stop the audit.
	 */
	private ServerConfiguration getConfiguration(int code, String label, String name, Address address) {
		WorkerResponse rsp = SystemWorkerDispatcher.getServiceXml(address, label, code, isSystemRemote(name));
		
		if (rsp.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (rsp.getMessage() != null)
				LOGGER.error(rsp.getMessage().toString());
			else if (rsp.getException() != null)
				LOGGER.error(rsp.getException().getMessage(), rsp.getException());
			
			return null;
		} else {
			String xml = (String) rsp.getValue();
			ByteArrayInputStream bin = null;
			
			try {				
				bin = new ByteArrayInputStream(xml.getBytes(DPASettings.getCurrentSettings().getCharacterEncoding()));
				Document doc = XMLUtilities.parse(bin);
				
				ServerComponent component = null;
				
				if (code == -1) {
					//admin server settings are read with the HTTPS server component
					component = new GHTTPSServer(doc.getDocumentElement(), name);
				}
				
				// Codes 2 and 4 share GFTPServer; -1 matches no case, so the component set above
				// survives, and any other unmatched code leaves component null.
				switch (code) {
					case 1:
						component = new GHTTPSServer(doc.getDocumentElement(), name);
						break;
						
					case 2:
						component = new GFTPServer(doc.getDocumentElement(), name);
						break;
						
					case 4:
						//FTPS also uses GFTPServer
						component = new GFTPServer(doc.getDocumentElement(), name);						
						break;
						
					case 8:
						component = new GSFTPServer(doc.getDocumentElement(), name);
						break;						
				}
				
				return new ServerConfiguration(doc, component, address, name);
			} catch (Throwable thw) {
				LOGGER.error(thw.getMessage(), thw);
				return null;
			} finally {
				if (bin != null) {
					try {
						bin.close();
					} catch (IOException e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Case-insensitive, so "NODE1" against a local name "node1" counts as local and gives false.
	 */
	private boolean isSystemRemote(String name) {
		return !name.equalsIgnoreCase(SystemInfo.getName()); 
	}

	/**
	 * Depends on loginSettings, so loadLoginSettings must run first.
	 */
	protected void loadNonMultiFactorWebUsers() throws DAOException {
		this.nonMultiFactorWebUsers = WebUserAPI.getNonMutliFactorWebUsers(getTwoFactorEnabledInLoginSettings());
	}
	
	protected void loadRadiusLoginMethodIds() throws DAOException {
		this.radiusLoginMethodIds = LoginMethodAPI.getLoginMethodIdsByType(RadiusLoginMethod.class.getTypeName());
	}
	
	private void loadLoginSettings() {
		this.loginSettings = LoginSettings.getInstance();
	}

	protected boolean isAdminEnabled() {
		return this.adminEnabled;
	}

	protected void setAdminEnabled(boolean adminEnabled) {
		this.adminEnabled = adminEnabled;
	}

	protected boolean isRootEnabled() {
		return this.rootEnabled;
	}

	protected void setRootEnabled(boolean rootEnabled) {
		this.rootEnabled = rootEnabled;
	}

	protected List<WebUserVO> getNonMultiFactorWebUsers() {
		return this.nonMultiFactorWebUsers;
	}

	protected List<Integer> getRadiusLoginMethodIds() {
		return this.radiusLoginMethodIds;
	}

	protected LoginSettings getLoginSettings() {
		return this.loginSettings;
	}
	
	/**
	 * True only when the RADIUS IDs are loaded and include the default web-user login method ID;
	 * with IDs [5, 9], default 9 gives true and default 7 gives false. Before
	 * loadRadiusLoginMethodIds runs it returns false.
	 */
	protected boolean isDefaultWebUserLoginRadius() {
		if (this.radiusLoginMethodIds != null && this.radiusLoginMethodIds.contains(this.loginSettings.getWebUserDefaultLoginMethodId())) {
			return true;
		}
		return false;
	}

	/**
	 * Collects enabled two-factor type codes in RADIUS, TOTP, GOTP order; with only TOTP and GOTP
	 * enabled the result is their two codes, with none it is empty.
	 */
	protected List<String> getTwoFactorEnabledInLoginSettings() {
		List<String> enabledMFA = new ArrayList<>();
		
		if (this.loginSettings.isTwoFactorRadiusAuthEnabled())
			enabledMFA.add(TwoFactorAuthType.RADIUS.getCode());
		
		if (this.loginSettings.isTwoFactorTOTPAuthEnabled())
			enabledMFA.add(TwoFactorAuthType.TOTP.getCode());
		
		if (this.loginSettings.isTwoFactorGOTPAuthEnabled())
			enabledMFA.add(TwoFactorAuthType.GOTP.getCode());
		
		return enabledMFA;
	}
}
