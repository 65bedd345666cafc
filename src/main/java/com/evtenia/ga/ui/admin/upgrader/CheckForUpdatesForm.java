/*
 * Backs the check-for-updates admin page. It downloads an upgrade description over HTTP, reads its
 * release entries, and compares the upgrade-to release with the running product version. It then
 * checks how many agents are behind the newest supported agent upgrader in the software library
 * catalog. initialize does this work only while the initialized flag is false, and refresh clears
 * that flag. A failed download or parse sets unableToConnect and skips the agent checks, while
 * agent-check failures are only logged; page messages come from this page's resource bundle in the
 * current language.
 */
package com.evtenia.ga.ui.admin.upgrader;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.j2ee.forms.upgrader.Release;
import com.evtenia.dpa.j2ee.forms.upgrader.UpgradeInfo;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.software.OnlineSoftware;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.software.LibraryCatalogForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CheckForUpdatesForm implements Serializable, ReturnFormInterface {
  private static final long serialVersionUID = -7687515542545388745L;
  private static Logger LOGGER = LoggerFactory.getLogger(CheckForUpdatesForm.class);
  public static final String PAGE_ID = "checkForUpdates";
  private final String GA_UPGRADE_XML_URL = "https://updates.example/upgrader/product/upgrade.xml";
  private UpgradeInfo xmlData = null;
  private boolean initialized = false;
  private boolean updateAvailable = false;
  private boolean unableToConnect = false;
  private boolean agentsDefined = false;
  private int outdatedAgentCount = 0;
  private OnlineSoftware agentsLatestVersion = null;
  

  public void initialize() {
    if ( !this.initialized ) {
    	// Reset first so that a previous failure does not stick once a retry succeeds.
    	this.unableToConnect = false;
		HttpClient client = null;
      try {
		client = SystemAPI.getSystemHttpClient();
        this.retrieveUpdateXML(client);
      }
      catch(Exception e) {
        this.unableToConnect = true;
        LOGGER.error("Error retrieving upgrade xml", e);
      }
	  if(!this.unableToConnect) {
		try {
			// Agent counts are refreshed only when the upgrade data loaded; otherwise they keep
			// their earlier values.
			agentsDefined = AgentAPI.getAgentCount() > 0;
			if(agentsDefined) {
				// This is the newest agent upgrader the catalog supports for the running product
				// version; a null result leaves outdatedAgentCount unchanged.
				agentsLatestVersion = SoftwareAPI.getLibraryCatalog().getLatestSupportedVersion(ProductType.AGENT, PackageType.UPGRADER, ProductInformation.PRODUCT_VERSION);
				if(agentsLatestVersion != null) {
				  outdatedAgentCount = AgentAPI.getOutdatedAgentCount(agentsLatestVersion.getVersion());
				}
			}
		} catch(Exception e) {			
			LOGGER.error("Error loading library catalog", e);
		}
	  }
    }
  }
  
  public String onlineSoftwareLibrary() {
	// The catalog form gets this form as its return target, and getNavigationReturnOutcome sends
	// the user back to this page.
	LibraryCatalogForm libraryCatalogForm = new LibraryCatalogForm(this);
	UIUtilities.getRequest().setAttribute("libraryCatalogForm", libraryCatalogForm);
	return "softwareLibraryCatalog";
  }


  public UpgradeInfo getXmlData() {
    return this.xmlData;
  }

  public void setXmlData(UpgradeInfo xmlData) {
    this.xmlData = xmlData;
  }

  public boolean isUpdateAvailable() {
    return this.updateAvailable;
  }

  public void setUpdateAvailable(boolean updateAvailable) {
    this.updateAvailable = updateAvailable;
  }

  public boolean isUnableToConnect() {
    return this.unableToConnect;
  }

  public void setUnableToConnect(boolean unableToConnect) {
    this.unableToConnect = unableToConnect;
  }

  public String getCurrentVersion() {
    return ProductInformation.PRODUCT_VERSION.getFullVersion();
  }

  /**
   * Needs xmlData loaded with an upgrade-to release; the date is shown in the configured date
   * format.
   */
  public String getUpgradeToReleaseDate() {
    Date util_date = this.xmlData.getUpgradeToRelease().getDate();
    return DPASettings.getCurrentSettings().getDateFormat().format( util_date );
  }
  
  
  
	/**
	 * Needs agentsLatestVersion set; a catalog entry without a release date gives an empty string.
	 */
	public String getAgentReleaseDate() {  
		String result = "";
		if(agentsLatestVersion.getReleaseDate() != null) {
		  Date util_date = agentsLatestVersion.getReleaseDate();
		  result = DPASettings.getCurrentSettings().getDateFormat().format( util_date );
		}
	return result;
  }	


  /**
 * @return the agentsDefined
 */
public boolean isAgentsDefined() {
	return agentsDefined;
}

/**
 * @return the agentsLatestVersion
 */
public OnlineSoftware getAgentsLatestVersion() {
	return agentsLatestVersion;
}

/**
 * @return the outdatedAgentCount
 */
public int getOutdatedAgentCount() {
	return outdatedAgentCount;
}

/**
 * Only clears the flag; the next initialize call does the work.
 */
public void refresh() {
    this.initialized = false;
  }

  public void retrieveUpdateXML(HttpClient client) throws KeyManagementException, NoSuchAlgorithmException, ClientProtocolException, IOException, ParserConfigurationException, SAXException {
    // Cleared up front, so a missing release or a failed download never leaves an earlier true
    // value behind.
    this.updateAvailable = false;
    BufferedInputStream bis = this.downloadXML(client, "https://updates.example/upgrader/product/upgrade.xml");
    if ( bis != null ) {
      // The document is parsed fully before the stream is closed, and a failure while closing is
      // ignored.
      Document doc = XMLUtilities.parse(bis);
      try {
        bis.close();
      }
      catch (Exception localException) {
      }
      this.xmlData = loadReleases(doc);
      Release latestRelease = this.xmlData.getUpgradeToRelease();
      // A description without an upgrade-to release shows an error and leaves updateAvailable
      // false.
      if ( latestRelease == null ) {
        UIUtilities.addError(getBundle().getString("error.releaseNotFound"));
        return;
      }


      Version latestVersion = latestRelease.getVersion();
      // An update counts only when the upgrade-to version is strictly newer than the running one;
      // equal versions do not.
      if ( latestVersion.compareTo(ProductInformation.PRODUCT_VERSION) > 0 ) {
        this.updateAvailable = true;
        // When the upgrade-to release is not the latest release, the message is filled with the
        // running version, the latest release version and the upgrade-to version, in that order.
        if ( !this.xmlData.isLatestUpgradeRelease() ) {
          UIUtilities.addError(MessageFormat.format(getBundle().getString("messageRequiredUpgrade"), new Object[] { ProductInformation.PRODUCT_VERSION, this.xmlData.getLatestRelease().getVersion(), latestVersion }));
        }
      }
    }
  }




  private BufferedInputStream downloadXML(HttpClient client, String upgradeURL) throws NoSuchAlgorithmException, ClientProtocolException, IOException, KeyManagementException {
	
    HttpGet get = new HttpGet(upgradeURL);
    HttpResponse response = client.execute(get);
    int respCode = response.getStatusLine().getStatusCode();
    // Only status 200 yields a stream. Any other status throws an IOException carrying the code,
    // which initialize treats as unable to connect.
    if ( respCode == 200 ) {
      BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
      return bis;
    }
    throw new IOException("Failed to retrieve xml for check for updates.  Status Code: " + respCode);
  }

  private UpgradeInfo loadReleases(Document doc) {
    UpgradeInfo xmlInfo = new UpgradeInfo();
    Element docRoot = doc.getDocumentElement();
    // Root attributes become the upgrader version and URL; DOM getAttribute returns an empty
    // string when an attribute is missing.
    xmlInfo.setUpgraderVersion(docRoot.getAttribute("version"));
    xmlInfo.setUpgraderUrl(docRoot.getAttribute("url"));
    List< Release > releases = new ArrayList();
    // getElementsByTagName finds release elements at any depth in document order, so the list
    // keeps the file's order.
    NodeList list = doc.getElementsByTagName("release");
    Element element = null;
    for ( int i = 0; i < list.getLength(); ++i ) {
      element = ( Element )list.item(i);
      releases.add(getReleaseInfo(element));
    }
    xmlInfo.setReleases(releases);
    return xmlInfo;
  }

  private Release getReleaseInfo(Element element) {
    Release releaseinfo = new Release();
    String value = element.getAttribute("version");
    releaseinfo.setVersion(new Version(value));
    value = element.getAttribute("date");
    // Dates are read as month, day and year separated by dashes. A value that does not parse
    // prints its stack trace and leaves the release without a date.
    SimpleDateFormat dbDateFormat = new SimpleDateFormat( "MM-dd-yyyy" );
    try {
      Date date = dbDateFormat.parse(value);
      releaseinfo.setDate(date);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    value = element.getAttribute("url");
    releaseinfo.setUrl(value);
    value = element.getAttribute("upgradeInstructions");
    releaseinfo.setUpgradeInstructionsUrl(value);
    value = element.getAttribute("file");
    releaseinfo.setFile(value);
    value = element.getAttribute("minimumVersion");
    // The release version read above is the one retrieveUpdateXML compares with the running
    // product version.
    releaseinfo.setMinimumVersion(new Version(value));
    value = element.getAttribute("releaseNotesUrl");
    releaseinfo.setReleaseNotesUrl(value);
    return releaseinfo;
  }

  @Override
  public String getNavigationReturnOutcome() {
    return PAGE_ID;
  }

  @Override
  public void refreshForm() {}
  
  private ResourceBundle getBundle(){
  	// Looked up on each call with the current language, and never kept in a field.
  	ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.upgrader.CheckForUpdates", AdminClientUIUtilities.getCurrentLanguage());
  	return bundle;
  }
}
