/*
 * Downloads a software library XML over HTTP, turns each software element into an OnlineSoftware,
 * and answers which entries suit a given GA version. The list starts empty, so
 * loadCatalog(HttpClient) must run before the query methods find anything. Each load appends to
 * the existing list instead of replacing it. Both queries drop entries whose minimum or maximum
 * GAMFT version excludes the given version and then keep the entry with the highest Version.
 */
package com.evtenia.ga.core.software;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.util.Version;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OnlineSoftwareCatalog implements Serializable  {
	private static final long serialVersionUID = -2888452553173159429L;
	private static final Logger LOGGER=LoggerFactory.getLogger(OnlineSoftwareCatalog.class);
	
	/**
	 * Computed once during class initialization from the portal configuration, so a later change
	 * to the base URL does not reach these constants.
	 */
	protected static final String ONLINE_SOFTWARE_URL=CustomerPortalServerConfiguration.getInstance().getBaseURL()+"/public/";
    protected static final String ONLINE_SOFTWARE_METADATA_URL=ONLINE_SOFTWARE_URL+"Library.xml";
    private List<OnlineSoftware> catalog=null;
    
    public OnlineSoftwareCatalog()
    {
    	this.catalog=new ArrayList<OnlineSoftware>(5);
    }
    
	/**
     * @return the catalog
     */
    public List<OnlineSoftware> getCatalog() {
    	// Returns the live list, not a copy, so changes a caller makes affect later queries.
    	return this.catalog;
    }

    /**
     * The bounds are inclusive: a gaVersion equal to the minimum or maximum passes. The key joins
     * the product, package and OS codes with underscores, so entries that differ only in version
     * compete for one slot. When two entries have equal versions, the first one seen stays. The
     * result is sorted by OnlineSoftware's natural order.
     */
    public List<OnlineSoftware> getLatestSupportedSoftware(Version gaVersion) 
    {
    	//keeps the newest compatible entry per product, package and operating system
		Map<String,OnlineSoftware> latestCompatible=new HashMap<String,OnlineSoftware>(10);
    	String key;
    	for(OnlineSoftware o:this.catalog)
    	{
    		if((o.getMinimumGAMFTVersion()!=null && gaVersion.compareTo(o.getMinimumGAMFTVersion())<0) ||
    				(o.getMaximumGAMFTVersion()!=null && gaVersion.compareTo(o.getMaximumGAMFTVersion())>0))
    			continue;
    		key=o.getProductType().getCode()+"_"+
    		    o.getPackageType().getCode()+"_"+
    		    o.getOperatingSystemType().getCode();
    		if(latestCompatible.containsKey(key))
    		{
    			if(latestCompatible.get(key).getVersion().compareTo(o.getVersion())<0)
    				latestCompatible.put(key, o);
    		}
    		else
    			latestCompatible.put(key, o);
    	}
    	ArrayList<OnlineSoftware> list=new ArrayList<OnlineSoftware>(latestCompatible.values());
    	Collections.sort(list);
    	return list;
    }
    
	/**
	 * Unlike getLatestSupportedSoftware, this ignores operating system and picks the single newest
	 * match across all of them. It returns null when no entry fits, and on equal versions it keeps
	 * the earlier entry.
	 */
	public OnlineSoftware getLatestSupportedVersion(ProductType productType, PackageType packageType, Version gaVersion)
	{
		OnlineSoftware latest=null;
		for(OnlineSoftware o:this.catalog)
		{
			if(o.getProductType()==productType && o.getPackageType()==packageType)
			{
				if((o.getMinimumGAMFTVersion()!=null && gaVersion.compareTo(o.getMinimumGAMFTVersion())<0) ||
					(o.getMaximumGAMFTVersion()!=null && gaVersion.compareTo(o.getMaximumGAMFTVersion())>0))
						continue;
				if(latest==null || latest.getVersion().compareTo(o.getVersion())<0)
					latest=o;
			}
		}
		return latest;
	}
	
    /**
     * Only status 200 is accepted. Any other status throws IOException with the code in its
     * message. Parsed entries are appended to the current catalog, and errors while closing the
     * stream after parsing are ignored.
     */
    public void loadCatalog(HttpClient httpClient) throws UnsupportedOperationException, IOException, ParserConfigurationException, SAXException
    {
        HttpGet httpGet=new HttpGet(ONLINE_SOFTWARE_METADATA_URL);
		HttpResponse softwareListResponse=httpClient.execute(httpGet);
		int statusCode=softwareListResponse.getStatusLine().getStatusCode();
		if (statusCode==200)
		{
			BufferedInputStream bis=new BufferedInputStream(softwareListResponse.getEntity().getContent());
			if(bis!=null)
			{
				Document doc=XMLUtilities.parse(bis);
				try
				{
					bis.close();
				}
				catch(Exception e) {}
				this.loadCatalog(doc);
			}
		}
		else 
			throw new IOException("Failed to retrieve library xml for check for updates.  Status Code: "+statusCode);
    }
    
    
    /**
     * getElementsByTagName finds every "software" element at any depth, in document order. Entries
     * whose product type name does not parse are dropped, but they still use up a position. If the
     * second element is dropped, the third becomes oid "3" and no entry has oid "2".
     */
    private void loadCatalog(Document doc)
    {
		String enclosingTagName="software";
		NodeList nodes=doc.getElementsByTagName(enclosingTagName);
		OnlineSoftware software=null;
		for (int i = 0; i < nodes.getLength(); i++) 
		{
			Node node=nodes.item(i);
			software=getSoftwareInfo((Element) node, i+1);
			if(software.getProductType()!=ProductType.UNKNOWN)
				this.catalog.add(software);
    	}
    }
    
    /**
     * Per DOM, getAttribute returns an empty string for an absent attribute, so optional versions
     * are set only when non-empty. A bad filesize is logged and left unset. A releaseDate that
     * does not parse as MM-dd-yyyy is silently left unset.
     */
    private OnlineSoftware getSoftwareInfo(Element el, int oid)
    {
			String str;
			OnlineSoftware o=new OnlineSoftware(String.valueOf(oid));
			o.setDisplayName(el.getAttribute("displayName"));
			o.setProductType(ProductType.parseByName(el.getAttribute("productTypeName")));
			o.setPackageType(PackageType.parseByName(el.getAttribute("packageTypeName")));
			str=el.getAttribute("version");
			if(!StringUtilities.isEmpty(str))
				o.setVersion(new Version(str));
			o.setOperatingSystemLabel(el.getAttribute("osLabel"));
			o.setOperatingSystemType(OperatingSystemType.parseByName(el.getAttribute("osName")));
			str=el.getAttribute("minGamftVersion");
			if(!StringUtilities.isEmpty(str))
				o.setMinimumGAMFTVersion(new Version(str));
			str=el.getAttribute("maxGamftVersion");
			if(!StringUtilities.isEmpty(str))
				o.setMaximumGAMFTVersion(new Version(str));
			o.setReleaseNotesUrl(el.getAttribute("releaseNotesUrl"));
			o.setManualDownloadUrl(el.getAttribute("manualDownloadUrl"));
			o.setDownloadUrl(el.getAttribute("downloadUrl"));
			String filename=el.getAttribute("filename");
			o.setFilename(filename);
			str=el.getAttribute("filesize");
			try 
			{
				o.setFilesize(Long.parseLong(str));
			} 
			catch (Exception e) 
			{
				LOGGER.error("Error parsing file size for online catalog file: "+filename, e);
			}
			str=el.getAttribute("description");
			o.setDescription(str);
			str=el.getAttribute("releaseDate");
			DateFormat fmt=new SimpleDateFormat("MM-dd-yyyy");
			try 
			{
				o.setReleaseDate(fmt.parse(str));
			} 
			catch (ParseException e) 
			{
			}
			return o;
	}
    
}
