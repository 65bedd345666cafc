/*
 * Backs one configurable attribute of a project component on a JSF/PrimeFaces admin page. It holds
 * the edited value as a single string and takes labels, field type, id prefix and option lists
 * from an attribute descriptor. Lookup and autocomplete methods query domain-scoped APIs for
 * resources, agents, agent groups, job queues, message channels, partners, secure forms, key
 * vaults and keys, and several of them cache their results in fields on first use. The option,
 * form, key, pick-list and selected-value adapters all read and write the same value string. Most
 * methods dereference the descriptor, so it must be set first, and key-name completion needs the
 * key-vault attribute to be set.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.ValueOption;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.beans.KeyDescriptor;
import com.evtenia.dpa.beans.SecureFormDescriptor;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelAPI;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.core.secureform.SecureFormSearchResults;
import com.evtenia.ga.data.agent.AgentGroupSearchRequest;
import com.evtenia.ga.data.agent.AgentGroupSearchResponse;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.data.db.partner.PartnerVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.projects.descriptors.AttributeDescriptor;
import com.evtenia.ga.projects.descriptors.ComplexElementDescriptor;
import com.evtenia.ga.projects.descriptors.ComplexElementLabelDescriptor;
import com.evtenia.ga.projects.descriptors.ResourceDescriptor;
import com.evtenia.ga.projects.fileset.FileSet;
import com.evtenia.ga.projects.map.MappedComponent;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamap.DataUIMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectComponentAttribute implements Serializable {

	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectComponentAttribute.class);
	private static final long serialVersionUID = 8838940096881395113L;
	/**
	 * Sent as the page size of the secure form search, with the offset fixed at 0, so each
	 * autocomplete query asks for only the first page of matches.
	 */
	private static final int FORM_PAGE_SIZE = 15;

	protected AttributeDescriptor attributeDescriptor = null;
	private String value = null;
	private int tabIndex = 0;
	/**
	 * Loaded lazily by loadOptions, which leaves it non-null. Once loaded it is never reloaded, so
	 * later changes to the descriptor's options are not seen.
	 */
	private List<ValueOption> options = null;
	/**
	 * Subset of options whose labels contain the search parameter. getOptions rebuilds it only
	 * when doFilter is set.
	 */
	private List<ValueOption> filteredOptions = null;
	/**
	 * Target side of the pick list. It is built from value in getPickOptions and replaced by
	 * setPickOptions.
	 */
	private List<ValueOption> selectedOptions = null;
	/**
	 * Built once by getPickOptions and replaced as a whole by setPickOptions.
	 */
	private DualListModel<ValueOption> pickOptions = null;
	/**
	 * description and defaultValue cache the escaped descriptor text, and null means it has not
	 * been computed yet.
	 */
	private String description = null;
	private String defaultValue = null;
	/**
	 * Stays null while placeholders are turned off, so getPlaceholder checks the flag again on
	 * every call.
	 */
	private String placeholder = null;
	protected DomainVO domain = null;
	/**
	 * These lists back the autocomplete methods. Each is filled on its first call and never
	 * refreshed by this class.
	 */
	private List<ResourceVO> resourceVOs = null;
	private List<JobQueueVO> jobQueues = null;
	private List<AgentVO> agents = null;
	private List<AgentGroupVO> agentGroups = null;
	private List<MessageChannelVO> messageChannels = null;
	private List<ValueOption> partners = null;
	protected ProjectComponentInterface comp = null;
	/**
	 * Sibling attribute whose value names the vault that key-name completion searches. An empty
	 * value there means the domain's default vault.
	 */
	private ProjectComponentAttribute keyVaultAttribute = null;
	/**
	 * True when the domain's default key vault is in use. For keyVault fields setValue keeps it in
	 * step with whether value is empty.
	 */
	private boolean defaultKVChecked = false;
	/**
	 * Cleared by the SSL-public and PGP-public key completions, and never set back to true by this
	 * class except through its setter.
	 */
	private boolean showStoredPassword = true;
	/**
	 * Reloaded after applyData so that child attributes show the values the mapping applied.
	 */
	private ComplexProjectComponentAttribute parent = null;
	private String optionsSearchParam = null;
	/**
	 * Set by setOptionsSearchParam when the search text changes, and cleared once getOptions has
	 * refiltered.
	 */
	private boolean doFilter = false;

	public ProjectComponentAttribute(DomainVO domain, ProjectComponentInterface comp) {
		super();
		this.domain = domain;
		this.comp = comp;
		// A new attribute has no value yet, so the default key vault starts out selected.
		defaultKVChecked = true;
	}

	/**
	 * @return the attributeDescriptor
	 */
	public AttributeDescriptor getAttributeDescriptor() {
		return attributeDescriptor;
	}

	/**
	 * @param attributeDescriptor the attributeDescriptor to set
	 */
	public void setAttributeDescriptor(AttributeDescriptor attributeDescriptor) {
		this.attributeDescriptor = attributeDescriptor;
	}

	public String getName() {
		return attributeDescriptor.getName();
	}

	/**
	 * A null option clears the value to an empty string rather than null.
	 */
	public void setOption(ValueOption option) {
		if (option == null)
			value = "";
		else
			value = option.getValue();
	}

	/**
	 * Builds a new option on every call, with the raw value as both label and value. The label is
	 * not looked up in the option list.
	 */
	public ValueOption getOption() {
		ValueOption option = new ValueOption();
		option.setLabel(value);
		option.setValue(value);
		return option;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Because getFieldType reads the descriptor, setting a value before the descriptor is set
	 * would throw.
	 */
	public void setValue(String value) {
		this.value = value;

		// For keyVault fields an empty value means the default vault. For example, setValue("")
		// checks the default box and setValue("vaultA") clears it.
		if (getFieldType().equals("keyVault"))
			defaultKVChecked = StringUtilities.isEmpty(value);
	}

	/**
	 * The header text wins only when the descriptor asks for it and the header is non-empty. The
	 * cast needs comp to be a ProjectComponent.
	 */
	public String getLabel() {
		if (attributeDescriptor.isUseComponentHeaderAsLabel()) {
			String componentHeaderAttribute = ((ProjectComponent) comp).getComponentHeaderAttribute();
			if (StringUtilities.isNotEmpty(componentHeaderAttribute))
				return componentHeaderAttribute;
		}
		return attributeDescriptor.getLabel();
	}

	public String getDescription() {
		// The text is escaped first for JavaScript and then for HTML entities, and the result is
		// cached. A later change to the descriptor's description is not picked up.
		if (description == null)
			description = StringUtilities.escapeHTMLEntities(StringUtilities.escapeJavaScript(attributeDescriptor.getDescription()));
		return description;
	}

	/**
	 * 
	 * @return the URL
	 */
	public String getAdditionalInfoURL() {
		return attributeDescriptor.getAdditionalInfoURL();
	}

	/**
	 * Escaped and cached the same way as the description. setDefaultValue replaces the cache with
	 * whatever string it is given, unescaped.
	 */
	public String getDefaultValue() {
		if (defaultValue == null)
			defaultValue = StringUtilities.escapeHTMLEntities(StringUtilities.escapeJavaScript(attributeDescriptor.getDefaultValue()));
		return defaultValue;
	}
	
	/**
	 * @return the placeholder
	 */
	public String getPlaceholder() {
		// The placeholder falls back to the escaped default value, and only when the descriptor
		// enables placeholders.
		if (placeholder == null && isShowPlaceholder())
			placeholder = getDefaultValue();
		return placeholder;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	
	public boolean isShowPlaceholder() {
		return attributeDescriptor.isShowPlaceholder();
	}

	public boolean getContainsOptions() {
		return attributeDescriptor.getContainsOptions();
	}

	public boolean getOptionsContainDescription() {
		return attributeDescriptor.getOptionsContainDescription();
	}

	public boolean isResource() {
		return (attributeDescriptor instanceof ResourceDescriptor);
	}
	
	public boolean isDisabledInFIPS() {
		return attributeDescriptor.isDisabledInFIPS();
	}

	public boolean isDisabledInBCFIPS() {
		return attributeDescriptor.isDisabledInBCFIPS();
	}

	public String getDisabledText() {
		return attributeDescriptor.getDisabledText();
	}

	/**
	 * Queries on every call with no caching. Returns null when the descriptor is not a
	 * ResourceDescriptor or the lookup fails, and reports the failure to the page.
	 */
	public List<ResourceVO> getResourceVos() {
		if (!isResource())
			return null;
		ResourceDescriptor attributeDescriptor = (ResourceDescriptor) this.attributeDescriptor;
		String resourceType = attributeDescriptor.getResourceType();
		try {
			List<DomainVO> list = new ArrayList<>(1);
			list.add(domain);
			// Zero ids are passed outside agent mode. In agent mode they come from the current
			// agent console session.
			int agentId = 0;
			int agentGroupId = 0;
			if(AdminClientUIUtilities.isAgentMode()) {
				AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
				agentId = agentConsole.getAgentId();
				agentGroupId = agentConsole.getAgentGroupId();
			}
			return ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(), resourceType, list, agentId, agentGroupId, attributeDescriptor.getAddonUUID());
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Starts from an empty list, so any failure returns that empty list after the error is
	 * reported.
	 */
	public List<AgentVO> getAgentVos() {
		List<AgentVO> list = new ArrayList<>();
		try {
			List<DomainVO> domains = new ArrayList<>();
			domains.add(domain);
			list = AgentAPI.getAgents(domains);
		} catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * Unlike getAgentVos, this returns null when the search response is unsuccessful, after
	 * reporting its exception to the page.
	 */
	public List<AgentGroupVO> getAgentGroupVos() {
		List<AgentGroupVO> list = new ArrayList<>();
		List<DomainVO> domains = new ArrayList<>();
		domains.add(domain);
		AgentGroupSearchRequest request = new AgentGroupSearchRequest(domains);
		AgentGroupSearchResponse groups = AgentGroupAPI.getGroups(request);
		if (groups.isSuccessful()) {
			list = groups.getGroups();
		} else {
			UIUtilities.addError(groups.getException());
			groups.getException().printStackTrace();
			return null;
		}
		
		return list;
	}

	public List<JobQueueVO> getJobQueues() {
		try {
			// Uses the admin user session and passes no domain, unlike the other lookups here.
			return JobQueueAPI.getAllQueues(AdminClientUIUtilities.getAdminUserSession());
		} catch (DAOException exc) {
			UIUtilities.addError(exc);
			exc.printStackTrace();
			return null;
		}
	}

	public List<MessageChannelVO> getMessageChannels() {
		try {
			// Limited to this attribute's domain. Returns null after reporting a DAOException.
			return MessageChannelAPI.getMessageChannels(Arrays.asList(domain));
		} catch (DAOException exc) {
			UIUtilities.addError(exc);
			LOGGER.error(exc.getMessage(), exc);
			return null;
		}
	}

	/**
	 * Each resource name is used as both the value and the label. A null resource list passes
	 * through as null.
	 */
	public SelectItem[] getResources() {
		List<ResourceVO> resourceVos = getResourceVos();
		if (resourceVos == null)
			return null;
		SelectItem[] res = new SelectItem[resourceVos.size()];

		for (int i = 0; i < res.length; i++) {
			String name = resourceVos.get(i).getName();
			res[i] = new SelectItem(name, name);
		}

		return res;
	}

	public String getResourceType() {
		if (!isResource())
			return null;
		ResourceDescriptor res = (ResourceDescriptor) attributeDescriptor;
		return res.getResourceType();
	}

	/**
	 * Filtering applies only to ComplexElementLabelDescriptor attributes with a non-empty search
	 * parameter. For example, labels "Invoice 810" and "Purchase Order 850" with the parameter
	 * "ORDER" give only the second, since both sides are lower-cased and matched by contains.
	 * Otherwise the full list is returned.
	 */
	public List<ValueOption> getOptions() {
		if (options == null)
			loadOptions();
		if (attributeDescriptor instanceof ComplexElementLabelDescriptor && !StringUtilities.isEmpty(optionsSearchParam)) {
			// The filter is rebuilt only after the parameter changes. Repeated calls with the same
			// parameter return the cached filteredOptions.
			if (doFilter) {
				String search = optionsSearchParam.toLowerCase();
				filteredOptions = new ArrayList<>(options.size());
				for (ValueOption option : options) {
					if (option.getLabel().toLowerCase().contains(search)) {
						filteredOptions.add(option);
					}
				}
				doFilter = false;
			}
			return filteredOptions;
		}
		return options;
	}

	/**
	 * For dynamic descriptors the options come from enabled add-ons instead of the descriptor. The
	 * x12Documents and edifactDocuments keys (case-insensitive) are recognised, and each gives
	 * options labelled with the add-on name and valued with its UUID. Any other key is logged and
	 * yields an empty list.
	 */
	private void loadOptions() {
		boolean loadDescriptorOptions = true;
		if (attributeDescriptor instanceof ComplexElementLabelDescriptor) {
			ComplexElementLabelDescriptor complexDescriptor = ((ComplexElementLabelDescriptor) attributeDescriptor);
			if (complexDescriptor.isDynamicOptions()) {
				// dynamic options are built from the enabled add-ons instead of the descriptor
				loadDescriptorOptions = false;
				if ("x12Documents".equalsIgnoreCase(complexDescriptor.getDynamicOptionsKey())) {
					options = new ArrayList<>();
					
            	    for (CachedAddon addon : AddonCache.getInstance().getEnabledAddons(AddonType.X12)) {
	            		ValueOption vo = new ValueOption();
	            		vo.setLabel(addon.getName());
	            		vo.setValue(addon.getAddonUUID());
	            		options.add(vo);
            	    }					
				}
				else if ("edifactDocuments".equalsIgnoreCase(complexDescriptor.getDynamicOptionsKey())) {
					options = new ArrayList<>();
					
            	    for (CachedAddon addon : AddonCache.getInstance().getEnabledAddons(AddonType.EDIFACT)) {
	            		ValueOption vo = new ValueOption();
	            		vo.setLabel(addon.getName());
	            		vo.setValue(addon.getAddonUUID());
	            		options.add(vo);
            	    }					
				}
				else {
					LOGGER.info("DynamicOptionsKey Attribute is not handled in ProjectComponentAttribute.loadOptions()");
				}
			}
		}
		if (loadDescriptorOptions) {
			options = attributeDescriptor.getOptions();
		}
		// This guarantees callers a non-null list, whether the descriptor had no options or the
		// dynamic key was not recognised.
		if (options == null)
			options = new ArrayList<>();
	}

	/**
	 * A dynamic-options descriptor counts as using options even when no add-on is enabled.
	 * Otherwise the answer depends on whether the loaded list is non-empty.
	 */
	public boolean isUsingOptions() {
		if (options == null)
			loadOptions();
		if (attributeDescriptor instanceof ComplexElementLabelDescriptor && ((ComplexElementLabelDescriptor)attributeDescriptor).isDynamicOptions()) {
			return true;
		}
		return !options.isEmpty();
	}

	/**
	 * Reads the descriptor's options directly, so dynamic add-on options are not included. The
	 * list is copied first so the descriptor's own list is never handed to the subtraction.
	 */
	public List<ValueOption> getAvailableOptions() {
		List<ValueOption> list = attributeDescriptor.getOptions();
		if (list == null)
			return new ArrayList<>();

		List<ValueOption> unselected = new ArrayList<>(list.size());
		for (int i = 0; i < list.size(); i++)
			unselected.add(list.get(i));

		// With nothing selected yet, every descriptor option is available.
		if (selectedOptions == null)
			return unselected;
		return CollectionsUtilities.subtract(unselected, selectedOptions);
	}

	public boolean isVisible() {
		return attributeDescriptor.isVisible();
	}

	public String getFieldType() {
		return attributeDescriptor.getFieldType();
	}

	public int getCols() {
		return attributeDescriptor.getCols();
	}

	public int getRows() {
		return attributeDescriptor.getRows();
	}

	public boolean isRequired() {
		return attributeDescriptor.isRequired();
	}

	public boolean isReadOnly() {
		return attributeDescriptor.isReadOnly();
	}

	/**
	 * Hidden only when the descriptor disallows agent visibility and the UI is in agent mode. In
	 * every other case the attribute is visible.
	 */
	public boolean isVisibleFromAgent() {
		if (attributeDescriptor.isVisibleFromAgent())
			return true;
		else if (AdminClientUIUtilities.isAgentMode())
			return false;
		return true;
	}

	/**
	 * Returned as a String for use directly as a view attribute.
	 */
	public String getTabIndex() {
		return String.valueOf(tabIndex);
	}

	public void setTabIndex(int index) {
		tabIndex = index;
	}

	/**
	 * Maps each field type to a short id prefix, and groups of related types share one prefix. For
	 * example, both "ftpFile" and "ftpDirectory" give "ftp_file". Unknown types fall back to "tfo"
	 * when the descriptor contains options and to "tf" otherwise.
	 */
	public String getIdPrefix() {
		String fieldType = attributeDescriptor.getFieldType();
		String prefix = null;
		if (fieldType.equals("textArea"))
			prefix = "ta";
		else if (fieldType.equals("password"))
			prefix = "pwd";
		else if (fieldType.equals("encryptedField"))
			prefix = "ef";
		else if (fieldType.equals("checkbox"))
			prefix = "cb";
		else if (fieldType.equals("radioButton"))
			prefix = "rb";
		else if (fieldType.equals("file") || fieldType.equals("directory")
				|| fieldType.equals("fileOrDirectory"))
			prefix = "local_file";
		else if (fieldType.equals("localOrNetworkFile") || fieldType.equals("localOrNetworkDirectory")
				|| fieldType.equals("localOrNetworkFileOrDirectory"))
			prefix = "local_or_network_file";
		else if (fieldType.equals("ftpFile") || fieldType.equals("ftpDirectory"))
			prefix = "ftp_file";
		else if (fieldType.equals("s3File") || fieldType.equals("s3Directory"))
			prefix = "s3_file";
		else if (fieldType.equals("ghttpsFile") || fieldType.equals("ghttpsDirectory")
				|| fieldType.equals("ghttpsFileOrDirectory"))
			prefix = "ghttps_file";
		else if (fieldType.equals("sqlStatement"))
			prefix = "sql_stmt";
		else if (fieldType.equals("jdbcURL"))
			prefix = "jdbc_url";
		else if (fieldType.equals("pgpPublicKey"))
			prefix = "pgp_pub_key";
		else if (fieldType.equals("pgpSecretKey"))
			prefix = "pgp_sec_key";
		else if (fieldType.equals("project"))
			prefix = "project";
		else if (fieldType.equals("resourceComboBox"))
			prefix = "rcb";
		else if (fieldType.equals("jobQueueComboBox"))
			prefix = "jqcb";
		else if (fieldType.equals("agentComboBox"))
			prefix = "acb";
		else if (fieldType.equals("agentProject"))
			prefix = "agentProject";
		else if (fieldType.equals("agentGroupComboBox"))
			prefix = "agcb";
		else if (fieldType.equals("agentGroupProject"))
			prefix = "agentGroupProject";
		else if (fieldType.equals("messageChannelComboBox"))
			prefix = "mpcb";
		else if (fieldType.equals("x509Certificate"))
			prefix = "x509_certificate";
		else if (fieldType.equals("x509PrivateKey"))
			prefix = "x509_privatekey";
		else if (fieldType.equals("multiCheckbox"))
			prefix = "multiCheck";
		else if (fieldType.equals("gofastDirectory") || fieldType.equals("gofastFile")
				|| fieldType.equals("gofastFileOrDirectory"))
			prefix = "gofast_file";
		else if (fieldType.equals("filecatalystFile") || fieldType.equals("filecatalystDirectory")
				|| fieldType.equals("filecatalystFileOrDirectory"))
			prefix = "filecatalyst_file";
		else if (fieldType.equals("complexElementLabel"))
			prefix = "cel";
		else if (fieldType.equals("soapMessage"))
			prefix = "soap_msg";
		else if (fieldType.equals("keyVault"))
			prefix = "kv";
		else if (fieldType.equals("keyNameInVault"))
			prefix = "kniv";
		else if (fieldType.equals("mapper"))
			return "mapper";
		else if (fieldType.equals("secFormList"))
			return "sfl";
		else if (fieldType.equals("partner"))
			return "partner";
		else {
			if (getContainsOptions())
				prefix = "tfo";
			else
				prefix = "tf";
		}
		return prefix;
	}

	/**
	 * Empty selections are ignored. When the event's UI component carries a "ProjectComponent"
	 * attribute that is a FileSet, the choice sets that file set's directory attribute and this
	 * value is left alone.
	 */
	public void valueChosen(SelectEvent event) {
		String val = (String) event.getObject();
		if (StringUtilities.isEmpty(val))
			return;
		// This local comp is the one read from the UI component, not the field.
		Object comp = event.getComponent().getAttributes().get("ProjectComponent");
		if (comp != null && comp instanceof FileSet) {
			FileSet fs = (FileSet) comp;
			fs.setDirAttribute(val);
		} else
			value = val;
	}

	/**
	 * The event object must be a DataUIMap, and its wrapped map is applied to the mapped
	 * component. Any messages that come back are shown.
	 */
	public void applyData(SelectEvent event) {
		if (comp instanceof MappedComponent) {
			List<Message> messages = ((MappedComponent) comp).applyValue(((DataUIMap) event.getObject()).getWrappedMap());
			if (messages != null) {
				for (Message msg : messages)
					UIUtilities.addMessage(msg);
			}
			// Reloading the parent after the map is applied lets sibling attributes show the new
			// values. A failure here is only logged.
			if (parent != null) {
				try {
					parent.loadChildren(parent.getComponent(), domain);
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
				}
			}
		} else
			UIUtilities.addError("Task must implement com.evtenia.ga.project.MappedTask");

	}

	public boolean isAllowsVariables() {

		return ProjectComponentUtilities.isAllowsVariables(attributeDescriptor);
	}

	/**
	 * Builds the model once. The selected side follows the order of the CSV value, and each entry
	 * is matched to the first option with an equal value. Values with no matching option are
	 * dropped. For example, value "b,a" with options a, b, c selects [b, a], and the source side
	 * comes from getAvailableOptions.
	 */
	public DualListModel<ValueOption> getPickOptions() {
		if (pickOptions == null) {
			if (selectedOptions == null) {
				selectedOptions = new ArrayList<>();
				List<String> list = CollectionsUtilities.csvToList(value, true);
				if (list == null)
					list = new ArrayList<>();
				List<ValueOption> listAll = getOptions();
				Iterator<String> iter = list.iterator();
				while (iter.hasNext()) {
					String val = iter.next();
					Iterator<ValueOption> iter2 = listAll.iterator();
					while (iter2.hasNext()) {
						ValueOption option = iter2.next();
						if (option.getValue().equals(val)) {
							selectedOptions.add(option);
							break;
						}
					}
				}
				if (selectedOptions == null)
					selectedOptions = new ArrayList<>();
			}
			pickOptions = new DualListModel<>(getAvailableOptions(), selectedOptions);
		}
		return pickOptions;
	}

	/**
	 * Writes the target list back into value as CSV, so value and the pick list stay in step.
	 */
	public void setPickOptions(DualListModel<ValueOption> model) {
		selectedOptions = model.getTarget();
		List<String> list = new ArrayList<>();
		for (ValueOption option : selectedOptions)
			list.add(option.getValue());
		value = CollectionsUtilities.listToCSV(list);
		pickOptions = model;
	}

	/**
	 * Matches on the option value, not the label. Because it goes through getOptions, any active
	 * search filter narrows the candidates first.
	 */
	public List<ValueOption> completeOptions(String query) {
		List<ValueOption> options = getOptions();
		List<ValueOption> list = new ArrayList<>();
		for (ValueOption option : options) {
			if (queryMatch(query, option.getValue()))
				list.add(option);
		}
		return list;
	}

	public List<ValueOption> completeResources(String query) {
		if (resourceVOs == null)
			resourceVOs = getResourceVos();
		// Uses the resource list cached on the first call.
		List<ValueOption> list = new ArrayList<>(resourceVOs.size());
		for (ResourceVO vo : resourceVOs) {
			if (queryMatch(query, vo.getName())) {
				ValueOption option = new ValueOption();
				option.setValue(vo.getName());
				option.setDescription(vo.getDescription());
				list.add(option);
			}
		}
		return list;
	}

	public List<ValueOption> completePartnerOptions(String query) {
		if (partners == null) {
			try {
				// The cache is assigned before the query. After a DAOException it stays empty, so
				// later calls return no partners without querying again.
				partners = new ArrayList<>();
				List<PartnerVO> lst = PartnerAPI.getPartnersForDomain(domain.getId());
				for (PartnerVO vo : lst) {
					ValueOption option = new ValueOption();
					option.setValue(vo.getName());
					option.setDescription(vo.getDescription());
					partners.add(option);
				}
			} catch (DAOException e) {
				UIUtilities.addError(e);
				LOGGER.error(e.getMessage(), e);
				return new ArrayList<>(0);
			}
		}
		// Filters the cached partner options by a prefix match on the partner name.
		List<ValueOption> list = new ArrayList<>(partners.size());
		for (ValueOption vo : partners) {
			if (queryMatch(query, vo.getValue())) {
				list.add(vo);
			}
		}
		return list;
	}

	public List<ValueOption> completeJobQueues(String query) {
		if (jobQueues == null)
			jobQueues = getJobQueues();
		// Uses the job queues cached on the first call.
		List<ValueOption> list = new ArrayList<>(jobQueues.size());
		for (JobQueueVO vo : jobQueues) {
			if (queryMatch(query, vo.getName())) {
				ValueOption option = new ValueOption();
				option.setValue(vo.getName());
				option.setDescription(vo.getDescription());
				list.add(option);
			}
		}
		return list;
	}

	public List<ValueOption> completeMessageChannels(String query) {
		if (messageChannels == null)
			messageChannels = getMessageChannels();
		// Uses the message channels cached on the first call.
		List<ValueOption> list = new ArrayList<>(messageChannels.size());
		for (MessageChannelVO vo : messageChannels) {
			if (queryMatch(query, vo.getName())) {
				ValueOption option = new ValueOption();
				option.setValue(vo.getName());
				option.setDescription(vo.getDescription());
				list.add(option);
			}
		}
		return list;
	}

	public List<ValueOption> completeAgents(String query) {
		if (agents == null)
			agents = getAgentVos();
		// Uses the agents cached on the first call.
		List<ValueOption> list = new ArrayList<>(agents.size());
		for (AgentVO vo : agents) {
			if (queryMatch(query, vo.getName())) {
				ValueOption option = new ValueOption();
				option.setValue(vo.getName());
				option.setDescription(vo.getDescription());
				list.add(option);
			}
		}
		return list;
	}

	public List<ValueOption> completeAgentGroups(String query) {
		if (agentGroups == null)
			agentGroups = getAgentGroupVos();
		// Uses the agent groups cached on the first call.
		List<ValueOption> list = new ArrayList<>();
		for (AgentGroupVO vo : agentGroups) {
			if (queryMatch(query, vo.getName())) {
				ValueOption option = new ValueOption();
				option.setValue(vo.getName());
				option.setDescription(vo.getDescription());
				list.add(option);
			}
		}
		return list;
	}

	/**
	 * Asks the search API for active forms in this domain, sorted ascending, and takes the first
	 * page of FORM_PAGE_SIZE. The query goes to the API instead of queryMatch. Errors are only
	 * logged and give an empty list, with no message on the page.
	 */
	public List<SecureFormDescriptor> completeSecureFormOptions(String query) {
		List<DomainVO> domains = new ArrayList<>();
		domains.add(domain);
		
		String[] status = new String[]{SFStatus.ACTIVE.getCode()};
		SecureFormSearchRequest searchRequest = new SecureFormSearchRequest(query, status, null, domains, 0, FORM_PAGE_SIZE, "", SortOrder.ASCENDING.getCode());

		try {
			SecureFormSearchResults request = SecureFormAPI.search(searchRequest);
			List<SecureFormDescriptor> ret = new ArrayList<>();
			for(SecureFormVO vo : request.getForms()) {
				ret.add(new SecureFormDescriptor(vo.getName(), vo.getDescription(), vo.isPublicAccess()));
			}	
			return ret;			
		} catch (DAOException e) {
			LOGGER.error("Error loading for secure form names: " + e.getMessage(), e);
			return new ArrayList<>(0);
		}
	}

	/**
	 * Queries on every call with no caching. Unlike queryMatch this is a case-sensitive prefix
	 * match, so "Prod" matches "Production" but not "production".
	 */
	public List<ValueOption> completeKeyVaultOptions(String query) {
		List<KeyVaultVO> keyVaults = KeyVaultAPI.getKeyVaults(domain);
		List<ValueOption> keyVaultList = new ArrayList<>(keyVaults.size());
		for(KeyVaultVO keyVault : keyVaults) {
			if(keyVault.getName().startsWith(query)) {
				ValueOption option = new ValueOption();
				option.setDescription(keyVault.getDescription());
				option.setValue(keyVault.getName());				
				option.setLabel(keyVault.getName());
				keyVaultList.add(option);
			}
		}
		return keyVaultList;
	}

	/**
	 * Picks the key source from the descriptor's key type, compared case-insensitively. Unknown
	 * types give an empty list.
	 */
	public List<KeyDescriptor> completeKeyNameOptions(String query) {
		if(attributeDescriptor.getKeyType().equalsIgnoreCase("ssh")) {
			return completeSSHKeyNameOptions(query);
		} else if(attributeDescriptor.getKeyType().equalsIgnoreCase("ssl")) {
			return completeSSLKeyNameOptions(query);
		} else if(attributeDescriptor.getKeyType().equalsIgnoreCase("sslPublic")) {
			return completeSSLPublicKeyNameOptions(query);
		} else if(attributeDescriptor.getKeyType().equalsIgnoreCase("pgpPublic")) {
			return completePGPPublicKeyNameOptions(query);
		} else if(attributeDescriptor.getKeyType().equalsIgnoreCase("pgpPrivate")) {
			return completePGPPrivateKeyNameOptions(query);
		}
		return new ArrayList<>();
	}
	
	/**
	 * Lists key pairs in the chosen vault. An empty vault attribute uses the domain's default
	 * vault id as is. Otherwise the vault is found by name within the domain.
	 */
	private List<KeyDescriptor> completeSSLKeyNameOptions(String query) {
		try {
			String keyVaultId;
			if(StringUtilities.isEmpty(keyVaultAttribute.getValue()))
				keyVaultId = domain.getDefaultKeyVault();
			else
				keyVaultId = KeyVaultAPI.findKeyVault(domain.getId(), keyVaultAttribute.getValue()).getId();
			
			List<CertificateKeyVO> keys = CertificateKeyAPI.findKeys(keyVaultId, query, KeyVaultKeyType.KEY_PAIR);
			List<KeyDescriptor> keyDescriptors = new ArrayList<>(keys.size());
			for(CertificateKeyVO vo : keys) {
				KeyDescriptor descriptor = new KeyDescriptor(vo.getName(), vo.getDescription(), vo.isPasswordStored());
				keyDescriptors.add(descriptor);
			}
			return keyDescriptors;
		} catch (DAOException e) {
			LOGGER.error("Error loading for key names: " + e.getMessage(), e);
			return new ArrayList<>(0);
		}
	}

	/**
	 * Loads the vault record first, either the default by id or a named one, and then lists its
	 * certificate keys without a key-type filter.
	 */
	private List<KeyDescriptor> completeSSLPublicKeyNameOptions(String query) {
		try {
			String keyVaultName = keyVaultAttribute.getValue();
			KeyVaultVO keyVault = null;
			// Public keys carry no stored password, so the stored-password indicator is turned off
			// for this attribute.
			showStoredPassword = false;
			
			if(StringUtilities.isEmpty(keyVaultName))
				keyVault = KeyVaultAPI.getKeyVault(domain.getDefaultKeyVault());
			else
				keyVault = KeyVaultAPI.findKeyVault(domain.getId(), keyVaultName);
			
			List<CertificateKeyVO> keys = CertificateKeyAPI.findKeys(keyVault.getId(), query);
			List<KeyDescriptor> names = new ArrayList<>(keys.size());
			
			for(CertificateKeyVO vo : keys) {
				KeyDescriptor descriptor = new KeyDescriptor(vo.getName(), vo.getDescription(), vo.isPasswordStored());
				
				names.add(descriptor);
			}
			
			return names;			
		} catch (DAOException e) {
			LOGGER.error("Error loading for key names: " + e.getMessage(), e);
			return new ArrayList<>(0);
		}
	}

	/**
	 * Lists key pairs and public keys. A key counts as having a stored passphrase when its
	 * encrypted passphrase is non-empty. On a DAOException this returns null rather than an empty
	 * list.
	 */
	private List<KeyDescriptor> completePGPPublicKeyNameOptions(String query) {
		try {
			KeyVaultVO keyVault = null;
			showStoredPassword = false;
			
			if(StringUtilities.isEmpty(keyVaultAttribute.getValue())) {				
				keyVault = KeyVaultAPI.getKeyVault(domain.getDefaultKeyVault());
			}
			else {
				keyVault = KeyVaultAPI.findKeyVault(domain.getId(), keyVaultAttribute.getValue());
			}
			List<PGPKeyVO> keys = PGPKeyAPI.findKeys(keyVault.getId(), query, KeyVaultKeyType.KEY_PAIR, KeyVaultKeyType.PUBLIC);
			List<KeyDescriptor> names = new ArrayList<>(keys.size());
			for(PGPKeyVO vo : keys) {
				KeyDescriptor descriptor = new KeyDescriptor(vo.getName(), vo.getDescription(), !StringUtilities.isEmpty(vo.getEncryptedPassphrase()));
				names.add(descriptor);
			}
			return names;
		} catch (DAOException e) {
			LOGGER.error("Error loading for key names: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Lists PGP key pairs and private keys from the chosen vault, using the same vault selection
	 * as the SSL key-pair lookup.
	 */
	private List<KeyDescriptor> completePGPPrivateKeyNameOptions(String query) {
		try {
			String keyVaultId;
			if(StringUtilities.isEmpty(keyVaultAttribute.getValue()))
				keyVaultId = domain.getDefaultKeyVault();
			else
				keyVaultId = KeyVaultAPI.findKeyVault(domain.getId(), keyVaultAttribute.getValue()).getId();
			
			List<PGPKeyVO> keys = PGPKeyAPI.findKeys(keyVaultId, query, KeyVaultKeyType.KEY_PAIR, KeyVaultKeyType.PRIVATE);
			List<KeyDescriptor> names = new ArrayList<>(keys.size());
			for(PGPKeyVO vo : keys) {
				KeyDescriptor descriptor = new KeyDescriptor(vo.getName(), vo.getDescription(), !StringUtilities.isEmpty(vo.getEncryptedPassphrase()));
				names.add(descriptor);
			}
			
			return names;			
		} catch (DAOException e) {
			LOGGER.error("Error loading for key names: " + e.getMessage(), e);
			return new ArrayList<>(0);
		}
	}

	/**
	 * Lists private SSH keys from the chosen vault, with the name query passed to the API.
	 */
	private List<KeyDescriptor> completeSSHKeyNameOptions(String query) {
		try {
			String keyVaultId;
			if(StringUtilities.isEmpty(keyVaultAttribute.getValue()))
				keyVaultId = domain.getDefaultKeyVault();
			else
				keyVaultId = KeyVaultAPI.findKeyVault(domain.getId(), keyVaultAttribute.getValue()).getId();
			
			List<SSHKeyVO> keys = SSHKeyAPI.findKeys(keyVaultId, KeyVaultKeyType.PRIVATE, null, query);
			List<KeyDescriptor> lstKeys = new ArrayList<>(keys.size());
			for(SSHKeyVO vo : keys) {
				KeyDescriptor descriptor = new KeyDescriptor(vo.getName(), vo.getDescription(), vo.isPassphraseStored());
				lstKeys.add(descriptor);
			}
			return lstKeys;
		} catch (DAOException exc) {
			LOGGER.error(exc.getMessage(), exc);
			return new ArrayList<>(0);
		}
	}	

	/**
	 * A null form clears the value to an empty string.
	 */
	public void setForm(SecureFormDescriptor form) {
		if (form == null)
			value = "";
		else
			value = form.getName();
	}
	
	/**
	 * Builds a new descriptor on every call that carries only the name. A null value becomes an
	 * empty name.
	 */
	public SecureFormDescriptor getForm() {
		SecureFormDescriptor form = new SecureFormDescriptor();

		if(value == null) {
			form.setName("");
		}
		else
			form.setName(value);
		return form;
	}	
	
	/**
	 * A null key clears the value to an empty string.
	 */
	public void setKey(KeyDescriptor key) {
		if (key == null)
			value = "";
		else
			value = key.getName();
	}
	
	/**
	 * A new descriptor on every call carries only the name, with null turned into "".
	 */
	public KeyDescriptor getKey() {
		KeyDescriptor key = new KeyDescriptor();

		if(value == null) {
			key.setName("");
		}
		else {
			key.setName(value);
		}
		return key;
	}		

	/**
	 * An empty query matches everything. Otherwise the match is a case-insensitive prefix, so "Ag"
	 * matches "agent01" but not "myAgent".
	 */
	private boolean queryMatch(String query, String text) {
		if (StringUtilities.isEmpty(query))
			return true;
		return text.toLowerCase().startsWith(query.toLowerCase());
	}

	/**
	 * A null value gives an empty array instead of null.
	 */
	public String[] getSelectedValues() {
		if (value != null)
			return StringUtilities.csvToStringArray(value, true);
		else
			return new String[0];
	}

	/**
	 * When the joined CSV is empty, a single space is stored instead, so value is never left empty
	 * by this setter.
	 */
	public void setSelectedValues(String[] vals) {
		value = StringUtilities.stringArrayToCSV(vals);
		if (StringUtilities.isEmpty(value))
			value = " ";
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}

	public ProjectComponentInterface getComponent() {
		return comp;
	}

	/**
	 * Returns a new empty list on every call.
	 */
	public List<ComplexProjectComponentAttribute> getSubElements() {
		return new ArrayList<>(0);
	}

	/**
	 * Produces an inline CSS width from the descriptor. For example, 120 gives "width: 120px", and
	 * a width of zero or less, or a non-complex descriptor, gives "".
	 */
	public String getLabelWidth() {
		if (attributeDescriptor instanceof ComplexElementDescriptor) {
			int value = ((ComplexElementDescriptor) attributeDescriptor).getLabelWidth();
			if (value > 0)
				return "width: " + value + "px";
		}
		return "";
	}

	/**
	 * Subtracts 21 from the label width. For example, 150 gives "width: 129px".
	 */
	public String getFilterLabelWidth() {
		if (attributeDescriptor instanceof ComplexElementDescriptor) {
			int value = ((ComplexElementDescriptor) attributeDescriptor).getLabelWidth();
			if (value > 0)
				return "width: " + (value - 21) + "px";
		}
		return "";
	}

	public void setKeyVaultAttribute(ProjectComponentAttribute attribute) {
		keyVaultAttribute = attribute;
	}

	public boolean isDefaultKVChecked() {
		return defaultKVChecked;
	}

	/**
	 * Checking the box clears the value so that the default vault applies. Unchecking leaves the
	 * value as it is.
	 */
	public void setDefaultKVChecked(boolean checked) throws DAOException {
		defaultKVChecked = checked;
		if(defaultKVChecked)
			value = "";
	}

	/**
	 * When the default is not in use, the value is filled with the default vault's name.
	 */
	public void updateKeyVaultDefault() throws DAOException {
		if(!defaultKVChecked)
			value = KeyVaultAPI.getKeyVaultName(getDomain().getDefaultKeyVault());
	}
	
	/**
	 * Field sets and output text span both columns, and every other type takes one.
	 */
	public int getColSpan() {
		switch(attributeDescriptor.getFieldType()) {
		case "fieldSet":
		case "outputText":
			return 2;
		}
		return 1;
	}
	
	/**
	 * These types render without a separate label.
	 */
	public boolean isLabelRendered() {
		switch(attributeDescriptor.getFieldType()) {
		case "fieldSet":
		case "outputText":
		case "conditionVariable":
			return false;
		}
		return true;
	}

	/**
	 * An optional blank item comes first when the descriptor asks for one, then the key vault
	 * entry, then the file entry, so at most three items are returned.
	 */
	public List<SelectItem> getKeyLocations() {
		List<SelectItem> keyLocations = new ArrayList<>(3);
		
		if(attributeDescriptor.isEmptyOption()) {
			keyLocations.add(new SelectItem());
		}
		
		SelectItem keyLocationItem = new SelectItem();
		keyLocationItem.setLabel(KeyLocation.KEY_VAULT.getLabel());
		keyLocationItem.setValue(KeyLocation.KEY_VAULT.getName());
		keyLocations.add(keyLocationItem);
		
		keyLocationItem = new SelectItem();
		keyLocationItem.setLabel(KeyLocation.FILE.getLabel());
		keyLocationItem.setValue(KeyLocation.FILE.getName());
		keyLocations.add(keyLocationItem);
		return keyLocations;
	}
	
	public boolean isShowStoredPassword() {
		return showStoredPassword;
	}

	public void setShowStoredPassword(boolean showStoredPassword) {
		this.showStoredPassword = showStoredPassword;
	}
	
	public boolean isVisibleInAddon() {
		return attributeDescriptor.isVisibleInAddon();
	}
	
	/**
	 * Writes through to the descriptor, so anything else that shares this descriptor sees the
	 * change.
	 */
	public void setVisibleInAddon(boolean visibleInAddon) {
		attributeDescriptor.setVisibleInAddon(visibleInAddon);
	}
	
	public boolean isUseValue() {
		return attributeDescriptor.isUseValue();
	}
	
	public void setParent(ComplexProjectComponentAttribute parent) {
		this.parent = parent;
	}

	public String getOptionsSearchParam() {
		return optionsSearchParam;
	}

	/**
	 * The comparison treats two nulls as equal, so refiltering is requested only when the text
	 * really changes.
	 */
	public void setOptionsSearchParam(String optionsSearchParam) {
		if(!StringUtils.equals(this.optionsSearchParam, optionsSearchParam)) {
			doFilter = true;
		}
		this.optionsSearchParam = optionsSearchParam;
	}
}
