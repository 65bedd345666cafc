/*
 * Decides whether a project definition, given as an XML string, has any task element whose key is
 * not taken from the key vault. The public method parses the string once into a DOM and passes the
 * same Document to one private check per task family. Each check walks every element with its tag
 * names anywhere in the tree, reads the keyLocation attribute and stops at the first element that
 * fails. The checks only read the document, so their order decides which one answers first but
 * never changes the result. The scp, sftp, execSSH and sendEmail checks use their own rules; the
 * rest share one.
 */
package com.evtenia.ga.core.validation;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ValidationWorker {

	/**
	 * Returns true as soon as one of the fourteen checks finds a file-based element. Returns false
	 * only when all of them pass, which includes a project with none of the listed tags.
	 * Exceptions from parseXmlString are not caught here and pass to the caller.
	 */
	public static boolean isProjectUsingFileBasedKeys(String xml) throws ParserConfigurationException, SAXException, IOException {
		
		Document doc = XMLUtilities.parseXmlString(xml);
		
		if (isAnyAS2TasksFileBased(doc))
			return true;
		
		if (isAnyFtpsTasksFileBased(doc))
			return true;
		
		if (isAnyPGPTasksFileBased(doc))
			return true;
		
		if (isAnyCallRemoteProjectTasksFileBased(doc))
			return true;
		
		if (isAnyGhttpsTasksFileBased(doc))
			return true;
		
		if (isAnyExecSshTasksFileBased(doc))
			return true;
		
		if (isAnyGoFastTasksFileBased(doc))
			return true;
		
		if (isAnyHttpsTasksFileBased(doc))
			return true;
		
		if (isAnyRestTasksFileBased(doc))
			return true;
		
		if (isAnyScpTasksFileBased(doc))
			return true;
		
		if (isAnySftpTasksFileBased(doc))
			return true;
		
		if (isAnySoapTasksFileBased(doc))
			return true;
		
		if (isAnySendEmailTasksFileBased(doc))
			return true;
		
		if (isAnyRetrieveEmailTasksFileBased(doc))
			return true;
		
		// Reached only when every check above returned false.
		return false;
	}
	
	/**
	 * getElementsByTagName matches as2 elements at any depth, in document order, so nested tasks
	 * are checked too. An element passes only when its keyLocation equals the key-vault name,
	 * ignoring case. An empty value, the file name or any other value returns true at once.
	 */
	private static boolean isAnyAS2TasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("as2");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				// DOM getAttribute returns an empty string rather than null when the attribute is
				// absent, so a task without keyLocation reaches the empty check below.
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				// Catches every value the two checks above let through, so an unknown location
				// also counts as file-based. The key-vault name written in another letter case
				// still passes, because the comparison ignores case.
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		// Also returned when the document has no as2 element at all.
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to ftps elements.
	 */
	private static boolean isAnyFtpsTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("ftps");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Applies the as2 rule to the four PGP task tags. Each tag's full list is scanned before the
	 * next tag, and the first failing element of any tag ends the search.
	 */
	private static boolean isAnyPGPTasksFileBased(Document doc) {
		String[] elementNames = { "pgpDecrypt", "pgpEncrypt", "pgpSign", "pgpVerify" };
		
		for (String elementName : elementNames) {
			NodeList nodeList = doc.getElementsByTagName(elementName);
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				
				if (node instanceof Element) {
					Element element = (Element) node;
					
					String keyLocation = element.getAttribute("keyLocation");
					
					if (StringUtilities.isEmpty(keyLocation))
						return true;
					
					if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
						return true;
					
					if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Applies the as2 rule to seven REST task tags, one tag list after another.
	 */
	private static boolean isAnyRestTasksFileBased(Document doc) {
		String[] elementNames = { "restDelete", "restGet", "restPost", "restPut", "restPatch", "restMultipartPost", "restOptions" };
		
		for (String elementName : elementNames) {
			NodeList nodeList = doc.getElementsByTagName(elementName);
			
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				
				if (node instanceof Element) {
					Element element = (Element) node;
					
					String keyLocation = element.getAttribute("keyLocation");
					
					if (StringUtilities.isEmpty(keyLocation))
						return true;
					
					if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
						return true;
					
					if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to ghttps elements.
	 */
	private static boolean isAnyGhttpsTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("ghttps");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to soap elements.
	 */
	private static boolean isAnySoapTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("soap");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to gofast elements.
	 */
	private static boolean isAnyGoFastTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("gofast");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to https elements.
	 */
	private static boolean isAnyHttpsTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("https");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * An scp element passes only when two things hold: keyLocation names the key vault, ignoring
	 * case, and privateKeyFile is empty. Either a different location or a named private key file
	 * makes the project file-based. For example, a key-vault keyLocation with privateKeyFile left
	 * out passes, while the same element with a private key file path returns true.
	 */
	private static boolean isAnyScpTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("scp");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				// privateKeyFile is read for every element but consulted only after the location
				// check passes.
				String keyUsed = element.getAttribute("privateKeyFile");
				
				if (keyLocation == null)
					return true;
				
				// There is no separate empty or file-name test here; every value other than the
				// key-vault name returns true.
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName())) {
					return true;
				}
				
				// Even with a key-vault location, a named private key file still counts as a
				// file-based key.
				if (!StringUtilities.isEmpty(keyUsed)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same two-condition rule as the scp check, applied to sftp elements.
	 */
	private static boolean isAnySftpTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("sftp");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				String keyUsed = element.getAttribute("privateKeyFile");
				
				if (keyLocation == null)
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName())) {
					return true;
				}
				
				if (!StringUtilities.isEmpty(keyUsed)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same two-condition rule as the scp check, applied to execSSH elements.
	 */
	private static boolean isAnyExecSshTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("execSSH");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				String keyUsed = element.getAttribute("privateKeyFile");
				
				if (keyLocation == null)
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName())) {
					return true;
				}
				
				if (!StringUtilities.isEmpty(keyUsed)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to callRemoteProject elements.
	 */
	private static boolean isAnyCallRemoteProjectTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("callRemoteProject");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A sendEmail element fails at once on an empty or file keyLocation. Any other value,
	 * including one that is not the key-vault name, moves on to the element's to, cc, bcc and from
	 * descendants, which fail on the same two conditions. For example, a sendEmail with a
	 * key-vault location and one cc child without keyLocation returns true because of that cc
	 * child.
	 */
	private static boolean isAnySendEmailTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("sendEmail");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				// Recipient tags are searched with element.getElementsByTagName, so only
				// descendants of this sendEmail element are checked, at any depth. A sendEmail
				// with no recipient elements passes.
				String[] elementNames = { "to", "cc", "bcc", "from" };
				
				for (String elementName : elementNames) {
					NodeList recipientNodeList = element.getElementsByTagName(elementName);
					
					for (int j = 0; j < recipientNodeList.getLength(); j++) {
						Node recipientNode = recipientNodeList.item(j);
						
						if (recipientNode instanceof Element) {
							Element recipientElement = (Element) recipientNode;
							
							String recipKeyLocation = recipientElement.getAttribute("keyLocation");
							
							// Recipients get no key-vault test, so any recipient keyLocation other
							// than empty or the file name passes.
							if (StringUtilities.isEmpty(recipKeyLocation))
								return true;
							
							if (recipKeyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
								return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Same rule as the as2 check, applied to retrieveMail elements.
	 */
	private static boolean isAnyRetrieveEmailTasksFileBased(Document doc) {
		NodeList nodeList = doc.getElementsByTagName("retrieveMail");
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			
			if (node instanceof Element) {
				Element element = (Element) node;
				
				String keyLocation = element.getAttribute("keyLocation");
				
				if (StringUtilities.isEmpty(keyLocation))
					return true;
				
				if (keyLocation.equalsIgnoreCase(KeyLocation.FILE.getName()))
					return true;
				
				if (!keyLocation.equalsIgnoreCase(KeyLocation.KEY_VAULT.getName()))
					return true;
			}
		}
		
		return false;
	}
}
