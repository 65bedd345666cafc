/*
 * Serializes a secure form into an XML string under a root element named secureForm. encode builds
 * the DOM in a fixed order: first one element for each scalar setting returned by getSettings,
 * then the webGroups, webUsers, projectVariables and languages lists, and finally the components
 * tree, which encodeComponent writes recursively. Any exception thrown along that path is caught
 * in encode and rethrown as an EncodingException with the same message and cause. This includes
 * the password encryption failure raised from getSettings.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFLayoutComponent;
import com.evtenia.ga.core.secureform.property.SFComponentProperty;
import com.evtenia.ga.core.secureform.property.SFOptionsProperty;
import com.evtenia.ga.core.secureform.property.SFPropertyType;
import com.evtenia.ga.core.secureform.property.SFQueryParamProperty;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.admin.secureform.ValueOption;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecureFormXMLEncoder {
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormXMLEncoder.class);
	public static String encode(SecureFormVO secureForm) throws EncodingException {
		try {
			Document document = XMLUtilities.createDocument();
			Element parentElement = document.createElement("secureForm");
			document.appendChild(parentElement);
			// Each setting name becomes an element name and its value becomes the text content, so
			// every name from getSettings must be a valid XML name. The list order fixes the
			// element order; for example, the pair title/Payroll becomes <title>Payroll</title>.
			List<SettingVO> settings = getSettings(secureForm);
			for (SettingVO setting : settings) {
				Element xmlElement = document.createElement(setting.getName());
				xmlElement.setTextContent(setting.getValue());
				parentElement.appendChild(xmlElement);
			}
			Element webGroupsElement = document.createElement("webGroups");
			parentElement.appendChild(webGroupsElement);
			// Group and user entries carry only their names as text; no other fields of those
			// objects are written.
			for (WebGroupVO webGroup : secureForm.getWebGroups()) {
				Element xmlElement = document.createElement("webGroup");
				xmlElement.setTextContent(webGroup.getName());
				webGroupsElement.appendChild(xmlElement);
			}
			Element webUsersElement = document.createElement("webUsers");
			parentElement.appendChild(webUsersElement);
			for (WebUserVO webUser : secureForm.getWebUsers()) {
				Element xmlElement = document.createElement("webUser");
				xmlElement.setTextContent(webUser.getName());
				webUsersElement.appendChild(xmlElement);
			}
			Element variablesElement = document.createElement("projectVariables");
			parentElement.appendChild(variablesElement);
			// Project variables go into attributes rather than text; for example, name env with
			// value prod gives <projectVariable name="env" value="prod"/>.
			for (SecureFormProjectVariableVO projectVariable : secureForm.getProjectVariables()) {
				Element xmlElement = document.createElement("projectVariable");
				xmlElement.setAttribute("name",projectVariable.getName());
				xmlElement.setAttribute("value",projectVariable.getValue());
				variablesElement.appendChild(xmlElement);
			}
			Element languagesElement = document.createElement("languages");
			parentElement.appendChild(languagesElement);
			for (DisplayLanguage language : secureForm.getLanguages()) {
				Element xmlElement = document.createElement("language");
				xmlElement.setTextContent(language.getLanguageCode());
				languagesElement.appendChild(xmlElement);
			}
			Element componentsElement = document.createElement("components");
			parentElement.appendChild(componentsElement);
			// Top-level components are appended in list order under components, and any nesting
			// below them comes from encodeComponent's recursion.
			for (SFAbstractComponent component : secureForm.getComponents())
				encodeComponent(component,componentsElement,document);
			return XMLUtilities.getXML(document);
		} catch (Throwable t) {
			throw new EncodingException(t.getMessage(),t);
		}
	}
	/**
	 * Creates an element named after the component's type key, gives it an id attribute and
	 * appends it to parentElement. It then adds the component's properties and, for groups and
	 * layouts, its child components, and returns the new element.
	 */
	private static Element encodeComponent(SFAbstractComponent component,Element parentElement,Document document) {
		Element componentElement = document.createElement(component.getType().getKey());
		componentElement.setAttribute("id", component.getId());
		parentElement.appendChild(componentElement);
		// Ordinary properties become attributes keyed by the property key, while options and query
		// parameters become child elements because each holds a list of values.
		for (SFComponentProperty setting : component.getSettings()) {
			if (setting.getPropertyType() == SFPropertyType.OPTIONS) {
				SFOptionsProperty p = (SFOptionsProperty) setting;
				for (ValueOption value : p.getOptions()) {
					Element valueElement = document.createElement("option");
					valueElement.setAttribute("label",value.getLabel());
					valueElement.setAttribute("value",value.getValue());
					if (!StringUtilities.isEmpty(value.getDescription()))
						valueElement.setAttribute("description",value.getDescription());
					// The defaultValue attribute is written only for a default option, so its
					// value is always "true"; an absent attribute means the option is not the
					// default. The description is likewise omitted when empty.
					if (value.isDefaultValue())
						valueElement.setAttribute("defaultValue",String.valueOf(value.isDefaultValue()));
					componentElement.appendChild(valueElement);
				}
			} else if (setting.getPropertyType() == SFPropertyType.REPEAT_OPTIONS) {
				// repeating options are not written to the XML
			} else if (setting.getPropertyType() == SFPropertyType.QUERYPARAM) {
				SFQueryParamProperty p = (SFQueryParamProperty) setting;
				for (SFQueryParameter parameter : p.getParameters()) {
					Element paramElement = document.createElement("parameter");
					paramElement.setAttribute("value",parameter.getValue());
					componentElement.appendChild(paramElement);
				}
			} else
				componentElement.setAttribute(setting.getKey(),setting.getStringValue());
		}
		// Children are encoded with this component's element as their parent, so the XML nesting
		// mirrors the component tree, and they come after any option or parameter elements already
		// appended.
		if (component.getType().equals(SFComponentType.COMPONENT_GROUP)) {
			SFComponentGroup group = (SFComponentGroup) component;
			for (SFAbstractComponent c : group.getComponents())
				encodeComponent(c,componentElement,document);
		}
		if (component.getType().isLayout()) {
			SFLayoutComponent layoutComponent = (SFLayoutComponent) component;
			for (SFAbstractComponent c : layoutComponent.getComponents())
				encodeComponent(c,componentElement,document);
		}
		return componentElement;
	}
	/**
	 * Gathers the form's scalar fields as name/value pairs in the order they will appear as XML
	 * elements. Coded fields (type, status, allowEmbedding) are written as their code, and the
	 * domain as its name.
	 */
	private static List<SettingVO> getSettings(SecureFormVO secureForm) {
		List<SettingVO> settings = new ArrayList<>();
		settings.add(new SettingVO("name",secureForm.getName()));
		settings.add(new SettingVO("description",secureForm.getDescription()));
		settings.add(new SettingVO("type",secureForm.getFormType().getCode()));
		settings.add(new SettingVO("domain",secureForm.getDomain().getName()));
		settings.add(new SettingVO("title",secureForm.getTitle()));
		settings.add(new SettingVO("instructions",secureForm.getInstructions()));
		settings.add(new SettingVO("status",secureForm.getStatus().getCode()));
		settings.add(new SettingVO("publicAccess",secureForm.isPublicAccess()));
		settings.add(new SettingVO("publicURL",secureForm.getPublicURL()));
		settings.add(new SettingVO("includeBranding",secureForm.isIncludeBranding()));
		settings.add(new SettingVO("redirectOnSuccess",secureForm.isRedirectOnSuccess()));
		settings.add(new SettingVO("redirectOnSuccessURL",secureForm.getRedirectOnSuccessURL()));
		settings.add(new SettingVO("createdBy",secureForm.getCreatedBy()));
		// Timestamps are added only when set, so a form with no creation or modification time gets
		// no createdOn or modifiedOn element at all.
		if (secureForm.getCreatedOn() != null)
			settings.add(new SettingVO("createdOn",secureForm.getCreatedOn().getTime()));
		settings.add(new SettingVO("modifiedBy",secureForm.getModifiedBy()));
		if (secureForm.getModifiedOn() != null)
			settings.add(new SettingVO("modifiedOn",secureForm.getModifiedOn().getTime()));
		settings.add(new SettingVO("projectLocation",secureForm.getProjectLocation()));
		settings.add(new SettingVO("runUser",secureForm.getRunUser()));
		// A non-empty password is encrypted before it is written. If encryption fails, the error
		// is logged and encoding fails.
		String userPassword = secureForm.getUserPassword();
		// An empty password is written unchanged, and the IllegalStateException thrown on failure
		// reaches encode's catch, where it becomes an EncodingException.
		if (!StringUtilities.isEmpty(secureForm.getUserPassword()))
			try {
				userPassword = EncryptionTool.encryptPassword(secureForm.getUserPassword());
			} catch (CryptoException e) {
				LOGGER.error(e.getMessage(),e);
				throw new IllegalStateException(e.getMessage(),e);
			}
		settings.add(new SettingVO("userPassword",userPassword));
		settings.add(new SettingVO("jobName",secureForm.getJobName()));
		settings.add(new SettingVO("componentSequence",secureForm.getComponentSequence()));
		settings.add(new SettingVO("componentVersion",secureForm.getComponentVersion()));
		settings.add(new SettingVO("webClientEnabled",secureForm.isWebClientEnabled()));
		settings.add(new SettingVO("soapEnabled",secureForm.isSoapEnabled()));
		settings.add(new SettingVO("restEnabled",secureForm.isRestEnabled()));
		settings.add(new SettingVO("allowEmbedding",secureForm.getAllowEmbedding().getCode()));
		settings.add(new SettingVO("allowEmbeddingFrom",secureForm.getAllowEmbeddingFrom()));
		return settings;
	}
}
