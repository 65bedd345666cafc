/*
 * Wraps the Server element of an HTTP service XML configuration as the root node of an editable
 * component tree. Its children are Connector elements found under the first Service element, each
 * wrapped as a GHTTPSConnector that points back to this server. The constructor calls loadConfig,
 * which reads the shutdown port and, for a service named "admin", rewrites keystore and truststore
 * attributes on every connector. update() writes the edited shutdown port back to the element.
 * validate() requires at least one listener and checks that names and port/address pairs are
 * unique across listeners.
 */
package com.evtenia.ga.ui.admin.services.config.http;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.expressions.ExpressionEvaluator;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GHTTPSServer implements ServerComponent
{
	private final static Logger LOGGER = LoggerFactory.getLogger(GHTTPSServer.class);

	public final static String TAG_NAME = "Server";

	public final static String LABEL = "Server";
	
	/**
	 * The DOM element this component edits; the connectors returned by getChildren live under its
	 * first Service descendant.
	 */
	private Element serverElement = null;
	
	/**
	 * Holds the edited shutdown port, read from the element's "port" attribute by loadConfig and
	 * written back only when update is called.
	 */
	private String shutdownPort = null;

	//This value should be used to display cluster node name
    private String serverName = null;

	public GHTTPSServer(Element serverElement, String serverName)
	{
		this.serverElement = serverElement;
        this.serverName = serverName;
        // Loading runs in the constructor, so the port and connector attributes are prepared
        // before any getter or UI binding reads them.
        loadConfig();
	}
	
	public Element getServerElement() {
		return serverElement;
	}

	public void setServerElement(Element serverElement) {
		this.serverElement = serverElement;
	}

	public void setShutdownPort(String shutdownPort) {
		this.shutdownPort = shutdownPort;
	}

	public String getShutdownPort() {
		return shutdownPort;
	}
	
	/**
	 * Collects a too-few-listeners error and all child messages into one exception; with recurse
	 * false the children themselves are not validated, only their uniqueness is.
	 */
	public void validate(boolean recurse) throws ValidationException
	{
		List messages = new ArrayList();

		List children = getChildren();

		if(children.size() < 1)
		{
			String fmt = ServiceConfigMessages.getUIString("error.tooFewSubelements",
				AdminClientUIUtilities.getCurrentLanguage());
			String msg = MessageFormat.format(fmt,
				new Object[]{TAG_NAME,"Listener"});
			messages.add(new Message(Message.Severity.ERROR,msg));
		}

		// Child checks run even when there are no listeners, so an empty list still goes through
		// the uniqueness helpers, with empty arrays.
		messages.addAll(validateChildren(children,recurse));

		if(messages.size() > 0) throw new ValidationException(messages);
	}
	
	protected List<Message> validateChildren(List<ServerComponent> children, boolean isDeep)
	{
		List<Message> messages = new ArrayList<Message>();
		// A null list is replaced by a fresh read of the Connector elements.
		if(children == null) children = getChildren();
		int idx = 0;
		int size = children.size();
		// The three arrays are indexed in step, so position i in each describes the same listener
		// for the uniqueness checks.
		String[] ports = new String[size];
		String[] addresses = new String[size];
		String[] defaultNames = new String[size];
		for(ServerComponent connector : children)
		{
			try
			{
				if (isDeep)
				{
				    connector.validate(isDeep);
				}
				// If deep validation throws, these reads are skipped and the slots for that
				// listener stay null.
				ports[idx] = ((GHTTPSConnector)connector).getPort();
				addresses[idx] = ((GHTTPSConnector)connector).getLocalAddress();
				defaultNames[idx] = ((GHTTPSConnector)connector).getName();
			}
			catch (ValidationException ve)
			{
				messages.addAll(ve.getMessages());
			}
			// Incremented outside the try so a failed listener does not shift later entries into
			// its slot.
			idx ++;
		}
		messages.addAll(ServerConfigUtils.validateUniqueness(
			"Listener",
			"name",
			defaultNames,
			AdminClientUIUtilities.getCurrentLanguage() ));
		messages.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(
			"Listener",
			"port",
			ports,
			"address",
			addresses,
			AdminClientUIUtilities.getCurrentLanguage()));
		return messages;
	}

	public void update()
	{
		// Only the shutdown port is written back; connector attributes are handled by each
		// GHTTPSConnector.
		ServerConfigUtils.updateAttribute(serverElement,"port",shutdownPort);
	}
	
	public void loadConfig()
	{
		// With no element there is nothing to read, and shutdownPort keeps its current value.
		if(serverElement == null) return;
		shutdownPort = serverElement.getAttribute("port");
		// Keystore handling below applies only to a service whose name is "admin", compared
		// ignoring case.
		if (getServiceElement().getAttribute("name").equalsIgnoreCase("admin"))
		{
            final String STORE_PASS_KEY = "keystorePass";
            final String TRUST_PASS_KEY = "truststorePass";
            final String KEY_LOCATION = "keyLocation";
            final String KEY_ALIAS = "keyAlias";
            final String STORE_FILE = "keystoreFile";
            final String STORE_TYPE = "keystoreType";
            final String TRUST_FILE = "truststoreFile";
            final String TRUST_TYPE = "truststoreType";
            final String STORE_PASS_KEY_KEY = STORE_PASS_KEY + "Key";
            final String TRUST_PASS_KEY_KEY = TRUST_PASS_KEY + "Key";
            final String IS_STORE_PASS_ENCRYPTED = "is" + "KeystorePassEncrypted";
            final String IS_TRUST_PASS_ENCRYPTED = "is" + "TruststorePassEncrypted";
            
		    // getElementsByTagName searches all descendants, so Connector elements at any depth
		    // under the service are visited.
		    NodeList connectors = getServiceElement().getElementsByTagName("Connector");
		    for (int i = 0; i < connectors.getLength(); i++)
		    {
		        Element connector = (Element) connectors.item(i);
                // DOM getAttribute returns an empty string for a missing attribute, so the
                // contains checks below do not see null here.
                final String keystorePass = connector.getAttribute(STORE_PASS_KEY);
                final String truststorePass = connector.getAttribute(TRUST_PASS_KEY);
                final String keyLocationName = connector.getAttribute(KEY_LOCATION);
                KeyLocation keyLocation = null;
                if (StringUtilities.isNotEmpty(keyLocationName))
                {
                    keyLocation = KeyLocation.parseByName(keyLocationName);
                }
                boolean keystorePassEnc = false;
                boolean truststorePassEnc = false;

                // A missing or empty key location is treated like FILE.
                if (keyLocation == KeyLocation.FILE || keyLocation == null)
                {
                    try
                    {
	                    // A value containing this setting name is taken as a reference; the
	                    // referenced setting's first value replaces it, the key name goes into the
	                    // "Key" attribute, and the encrypted flag becomes true.
	                    if (keystorePass.contains("admin.server.keystorePass"))
	                    {
	                        String key = evaluateKey(keystorePass);
	                        ServerConfigUtils.updateAttribute(connector, STORE_PASS_KEY, SettingsAPI.getSettings(key).get(0).getValue());
                            ServerConfigUtils.updateAttribute(connector, STORE_PASS_KEY_KEY, key);
                            keystorePassEnc = true;
	                    }
	                    else if(!StringUtilities.isEmpty(keystorePass))
	                    {
	                    	ServerConfigUtils.updateAttribute(connector, STORE_PASS_KEY, keystorePass);
	                    }

	                    // The flag is written for every connector handled here, so it is present
	                    // as "true" or "false" even when no password was set.
	                    ServerConfigUtils.updateAttribute(connector, IS_STORE_PASS_ENCRYPTED, Boolean.toString(keystorePassEnc));

	                    if (truststorePass.contains("admin.server.truststorePass"))
	                    {
	                        String key = evaluateKey(truststorePass);
	                        ServerConfigUtils.updateAttribute(connector, TRUST_PASS_KEY,SettingsAPI.getSettings(key).get(0).getValue());
	                        ServerConfigUtils.updateAttribute(connector, TRUST_PASS_KEY_KEY, key);
	                        truststorePassEnc = true;
	                    }
	                    else if(!StringUtilities.isEmpty(truststorePass))
	                    {
	                    	ServerConfigUtils.updateAttribute(connector, TRUST_PASS_KEY, truststorePass);
	                    }

	                    ServerConfigUtils.updateAttribute(connector, IS_TRUST_PASS_ENCRYPTED, Boolean.toString(truststorePassEnc));
                    }
                    catch (DAOException e)
                    {
                    	String msg = CommonAdminMessages.getUIString("error.unexpected",AdminClientUIUtilities.getCurrentLanguage());
                    	UIUtilities.addError(MessageFormat.format(msg, e.getMessage()));
                    	LOGGER.error(e.getMessage(), e);
                    }
                }
                else
                {
                    // Any key location other than FILE clears the file-based keystore and
                    // truststore attributes, each passed as null to updateAttribute.
                    ServerConfigUtils.updateAttribute(connector,KEY_ALIAS, null);
                    ServerConfigUtils.updateAttribute(connector,STORE_FILE, null);
                    ServerConfigUtils.updateAttribute(connector,STORE_PASS_KEY, null);
                    ServerConfigUtils.updateAttribute(connector,TRUST_FILE, null);
                    ServerConfigUtils.updateAttribute(connector,TRUST_PASS_KEY, null);
                    ServerConfigUtils.updateAttribute(connector,STORE_TYPE, null);
                    ServerConfigUtils.updateAttribute(connector,TRUST_TYPE, null);
                }
            }
        }
	}

	private Element getServiceElement()
	{
		// Uses only the first Service descendant; any later Service elements are ignored by every
		// method here.
		return (Element)(serverElement.getElementsByTagName("Service").item(0));
	}
	
	public ServerComponent createChild()
	{
		// The new Connector is appended to the live DOM at once, so it appears in later
		// getChildren results before any update call.
		Document doc = serverElement.getOwnerDocument();
		Element service = getServiceElement();
		Element elm = doc.createElement("Connector");
		service.appendChild(elm);
		return new GHTTPSConnector(this,elm);
	}

	public boolean createChildAsFirstSibling()
	{
		return false;
	}
	
	public void delete() {}
	
	/**
	 * Builds new GHTTPSConnector wrappers on every call, so callers do not share wrapper instances
	 * between calls.
	 */
	public List<ServerComponent> getChildren()
	{
		List<ServerComponent> children = new ArrayList<ServerComponent>(1);

		Element service = (Element)(serverElement.getElementsByTagName("Service").item(0));
		NodeList nl = service.getElementsByTagName("Connector");
		for(int i=0;i<nl.getLength();i++)
		{
			children.add(new GHTTPSConnector(this,(Element)nl.item(i)));
		}

		return children;
	}

	public String getDisplayString()
	{
		Locale currentLanguage = AdminClientUIUtilities.getCurrentLanguage();
		String displayText = ServiceConfigMessages.getUIString("label.server", currentLanguage);
		// The server name is appended only in cluster mode and only when it is non-empty, e.g.
		// "Server: node1".
		if (SystemInfo.isClusterEnabled() && !StringUtilities.isEmpty(serverName))
		{
		    return displayText + ": " + serverName;
		}
		return displayText;
	}

	public Element getElement() {
		return serverElement;
	}

	public ServerComponent getParent() {
		return null;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	public String getLabel() {
		return GHTTPSServer.LABEL;
	}
	
	public boolean isDeleteAllowed() {
		return false;
	}

	public boolean isAddAllowed()
	{
		// return false in restricted mode
		if (SystemInfo.isRestrictedMode())
			return false;
		else
			return true;
	}

	public String getAddLabel() {
		return ServiceConfigMessages.getUIString("linkAddConnector",
			AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Returns whether or not the shutdown port should be rendered in the UI. 
	 * @return <code>true</code> if shutdown port should be rendered; 
	 * <code>false</code> otherwise.
	 */
	public boolean isShutdownPortRendered()
	{
		// Restricted mode hides the field regardless of service type.
		if (SystemInfo.isRestrictedMode())
			return false;

		// the field is hidden for service type 1
		return ServerConfigUtils.getServiceType() != 1;
	}


    @Override
    public String getComponentType() {
        return "ghttpsServerConfig";
    }
    
    /**
     * Returns the inner text of the first variable match, stripped the same way as the zip pattern
     * check, or null when the expression holds no variable.
     */
    private String evaluateKey(String exp)
    {
    	String keyName = null;
    	Matcher matcher = ExpressionEvaluator.VARIABLE_PATTERN.matcher(exp);
		if(matcher.find())
		{
			int start = matcher.start();
			int end = matcher.end();
			keyName = exp.substring(start+2, end-1);
		}
		return keyName;
    }
}
