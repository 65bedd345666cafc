/*
 * Posts one encoded action to a remote server's command endpoint as a multipart request and
 * returns the server's reply as Properties. Callers set the URL, credentials, command name,
 * version and action through the setters, then call sendAction. The action is encoded to XML and
 * sent as a file part after the four text fields. CommandCenterServlet needs this order, because
 * it rejects the file unless user and password came first. Transport failures surface as
 * IOException, while a non-200 reply becomes a Properties result rather than an exception.
 */
package com.evtenia.dpa.commandcenter;

import com.evtenia.commandcenter.CommandCenterConstants;
import com.evtenia.commandcenter.StringFilePartSource;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.commandcenter.action.BaseActionInterface;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class CommandCenterClient {
	private String url = null;
	private String user = null;
	private String password = null;
	private String command = null; 
	private String commandVersion = null;
	private BaseActionInterface action = null;
	private String userAgent = null;
	private int connectionTimeout = 0;
	private int soTimeout = 0;

	public CommandCenterClient() {
		// The default agent starts with a prefix the servlet treats as internal, so unless
		// setUserAgent replaces it, the server rewrites "add" to "import" in the command name.
		// Timeouts are in milliseconds: 60000 is one minute to connect, and 300000 is five minutes
		// of socket inactivity.
		userAgent = "Internal GoAnywhere MFT/" + ProductInformation.PRODUCT_VERSION;	
		connectionTimeout = 60000;
		soTimeout = 300000;
	}
	
	public Properties sendAction()
	throws IOException, EncodingException {
		String urlStr = null;
	    Properties resp = null;
	    
	    // Checked first, so no encoding or connection happens without an action.
	    if ( action == null )
	    	throw new EncodingException( "Action must be set before sending the request to the target server" );
	    
	    String actionXml = getActionXml();
	    urlStr = url;
	    // Appends the endpoint path without doubling the slash: a base of "h/app/" and a base of
	    // "h/app" both yield "h/app/servlets/commandCenter".
	    if ( urlStr.endsWith( "/" ) )
	    	urlStr += "servlets/commandCenter";
	    else {
	    	urlStr = urlStr + "/servlets/commandCenter";
	    }
	    
	    PostMethod post = new PostMethod( urlStr );
		List<Part> parts = new ArrayList<Part>( 3 );
		parts.add( new StringPart( CommandCenterConstants.PARAM_COMMAND , command, "UTF-8" ) );
        parts.add( new StringPart( CommandCenterConstants.PARAM_COMMAND_VERSION, commandVersion, "UTF-8" ) );
		parts.add( new StringPart( CommandCenterConstants.PARAM_USER , user, "UTF-8" ) );
		parts.add( new StringPart( CommandCenterConstants.PARAM_PASSWORD, password, "UTF-8" ) );	            
		parts.add( new FilePart("file", new StringFilePartSource(actionXml), "application/octet-stream", "UTF-8" ) );			
		Part [] pParts = parts.toArray( new Part[parts.size()]);
		MultipartRequestEntity enc = new MultipartRequestEntity( pParts, post.getParams() );
		post.setRequestEntity( enc );
		HttpClient httpClient = new HttpClient();
		try {
			httpClient.getHttpConnectionManager().getParams().setConnectionTimeout( connectionTimeout );
			httpClient.getHttpConnectionManager().getParams().setSoTimeout( soTimeout );
			
			// Asks the server to close the connection after replying, and sends the body chunked
			// so its length need not be known in advance.
			post.addRequestHeader( "connection", "close" );
			post.addRequestHeader( "User-Agent", userAgent );
			post.setContentChunked( true );
	    	int rc = httpClient.executeMethod( post );
			// Any status other than 200 becomes a result with status "1" and the status line as
			// message; the body is not read.
			if ( rc != 200 ) {
				resp = new Properties();
		        resp.setProperty( "status", "1" );
		        resp.setProperty( "message", String.valueOf( post.getStatusLine() ) );
		        return resp;				
			}
			resp = new Properties();
			// A 200 reply must be an XML properties document; malformed XML throws out of this
			// method once the finally block has run.
			resp.loadFromXML( post.getResponseBodyAsStream() );	        			
	        return resp;
		} finally {
			// Cleanup failures are swallowed so they cannot replace the result or the original
			// exception. A simple manager is shut down; any other manager only has its idle
			// connections closed.
			try {
				post.releaseConnection();
				HttpConnectionManager manager = httpClient.getHttpConnectionManager();
				if ( manager != null ) {
					if ( manager instanceof SimpleHttpConnectionManager )
						( (SimpleHttpConnectionManager)manager ).shutdown();
					else
						manager.closeIdleConnections( 0 );
				}
			} catch ( Throwable t ) {}			
		}	  	
	}
	
	/**
	 * Encodes the action into an in-memory string with the default bean configuration.
	 */
	private String getActionXml()
	throws EncodingException {
		StringWriter xmlSt = new StringWriter();
		XMLBeanEncoder encoder = new XMLBeanEncoder( BeanConfig.getDefaultConfig() );
		encoder.encode( action, xmlSt );
		return xmlSt.toString(); 	    
	}

	public void setURL(String v) {
		url = v;
	}
	
	public void setUser(String v) {
		user = v;
	}
	
	public void setPassword(String v) {
		password = v;
	}
	
	public void setCommand(String v) {
		command = v;
	}
	
	public void setCommandVersion(String v) {
		commandVersion = v;
	}
	
	public void setAction(BaseActionInterface v) {
		action = v;
	}
	
	public void setUserAgent(String v) {
		userAgent = v;
	}
	
	public void setConnectionTimeout(int v) {
		connectionTimeout = v;
	}
	
	public void setSoTimeout(int v) {
		soTimeout = v;
	}
}
