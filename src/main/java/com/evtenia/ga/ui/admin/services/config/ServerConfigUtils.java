/*
 * Static helpers for the service configuration admin screens. They edit DOM elements and
 * attributes, keep the current ServiceConfiguration in the UI session, validate and read
 * keystores, and build localized Message lists from ServiceConfigMessages for uniqueness, version
 * and host-key algorithm checks. updateAdminStorePasswords pairs Connector elements of a master
 * and a slave DOM by position: it stores plain store passwords as settings and writes ${key}
 * placeholders into the slave. loadSession must run in a session before getServiceType or
 * getServiceConfiguration read the stored object back.
 */
package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.crypto.x509.KeyStoreEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreEntryType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.gsftp.GSFTPConstants;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.faces.model.SelectItem;

import org.bouncycastle.openssl.PEMWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerConfigUtils {
	
	public static final String VALIDATE_FOR_SELECT_ALIAS		= "SelectAlias";
	public static final String VALIDATE_FOR_EXPORT				= "Export";
	
	/**
	 * An empty or null value removes the attribute instead of writing an empty one, so passing
	 * null is how callers clear an attribute.
	 */
	public static void updateAttribute(Element element, String name, String value) {
        if (!StringUtilities.isEmpty(value)) 
        	element.setAttribute(name, value);
        else 
        	element.removeAttribute(name); 
	}
	
	/**
	 * The new element belongs to the same document as the given one but is not attached anywhere;
	 * the caller must insert it.
	 */
	public static Element createElement(Element element, String tagName) {
		return element.getOwnerDocument().createElement(tagName);
	}
	
	/**
	 * Appends the new element as the last child of the given element and returns it for further
	 * attributes.
	 */
	public static Element createAndAddElement(Element element, String tagName) {
		Element ele = element.getOwnerDocument().createElement(tagName);
		element.appendChild(ele);
		return ele;
	}
	
	/**
	 * getElementsByTagName searches all descendants at any depth, not only direct children, and
	 * never includes the parent itself; each match with the child's tag name is compared using
	 * equals.
	 */
	public static boolean contains(Element parent, Element child) {
		NodeList nodes = parent.getElementsByTagName(child.getNodeName());
		for (int i=0;i<nodes.getLength();i++) {
			if (((Element)nodes.item(i)).equals(child)) return true;
		}
		return false;
	}

	/**
	 * Wraps the server configurations, service type and its label in a new ServiceConfiguration
	 * and stores it under the CURRENT_SERVICE_CONFIGURATION session key, replacing any earlier
	 * one.
	 */
	public static void loadSession(List<ServerConfiguration> configurations, 
						 int				   serviceType) {
		String label = ServiceUtilities.getServiceLabel(serviceType);
		
		ServiceConfiguration config = new ServiceConfiguration(configurations, serviceType, label);
		
		UIUtilities.getSession().setAttribute
			(SessionAttributes.CURRENT_SERVICE_CONFIGURATION.getAttributeKey(),config);
		
	}
	
	/**
	 * Reads the object stored by loadSession; if nothing was stored yet, config is null and
	 * getType throws a NullPointerException.
	 */
	public static int getServiceType() {
		ServiceConfiguration config = (ServiceConfiguration)
			UIUtilities.getSession().getAttribute
			(SessionAttributes.CURRENT_SERVICE_CONFIGURATION.getAttributeKey());
			
		return config.getType();
	}
	
	/**
	 * Returns whatever loadSession stored under that key, so callers must handle null when
	 * loadSession has not run in this session.
	 */
	public static ServiceConfiguration getServiceConfiguration() {
		ServiceConfiguration config = (ServiceConfiguration)
			UIUtilities.getSession().getAttribute
				(SessionAttributes.CURRENT_SERVICE_CONFIGURATION.getAttributeKey());

		return config;
	}
	
	/**
	 * One item per key store provider, in the order X509Utilities returns them, with the provider
	 * name used as both value and label.
	 */
	public static List<SelectItem> getSupportedProvidersSelectItems() {
		List<Provider>				list = 
			X509Utilities.getKeyStoreProviders();
		List<SelectItem>			res = new ArrayList<SelectItem>(list.size());
		SelectItem					item;
		
		for (Provider provider : list) {
			item = new SelectItem(provider.getName(), provider.getName());
			res.add(item);
		}
		
		return res;		
	}
	
	/**
	 * Resolves the local host name to all of its addresses and keeps only IPv4 ones as literal
	 * strings, dropping IPv6 addresses.
	 */
	public static List<String> getAvailableLocalAddresses() {
		List<String>			res = new ArrayList<String>();
		InetAddress[]			list;
		String					hostname;
		int						i;
		
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			hostname = localHost.getHostName();
			list = InetAddress.getAllByName(hostname);
			
			for (i=0;i<list.length;i++) {
				if (!(list[i] instanceof Inet4Address)) continue;
				res.add(list[i].getHostAddress());
			}
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Returns one error per repeated value, naming the first duplicate value each time; for values
	 * {"a","b","a","a"} it yields two errors, both for "a". Empty and null values are ignored.
	 */
	public static List<Message> validateUniqueness(String  type, 
            String name, 
            String values[],
            Locale theLocale) {
		
		List<Message>		res = new ArrayList<Message>();
		List<String>		list = new ArrayList<String>(values.length);
		String				value;
		String				 msg;
		int					i, icount = values.length;
		
		for (i=0;i<icount;i++) {
			value = values[i];
			if (StringUtilities.isEmpty(value)) continue;
			
			if (list.contains(value)) {
				msg = MessageFormat.format
					(ServiceConfigMessages.getUIString
							("error.elementWithAlreadyExists", 
									theLocale), 
									type, name, value);
				
				res.add(new Message(Message.Severity.ERROR,msg));
			} else list.add(value);
		}
		
		return res;
	}		

	/**
	 * Checks that address and port pairs are unique; ports must be at least as long as addresses,
	 * since both are indexed by the same i.
	 */
	public static List<Message> validatePortAndAddressUniqueness(String  type, 
			   String name, 
			   String addresses[],
			   String portType,
			   String ports[],
			   Locale theLocale) {
		int					 i, icount = addresses.length;
		List<Message>		 res = new ArrayList<Message>();
		List<String> 		 list = new ArrayList<String>(icount);
		String				 key, msg;
		
		for (i=0;i<icount;i++) {
			key = addresses[i] + ports[i];

			if (list.contains(key)) {
				// Without a port, the message names only the address; otherwise it names both
				// address and port, using portType as the port's label.
				if (StringUtilities.isEmpty(ports[i])) {
					msg = MessageFormat.format
						(ServiceConfigMessages.getUIString
							("error.elementWithAlreadyExists", 
									theLocale), 
									type, name, addresses[i]);
					res.add(new Message(Message.Severity.ERROR,msg));
				} else {
					msg = MessageFormat.format
							(ServiceConfigMessages.getUIString
								("error.elementWithTwoAlreadyExists", 
										theLocale), 
										type,name,addresses[i],portType,ports[i]);
					res.add(new Message(Message.Severity.ERROR,msg));
				}
			} else 
				list.add(key);
		}
		
		return res;			
	}
	
	public static List<Message> validateSoftwareVersion(String type, 
														String name, 
														String version, 
														Locale theLocale) {
		// An empty version passes; the returned empty list cannot be modified, so callers must not
		// add to it.
		if (StringUtilities.isEmpty(version)) return Collections.emptyList();
		
		List<Message>			res = new ArrayList<Message>(1);
		
		// Any whitespace or a hyphen rejects the version, so "1.2-beta" or "1.2 b" yields exactly
		// one error.
		if (StringUtilities.containsWhiteSpaces(version,false) ||
			version.contains("-")) {
			
			String msg = MessageFormat.format
				(ServiceConfigMessages.getUIString("error.softwareVersion",
						theLocale), 
						ServiceConfigMessages.getUIString("labSoftwareVersion", theLocale));
			
			res.add(new Message(Message.Severity.ERROR,msg));
		}		
		return res;
	}
	
	/**
	 * Collects every input problem first and throws them together as one ValidationException; it
	 * returns normally only when the store opens and, if validateAlias is set, the alias is
	 * present.
	 */
	public static void validatePrivateKeystore(String	 keyStoreFile,
			String  	 keyStorePassword,
			String		 keyStoreType,
			String		 provider,
			String		 alias,
			boolean		 validateAlias,
			Locale		 theLocale) throws ValidationException
	{
		List<Message>		messages = new ArrayList<Message>();
		String				msg;
		KeyStoreInfo		info = null;
		KeyStoreManager		manager;
		KeyStoreType		kType;
		
		if (StringUtilities.isEmpty(keyStoreFile)) {
			msg = ServiceConfigMessages.getUIString("error.keyStoreFileRequired",theLocale);
			messages.add(new Message(msg));
		} else {
			if (!new File(keyStoreFile).exists()) {
				msg = ServiceConfigMessages.getUIString("error.keyStoreFileNotFound",theLocale);
				messages.add(new Message(msg));
			}
		}
		
		if (StringUtilities.isEmpty(keyStorePassword)) {
			msg = ServiceConfigMessages.getUIString("error.keyStorePassRequired",theLocale);
			messages.add(new Message(msg));
		}
		
		if (StringUtilities.isEmpty(keyStoreType)) {
			msg = ServiceConfigMessages.getUIString("error.keyStoreTypeRequired",theLocale);
			messages.add(new Message(Message.Severity.ERROR,msg));
		} else if (!StringUtilities.isEmpty(keyStoreFile)) {
			kType = KeyStoreType.parse(keyStoreType);
			
			if (StringUtilities.isEmpty(provider))
				info = new KeyStoreInfo(kType,new File(keyStoreFile),keyStorePassword);
			else
				info = new KeyStoreInfo(kType,new File(keyStoreFile),
									    keyStorePassword,provider);
		}
		
		try {
			// The store is opened only when no earlier message was added, so info is never null at
			// this point.
			if (messages.size() == 0) {				
				manager = new KeyStoreManager(info,true);
				// Reading the entries makes the manager actually open the store with the given
				// password, so a wrong file or password fails here.
				manager.getEntries();
				
				// Returning here skips the throw below, which is correct because messages is still
				// empty.
				if (!validateAlias) return;
				
				if (StringUtilities.isEmpty(alias)) {
					msg = ServiceConfigMessages.getUIString("error.keyAliasRequired",theLocale);
					messages.add(new Message(msg));
				} else if (!manager.containsAlias(alias)) {
					msg = MessageFormat.format
							(ServiceConfigMessages.getUIString("error.keyAliasNotFound",theLocale),
								alias);
					messages.add(new Message(msg));
				}
			}  
		} catch (SecurityException e) {
			msg = MessageFormat.format
				(ServiceConfigMessages.getUIString("error.keyStoreError",theLocale),e.getMessage());
			messages.add(new Message(msg));			
		} catch (Exception e) { 
			// A BadPaddingException cause is reported as a wrong store password; any other failure
			// is shown with its raw exception message.
			if (e.getCause() instanceof BadPaddingException) {
				msg = ServiceConfigMessages.getUIString("error.keyStorePassword",theLocale);
				messages.add(new Message(msg));				
			} else messages.add(new Message(e.getMessage()));			 
		}
		
		if (messages.size() > 0)
			throw new ValidationException(messages);
	}
	
	/**
	 * Loads the certificate stored under alias, casts it to X509Certificate and returns it
	 * PEM-encoded in a character buffer.
	 */
	public static CharArrayWriter exportHeadCertificate(String	 keyStoreFile,
					String  	 keyStorePassword,
					String		 provider,
					String		 type,
					String		 alias)
		throws KeyStoreException, NoSuchAlgorithmException,CertificateException, NoSuchProviderException, IOException {
		PEMWriter					writer = null;
		
		try {
			KeyStoreInfo			info = new KeyStoreInfo();
			
			info.setLocation(new File(keyStoreFile));
			info.setPassword(keyStorePassword);
			info.setProvider(provider);
			info.setType(KeyStoreType.parse(type));
			X509Certificate			head;
		
			KeyStoreManager			manager = new KeyStoreManager(info);
			head = (X509Certificate)manager.getCertificate(alias);
			
			// PEMWriter buffers its output, so the content is complete only after the finally
			// block closes the writer, which happens before the caller receives buf;
			// CharArrayWriter stays readable after close.
			CharArrayWriter			buf = new CharArrayWriter(2048);
			writer = new PEMWriter(buf);
			writer.writeObject(head);
			
			return buf;
		} finally {
			if (writer != null) {
				// Errors while closing are ignored so that they cannot hide an exception thrown
				// while writing the certificate.
				try { writer.close(); } catch (Throwable e) { }
			}
		}
	}
	
	/**
	 * Opens the store the same way as exportHeadCertificate and returns only its private key
	 * entries.
	 */
	public static List<KeyStoreEntry> loadKeyStoreEntries(String	 keyStoreFile,
			  String  	 keyStorePassword,
			  String		 provider,
			  String		 type) 
	throws KeyStoreException, NoSuchAlgorithmException,CertificateException, NoSuchProviderException, IOException, CryptoException
	{
		
		KeyStoreInfo			info = new KeyStoreInfo();
		
		info.setLocation(new File(keyStoreFile));
		info.setPassword(keyStorePassword);
		info.setProvider(provider);
		info.setType(KeyStoreType.parse(type));
		KeyStoreManager			manager = new KeyStoreManager(info);
		
		return manager.getEntries(KeyStoreEntryType.PRIVATEKEY);		
	}
	
	/**
	 * Both documents need a Service element, and the slave needs a Connector at every index the
	 * master has, because connectors are paired by position.
	 */
	public static void updateAdminStorePasswords(Document masterDom, 
												 Document slaveDom,
												 Set<String> usedKeys) 
		throws CryptoException, DAOException 
	{
		Set<String> 						generatedKeys = 
			new LinkedHashSet<String>();
		NodeList 							masterConnectorList;
		NodeList							slaveConnectorList;
		Element 							masterConnector;
		Element 							slaveConnector;
		String 								name;
		int 								i;
		List<SettingVO>						settings = new ArrayList<SettingVO>();
		
		// Only the first Service element of each document is searched; its descendant Connector
		// elements come back in document order.
		masterConnectorList = ((Element)masterDom.getElementsByTagName("Service").item(0))
									.getElementsByTagName("Connector");

		slaveConnectorList = ((Element)slaveDom.getElementsByTagName("Service").item(0))
				.getElementsByTagName("Connector");
		
		String					keystorePass, truststorePass;
		String					keystorePassKey, truststorePassKey;
		
		for (i = 0; i < masterConnectorList.getLength(); i++) {
			masterConnector = (Element)masterConnectorList.item(i);
			slaveConnector = (Element)slaveConnectorList.item(i);
			
			// An empty or null usedKeys is replaced with a new local set, so the caller's set is
			// updated only when it was passed non-empty.
			if (CollectionsUtilities.isEmpty(usedKeys)) usedKeys = new HashSet<String>();
			
			String keyLocationStr = masterConnector.getAttribute(KeyLocationConfigurationConstants.ATTR_KEY_LOCATION);
			// Connectors whose keys live in the key vault get placeholders for every store
			// attribute, and any stored password keys are queued for deletion.
			if (KeyLocation.parseByName(keyLocationStr) == KeyLocation.KEY_VAULT) {
				name = masterConnector.getAttribute("name");

				// Each value is a ${...} reference built from the connector name; for a connector
				// named "https" the keystore file becomes "${admin.keystore.file.https}".
				String keyStoreFile		= generateKey("admin.keystore.file.", name);
				String keyAlias			= generateKey("admin.keystore.alias.", name);
				String keystorePassword	= generateKey("admin.keystore.password.", name);
				String tructStoreFile	= generateKey("admin.truststore.file.", name);
				String truststorePassword	= generateKey("admin.truststore.password.",name);
				String keyStoreType		= generateKey("admin.keystore.type.", name);
				String trustStoreType	= generateKey("admin.truststore.type.",name);

				updateAttribute(slaveConnector,"keystoreFile",keyStoreFile);
				updateAttribute(slaveConnector,"keyAlias",keyAlias);
				updateAttribute(slaveConnector,"keystorePass",keystorePassword);
				updateAttribute(slaveConnector,"truststoreFile",tructStoreFile);
				updateAttribute(slaveConnector,"truststorePass",truststorePassword);
				updateAttribute(slaveConnector,"keystoreType",keyStoreType);
					
				updateAttribute(slaveConnector,"truststoreType",trustStoreType);
				
				keystorePassKey		= masterConnector.getAttribute("keystorePassKey");
				truststorePassKey	= masterConnector.getAttribute("truststorePassKey");
				
				// Both documents lose the password-key attributes here, and the old key names are
				// added to usedKeys so that their settings are deleted below.
				masterConnector.removeAttribute("keystorePassKey");
				slaveConnector.removeAttribute("keystorePassKey");
				masterConnector.removeAttribute("truststorePassKey");
				slaveConnector.removeAttribute("truststorePassKey");
				
				usedKeys.add(keystorePassKey);
				usedKeys.add(truststorePassKey);
			} else {
				keystorePass = masterConnector.getAttribute("keystorePass");
				truststorePass = masterConnector.getAttribute("truststorePass");
				keystorePassKey = masterConnector.getAttribute("keystorePassKey");
				truststorePassKey = masterConnector.getAttribute("truststorePassKey");
				
				// Passing null makes updateAttribute remove these flags from the slave connector.
				updateAttribute(slaveConnector, "isKeystorePassEncrypted", null);
				updateAttribute(slaveConnector, "isTruststorePassEncrypted", null);
				
				// A key with no password left behind is dropped from both documents and its stored
				// setting is queued for deletion.
				if (StringUtilities.isEmpty(keystorePass) && !StringUtilities.isEmpty(keystorePassKey)) {
					masterConnector.removeAttribute("keystorePassKey");
					slaveConnector.removeAttribute("keystorePassKey");
					usedKeys.add(keystorePassKey);				
				}
	
				if (StringUtilities.isEmpty(truststorePass) && !StringUtilities.isEmpty(truststorePassKey)) {
					masterConnector.removeAttribute("truststorePassKey");
					slaveConnector.removeAttribute("truststorePassKey");
					usedKeys.add(truststorePassKey);	
				}

				// The existing key name is reused unless another connector already took it during
				// this call; the master keeps the key name while the slave gets "${key}" in place
				// of the password.
				if (!StringUtilities.isEmpty(keystorePass)) {
					keystorePassKey = generatePasswordKey(keystorePassKey, "admin.server.keystorePass", generatedKeys);
					String password = "${" + keystorePassKey + "}";
					// This add is needed because, when generatedKeys is still empty,
					// generatePasswordKey works on its own new set and the caller's set would not
					// record the key.
					generatedKeys.add(keystorePassKey);
					updateAttribute(masterConnector, "keystorePassKey", keystorePassKey);
					slaveConnector.removeAttribute("keystorePassKey");
					updateAttribute(slaveConnector,"keystorePass",password);
					// The plain password is read from the master, which keeps it, and is stored as
					// a setting under the generated key.
					String value = masterConnector.getAttribute("keystorePass");
					settings.add(new SettingVO(keystorePassKey, value));
				}
				
				if (!StringUtilities.isEmpty(truststorePass)) {
					truststorePassKey = generatePasswordKey(truststorePassKey, "admin.server.truststorePass", generatedKeys);
					String password = "${" + truststorePassKey + "}";
					generatedKeys.add(truststorePassKey);
					updateAttribute(masterConnector, "truststorePassKey", truststorePassKey);
					slaveConnector.removeAttribute("truststorePassKey");
					updateAttribute(slaveConnector,"truststorePass",password);
					String value = masterConnector.getAttribute("truststorePass");
					settings.add(new SettingVO(truststorePassKey, value));
				}
				
				// settings is not cleared between connectors, so each call also includes the pairs
				// gathered for earlier connectors.
				if (!CollectionsUtilities.isEmpty(settings)) {
					SettingsAPI.updateAdminServerStorePasswords(settings);
				}
			}
			
			// After each connector, every queued key is deleted from the settings and the set is
			// cleared, which also clears a non-empty set the caller passed in.
			if (!CollectionsUtilities.isEmpty(usedKeys)) {
				for (String key : usedKeys) {
					SettingsAPI.deleteAdminServerStorePassword(key);
				}
				
				usedKeys.clear();
			}
		}
	}

	/**
	 * Returns keyName when it is given and not yet in generatedKeys; otherwise it returns
	 * keyPrefix followed by the lowest free number starting at 1.
	 */
	public static String generatePasswordKey(String keyName, String keyPrefix, Set<String> generatedKeys) {
		int 					count = 1;
		// An empty set is replaced by a local one, so keys added below are then not visible to the
		// caller.
		if (CollectionsUtilities.isEmpty(generatedKeys)) generatedKeys = new LinkedHashSet<String>();
		
		if (StringUtilities.isEmpty(keyName)) 
			keyName = keyPrefix + count;
		
		// With an empty keyName and prefix1 already taken, the first pass sets prefix1 again with
		// count 2, and the second pass sets prefix2 with count 3; prefix2 is free and is returned.
		while (generatedKeys.contains(keyName)) {
			keyName = keyPrefix + count;
			count++;
		}
		
		generatedKeys.add(keyName);
		return keyName;
	}

	/**
	 * Wraps prefix and name in a ${...} reference; generateKey("admin.keystore.alias.", "https")
	 * gives "${admin.keystore.alias.https}".
	 */
	private static String generateKey(String prefix, String name) {
		return "${" + prefix + name + "}";
	}
	
	/**
	 * Adds at most one message to the caller's list for each key type being validated whose
	 * algorithms are all missing; it never throws.
	 */
	public static void validateAlgorithmsForHostKeys(boolean    validateRSA,
	        boolean    validateDSA,
	        boolean    validateECDSA,
	        List<String> algorithms,
	        List<Message>	messages,
	        Locale			theLocale)
	{
	        boolean found = false;
	        boolean dsaFound = false;
	        boolean ecdsaFound = false;
	
	        // found records RSA; a type counts as present when any one of its algorithms appears
	        // in the list.
	        if (validateRSA)
	        {
	                for (String elem : GSFTPConstants.RSA_HOST_KEY_ALGORITHMS)
	                {
	                        if (algorithms.contains(elem)) found = true;
	                }
	        }
	
	        if (validateDSA)
	           if (algorithms.contains(GSFTPConstants.DSA_HOST_KEY_ALGORITHM)) dsaFound = true;
	
	        if (validateECDSA)
	        {
	                for (String elem : GSFTPConstants.ECDSA_HOST_KEY_ALGORITHMS)
	                {
	                        if (algorithms.contains(elem)) ecdsaFound = true;
	                }
	        }
	
	        // Missing RSA is only a warning when another validated type is present; otherwise it
	        // is an error that lists the expected RSA algorithms.
	        if (validateRSA && !found)
	        {
	                String msg;
	                Message.Severity severity;
	
	                int otherValidated = 0;
	                String otherValidatedType = "";
	                if (validateDSA)
	                {
	                        if (dsaFound)
	                        {
	                                ++otherValidated;
	                                otherValidatedType = "DSA";
	                        }
	                }
	                if (validateECDSA)
	                {
	                        if (ecdsaFound)
	                        {
	                                ++otherValidated;
	                                // otherValidatedType keeps the first type found, so when both
	                                // others are present the two-type message, which names all
	                                // three, is used instead.
	                                if (StringUtilities.isEmpty(otherValidatedType))
	                                        otherValidatedType = "ECDSA";
	                        }
	                }
	
	                if (otherValidated > 0)
	                {
	                	severity = Message.Severity.WARN;
	                	// The resource key carries the count of other types present: with RSA
	                	// validated and missing and only ECDSA found, "warn.invalidAlgorithms.1"
	                	// is formatted with "RSA" and "ECDSA".
	                	msg = ServiceConfigMessages.getUIString("warn.invalidAlgorithms." + otherValidated, theLocale);
	                	if (otherValidated == 1)
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "RSA", otherValidatedType });
	                	} else
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "RSA", "DSA", "ECDSA" });
	                	}	
	                } else
	                {
	                	severity = Message.Severity.ERROR;
	                	msg = ServiceConfigMessages.getUIString("error.rsa.invalidAlgorithms",theLocale);
	
	                	msg = MessageFormat.format(msg,CollectionsUtilities.listToCSV(Arrays.asList(GSFTPConstants.RSA_HOST_KEY_ALGORITHMS),true));
	                }
	       
	                messages.add(new Message(severity,msg));
	        }
	
	        // The DSA check repeats the RSA logic, but only the single DSA algorithm counts and is
	        // named in the error.
	        if (validateDSA && !dsaFound)
	        {
	                String msg;
	                Message.Severity severity;
	
	                int otherValidated = 0;
	                String otherValidatedType = "";
	                if (validateRSA)
	                {
	                        if (found)
	                        {
	                                ++otherValidated;
	                                otherValidatedType = "RSA";
	                        }
	                }
	                if (validateECDSA)
	                {
	                        if (ecdsaFound)
	                        {
	                                ++otherValidated;
	                                if (StringUtilities.isEmpty(otherValidatedType))
	                                        otherValidatedType = "ECDSA";
	                        }
	                }
	
	                if (otherValidated > 0)
	                {
	                	severity = Message.Severity.WARN;
	                	msg = ServiceConfigMessages.getUIString("warn.invalidAlgorithms." + otherValidated, theLocale);
	                	if (otherValidated == 1)
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "DSA", otherValidatedType });
	                	} else
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "DSA", "RSA", "ECDSA" });
	                	}	
	                } else
	                {
	                	severity = Message.Severity.ERROR;
	                	msg = ServiceConfigMessages.getUIString("error.dsa.invalidAlgorithms",theLocale);
	                	msg = MessageFormat.format(msg, new Object[] { GSFTPConstants.DSA_HOST_KEY_ALGORITHM });
	                }
	                messages.add(new Message(severity,msg));
	        }
	
	        // The ECDSA check mirrors the other two, and its error lists every expected ECDSA
	        // algorithm as comma-separated values.
	        if (validateECDSA && !ecdsaFound)
	        {
	                String msg;
	                Message.Severity severity;
	
	                int otherValidated = 0;
	                String otherValidatedType = "";
	                if (validateRSA)
	                {
	                        if (found)
	                        {
	                                ++otherValidated;
	                                otherValidatedType = "RSA";
	                        }
	                }
	                if (validateDSA)
	                {
	                        if (dsaFound)
	                        {
	                                ++otherValidated;
	                                if (StringUtilities.isEmpty(otherValidatedType))
	                                        otherValidatedType = "DSA";
	                        }
	                }
	                if (otherValidated > 0)
	                {
	                	severity = Message.Severity.WARN;
	                	msg = ServiceConfigMessages.getUIString("warn.invalidAlgorithms." + otherValidated, theLocale);
	                	if (otherValidated == 1)
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "ECDSA", otherValidatedType });
	                	} else
	                	{
	                		msg = MessageFormat.format(msg, new Object[] { "ECDSA", "RSA", "DSA" });
	                	}	
	                } else
	                {
	                	severity = Message.Severity.ERROR;
	                	msg = ServiceConfigMessages.getUIString("error.ecdsa.invalidAlgorithms",theLocale);
	                	msg = MessageFormat.format(msg
	                			,CollectionsUtilities.listToCSV(Arrays.asList(GSFTPConstants.ECDSA_HOST_KEY_ALGORITHMS),true));
	                }
	         
	                messages.add(new Message(severity,msg));
	        }
	}
}
