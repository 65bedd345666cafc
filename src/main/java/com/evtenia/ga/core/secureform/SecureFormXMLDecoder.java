/*
 * Turns a secure form XML export into a SecureFormVO. decode walks the root element's children:
 * components become a component tree built recursively, webUsers, webGroups and languages are
 * resolved through lookups that fail with a localized NoDataFoundException naming the form,
 * projectVariables become name/value pairs, and any other child is read as one form setting named
 * by its tag. The helpers are static and write only into the form being built, so the name used in
 * error messages is whatever has been decoded before that element.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.WebGroupDAOImpl;
import com.evtenia.dpa.dao.rdbms.WebUserDAOImpl;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.component.OptionsComponent;
import com.evtenia.ga.core.secureform.component.ParametersComponent;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFLayoutComponent;
import com.evtenia.ga.core.secureform.property.SFQueryParameter;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.admin.secureform.ValueOption;
import com.evtenia.ga.ui.core.EmbeddingPermission;
import com.evtenia.ga.ui.core.Languages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SecureFormXMLDecoder 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormXMLDecoder.class);
	
	/**
	 * Decodes an XML document to a SecureForm object
	 * 
	 * @param 	xml_p	The xml content.
	 * 
	 * @return	The SecureFormVO
	 */
	public static SecureFormVO decode(String xml_p, boolean skipWebUsers, boolean skipWebGroups, Locale locale_p) 
		throws ParserConfigurationException, SAXException, IOException, NoDataFoundException
	{
		ByteArrayInputStream is = new ByteArrayInputStream(xml_p.getBytes("UTF-8"));
		SecureFormVO f = new SecureFormVO();
		Document document = XMLUtilities.parse(is);
		Element root = document.getDocumentElement();
		Node rootInner = null;
		// The child list holds text and comment nodes as well as elements; those reach the last
		// branch below, where names such as #text match no setting and are ignored.
		int len = root.getChildNodes().getLength();
		for (int i = 0; i < len; i++)
		{
			rootInner = root.getChildNodes().item(i);
			String name = rootInner.getNodeName();
			
			// Children are handled in document order, so a name element must come before webUsers,
			// webGroups or languages for their error messages to carry the form name.
			if("components".equals(name))
			{				
				processComponents(rootInner, f, null, locale_p);
				continue;
			}
			else if("webUsers".equals(name))
			{
				if(!skipWebUsers)
					processWebUsers(rootInner, f);
				continue;
			}
			else if("webGroups".equals(name))
			{
				if(!skipWebGroups)
					processWebGroups(rootInner, f);
				continue;
			}
			else if("projectVariables".equals(name))
			{
				processProjectVariables(rootInner, f);
				continue;
			}
			else if("languages".equals(name))
			{
				processLanguages(rootInner, f);
				continue;
			}
			else
			{
				String value = rootInner.getTextContent();
				// Values that StringUtilities.isEmpty reports as empty are not applied, so the
				// form keeps its current value for that setting.
				if(!StringUtilities.isEmpty(value))
					applySetting(f, name, value);
			}
		}
		
		return f;
	}
	
	private static void processLanguages(Node e, SecureFormVO f_p) throws NoDataFoundException
	{
		List<DisplayLanguage> list = new ArrayList<>();
		for (int i = 0, len = e.getChildNodes().getLength(); i < len; i++)
		{
			Node n = e.getChildNodes().item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				// An unrecognised language aborts the whole decode with NoDataFoundException; the
				// form's languages are replaced only after every entry has parsed.
				list.add(SecureFormXMLDecoder.getLanguage(((Element) n).getTextContent(), f_p.getName()));
			}
		}
		f_p.setLanguages(list);
	}

		
	/**
	 * Recursive: fc_p is the parent component, or null for the form's top level. For each element
	 * child it creates a component from the tag name, sets its id, attaches it, applies all its
	 * attributes as settings, then descends into layouts and groups or reads options and
	 * parameters.
	 */
	private static void processComponents(Node current_p, SecureFormVO form_p, SFAbstractComponent fc_p, Locale locale_p)
	{
		SFAbstractComponent cmp = null;
		SFComponentType type = null;
		Element e = null;
		
		for(int i = 0; i < current_p.getChildNodes().getLength(); i++)
		{
			Node n = current_p.getChildNodes().item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				e = (Element)n;
				type = SFComponentType.parse(e.getNodeName());				
				cmp = SFComponentFactory.createComponent(type, fc_p, form_p, locale_p);
				cmp.setId(e.getAttribute("id"));
				
				if(fc_p != null)
				{
					if(fc_p instanceof SFLayoutComponent)
					{
						SFLayoutComponent parent = (SFLayoutComponent)fc_p;
						parent.addComponent(cmp);
					}
					else if(fc_p instanceof SFComponentGroup)
					{
						SFComponentGroup parent = (SFComponentGroup)fc_p;
						parent.addComponent(cmp);
					}
				}
				else
					form_p.getComponents().add(cmp);
					
				// Settings are applied after the component is attached and before any of its
				// children are created.
				cmp.applySettings(getSettings(e));
				
				// Elements nested under a component that is neither a layout, a group, nor an
				// options or parameters component are not read.
				if((type.isLayout() || (cmp instanceof SFComponentGroup)))
				{
					//Process the children
					SecureFormXMLDecoder.processComponents(e, form_p, cmp, locale_p);
				}
				else if(type.isOptionsComponent() || type.isParamsComponent())
					processOptionsAndParams(e, cmp);
			}
		}
	}
	
	private static void processWebUsers(Node e, SecureFormVO f)	throws NoDataFoundException
	{
		List<WebUserVO> users = new ArrayList<WebUserVO>();
		WebUserVO wuvo = null;
		for(int i = 0; i < e.getChildNodes().getLength(); i++)
		{
			Node n = e.getChildNodes().item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				// Each entry's text is a login id; an unknown id aborts the decode, while a DAO
				// failure is logged and that user is skipped.
				wuvo = getWebUser(((Element)n).getTextContent(), f.getName());
				if(wuvo!=null)
				users.add(wuvo);
			}
		}
		f.setWebUsers(users);
	}
	
	private static void processProjectVariables(Node e, SecureFormVO f)
	{
		List<SecureFormProjectVariableVO> vars = new ArrayList<SecureFormProjectVariableVO>();
		Element se = null;
		
		// Any element child counts, whatever its tag; only its name and value attributes are read.
		for(int i = 0; i < e.getChildNodes().getLength(); i++)
		{
			Node n = e.getChildNodes().item(i);
			
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				se = (Element)n;
				String name = se.getAttribute("name");
				String value = se.getAttribute("value");
				// Entries without a name are dropped; a missing value attribute reads as the empty
				// string from getAttribute, so such a variable is kept with an empty value.
				if(!StringUtilities.isEmpty(name))
				{
					SecureFormProjectVariableVO var = new SecureFormProjectVariableVO();
					var.setName(name);
					var.setValue(value);
					vars.add(var);
				}
			}
		}
		
		f.setProjectVariables(vars);
	}

	private static DisplayLanguage getLanguage(String languageString_p, String formName_p) throws NoDataFoundException
	{
		Languages language = null;
		try
		{
			language = Languages.parse(languageString_p, true);
		}
		catch (IllegalArgumentException e)
		{
			// The parse failure becomes a NoDataFoundException whose message is the
			// error.languageNotExist text formatted with the form name.
			String m = MessageFormat.format(getBundleString("error.languageNotExist"), formName_p);
			throw new NoDataFoundException(m);
		}
		
		return new DisplayLanguage(language.getCode());
	}

	private static WebUserVO getWebUser(String loginId_p, String formName_p) throws NoDataFoundException
	{
		WebUserDAO usrDao = WebUserDAOImpl.getInstance();
		
		try
		{
			// Trimming removes surrounding whitespace in the element text, such as indentation,
			// before the lookup.
			return usrDao.findWebUser(loginId_p.trim());
		}
		catch (NoDataFoundException e)
		{
			String m = MessageFormat.format(getBundleString("error.usersNotExist"), formName_p);
			throw new NoDataFoundException(m);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			// Returning null makes processWebUsers skip this user instead of failing the decode.
			return null;
		}
	}
	
	private static void processWebGroups(Node e, SecureFormVO f) throws NoDataFoundException
	{
		List<WebGroupVO> groups = new ArrayList<WebGroupVO>();
		WebGroupVO group = null;
		String tmp = null;
		for(int i = 0; i < e.getChildNodes().getLength(); i++)
		{
			Node n = e.getChildNodes().item(i);
			
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				tmp = ((Element)n).getTextContent();
				group = getWebGroup(tmp, f.getName());
				if(group!=null)
					groups.add(group);
			}
		}
		f.setWebGroups(groups);
	}
	
	private static WebGroupVO getWebGroup(String loginId_p, String formName_p) throws NoDataFoundException
	{
		WebGroupDAO usrDao = WebGroupDAOImpl.getInstance();
		
		try
		{
			// Same pattern as getWebUser: the trimmed name is looked up, a missing group becomes
			// NoDataFoundException with the form name, and a DAO failure is logged and yields null
			// so the group is skipped.
			return usrDao.findWebGroup(loginId_p.trim());
		}
		catch (NoDataFoundException e)
		{
			String m = MessageFormat.format(getBundleString("error.groupsNotExist"), formName_p);
			throw new NoDataFoundException(m);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Copies every attribute of the element into a name-to-value map; XML forbids repeated
	 * attribute names on one element, so no entry is overwritten.
	 */
	private static Map<String,String> getSettings(Element e)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(e.getAttributes() == null)
			return map;
		for(int i = 0; i < e.getAttributes().getLength(); i++)
		{
			Node n = e.getAttributes().item(i);
			
			if(n.getNodeType() == Node.ATTRIBUTE_NODE)
			{
				Attr at = (Attr)n;
				map.put(at.getName(), at.getValue());
			}
		}
		
		return map;
	}
	
	private static void processOptionsAndParams(Node n, SFAbstractComponent cmp)
	{
		List<ValueOption> options = new ArrayList<ValueOption>();
		List<SFQueryParameter> params = new ArrayList<SFQueryParameter>();
		ValueOption option = null;
		SFQueryParameter param = null;
		for(int i = 0; i < n.getChildNodes().getLength(); i++)
		{
			Node cn = n.getChildNodes().item(i);
			if (cn.getNodeType() == Node.ELEMENT_NODE)
			{
				Element ce = (Element)cn;
				// Tags are matched ignoring case, so Option or PARAMETER count too; other child
				// tags are skipped.
				if("option".equalsIgnoreCase(ce.getNodeName()))
				{
					option = new ValueOption();
					option.setLabel(ce.getAttribute("label"));
					option.setValue(ce.getAttribute("value"));
					option.setDescription(ce.getAttribute("description"));
					// Boolean.valueOf gives true only for "true" in any case; a missing attribute
					// reads as the empty string and gives false.
					option.setDefaultValue(Boolean.valueOf(ce.getAttribute("defaultValue")));
					options.add(option);
				}
				else if("parameter".equalsIgnoreCase(ce.getNodeName()))
				{
					param = new SFQueryParameter();
					param.setValue(ce.getAttribute("value"));
					params.add(param);
				}
			}
		}
		// The two checks run independently, so a component of both kinds gets both lists; the
		// lists are set even when empty, replacing what the component held.
		if(cmp.getType().isOptionsComponent())
			((OptionsComponent)cmp).setOptions(options);
		if(cmp.getType().isParamsComponent())
			((ParametersComponent)cmp).setParameters(params);
	}
	
	/**
	 * Maps one element name to the matching form setter; names that match no branch are ignored.
	 * createdOn and modifiedOn hold epoch milliseconds, so "1500" becomes a Timestamp 1.5 seconds
	 * after the epoch. A non-numeric type, createdOn, modifiedOn, componentSequence or
	 * componentVersion throws NumberFormatException out of decode.
	 */
	private static void applySetting(SecureFormVO f, String name, String value)
	{
		// This test stands apart from the else-if chain below, but no other branch checks name, so
		// a name element sets only the name.
		if("name".equals(name))
			f.setName(value);
		
		if("description".equals(name))
			f.setDescription(value);
		else if("type".equals(name))
			f.setFormType(SFType.parse(Integer.valueOf(value)));
		else if("domain".equals(name))
			f.setDomain(DomainAPI.getDomain(value));
		else if("title".equals(name))
			f.setTitle(value);
		else if("instructions".equals(name))
			f.setInstructions(value);
		else if ("status".equals(name))
			f.setStatus(SFStatus.parse(value));
		else if("publicAccess".equals(name))
			f.setPublicAccess(Boolean.parseBoolean(value));
		else if("publicURL".equals(name))
			f.setPublicURL(value);
		else if("includeBranding".equals(name))
			f.setIncludeBranding(Boolean.parseBoolean(value));
		else if("redirectOnSuccess".equals(name))
			f.setRedirectOnSuccess(Boolean.parseBoolean(value));
		else if("redirectOnSuccessURL".equals(name))
			f.setRedirectOnSuccessURL(value);
		else if("createdBy".equals(name))
			f.setCreatedBy(value);
		else if("createdOn".equals(name))
			f.setCreatedOn(new Timestamp(Long.valueOf(value)));
		else if("modifiedBy".equals(name))
			f.setModifiedBy(value);
		else if("modifiedOn".equals(name))
			f.setModifiedOn(new Timestamp(Long.valueOf(value)));
		else if("projectLocation".equals(name))
			f.setProjectLocation(value);
		else if("runUser".equals(name))
			f.setRunUser(value);
		else if("userPassword".equals(name))
		{
			try
			{
				// On a CryptoException the error is logged and the password is set to the empty
				// string rather than failing the decode.
				f.setUserPassword(EncryptionTool.decryptPassword(value));
			}
			catch (CryptoException e)
			{
				LOGGER.error(e.getMessage(), e);
				f.setUserPassword("");
			}
		}
		else if("jobName".equals(name))
			f.setJobName(value);
		else if("componentSequence".equals(name))
			f.setComponentSequence(Integer.parseInt(value));
		else if("componentVersion".equals(name))
			f.setComponentVersion(Integer.parseInt(value));
        else if("webClientEnabled".equals(name))
            f.setWebClientEnabled(Boolean.valueOf(value));
        else if("soapEnabled".equals(name))
            f.setSoapEnabled(Boolean.valueOf(value));
        else if("restEnabled".equals(name))
        	f.setRestEnabled(Boolean.valueOf(value));
        else if("allowEmbedding".equals(name))
        	f.setAllowEmbedding(EmbeddingPermission.parse(value));
        else if("allowEmbeddingFrom".equals(name))
        	f.setAllowEmbeddingFrom(value);
	}
	
	/**
	 * Messages use the system log locale from DPASettings, not the locale passed to decode; a key
	 * absent from the bundle raises MissingResourceException.
	 */
	private static String getBundleString(String key_p)
	{
		ResourceBundle bnd = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportSecureFormActionMessages", 
				DPASettings.getCurrentSettings().getSystemLogLocale());
		
		return bnd.getString(key_p);
	}
}
