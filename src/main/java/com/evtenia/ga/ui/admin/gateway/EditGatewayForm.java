/*
 * Backs a JSF form that edits one gateway element of a DOM configuration document for a named
 * system. At construction it copies the element's attributes, its first ssl child and its mapping
 * children into bean fields, and it snapshots them as originalConfig. The page then edits those
 * fields, and the rows table plus the add and delete actions share one serviceMappings list.
 * performSave checks permissions and runs validate, then rewrites the gateway element and its
 * mappings in the same document. Finally it serialises the whole document and hands it, with the
 * old and new SystemGateway snapshots, to ServicesAPI.saveGatewayXml.
 */
package com.evtenia.ga.ui.admin.gateway;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.Message.Severity;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.Server;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayMessages;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.form.AbstractConfigureForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;
import com.evtenia.gag.client.config.GatewayClientSSLConfiguration;
import com.evtenia.gag.client.config.ServiceMapping;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.net.ssl.SSLContext;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Adding and editing share this form; the edit flag chooses the permission that is checked, the
 * admin action type and the heading.
 */
public class EditGatewayForm extends
		AbstractConfigureForm 
{

	/**
	 * Owner document of gatewayElement: new elements are created through it, and on save all of it
	 * is serialised, other gateway elements included.
	 */
	private Document dom = null;

	private boolean enabled = false;

	private boolean autoStart = false;

	private String controllerAddress = null;

	/**
	 * Numeric settings are kept as the entered text so validate can report non-numeric input; they
	 * are parsed to int only when a SystemGateway is built.
	 */
	private String controllerPort = null;

	private String minThreads = null;

	private String maxThreads = null;

	private String threadKeepAlive = null;

	/**
	 * Holds the shared secret with a flag telling whether the text is already encrypted;
	 * performSave encrypts only when that flag is false.
	 */
	private ManagePasswordModel sharedSecretModel = null;
	
	/**
	 * Set lazily by loadRows to the very same list object as serviceMappings; reset to null after
	 * each add or delete so the next getRows aliases it again.
	 */
	private List<ServiceMappingUI> rows = null;

	private GatewayClientSSLConfiguration sslConfig = null;

	private List<ServiceMappingUI> serviceMappings = null;

	/**
	 * Row picked by rowClicked for delete; removing a null or absent row leaves the list
	 * unchanged.
	 */
	private ServiceMappingUI selectedRow = null;

	private Element gatewayElement = null;

	private String systemName = null;

	private Address systemAddress = null;

	private boolean edit = false;

	/**
	 * When true, performSave queues an error about the active controller client and then carries
	 * on with validation and saving.
	 */
	private boolean active = false;

	/**
	 * Snapshot built at the end of loadConfiguration, before any user edits, and passed to
	 * saveGatewayXml next to the newly built one.
	 */
	private SystemGateway originalConfig = null;

	private List<SelectItem> services = null;

	/**
	 * Shared cache for both heading methods: whichever runs first fills it, and later calls return
	 * it unchanged.
	 */
	private String pageHeading = null;

	private static Logger LOGGER = LoggerFactory
			.getLogger(EditGatewayForm.class);

	public EditGatewayForm(String systemName, Address systemAddress,
			Element gatewayElement, boolean edit, boolean active) 
	{
		
		super(!edit, "com.evtenia.ga.ui.admin.gateway.GatewayMessages");
		this.systemName = systemName;
		this.systemAddress = systemAddress;
		// The document comes from the element itself, so attribute changes written to
		// gatewayElement are part of what gets serialised.
		this.dom = gatewayElement.getOwnerDocument();
		this.gatewayElement = gatewayElement;
		this.edit = edit;
		this.active = active;

		// Runs last because it reads gatewayElement, systemName and systemAddress. A non-numeric
		// mapping port throws NumberFormatException out of the constructor. So does an absent or
		// non-numeric controllerPort, minThreads, maxThreads or threadKeepAlive, because the
		// snapshot parses them.
		loadConfiguration();
	}

	/***************************************************************************************************************************************************************************************************************************************/
	/** Managed Property Setter/Getter Methods */
	/***************************************************************************************************************************************************************************************************************************************/

	public List<SelectItem> getServices() 
	{
		
		// Built once per form instance; later calls reuse the same list.
		if (services == null)
			loadServices();
		return services;
	}

	private void loadServices() 
	{
		
		services = new ArrayList<SelectItem>();

		// Blank entry lets a mapping have no service chosen; it is sorted together with the other
		// items by SelectItemComparator.
		services.add(new SelectItem("", ""));

		// Only servers whose service is state-managed are offered; each item's value is the
		// service code as text and its label is the service label.
		Server.stream().filter(server -> server.getService().isStateManaged())
				.forEach(server -> services.add(mapService(server.getService())));
		SelectItemComparator comparator = new SelectItemComparator();
		Collections.sort(services, comparator);
	}

	private SelectItem mapService(Service service) 
	{
		
		return new SelectItem(Integer.toString(service.getServiceCode()),
				service.getLabel());
	}

	/*************
	 * isEnabled
	 ************/
	public boolean isEnabled() {
		return enabled;
	}

	/*************
	 * setEnabled
	 ************/
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/***************
	 * isAutoStart
	 **************/
	public boolean isAutoStart() {
		return autoStart;
	}

	/***************
	 * setAutoStart
	 **************/
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/*******************************
	 * getControllerAddress
	 *******************************/
	public String getControllerAddress() {
		return controllerAddress;
	}

	/*******************************
	 * setControllerAddress
	 *******************************/
	public void setControllerAddress(String controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	/*************************
	 * getControllerPort
	 *************************/
	public String getControllerPort() {
		return controllerPort;
	}

	/*************************
	 * setControllerPort
	 ************************/
	public void setControllerPort(String controllerPort) {
		this.controllerPort = controllerPort;
	}

	/********************
	 * getMinThreads
	 *******************/
	public String getMinThreads() {
		return minThreads;
	}

	/*********************
	 * setMinThreads
	 *********************/
	public void setMinThreads(String minThreads) {
		this.minThreads = minThreads;
	}

	/*******************
	 * getMaxThreads
	 *******************/
	public String getMaxThreads() {
		return maxThreads;
	}

	/********************
	 * setMaxThreads
	 *******************/
	public void setMaxThreads(String maxThreads) {
		this.maxThreads = maxThreads;
	}

	/***********************
	 * getThreadKeepAlive
	 **********************/
	public String getThreadKeepAlive() {
		return threadKeepAlive;
	}

	/*************************
	 * setThreadKeepAlive
	 ************************/
	public void setThreadKeepAlive(String threadKeepAlive) {
		this.threadKeepAlive = threadKeepAlive;
	}

	/**************************
	 * getSharedSecretModel
	 *************************/
	public ManagePasswordModel getSharedSecretModel() {
		return sharedSecretModel;
	}

	/**************************
	 * setSharedSecretModel
	 *************************/
	public void setSharedSecretModel(ManagePasswordModel sharedSecretModel) {
		this.sharedSecretModel = sharedSecretModel;
	}

	/*********************
	 * getSslConfig
	 ********************/
	public GatewayClientSSLConfiguration getSslConfig() {
		return sslConfig;
	}

	/**********
	 * getRows
	 *********/
	public List<ServiceMappingUI> getRows() {
		if (rows == null)
			loadRows();
		return rows;
	}

	/*************************
	 * getRowSize
	 ************************/
	public int getRowSize() {
		// Goes through getRows, so it also triggers the lazy aliasing of rows.
		return getRows().size();
	}

	/****************
	 * rowClicked
	 ***************/
	public void rowClicked(ActionEvent event) {
		// Keeps the row object of the clicked table row until delete is called.
		selectedRow = (ServiceMappingUI) TableUtilities
				.getSelectedRowObject(event);
	}

	/***************************
	 * loadConfiguration
	 **************************/
	private void loadConfiguration() {
		
		String attrValue = null;

		// getAttribute returns an empty string for a missing attribute, so each field takes a
		// value only when its attribute is present and non-empty; otherwise it keeps false or
		// null.
		attrValue = gatewayElement.getAttribute("enabled");
		if (StringUtilities.isEmpty(attrValue) == false)
			enabled = Boolean.parseBoolean(attrValue);

		attrValue = gatewayElement.getAttribute("autoStart");
		if (StringUtilities.isEmpty(attrValue) == false)
			autoStart = Boolean.parseBoolean(attrValue);

		attrValue = gatewayElement.getAttribute("controllerAddress");
		if (StringUtilities.isEmpty(attrValue) == false)
			controllerAddress = attrValue;

		attrValue = gatewayElement.getAttribute("controllerPort");
		if (StringUtilities.isEmpty(attrValue) == false)
			controllerPort = attrValue;

		attrValue = gatewayElement.getAttribute("minThreads");
		if (StringUtilities.isEmpty(attrValue) == false)
			minThreads = attrValue;

		attrValue = gatewayElement.getAttribute("maxThreads");
		if (StringUtilities.isEmpty(attrValue) == false)
			maxThreads = attrValue;

		attrValue = gatewayElement.getAttribute("threadKeepAlive");
		if (StringUtilities.isEmpty(attrValue) == false)
			threadKeepAlive = attrValue;

		// The secret is read exactly as stored; the isSharedSecretEncrypted flag tells the model
		// whether that text is already encrypted.
		String password = gatewayElement.getAttribute("sharedSecret");
		attrValue = gatewayElement.getAttribute("isSharedSecretEncrypted");

		boolean isEncrypted = false;

		if (StringUtilities.isEmpty(attrValue) == false)
			isEncrypted = StringUtilities.parseBoolean(attrValue);

		sharedSecretModel = new ManagePasswordModel(password, false, isEncrypted);

		// A fresh configuration comes first, so its own defaults stay for any missing ssl
		// attribute or when there is no ssl element at all.
		sslConfig = new GatewayClientSSLConfiguration();

		// getElementsByTagName searches all descendants in document order, and only the first ssl
		// element found is read.
		NodeList sslNodes = gatewayElement.getElementsByTagName("ssl");
		if (sslNodes.item(0) != null)
			loadSslConfig((Element) sslNodes.item(0));

		// Each mapping descendant becomes one ServiceMappingUI in document order; rows is cleared
		// so that getRows later aliases the new list.
		NodeList rowList = gatewayElement.getElementsByTagName("mapping");
		rows = null;

		int count = rowList.getLength();
		serviceMappings = new ArrayList<ServiceMappingUI>();

		for (int index = 0; index < count; index++) 
		{
			
			ServiceMapping m = new ServiceMapping();

			Element elem = (Element) rowList.item(index);
			attrValue = elem.getAttribute("label");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setLabel(attrValue);

			attrValue = elem.getAttribute("rule");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setRule(attrValue);

			attrValue = elem.getAttribute("fromAddress");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setFromAddress(attrValue);

			attrValue = elem.getAttribute("fromPort");
			// Integer.parseInt throws on a non-numeric port here, aborting the constructor.
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setFromPort(Integer.parseInt(attrValue));

			attrValue = elem.getAttribute("toAddress");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setToAddress(attrValue);

			attrValue = elem.getAttribute("toPort");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setToPort(Integer.parseInt(attrValue));

			attrValue = elem.getAttribute("sslTermination");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setSslTermination(Boolean.parseBoolean(attrValue));

			attrValue = elem.getAttribute("rewrapSsl");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setRewrapSsl(Boolean.parseBoolean(attrValue));

			// Read into the mapping's serviceManaged flag; performSave writes this attribute back
			// from the row's isListenerAssociation.
			attrValue = elem.getAttribute("serviceManaged");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setServiceManaged(Boolean.parseBoolean(attrValue));

			attrValue = elem.getAttribute("serviceId");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setServiceId(attrValue);

			attrValue = elem.getAttribute("portResolverName");
			if (StringUtilities.isEmpty(attrValue) == false)
				m.setPortResolverName(attrValue);
			
			// Each row carries the system name and address, which validateMapping later uses to
			// look up listener ports.
			serviceMappings.add(new ServiceMappingUI(systemName, systemAddress, m));
		}

		// Taken after every field is filled, so it reflects the stored configuration before the
		// user changes anything.
		originalConfig = getSystemGatewayFromFields();
	}

	/**************************
	 * getSystemGatewayFromFields
	 *************************/
	private SystemGateway getSystemGatewayFromFields() 
	{
		
		// Builds a SystemGateway from the current field values, parsing the four numeric text
		// fields, so a null or non-numeric one throws NumberFormatException. In performSave,
		// validate runs first and throws on empty or non-numeric values, so these parses only see
		// whole numbers there.
		SystemGateway gw = new SystemGateway();

		gw.setEnabled(enabled);
		gw.setAutoStart(autoStart);
		gw.setControllerAddress(controllerAddress);
		gw.setControllerPort(Integer.parseInt(controllerPort));
		gw.setMinThreads(Integer.parseInt(minThreads));
		gw.setMaxThreads(Integer.parseInt(maxThreads));
		gw.setThreadKeepAlive(Integer.parseInt(threadKeepAlive));
		gw.setSharedSecret(sharedSecretModel.getPassword());
		gw.setSslEnabled(sslConfig.isSslEnabled());
		gw.setSslContextProtocol(sslConfig.getSslContextProtocol());
		gw.setImplicitTrust(sslConfig.isImplicitTrust());
		gw.setServerCertificateStore(sslConfig.getServerCertificateStore());
		gw
				.setServerCertificateStorePassword(sslConfig
						.getServerCertificateStorePassword());
		gw.setServerCertificateStoreType(sslConfig
				.getServerCertificateStoreType());

		if (serviceMappings != null) 
		{
			
			// Stores clones of each row's mapping rather than the row objects; the list is left
			// unset while serviceMappings is still null.
			List<ServiceMapping> mappings = new ArrayList<ServiceMapping>(serviceMappings.size());

			for (ServiceMappingUI m : serviceMappings) 
			{
				
				mappings.add((ServiceMapping) m.getServiceMapping().clone());
			}
			gw.setServiceMappings(mappings);
		}

		return gw;
	}

	/************************
	 * loadSslConfig
	 ***********************/
	private void loadSslConfig(Element sslElem) 
	{
		
		String attrValue = null;

		// Same rule as for the gateway attributes: a missing or empty attribute keeps the default
		// of the new GatewayClientSSLConfiguration.
		attrValue = sslElem.getAttribute("sslEnabled");

		if (StringUtilities.isEmpty(attrValue) == false)
			sslConfig.setSslEnabled(Boolean.parseBoolean(attrValue));

		attrValue = sslElem.getAttribute("sslContextProtocol");

		if (StringUtilities.isEmpty(attrValue) == false)
			sslConfig.setSslContextProtocol(attrValue);

		attrValue = sslElem.getAttribute("implicitTrust");

		if (StringUtilities.isNotEmpty(attrValue))
			sslConfig.setImplicitTrust(Boolean.parseBoolean(attrValue));

		attrValue = sslElem.getAttribute("serverCertificateStore");

		if (StringUtilities.isEmpty(attrValue) == false)
			sslConfig.setServerCertificateStore(attrValue);

		attrValue = sslElem.getAttribute("serverCertificateStorePassword");

		if (StringUtilities.isEmpty(attrValue) == false)
			sslConfig.setServerCertificateStorePassword(attrValue);

		attrValue = sslElem.getAttribute("serverCertificateStoreType");

		if (StringUtilities.isEmpty(attrValue) == false)
			sslConfig.setServerCertificateStoreType(attrValue);

	}

	/************************
	 * loadRows
	 ***********************/
	private void loadRows() 
	{
		
		// Assigns the same list rather than a copy, so adds and deletes on serviceMappings are
		// exactly what the table shows.
		rows = serviceMappings;
	}

	/**********************
	 * performSave
	 *********************/
	@Override
	public boolean performSave() 
	{
		
		// Editing needs GATEWAYMANAGER_EDIT and adding needs GATEWAYMANAGER_CREATE. Without the
		// matching action the save stops before anything is validated or written.
		if ((edit && AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.GATEWAYMANAGER_EDIT) == false)
				|| (edit == false && AdminClientUIUtilities
						.doesUserHaveAction(IAMAction.GATEWAYMANAGER_CREATE) == false)) 
		{
			UIUtilities
					.addError(CommonAdminMessages.getUIString(
							"error.unauthorized", AdminClientUIUtilities
									.getCurrentLanguage()));
			return false;
		}

		if (active)
			UIUtilities.addError(GatewayMessages.getUIString(
					"error.controllerClientIsActive", AdminClientUIUtilities
							.getCurrentLanguage()));

		try 
		{
			
			// Throws ValidationException when any collected message is an error; otherwise any
			// warnings are already queued for display and the save continues.
			validate();

			Element elem = null;
			String attrValue = null;
			String elemValue = null;

			// String.valueOf leaves these String fields unchanged, so each value is written back
			// as the entered text.
			XMLUtilities.updateAttribute(gatewayElement, "enabled", String
					.valueOf(enabled));
			XMLUtilities.updateAttribute(gatewayElement, "autoStart", String
					.valueOf(autoStart));
			XMLUtilities.updateAttribute(gatewayElement, "controllerAddress",
					controllerAddress);
			XMLUtilities.updateAttribute(gatewayElement, "controllerPort",
					String.valueOf(controllerPort));
			XMLUtilities.updateAttribute(gatewayElement, "minThreads", String
					.valueOf(minThreads));
			XMLUtilities.updateAttribute(gatewayElement, "maxThreads", String
					.valueOf(maxThreads));
			XMLUtilities.updateAttribute(gatewayElement, "threadKeepAlive",
					String.valueOf(threadKeepAlive));

			attrValue = null;
			// A non-empty secret is written with the flag "true": plain text is first encrypted
			// with AESEncryptor, and text marked as already encrypted is written as it is. An
			// empty secret leaves the flag value null.
			elemValue = sharedSecretModel.getPassword();

			if (StringUtilities.isEmpty(elemValue) == false) 
			{
				attrValue = "true";
				if (sharedSecretModel.isEncryptedFlag() == false)
					elemValue = AESEncryptor.getInstance().encrypt(elemValue);
			}
			XMLUtilities.updateAttribute(gatewayElement,
					"isSharedSecretEncrypted", attrValue);
			XMLUtilities.updateAttribute(gatewayElement, "sharedSecret",
					elemValue);

			// Reuses the first ssl element or appends a new one, so a gateway loaded without ssl
			// gains an ssl element on save.
			NodeList sslNodes = gatewayElement.getElementsByTagName("ssl");
			elem = (Element) sslNodes.item(0);

			if (elem == null) 
			{
				elem = dom.createElement("ssl");
				gatewayElement.appendChild(elem);
			}

			XMLUtilities.updateAttribute(elem, "sslEnabled",
					String.valueOf(sslConfig.isSslEnabled()));
			XMLUtilities.updateAttribute(elem, "sslContextProtocol", sslConfig
					.getSslContextProtocol());
			XMLUtilities.updateAttribute(elem, "implicitTrust", String
					.valueOf(sslConfig.isImplicitTrust()));
			XMLUtilities.updateAttribute(elem, "serverCertificateStore",
					sslConfig.getServerCertificateStore());
			XMLUtilities.updateAttribute(elem, "serverCertificateStorePassword",
					sslConfig.getServerCertificateStorePassword());
			XMLUtilities.updateAttribute(elem, "serverCertificateStoreType",
					sslConfig.getServerCertificateStoreType());

			// Every existing mapping descendant is removed and rebuilt from serviceMappings, so
			// deleted rows vanish and the element order follows list order.
			NodeList rowNodes = gatewayElement.getElementsByTagName("mapping");

			// The NodeList is live and shrinks as nodes are removed, so the loop walks backwards
			// to reach each node once; with three mappings it removes items 2, 1 and then 0.
			for (int index = rowNodes.getLength() - 1; index >= 0; index--) 
			{
				Element mElem = (Element) rowNodes.item(index);
				mElem.getParentNode().removeChild(mElem);
			}

			// Rebuilt mappings go under the first mappings element, which is created under the
			// gateway when none exists.
			NodeList worklist = gatewayElement.getElementsByTagName("mappings");
			elem = (Element) worklist.item(0);

			if (elem == null) 
			{
				elem = dom.createElement("mappings");
				gatewayElement.appendChild(elem);
			}
			
			for (ServiceMappingUI m : serviceMappings) 
			{
				
				Element mElem = dom.createElement("mapping");

				XMLUtilities.updateAttribute(mElem, "label", m.getLabel());
				XMLUtilities.updateAttribute(mElem, "rule", m.getRule());
				XMLUtilities.updateAttribute(mElem, "fromAddress", m
						.getFromAddress());
				XMLUtilities.updateAttribute(mElem, "fromPort", String
						.valueOf(m.getFromPort()));
				XMLUtilities.updateAttribute(mElem, "toAddress", m
						.getToAddress());
				XMLUtilities.updateAttribute(mElem, "toPort", String.valueOf(m
						.getToPort()));
				XMLUtilities.updateAttribute(mElem, "sslTermination", String
						.valueOf(m.isSslTermination()));
				XMLUtilities.updateAttribute(mElem, "rewrapSsl", String
						.valueOf(m.isRewrapSsl()));
				XMLUtilities.updateAttribute(mElem, "serviceId", m.getServiceId());
				// portResolverName is filled from the row's listener name, and serviceManaged from
				// whether the row is tied to a listener.
				XMLUtilities.updateAttribute(mElem, "portResolverName", m
						.getListenerName());
				XMLUtilities.updateAttribute(mElem, "portResolverName", m
						.getListenerName());
				XMLUtilities.updateAttribute(mElem, "serviceManaged", Boolean
						.toString(m.isListenerAssociation()));

				elem.appendChild(mElem);
			}
			// Built after validate, so its numeric parses succeed; it is the new state sent
			// alongside originalConfig.
			SystemGateway sg = getSystemGatewayFromFields();

			// Serialises the whole owner document with pretty printing, not only this gateway
			// element.
			String sXML = XMLUtilities.getXML(dom,
					XMLUtilities::getPrettyPrintXSLInputStream);
			AdminActionType at = null;
			// Edit records the action as UPDATE and add records it as ADD.
			if (edit)
				at = AdminActionType.UPDATE;
			else
				at = AdminActionType.ADD;

			// Whether the system is remote comes from SystemUtilities for this system name; the
			// returned text becomes the info message shown to the user.
			String successMessage = ServicesAPI.saveGatewayXml(AdminClientUIUtilities
					.getAdminUserSession(), SystemUtilities.isSystemRemote(systemName), systemAddress, edit, sXML, at, 
							originalConfig, sg);
			UIUtilities.addInfo(successMessage);
			return true;
		} 
		catch(ValidationException exc)
		{
			// On validation failure every collected message is shown, warnings included, and false
			// keeps the form open.
			UIUtilities.addMessages(exc.getMessages());
		}
		catch (Exception exc) 
		{
			// Any other exception, such as one thrown by the save call, is shown to the user and
			// logged with its stack trace.
			UIUtilities.addError(exc);
			LOGGER.error("Error saving gateway configuration", exc);
		}
		return false;
	}

	private void validateUniqueAddress(List<Message> messages)
	{
		
		// Checks every gateway element in the whole document except this one. Another gateway with
		// the same controller address and port text counts as a duplicate. The other element's
		// values are trimmed and compared as strings, so a stored " 8080 " matches an entered
		// "8080", but "08080" does not. The loop stops at the first match, so it adds at most one
		// message, and that message is always an error.
		NodeList gatewayNodes = dom.getDocumentElement()
				.getElementsByTagName("gateway");

		if (gatewayNodes != null) 
		{
			
			for (int index = 0; index < gatewayNodes.getLength(); index++) 
			{
				
				Element gwElem = (Element) gatewayNodes.item(index);

				// The identity check keeps the gateway being edited from matching itself.
				if (gwElem != null && gwElem != gatewayElement) 
				{
					String controllerAddress = "";
					String controllerPort = "";

					String attrValue = gwElem.getAttribute("controllerAddress");
					if (StringUtilities.isEmpty(attrValue) == false)
						controllerAddress = attrValue.trim();

					attrValue = gwElem.getAttribute("controllerPort");
					if (StringUtilities.isEmpty(attrValue) == false)
						controllerPort = attrValue.trim();

					if (controllerAddress.equals(this.controllerAddress)
							&& controllerPort.equals(this.controllerPort)) 
					{
						String message = getBundleString("error.duplicateGatewayConfig");
						messages.add(new Message(Severity.ERROR,message));
						break;
					}
				}
			}
		}
	}

	/**************
	 * validate
	 *************/
	private void validate() throws Exception 
	{
		
		// Collects messages from every check before deciding, so the user sees all problems at
		// once. Required fields come first, then format and range checks on the non-empty values,
		// then per-row mapping checks, the SSL protocol, duplicate local endpoints and duplicate
		// controller endpoints.
		List<Message> messages = new ArrayList(2);

		validateRequiredAttributes(messages);
				
		// -1 marks a thread count that was not parsed; the min and max comparison only runs when
		// both were parsed.
		int minThreadsValue = -1;
		int maxThreadsValue = -1;

		// Problems with values are errors only while the gateway is enabled. For a disabled
		// gateway they are warnings, so an incomplete configuration can still be saved; a port or
		// thread count that is no whole number cannot be stored and is always an error.
		Message.Severity severity = isEnabled() ? Severity.ERROR : Severity.WARN;
		String message = null;

		if (StringUtilities.isNotEmpty(controllerAddress)) 
		{
			try 
			{
				// Resolves a host name or a literal address; a name that cannot be resolved is
				// reported together with the entered text.
				InetAddress.getByName(controllerAddress);
			}
			catch (UnknownHostException exc) 
			{
				message = MessageFormat.format(
						getBundleString("error.unknownControllerAddress"),
						controllerAddress);		
				messages.add(new Message(severity,message));
			}
		}

		if (StringUtilities.isNotEmpty(controllerPort)) 
		{
			try 
			{
				int value = Integer.parseInt(controllerPort);

				// For example "0" and "70000" both get the 1 to 65535 range message, while "abc"
				// falls through to the catch block as a non-whole number.
				if (value < 1 || value > 65535) 
				{
					message = MessageFormat.format(
							getBundleString("error.valueMustBeInRange"),
							getBundleString("label.controllerPort"),
							1, 65535);
					messages.add(new Message(severity,message));
				}
			} 
			catch (NumberFormatException exc) 
			{
				message = MessageFormat.format(
						getBundleString("error.valueMustBeWholeNumber"),
						getBundleString("label.controllerPort"));
				messages.add(new Message(Severity.ERROR,message));
			}
		}

		if (StringUtilities.isNotEmpty(minThreads)) 
		{
			try 
			{
				minThreadsValue = Integer.parseInt(minThreads);

				// Zero is accepted for the minimum, while the maximum must be at least 1.
				if (minThreadsValue < 0) 
				{
					message = MessageFormat.format(
							getBundleString("error.valueMustBeGreaterThan"),
							getBundleString("label.minThreads"),
							0);
					messages.add(new Message(severity,message));
				}
			}
			catch (NumberFormatException exc) 
			{
				message = MessageFormat.format(
						getBundleString("error.valueMustBeWholeNumber"),
						getBundleString("label.minThreads"));
				messages.add(new Message(Severity.ERROR,message));
			}
		}

		if (StringUtilities.isNotEmpty(maxThreads)) 
		{
			try 
			{
				maxThreadsValue = Integer.parseInt(maxThreads);

				if (maxThreadsValue < 1) 
				{
					message = MessageFormat.format(
							getBundleString("error.valueMustBeGreaterThan"),
							getBundleString("label.maxThreads"),
							1);
					messages.add(new Message(severity,message));
				}
			}
			catch (NumberFormatException exc) 
			{
				message = MessageFormat.format(
						getBundleString("error.valueMustBeWholeNumber"),
						getBundleString("label.maxThreads"));
				messages.add(new Message(Severity.ERROR,message));
			}
		}

		if (minThreadsValue != -1 && maxThreadsValue != -1) 
		{
			message = null;

			// For example min "10" with max "5" gives an error even for a disabled gateway,
			// because this message does not use the enabled-based severity.
			if (minThreadsValue > maxThreadsValue)
			{
				message = getBundleString("error.invalidMinMaxThreads");
				messages.add(new Message(Severity.ERROR,message));
			}
		}

		if (StringUtilities.isNotEmpty(threadKeepAlive)) 
		{
			try 
			{
				int value = Integer.parseInt(threadKeepAlive);

				// A negative keep-alive is an error whether or not the gateway is enabled.
				if (value < 0) 
				{
					message = MessageFormat.format(
							getBundleString("error.valueMustBeGreaterThan"),
							getBundleString("label.threadKeepAlive"),
							0);
					messages.add(new Message(Severity.ERROR,message));
				}
			}
			catch (NumberFormatException exc) 
			{
				message = MessageFormat.format(
						getBundleString("error.valueMustBeWholeNumber"),
						getBundleString("label.threadKeepAlive"));
				messages.add(new Message(Severity.ERROR,message));
			}
		}	

		// The two arrays run parallel to serviceMappings; row numbers in messages start at 1.
		int count = serviceMappings.size();
		String rowFromPorts[] = new String[count];
		String rowFromAddresses[] = new String[count];

		for (int index = 0; index < rowFromPorts.length; index++) 
		{
			// validateMapping returns the row's from address, or the controller address when the
			// row has none, so the uniqueness check compares effective local endpoints.
			rowFromAddresses[index] = validateMapping(serviceMappings.get(index),
					messages,index + 1);
			rowFromPorts[index] = String
					.valueOf(serviceMappings.get(index).getFromPort());
		}
		
		// Checked only when SSL is on and a protocol name is set; SSLContext.getInstance throws
		// for a protocol the running JVM does not provide. This message text comes from
		// GatewayMessages rather than from the form's bundle.
		if (sslConfig.isSslEnabled()
				&& StringUtilities.isEmpty(sslConfig.getSslContextProtocol()) == false) 
		{
			try 
			{
				SSLContext.getInstance(sslConfig.getSslContextProtocol());
			} 
			catch (NoSuchAlgorithmException exc) 
			{
				message = GatewayMessages.getUIString(
						"error.unknownSSLContextProtocol", AdminClientUIUtilities
								.getCurrentLanguage());
				message = MessageFormat.format(message, sslConfig
						.getSslContextProtocol());
				messages.add(new Message(severity,message));
			}
		}

		// Both cross-checks run after all per-field and per-row checks and add to the same list.
		validatePortAndAddressUniqueness(rowFromPorts, rowFromAddresses,messages);
		validateUniqueAddress(messages);

		boolean validationPassed = true;
		// A single error is enough to fail; warnings alone never stop the save.
		for(Message msg : messages)
			if(msg.isError())
			{
				validationPassed = false;
				break;
			}
		
		// On failure the exception carries every message; on success any warnings are queued for
		// display here.
		if(!validationPassed)
			throw new ValidationException(messages);
		else
			UIUtilities.addMessages(messages);
	}

	/**
	 * Each empty field adds its own message with ERROR severity whatever the enabled state, so a
	 * save needs all five values filled in.
	 */
	public void validateRequiredAttributes(List<Message> messages)
	{
		String message = null;
		
		if (StringUtilities.isEmpty(controllerAddress)) 
		{
			message = MessageFormat.format(
					getBundleString("error.valueIsRequired"),
					getBundleString("label.controllerAddress"));		
			messages.add(new Message(Severity.ERROR,message));
		}

		if (StringUtilities.isEmpty(controllerPort)) 
		{
			message = MessageFormat.format(
					getBundleString("error.valueIsRequired"),
					getBundleString("label.controllerPort"));
			messages.add(new Message(Severity.ERROR,message));
		}

		if (StringUtilities.isEmpty(minThreads)) 
		{
			message = MessageFormat.format(
					getBundleString("error.valueIsRequired"),
					getBundleString("label.minThreads"));
			messages.add(new Message(Severity.ERROR, message));
		}

		if (StringUtilities.isEmpty(maxThreads)) 
		{
			message = MessageFormat.format(
					getBundleString("error.valueIsRequired"),
					getBundleString("label.maxThreads"));
			messages.add(new Message(Severity.ERROR, message));
		}

		if (StringUtilities.isEmpty(threadKeepAlive)) 
		{
			message = MessageFormat.format(
					getBundleString("error.valueIsRequired"),
					getBundleString("label.threadKeepAlive"));
			messages.add(new Message(Severity.ERROR, message));
		}
	}
	
	/********************
	 * validateMapping
	 *******************/
	private String validateMapping(ServiceMappingUI m, List<Message> messages,
			int rowNo) throws Exception 
	{
		
		// Checks one row, numbered rowNo. Apart from the label and to-address messages, every
		// message from this row uses the enabled-based severity.
		validateRequiredMappingAttributes(m,messages,rowNo);
		
		String localAddress = null;
		Message.Severity severity = isEnabled() ? Severity.ERROR  : Severity.WARN;
		
		// The from port must lie in 1 to 65535 for every row.
		int port = m.getFromPort();

		if (port < 1 || port > 65535) 
		{
			String message = MessageFormat.format(getBundleString("error.rowFromPortInvalid"), rowNo);				
			messages.add(new Message(severity,message));
		}

		// The to port is range-checked only for rows not tied to a listener; for listener rows the
		// port is instead looked up through ServicesAPI.findListenerPort below.
		if(!m.isListenerAssociation())
		{
			port = m.getToPort();
	
			if (port < 1 || port > 65535) 
			{
				String message = MessageFormat.format(getBundleString("error.rowToPortInvalid"), rowNo);					
				messages.add(new Message(severity,message));
			}
		}
		
		String pv = m.getFromAddress();

		if (StringUtilities.isNotEmpty(pv)) 
		{
			try 
			{
				InetAddress.getByName(pv);
			}
			catch (UnknownHostException exc) 
			{
				String message = MessageFormat.format(getBundleString("error.rowUnknownFromAddress"),rowNo, pv);
				messages.add(new Message(severity,message));
			}
			// An explicit from address is returned even when it did not resolve, so duplicate rows
			// are still detected.
			localAddress = pv;
		}
		else
			localAddress = controllerAddress;
		
		pv = m.getToAddress();

		if (StringUtilities.isNotEmpty(pv)) 
		{
			try 
			{
				InetAddress.getByName(pv);
			}
			catch (UnknownHostException exc) 
			{
				String message = MessageFormat.format(getBundleString("error.rowUnknownToAddress"),rowNo,m.getToAddress());
				messages.add(new Message(severity,message));
			}
		}

		if(m.isListenerAssociation())
		{
			// The lookup runs only when both the service and the listener name are set, because
			// missing values were already reported by validateRequiredMappingAttributes. An empty
			// Optional means no listener of that name was found for the row's service, system name
			// and address.
			if(StringUtilities.isNotEmpty(m.getServiceId()) && StringUtilities.isNotEmpty(m.getListenerName()))
			{			
				Optional<Integer> toPort = ServicesAPI.findListenerPort(m.getService(),m.getSystemName(), m.getSystemAddress(), m.getListenerName());
				if(toPort.isPresent()==false)
				{
					String message = MessageFormat.format(getBundleString("error.rowUnknownListener"), rowNo,m.getListenerName());
					messages.add(new Message(severity,message));
				}
			}
		}
			
		return localAddress;
	}
	
	/**
	 * Label and to address are required errors for every row. Service and listener are required
	 * only for listener rows, and a missing service skips the listener check, so such a row gets
	 * at most one of those two messages.
	 */
	public void validateRequiredMappingAttributes(ServiceMappingUI m, List<Message> messages,int rowNo)
	{
		String message = null;
		
		if (StringUtilities.isEmpty(m.getLabel())) 
		{
			message = MessageFormat.format(getBundleString("error.rowLabelRequired"),rowNo);					
			messages.add(new Message(Severity.ERROR,message));
		}
	
		if (StringUtilities.isEmpty(m.getToAddress())) 
		{
			message = MessageFormat.format(getBundleString("error.rowToAddressRequired"),rowNo);
			messages.add(new Message(Severity.ERROR,message));
		}
	
		if(m.isListenerAssociation())
		{
			Severity severity = isEnabled() ? Severity.ERROR : Severity.WARN;
			
			if(StringUtilities.isEmpty(m.getServiceId()))
			{
				message = MessageFormat.format(getBundleString("error.rowServiceRequired"),rowNo);
				messages.add(new Message(severity,message));
			}
			else if(StringUtilities.isEmpty(m.getListenerName()))
			{
				message = MessageFormat.format(getBundleString("error.rowToListenerRequired"),rowNo);
				messages.add(new Message(severity,message));
			}
		}
	}

	public void delete() 
	{
		// Changes only the in-memory list; the document changes when performSave rebuilds the
		// mapping elements.
		serviceMappings.remove(selectedRow);
		rows = null;
	}

	public void addServiceMapping() 
	{
		// New rows start from a default ServiceMapping and are validated the same way as loaded
		// rows on save.
		serviceMappings.add(new ServiceMappingUI(systemName,systemAddress, new ServiceMapping()));
		rows = null;
	}

	public List<String> completeToAddress(String query) 
	{
		List<String> results = new ArrayList<String>();

		try 
		{
			// Suggests this host's own addresses that begin with the typed text; an empty query
			// returns all of them, and a lookup failure is logged and yields an empty list.
			InetAddress[] addresses = InetAddress.getAllByName(InetAddress
					.getLocalHost().getHostName());

			for (InetAddress ia : addresses) 
			{
				String address = ia.getHostAddress();
				if (address.startsWith(query))
					results.add(address);
			}
		} 
		catch (UnknownHostException exc) 
		{
			LOGGER.error(exc.getMessage(), exc);
		}

		return results;
	}

	public void validatePortAndAddressUniqueness(String fromPorts[],
			String fromAddresses[],List<Message> messages) 
	{
		
		int size = fromPorts.length;
		List<String> values = new ArrayList<String>(size);

		String temp = null;
		String message = null;
		
		Message.Severity severity = isEnabled() ? Severity.ERROR : Severity.WARN;
		
		for (int index = 0; index < size; index++) 
		{
			// key combining the port and the address of the row
			temp = fromPorts[index] + fromAddresses[index];

			if (values.contains(temp)) 
			{
				if (StringUtilities.isEmpty(fromAddresses[index])) 
				{
					message = getBundleString("error.portAlreadyExists");
					message = MessageFormat.format(message,
							fromPorts[index]);
					messages.add(new Message(severity,message));
				}
				else
				{
					message = getBundleString("error.mappingAlreadyExists");
					message = MessageFormat.format(message, fromAddresses[index],fromPorts[index]);
					messages.add(new Message(severity,message));
				}
			}
			else
				values.add(temp);
		}
	}

	@Override
	protected String getAddHeading() 
	{
		// Computed once; on a cluster-enabled system the heading includes the system name.
		if (pageHeading == null) 
		{
			if (SystemInfo.isClusterEnabled())
				pageHeading = MessageFormat.format(
						getBundleString("label.add.cluster"), systemName);
			else
				pageHeading = getBundleString("label.add");
		}
		return pageHeading;
	}

	@Override
	protected String getEditHeading() 
	{
		if (pageHeading == null) 
		{
			if (SystemInfo.isClusterEnabled())
				pageHeading = MessageFormat.format(
						getBundleString("label.edit.cluster"), systemName);
			else
				pageHeading = getBundleString("label.edit");
		}
		return pageHeading;
	}

	@Override
	protected String getUIFormID() 
	{
		return "editGatewayForm";
	}

	@Override
	protected String getSuccessNavigation() 
	{
		// Keeps faces messages in the flash so the info message added by performSave survives the
		// navigation to the manageGateway outcome.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "manageGateway";
	}
}
