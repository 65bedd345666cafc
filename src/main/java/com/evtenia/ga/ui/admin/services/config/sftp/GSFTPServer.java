/*
 * Edits the SFTP server element of a service configuration and serves as the root of its node
 * tree. loadConfig copies attributes into string fields and builds five DualListModel pick lists.
 * Each list splits the algorithms available in the current FIPS mode into disabled (source) and
 * enabled (target). update writes the fields and enabled lists back as attributes and rebuilds the
 * welcome message block. getChildren wraps each listener and hostKeys element in a new
 * GSFTPListener or GSFTPHostKeys on every call. validateChildren checks the children together for
 * name and port/address clashes, a required listener, the DH key range and host key coverage.
 */
package com.evtenia.ga.ui.admin.services.config.sftp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.gsftp.GSFTPConstants;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GSFTPServer implements ServerComponent
{
	public static final String TAG_NAME="server"; //$NON-NLS-1$
	public static final String LABEL="Server"; //$NON-NLS-1$
	/**
	 * The compression choices are the same in every mode, unlike the other algorithm lists, which
	 * loadConfig picks per FIPS mode.
	 */
	private static final String[] COMPRESSION_ALGORITHM_NAMES = {"none","zlib"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	private Element element=null;

	private String maxLogins = null;
	private String loginFailureDelay = null;
	private String maxLoginFailures = null;
	private String idleTimeout = null;
	private String scpEnabled = null;
	private String softwareVersion = null;
	private String comments = null;
	private String welcomeMessage = null;
	
	private List<SelectItem> keySizes = null;
	
	//enabled algorithms
	private DualListModel<String> keyExchangePickList = null;
	private DualListModel<String> cipherPickList = null;
	private DualListModel<String> macPickList = null;
	private DualListModel<String> publicKeyPickList = null;
	private DualListModel<String> compressionPickList = null;
	/**
	 * Appended to the label only when clustering is enabled; it is never read from or written to
	 * the element.
	 */
	private String serverName = null;
	/**
	 * The DH key sizes are kept as strings; validateChildren parses both as integers and rejects a
	 * min larger than the max.
	 */
	private String minDHKey = null;
	private String maxDHKey = null;

	/**
	 * Because loadConfig runs at once, every pick list exists afterwards unless element is null.
	 */
	public GSFTPServer(Element element,String serverName)
	{
		this.element=element;
		this.serverName = serverName;
		loadConfig();
	}

	public String getTagName(){
		return TAG_NAME;
	}

	public String getLabel(){
		return LABEL;
	}

	public String getDisplayString(){
		String label = ServiceConfigMessages.getUIString("label.server",AdminClientUIUtilities.getCurrentLanguage());
		if(SystemInfo.isClusterEnabled()){
			return label+ ": " + serverName;
		}
		return label;
	}

	public Element getElement(){
		return element;
	}
	
	public void setMaxLogins(String maxLogins){
		this.maxLogins = maxLogins;
	}
	
	public String getMaxLogins(){
		return maxLogins;
	}

	public void setLoginFailureDelay(String loginFailureDelay){
		this.loginFailureDelay = loginFailureDelay;
	}
	
	public String getLoginFailureDelay(){
		return loginFailureDelay;
	}
	
	public void setMaxLoginFailures(String maxLoginFailures){
		this.maxLoginFailures = maxLoginFailures;
	}

	public String getMaxLoginFailures(){
		return maxLoginFailures;
	}

	public String getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(String idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public String getScpEnabled() {
		return scpEnabled;
	}

	public void setScpEnabled(String scpEnabled) {
		this.scpEnabled = scpEnabled;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getWelcomeMessage() {
		return welcomeMessage;
	}

	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	public void update()
    {
		ServerConfigUtils.updateAttribute(element,"maxLogins",maxLogins); //$NON-NLS-1$
		// The field holds seconds while the element stores milliseconds: an entry of 3 is written
		// as 3000, and an empty entry passes null. A non-numeric entry makes parseInt throw
		// NumberFormatException, leaving only maxLogins written.
		String ldy = null;
		if (!StringUtilities.isEmpty(loginFailureDelay)) {
			ldy = String.valueOf(Integer.parseInt(loginFailureDelay) * 1000); //convert from secs to millisecs
		}
		ServerConfigUtils.updateAttribute(element,"loginFailureDelay",ldy); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"maxLoginFailures",maxLoginFailures); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"idleTimeout",idleTimeout); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"scpEnabled",scpEnabled); //$NON-NLS-1$
		// Only each pick list's target, the enabled names, is saved as CSV. These calls need the
		// pick lists that loadConfig builds, and loadConfig skips building them when element is
		// null.
		ServerConfigUtils.updateAttribute(element,"enabledKeyExchangeAlgorithms",CollectionsUtilities.listToCSV(keyExchangePickList.getTarget()));			 //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"enabledCipherAlgorithms",CollectionsUtilities.listToCSV(cipherPickList.getTarget())); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"enabledCompressionAlgorithms",CollectionsUtilities.listToCSV(compressionPickList.getTarget())); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"enabledMacAlgorithms",CollectionsUtilities.listToCSV(macPickList.getTarget())); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"enabledPublicKeyAlgorithms",CollectionsUtilities.listToCSV(publicKeyPickList.getTarget())); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"softwareVersion",softwareVersion); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"comments",comments); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"minDHKey",minDHKey); //$NON-NLS-1$
		ServerConfigUtils.updateAttribute(element,"maxDHKey",maxDHKey); //$NON-NLS-1$
		// A new messages block holding only the welcome message is built each time.
		// getElementsByTagName searches all descendants, and the first match in document order is
		// replaced. Other message entries in the old block are therefore not carried into the new
		// one.
		Document doc = element.getOwnerDocument();
		Element messages = doc.createElement("messages");
		Element message = doc.createElement("message");
		message.setAttribute("type", "welcome");
		CDATASection cdata = doc.createCDATASection(XMLUtilities.getNormalizedText(welcomeMessage).trim());
		message.appendChild(cdata);
		messages.appendChild(message);
		NodeList children = element.getElementsByTagName("messages");
		if(children != null && children.getLength() != 0){
			element.replaceChild(messages,children.item(0));
		}
		else{
			element.appendChild(messages);
		}
    }
	
	public void loadConfig()
	{		
		if (element==null)
			return;
		
		maxLogins=element.getAttribute("maxLogins"); //$NON-NLS-1$
		
		// Milliseconds go back to seconds by integer division: 2500 loads as 2, and update then
		// writes 2000. An empty attribute leaves the field at its previous value.
		String ldy = element.getAttribute("loginFailureDelay");
		if (!StringUtilities.isEmpty(ldy)) {
			loginFailureDelay = String.valueOf(Integer.parseInt(ldy) / 1000);
		}
		maxLoginFailures=element.getAttribute("maxLoginFailures"); //$NON-NLS-1$
		idleTimeout=element.getAttribute("idleTimeout");
		scpEnabled = element.getAttribute("scpEnabled"); //$NON-NLS-1$
		softwareVersion = element.getAttribute("softwareVersion"); //$NON-NLS-1$
		comments = element.getAttribute("comments"); //$NON-NLS-1$
		
		// Rebuilt on every load from a fixed constant table.
		keySizes = new ArrayList<SelectItem>();
		keySizes.addAll(Arrays.asList(GSFTPConstants.KEY_EXCHANGE_KEY_SIZES));
		
		minDHKey = element.getAttribute("minDHKey"); //$NON-NLS-1$
		maxDHKey = element.getAttribute("maxDHKey"); //$NON-NLS-1$
		
		List<String> source=null;
		List<String> target=null;
		List<String> availAlgs=null;
		
		//keyExchange algorithms
		if (SystemInfo.isBCFipsMode()) {
			// BC FIPS is tested before RSA FIPS, so the BC lists win if both report true; the
			// cipher and MAC blocks below use the same order.
			availAlgs=Arrays.asList(GSFTPConstants.BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES);
		}else if (SystemInfo.isRSAFipsMode()) {
			availAlgs=Arrays.asList(GSFTPConstants.RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES);
		}else {
			availAlgs=Arrays.asList(GSFTPConstants.NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES);
		}
		target=CollectionsUtilities.csvToList(element.getAttribute("enabledKeyExchangeAlgorithms"),true);			//$NON-NLS-1$
		// The source side is the available names not already enabled. The target comes straight
		// from the attribute, so a stored name absent from this mode's list still shows as
		// enabled.
		source=CollectionsUtilities.subtract(availAlgs,target);
		keyExchangePickList = new DualListModel<String>(source,target);
		
		//ciphers
		if (SystemInfo.isBCFipsMode()) {
			availAlgs=Arrays.asList(GSFTPConstants.BCFIPS_MODE_CIPHER_NAMES);
		}else if (SystemInfo.isRSAFipsMode()) {
			availAlgs=Arrays.asList(GSFTPConstants.RSA_FIPS_MODE_CIPHER_NAMES);
		}else {
			availAlgs=Arrays.asList(GSFTPConstants.NON_FIPS_MODE_CIPHER_NAMES);
		}

		target=CollectionsUtilities.csvToList(element.getAttribute("enabledCipherAlgorithms"),true); //$NON-NLS-1$
		source=CollectionsUtilities.subtract(availAlgs,target);
		cipherPickList = new DualListModel<String>(source,target);
		
		//compression
		availAlgs=Arrays.asList(COMPRESSION_ALGORITHM_NAMES);
		target=CollectionsUtilities.csvToList(element.getAttribute("enabledCompressionAlgorithms"),true); //$NON-NLS-1$
		source=CollectionsUtilities.subtract(availAlgs,target);
    	compressionPickList = new DualListModel<String>(source,target);
		
		//macs
		if (SystemInfo.isBCFipsMode()) {
			availAlgs=Arrays.asList(GSFTPConstants.BCFIPS_MODE_HMAC_NAMES);
		}else if (SystemInfo.isRSAFipsMode()) {
			availAlgs=Arrays.asList(GSFTPConstants.RSA_FIPS_MODE_HMAC_NAMES);
		}else {
			availAlgs=Arrays.asList(GSFTPConstants.NON_FIPS_MODE_HMAC_NAMES);
		}
		target=CollectionsUtilities.csvToList(element.getAttribute("enabledMacAlgorithms"),true); //$NON-NLS-1$
		source=CollectionsUtilities.subtract(availAlgs,target);
    	macPickList = new DualListModel<String>(source,target);
		
		//public keys
    	if (SystemInfo.isBCFipsMode()) {
    		// There is no RSA FIPS branch for public keys, so RSA FIPS mode gets the non-FIPS
    		// list.
    		availAlgs=Arrays.asList(GSFTPConstants.BCFIPS_MODE_PUBLIC_KEYS);
    	}else {
    		availAlgs=Arrays.asList(GSFTPConstants.NON_FIPS_MODE_PUBLIC_KEYS);
    	}
		target=CollectionsUtilities.csvToList(element.getAttribute("enabledPublicKeyAlgorithms"),true); //$NON-NLS-1$
		source=CollectionsUtilities.subtract(availAlgs,target);
    	publicKeyPickList = new DualListModel<String>(source,target);
    	
    	// Runs last; it reads the welcome text from the element's messages block.
    	loadMessages();
	}
    
	/**
	 * Reads only the first messages element. Among its message descendants, each one of type
	 * welcome sets welcomeMessage, so a later one overrides an earlier one. With no block or no
	 * welcome entry, welcomeMessage keeps its current value.
	 */
	private void loadMessages() {
		NodeList children = element.getElementsByTagName("messages");
		if (children == null || children.getLength() == 0){
			return;
		}

		Element dataBase = (Element) children.item(0);
		children = dataBase.getElementsByTagName("message");
		if (children == null || children.getLength() == 0){
			return;
		}

		for (int i=0,l=children.getLength();i<l;i++) {
			Element msg = (Element) children.item(i);
			String type = msg.getAttribute("type");
			if(StringUtilities.isEmpty(type)){
				continue;
			}

			String text = msg.getTextContent();
			if (text != null) {
				text = text.trim();
			}

			if("welcome".equals(type)) {
				welcomeMessage = text;
			}
		}
	}

	public List<ServerComponent> getChildren() {
		List<ServerComponent> subElements=new ArrayList<ServerComponent>(1);
		// Each call builds fresh wrappers from the element, so they reflect only what update has
		// already written. Listeners come first in the list, then hostKeys nodes. Nested
		// descendants with these tags also match.
		NodeList nl = element.getElementsByTagName(GSFTPListener.TAG_NAME);
		for (int i=0;i<nl.getLength();i++){
			GSFTPListener sc=new GSFTPListener(this,(Element)nl.item(i));
			subElements.add(sc);
		}
		nl = element.getElementsByTagName("hostKeys");
		for (int i=0;i<nl.getLength();i++){
			GSFTPHostKeys sc=new GSFTPHostKeys(this,(Element)nl.item(i));
			subElements.add(sc);
		}
		return subElements;
	}
	/**
	 * The new listener element starts with no attributes, so its wrapper loads empty strings.
	 */
	public ServerComponent createChild() {
		Document doc = element.getOwnerDocument();
    	Element  el = doc.createElement(GSFTPListener.TAG_NAME);
		element.appendChild(el);
		ServerComponent sc=new GSFTPListener(this,el);
		return sc;
	}

	public boolean createChildAsFirstSibling(){
		return false;
	}

	public void validate(boolean deepValidation) throws ValidationException{
		List<Message> messages=new ArrayList<Message>();
		// Child problems and software version problems are gathered together and thrown in one
		// ValidationException.
		messages.addAll(validateChildren(getChildren(),deepValidation));
		messages.addAll(ServerConfigUtils.validateSoftwareVersion(
			TAG_NAME,"softwareVersion",softwareVersion,AdminClientUIUtilities.
					getCurrentLanguage()));
		if (messages.size()>0) throw new ValidationException(messages);
	}

	protected List<Message> validateChildren(List<ServerComponent> children,
			boolean deepValidation){
		List<Message> messages=new ArrayList<Message>();
    	// A null list, as sent by a listener's shallow validate, means the current children are
    	// read from the element.
    	if (children==null)
    		children=getChildren();
    	int listener = 0;
    	int total=children.size();
    	int idx=0;
    	// The arrays are sized for all children, so the slots for hostKeys nodes stay null. idx
    	// advances for every child, including one whose validation threw. For example, children
    	// listener A, listener B and hostKeys give names [A, B, null].
    	String[] ports=new String[total];
    	String[] localAddresses=new String[total];
    	String[] names=new String[total];
		boolean rsaPresent = false;
		boolean dsaPresent = false;
		boolean ecdsaPresent = false;
    	for(ServerComponent sc : children){
    		try{
    			if (deepValidation)
    				sc.validate(deepValidation);
    			if (sc instanceof GSFTPListener){
    				listener++;
    				ports[idx]=((GSFTPListener)sc).getPort();
    				localAddresses[idx]=((GSFTPListener)sc).getLocalAddress();
    				names[idx]=((GSFTPListener)sc).getName();
    			}else if (sc instanceof GSFTPHostKeys){
    				GSFTPHostKeys kles = (GSFTPHostKeys) sc;
    				// Each hostKeys node overwrites all three flags, so with several nodes the
    				// last one decides. Key vault storage is judged by key names, and other
    				// locations by key file paths.
    				if (kles.getKeyLocationCode().equals(KeyLocation.KEY_VAULT.getCode())) {
    					rsaPresent = !StringUtilities.isEmpty(kles.getRsaKey().getName()) ? true : false;
    					dsaPresent = !StringUtilities.isEmpty(kles.getDsaKey().getName()) ? true : false;
    					ecdsaPresent = !StringUtilities.isEmpty(kles.getEcdsaKey().getName()) ? true : false;
    				} else {
    					rsaPresent = StringUtilities.isNotEmpty(kles.getRsaKeyFile());
    					dsaPresent = StringUtilities.isNotEmpty(kles.getDsaKeyFile());
    					ecdsaPresent = StringUtilities.isNotEmpty(kles.getEcdsaKeyFile());
    				}
    			}
    		}catch(ValidationException ve){
    			messages.addAll(ve.getMessages());
    		}
    		idx++;
    	}
    	messages.addAll(ServerConfigUtils.validateUniqueness(
    			GSFTPListener.TAG_NAME,"name",names,AdminClientUIUtilities.
    					getCurrentLanguage()));
    	// Ports and local addresses go in as parallel arrays with the same indexing as names.
    	messages.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(
    			GSFTPListener.TAG_NAME,"port",ports,"localAddress",
    			localAddresses,AdminClientUIUtilities.getCurrentLanguage()));
    	// At least one listener is required; the message is filled with the server and listener
    	// tag names.
    	if (listener<1){
    		String msg=MessageFormat.format(
    			ServiceConfigMessages.getUIString("error.tooFewSubelements", //$NON-NLS-1$
    				AdminClientUIUtilities.getCurrentLanguage()), TAG_NAME,GSFTPListener.TAG_NAME);
    		messages.add(new Message(Message.Severity.ERROR,msg));
    	}
		if (!StringUtilities.isEmpty(minDHKey) && !StringUtilities.isEmpty(maxDHKey)) {
			// The sizes are compared as integers: min 4096 with max 2048 adds an error naming
			// 4096. A non-numeric value throws NumberFormatException out of this method.
			if (Integer.parseInt(minDHKey) > Integer.parseInt(maxDHKey)) {
				String keyMsg = MessageFormat.format(ServiceConfigMessages.getUIString("error.keys.greater", AdminClientUIUtilities.getCurrentLanguage()), minDHKey);
				messages.add(new Message(Message.Severity.ERROR, keyMsg));
			}
		}
    	// Checking that the enabled public key algorithms match the host keys happens only on deep
    	// validation and only when some such algorithm is enabled. It uses the flags set in the
    	// loop above.
    	if (deepValidation) {
    		List<String> publicKeys = publicKeyPickList.getTarget();
			if (!publicKeys.isEmpty()) {
				ServerConfigUtils.validateAlgorithmsForHostKeys(
						rsaPresent, dsaPresent, ecdsaPresent, publicKeys, messages,AdminClientUIUtilities.getCurrentLanguage());
			}
    	}
    	return messages;
    }

	@Override
	public ServerComponent getParent() {
		// As the root node it has no parent, its delete does nothing, and isDeleteAllowed returns
		// false.
		return null;
	}

	@Override
	public void delete() {
	
	}

	@Override
	public boolean isDeleteAllowed() {
		return false;
	}

	@Override
	public boolean isAddAllowed() {
		// Restricted mode turns off adding; otherwise createChild appends a new listener.
		if (SystemInfo.isRestrictedMode()) {
			return false;
		}
		return true;
	}

	@Override
	public String getAddLabel() {
		return ServiceConfigMessages.getUIString("linkAddConnector", //$NON-NLS-1$
    		AdminClientUIUtilities.getCurrentLanguage());
	}

	public DualListModel<String> getKeyExchangePickList() {
    	return keyExchangePickList;
    }

    public void setKeyExchangePickList(DualListModel<String> keyExchangePickList) {
    	this.keyExchangePickList = keyExchangePickList;
    }

    public DualListModel<String> getCipherPickList() {
    	return cipherPickList;
    }

    public void setCipherPickList(DualListModel<String> cipherPickList) {
    	this.cipherPickList = cipherPickList;
    }

    public DualListModel<String> getMacPickList() {
    	return macPickList;
    }

    public void setMacPickList(DualListModel<String> macPickList) {
    	this.macPickList = macPickList;
    }

    public DualListModel<String> getCompressionPickList() {
    	return compressionPickList;
    }

    public void setCompressionPickList(
    		DualListModel<String> compressionPickList) {
    	this.compressionPickList = compressionPickList;
    }

	public String getSshVersion() {
		// A fixed value for display; it is not stored in the element.
		return "2.0";
	}

    public String getComponentType(){
    	return "gsftpServerConfig";
    }

    public String getMinDHKey() {
		return minDHKey;
	}

	public void setMinDHKey(String minDHKey) {
		this.minDHKey = minDHKey;
	}

	public String getMaxDHKey() {
		return maxDHKey;
	}

	public void setMaxDHKey(String maxDHKey) {
		this.maxDHKey = maxDHKey;
	}

	public List<SelectItem> getKeySizes() {
		return keySizes;
	}

	public void setKeySizes(List<SelectItem> keySizes) {
		this.keySizes = keySizes;
	}

	public DualListModel<String> getPublicKeyPickList() {
		return publicKeyPickList;
	}

	public void setPublicKeyPickList(DualListModel<String> publicKeyPickList) {
		this.publicKeyPickList = publicKeyPickList;
	}
}
