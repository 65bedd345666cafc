/*
 * Answers GET requests on the system info path with a product and license description.
 * getLicenseInfo checks the user from the request context, reads the license from
 * ProductLicenseAPI and builds a SysInfo holding the Java version, the operating system named in
 * the license and the full product version. A nested LicenseInfo carries the license type, server
 * ID, formatted dates and one FeatureInfo per licensed feature, and the whole tree is written out
 * through GadgetResponseHandler.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.core.license.LicenseUtilities;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.license.gen2.Feature;
import com.evtenia.license.gen2.License;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/system/info")
@SupportedMethods(methods={HTTPMethod.GET})
public class SystemInfoHandler extends GadgetAbstractHandler
{
	// The single action this handler reports through getHandlerActions.
	private static IAMAction[] authRoles = new IAMAction[] {IAMAction.LICENSE_VIEW};
	
	// Holds no per-instance state; all work happens per request in processMethod.
	public SystemInfoHandler()
	{
	}
	
	
	@Override
	protected List<IAMAction> getHandlerActions() 
	{								
		return Arrays.asList (authRoles);
	}
	
	@Override
	public void processMethod(HTTPMethod method, HttpServletRequest req, HttpServletResponse resp, 
							  Map<String, String> params, Map<String, Object> context) 
	throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException 
	{									
		getLicenseInfo (req, resp, params, context);
	}
	
	/**
	 * @param params query parameters
	 */
	private void getLicenseInfo (HttpServletRequest req, HttpServletResponse resp, 
							   Map<String, String> params, Map<String, Object> context) 
	throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException 
	{							
		UserVO user = (UserVO) context.get("user");
		
		validateAuthorization (user);
					
		// The license is read fresh on each request and used without a null check.
		License license = ProductLicenseAPI.getLicense ();			
		SysInfo sysInfo = new SysInfo ();
		sysInfo.setJavaVersion (SystemInfo.JAVA_VERSION);
		// The operating system name comes from the license record, not from the running JVM.
		sysInfo.setOperatingSystem (license.getOperatingSystem ().getName ());
		sysInfo.setProductVersion (ProductInformation.PRODUCT_VERSION.getFullVersion ());
		LicenseInfo licenseInfo = new LicenseInfo ();
		licenseInfo.setActivatedBy (license.getActivatedBy ());
		// Each date is optional and formatted only when present, so a missing date leaves its
		// field null in the response.
		if (license.getActivatedDate () != null)
			licenseInfo.setActivatedOn (getDateAsString (license.getActivatedDate ()));
				
		if (license.getCreationDate () != null)
			licenseInfo.setCreatedOn (getDateAsString (license.getCreationDate ()));
		
		if (license.getExpirationDate () != null)
			licenseInfo.setExpiresOn (getDateAsString (license.getExpirationDate ()));
		
		licenseInfo.setLicenseType (license.getLicenseType ().name ());
		// The server ID is passed through StringUtilities.hyphenate with 4 before it is stored.
		licenseInfo.setServerID (StringUtilities.hyphenate (license.getServerId (), 4));	 	
		
		List<FeatureInfo> features = new ArrayList<> ();
		// Features are copied one to one in the order the license returns them.
		for (Feature feature : license.getFeatures ())
		{
			FeatureInfo featureInfo = new FeatureInfo ();
			// Name and description are both resolved for the admin interface locale.
			featureInfo.setDescription (LicenseUtilities.getDescription (feature, SystemInfo.getAdminInterfaceLocale ()));
			if (feature.getExpiration () != null)
				featureInfo.setExpiryDate (getDateAsString (feature.getExpiration ()));
			featureInfo.setName (LicenseUtilities.getName (feature, SystemInfo.getAdminInterfaceLocale ()));
			// A quantity of -1 is shown as "Unlimited" and any other value as its decimal string,
			// e.g. 25 gives "25"; a null quantity leaves the field null.
			if (feature.getQuantity () != null && feature.getQuantity ().intValue () == -1)
				featureInfo.setQuantity ("Unlimited");
			else
			if (feature.getQuantity () != null)
				featureInfo.setQuantity (Integer.toString (feature.getQuantity ().intValue ()));
			features.add (featureInfo);
		}
		// The list is attached only after every feature has been added.
		licenseInfo.setFeatures (features);
		sysInfo.setLicenseInfo (licenseInfo);
		GadgetResponseHandler handler = new GadgetResponseHandler ();
		handler.setData (sysInfo);
		writeResponse (resp, handler);
	}
	
	// License details nested inside SysInfo; dates hold strings from getDateAsString, or null when
	// the license has no such date.
	class LicenseInfo
	{
		private String licenseType = null;
		private String createdOn = null;
		private String expiresOn = null;
		private String activatedOn = null;
		private String activatedBy = null;			
		private String serverID = null;
		private List<FeatureInfo> features = null;
		public String getLicenseType() 
		{
			return licenseType;
		}
		public void setLicenseType(String licenseType) 
		{
			this.licenseType = licenseType;
		}
		public String getCreatedOn() 
		{
			return createdOn;
		}
		public void setCreatedOn(String createdOn) 
		{
			this.createdOn = createdOn;
		}
		public String getExpiresOn() 
		{
			return expiresOn;
		}
		public void setExpiresOn(String expiresOn) 
		{
			this.expiresOn = expiresOn;
		}
		public String getActivatedOn() 
		{
			return activatedOn;
		}
		public void setActivatedOn(String activatedOn) 
		{
			this.activatedOn = activatedOn;
		}
		public String getActivatedBy() 
		{
			return activatedBy;
		}
		public void setActivatedBy(String activatedBy) 
		{
			this.activatedBy = activatedBy;
		}
		public String getServerID() 
		{
			return serverID;
		}
		public void setServerID(String serverID) 
		{
			this.serverID = serverID;
		}
		public List<FeatureInfo> getFeatures() 
		{
			return features;
		}
		public void setFeatures(List<FeatureInfo> features) 
		{
			this.features = features;
		}
	}
	
	// Top-level object written as the response data, combining runtime and product versions with
	// the license details.
	class SysInfo
	{
		private String productVersion = null;
		private String operatingSystem = null;
		private String javaVersion = null;
		private LicenseInfo licenseInfo = null;
		public String getProductVersion() 
		{
			return productVersion;
		}
		public void setProductVersion(String productVersion) 
		{
			this.productVersion = productVersion;
		}
		public String getOperatingSystem() 
		{
			return operatingSystem;
		}
		public void setOperatingSystem(String operatingSystem) 
		{
			this.operatingSystem = operatingSystem;
		}
		public String getJavaVersion() 
		{
			return javaVersion;
		}
		public void setJavaVersion(String javaVersion) 
		{
			this.javaVersion = javaVersion;
		}
		public LicenseInfo getLicenseInfo() 
		{
			return licenseInfo;
		}
		public void setLicenseInfo(LicenseInfo licenseInfo) 
		{
			this.licenseInfo = licenseInfo;
		}
	}
	
	// One licensed feature; quantity is a string so it can hold either a number or "Unlimited".
	class FeatureInfo
	{
		private String name = null;
		private String description = null;
		private String quantity = null;
		private String expiresOn = null;
		
		public String getName() 
		{
			return name;
		}
		public void setName(String name) 
		{
			this.name = name;
		}
		public String getDescription() 
		{
			return description;
		}
		public void setDescription(String description) 
		{
			this.description = description;
		}
		public String getQuantity() 
		{
			return quantity;
		}
		public void setQuantity(String quantity) 
		{
			this.quantity = quantity;
		}
		public String getExpiresOn() 
		{
			return expiresOn;
		}
		public void setExpiryDate(String expiresOn) 
		{
			this.expiresOn = expiresOn;
		}		
	}
}
