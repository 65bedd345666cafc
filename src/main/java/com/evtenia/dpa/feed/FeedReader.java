package com.evtenia.dpa.feed;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.HTTPConnectionUtils;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Responsible for downloading the feed and parsing the RSS structure.
 * 
 */
public class FeedReader 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FeedReader.class);
	
	private static final String BASE_URL = "www.product.example/mft-feed/articles";
	
	public static final String FEED_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
     * Downloads and reads the product feed. Returns a list of FeedItems.
     * 
     * @return A list of FeedItem objects.
     * @throws Exception Thrown if any error occurs.
     */
    public static List<FeedItem> readProductFeed() throws Exception
    {
        List<FeedItem> list = new ArrayList<FeedItem>();
        
        try 
        {
            // The stream is never closed here, so the connection stays open until it is collected.
            BufferedInputStream is = downloadFeedXml();
            
            Document doc = XMLUtilities.parse(is);
            
            NodeList nl = doc.getElementsByTagName("item");
            // Every "item" element anywhere in the document is read, not only direct children of a
            // channel.
            for(int x=0; x<nl.getLength(); x++)
            {
                Element elem = (Element) nl.item(x);
                
                FeedItem feedItem = buildFeedItem(elem);
                
                list.add(feedItem);
            }
            // sort by sortOrder
            Collections.sort(list, new FeedItemComparator());
            
            return list;
        } 
        catch (Exception e) 
        {
            LOGGER.error(getBundleString("error.productFeedFailure"), e);
            // Any failure, including a single bad date or sortOrder, drops the whole list; the
            // thrown message is the bundle key, not the localized text.
            throw new Exception("error.productFeedFailure");
        } 
    }
	
	/**
     * Builds a FeedItem object from the DOM Element.
     * 
     * @param elem A DOM Element
     * @return A complete FeedItem object.
     * @throws ParseException
     * @throws DOMException
     */
    private static FeedItem buildFeedItem(Element elem) throws DOMException, ParseException
    {
        FeedItem item = new FeedItem();
        
        NodeList nl = elem.getElementsByTagName("title");
        // A missing child element leaves the matching FeedItem field unset instead of failing the
        // item.
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            // Only the first child node is read, so text split by a comment or CDATA section is
            // cut short.
            node = node.getFirstChild();
            if(node != null)
            {
                item.setTitle(node.getNodeValue());
            }
        }
        
        nl = elem.getElementsByTagName("link");
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            node = node.getFirstChild();
            if(node != null)
            {
                item.setLink(node.getNodeValue());
            }
        }
        
        nl = elem.getElementsByTagName("description");
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            node = node.getFirstChild();
            if(node != null)
            {
                item.setDescription(node.getNodeValue());
            }
        }
        
        nl = elem.getElementsByTagName("published");
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            node = node.getFirstChild();
            if(node != null)
            {
                String dateString = node.getNodeValue();
                // A new SimpleDateFormat is built per call because the class is not thread-safe;
                // the parse uses the JVM default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat(FEED_TIMESTAMP_FORMAT);
                // A value not matching the pattern, such as "2020-01-01", throws ParseException
                // and aborts the whole feed.
                Date date = dateFormat.parse(dateString);
                Timestamp ts = new Timestamp(date.getTime());
                item.setPubDate(ts);
            }
        }
        
        nl = elem.getElementsByTagName("sortOrder");
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            node = node.getFirstChild();
            if(node != null)
            {
                // Non-numeric or padded text throws NumberFormatException, which also aborts the
                // whole feed.
                int order = Integer.parseInt(node.getNodeValue());
                item.setSortOrder(order);
            }
        }
        
        nl = elem.getElementsByTagName("topicIcon");
        if(nl != null && nl.item(0) != null)
        {
            Node node = nl.item(0);
            node = node.getFirstChild();
            if(node != null)
            {
                item.setTopicIcon(node.getNodeValue());
            }
        }
        return item;
    }
       
    /**
     * Downloads the XML feed.
     * 
     * @return The XML feed as a stream object
     * @throws IOException, MalformedURLException
     */
    public static BufferedInputStream downloadFeedXml() throws IOException, MalformedURLException
    {
        HttpURLConnection conn = getFeedUrl();
        return new BufferedInputStream(conn.getInputStream());
    }
    
    /**
     * Builds and returns the source URL for the XML feed.
     * 
     * @return The source URL for the XML feed.
     * @throws MalformedURLException
     * @throws IOException
     */
    private static HttpURLConnection getFeedUrl() throws MalformedURLException, IOException
    {   
    	HttpURLConnection conn = null;
    	
    	// The feed scheme follows the current UI request, so this must run on a thread with an
    	// active request.
    	if(UIUtilities.getRequest().isSecure())
    	{
    		String url = "https://" + BASE_URL + getFeedUrlParameters();
            conn = HTTPConnectionUtils.getHttpUrlConnection(new URL(url));
    	}
    	else
    	{
    		String url = "http://" + BASE_URL + getFeedUrlParameters();
            conn = HTTPConnectionUtils.getHttpUrlConnection(new URL(url));
    	}

        return conn;
    }
    
    /**
     * Builds the string of parameters that are sent to the feed servlet.
     * 
     * @return The string of parameters for the feed servlet URL.
     */
    private static String getFeedUrlParameters()
    {
        // With a license of type EVAL this gives "?l=EVAL".
        return "?" + getLicenseTypeParameter();
    }

    /**
     * Returns only the license type parameter for use constructing the feed 
     * servlet URL.
     * 
     * @return The license type query string parameter.
     */
    private static String getLicenseTypeParameter() 
    {
        String key = "l=";
        LicenseType value = null;
        String retVal = null;
        
        License lic = ProductLicenseAPI.getLicense();
        if(lic == null)
        {
            retVal = key + FeedType.NO_LICENSE.getCode();
        }
        else
        {
            value = lic.getLicenseType();
            // The switch throws NullPointerException if the license has no type.
            switch(value)
            {
            case EVAL:
                retVal = key + FeedType.EVALUATION.getCode();
                break;
            case FREE:
                retVal = key + FeedType.FREE.getCode();
                break;
            case PERM:
                retVal = key + FeedType.PERMANENT.getCode();
                break;
            case LIMITED_FREE_TRIAL:
                retVal = key + FeedType.LIMITED_FREE_TRIAL.getCode();
                break;
            // License types without their own feed code are reported as having no license.
            default:
                retVal = key + FeedType.NO_LICENSE.getCode();
            }
        }
        return retVal;
    }
    
    /**
     * Returns the value of the input key from the resource bundle.
     * 
     * @param key The key to lookup.
     * @return The value of the input key in the resource bundle.
     */
    private static String getBundleString(String key)
    {
        
        // The bundle is looked up in the system log locale so the log text matches the other log
        // entries.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.feed.Feed",
                                        DPASettings.getCurrentSettings().getSystemLogLocale());
        return bundle.getString(key);
    }
}
