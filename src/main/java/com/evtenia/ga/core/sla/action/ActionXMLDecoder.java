/*
 * Turns action XML into an Action tree: it parses the document, picks the Action class from the
 * root tag, then walks the DOM recursively. Each element's attributes go into its component
 * through reflective setter calls. Each child element's component comes from a reflective call to
 * a no-argument create method on its parent's component, and CDATA text goes to a setText method.
 * Problems found during the walk are collected in the errors list instead of stopping decoding, so
 * a returned action can still come with errors that callers read through getErrors.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementUtilities;
import com.evtenia.ga.projects.resources.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionXMLDecoder {
	/**
	 * Last action built by decode; it is reassigned whenever the root tag matches a known action
	 * and is what decode returns.
	 */
	private Action action = null;
	/**
	 * Messages from the latest decode call; null until decode first runs, then replaced with a
	 * fresh list on every call.
	 */
	private List<Message> errors = null;
	/**
	 * When true, resource-id attributes are only written as strings and no resource lookup is
	 * made.
	 */
	private boolean designTime=false;
	/**
	 * Domain passed to every created action and to resource lookups; -1 is the value set by the
	 * no-argument constructor and used by main.
	 */
	private int domainId=-1;

	/**
	 * Creates a new instance of ActionXMLDecoder.
	 */
	public ActionXMLDecoder() {
		designTime=false;
		domainId=-1;
	}

	public ActionXMLDecoder(boolean designTime,int domainId) {
		this.designTime=designTime;
		this.domainId=domainId;
	}
	
	public void setDesignTime(boolean designTime) {
		this.designTime=designTime;
	}
	
	public boolean isDesignTime() {
		return designTime;
	}
	
	/**
	 * Returns null for an unrecognised root tag and for any Throwable that reaches this method,
	 * adding one message each time. Errors inside the walk are caught in the helper methods, so
	 * they do not make decode return null.
	 */
	public Action decode(InputStream xmlBytes) throws EncodingException {
		errors = new ArrayList<Message>();

		try {
			//Get the xml document.
			Document document = XMLUtilities.parse(xmlBytes);

			//Get the root element node.
			Element rootElement = document.getDocumentElement();

			//Create the action matching the root element's tag name.
			String tagName = rootElement.getTagName();
			// Root tag matching ignores case, so "CallProject" and "callProject" both pick
			// CallProjectAction.
			if(tagName.equalsIgnoreCase("none")) {				
				action=new NoAction(null,domainId);
			} else if(tagName.equalsIgnoreCase(CallProjectAction.TAG_NAME)) {				
				// false means no default eventName variable is added, so the variables come only
				// from the XML's child elements.
				action=new CallProjectAction(false,domainId);
			} else if(tagName.equalsIgnoreCase("email")) {
				action=new EmailAction(domainId);
			} else {
				errors.add(new Message(Message.Severity.ERROR,"Invalid action XML."));
				return null;
			}
			
			//Recursively process the xml document node by node.
			processNode(action, rootElement);
		
		} catch (Throwable e) {
			errors.add(new Message(Message.Severity.ERROR, e.getMessage()));			
			return null;
		}

		return action;
	}

	/**
	 * Only element and CDATA nodes are acted on; text, comment and other node types are skipped
	 * without an error.
	 */
	private void processNode(ActionComponent ac, Node node) {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:		
			processElementNode(ac, (Element) node);
			break;
		case Node.CDATA_SECTION_NODE:
			processCDATANode(ac, node);
			break;

		}
	}

	private void processCDATANode(ActionComponent ac, Node node) {
		String cdata = node.getNodeValue();
		try {
			// The component must expose a public setText(String); getMethod finds public methods
			// only, inherited ones included.
			Method cdataMethod = ac.getClass().getMethod("setText",
					new Class[] { String.class });
			cdataMethod.invoke(ac, new Object[] { cdata });
		} catch (NoSuchMethodException e) {
			// A missing setText is reported against the enclosing element's name, since the CDATA
			// node itself has no tag.
			String tagName = node.getParentNode().getNodeName();
			errors.add(CommonMessages.getUnknownElementError(tagName,
					tagName, node.getNodeName()));
		} catch (InvocationTargetException e) {
			// Reports the exception thrown inside setText rather than the reflection wrapper when
			// one is present.
			Throwable t = e.getCause();
			if (t != null) {				
				errors.add(new Message(t));
			} else {				
				errors.add(new Message(e));
			}
		} catch (Throwable e) {			
			errors.add(new Message(e));
		}
		
	}

	private void processElementNode(ActionComponent ac, Element node) {
		// Attributes are applied before children are created, so a component already holds its
		// attribute values when its children are made.
		configureAttributes(ac, node);
		processChildNodes(ac, node);
	}

	private void configureAttributes(ActionComponent ac, Element node) {
		NamedNodeMap attrs = node.getAttributes();
		String tagName = node.getTagName();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String attrName = a.getNodeName();
			String attrValue = a.getNodeValue();
			// Matches any attribute whose name ends with resourceId, ignoring case, for example
			// resourceId or emailResourceId; at design time the lookup is skipped.
			if (attrName.toLowerCase().endsWith(
					"resourceId".toLowerCase())&&!designTime) {				
				// loadResource yields null when the lookup fails, and that null is still passed to
				// setResource below.
				Resource r = loadResource(ac,tagName, attrName, attrValue);
				try {
					Method readMethod = ac.getClass().getMethod(
							"setResource",
							new Class[] { Resource.class });
					readMethod.invoke(ac,
							new Object[] { r });
				} catch (NoSuchMethodException e) {
					errors.add(CommonMessages.getUnknownAttributeError(
							tagName, tagName, attrName));
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					if (t != null) {						
						errors.add(new Message(t.getMessage()));
					} else {						
						errors.add(new Message(e));
					}
				} catch (Throwable e) {					
					errors.add(new Message(e));
				}
				
			}
			
			// Every attribute, a resource id included, is also written as a plain string through
			// the setter name derived from the attribute name; a missing setter gives an
			// unknown-attribute error and the loop moves on to the next attribute.
			String writeAttrMethod = ServiceLevelAgreementUtilities
					.getAttributeWriteMethod(attrName);			

			try {
				Method writeMethod = ac.getClass().getMethod(
						writeAttrMethod,
						new Class[] { String.class });
				writeMethod.invoke(ac,
						new Object[] { attrValue });
			} catch (NoSuchMethodException e) {
				errors.add(CommonMessages.getUnknownAttributeError(
						tagName, tagName, attrName));
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t != null) {					
					errors.add(new Message(t.getMessage()));
				} else {					
					errors.add(new Message(e));
				}
			} catch (Throwable e) {				
				errors.add(new Message(e));
			}
		}
	}

	private Resource loadResource(ActionComponent ac, String tagName, String attrName,
			String Id) {
		String resourceId = Id;
		try {
			// Looks up with a new system session in this decoder's domain; any failure, including
			// one from getResourceType, is recorded as an error message and null is returned.
			return ResourceAPI.getDetails(new SystemSession(), getResourceType(ac, attrName),
					resourceId,domainId).getResourceObject();
		} catch (Throwable e) {
			errors.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		return null;
	}
	
	private String getResourceType(ActionComponent ac, String attributeName) throws SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		String type=null;
		
		try {
			// Tries getResourceType(String) with the attribute name first; only when that overload
			// does not exist does it fall back to the no-argument getResourceType.
			type=(String)ac.getClass().getMethod("getResourceType",new Class[] {String.class}).invoke(ac, new Object[] {attributeName});
		} catch (NoSuchMethodException e) {
			type=(String)ac.getClass().getMethod("getResourceType",(Class[]) null).invoke(ac, (Object[]) null);
		}
		
		return type;
	}

	private void processChildNodes(ActionComponent ac, Element node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String tagName = child.getNodeName();
				Method m = null;
				Object result = null;
				try {
					// The child's component comes from a public no-argument method on the parent's
					// component, named from the child tag; the returned object is cast to
					// ActionComponent and becomes the target for the child's whole subtree.
					String createMethod = ServiceLevelAgreementUtilities 
							.getElementCreateMethod(tagName);
					m = ac.getClass()
							.getMethod(createMethod, new Class<?>[] {  });
					result = m.invoke(ac, new Object[] {  });
					processNode((ActionComponent) result, child);
				} catch (NoSuchMethodException e) {				
					// A failure on one child is recorded and the loop continues with the next
					// sibling.
					errors.add(CommonMessages.getUnknownElementError(
							node.getTagName(), node.getTagName(), tagName));
				} catch (InvocationTargetException e) {
					Throwable t = e.getCause();
					if (t != null) {						
						errors.add(new Message(t));
					} else {						
						errors.add(new Message(e));						
					}
				} catch (Throwable e) {					
					errors.add(new Message(e));					
				}
			} else {
				// Non-element children, such as CDATA sections, are applied to the parent's
				// component.
				processNode(ac, child);
			}
			
		}
	}
	
	public List<Message> getErrors() {
		return errors;
	}

	public static void main(String[] args) {
		// Design-time decoder, so the sample's resourceId attribute is not looked up; the sample
		// is decoded, re-encoded and timed.
		ActionXMLDecoder d = new ActionXMLDecoder(true,-1);
		ActionXMLEncoder e = new ActionXMLEncoder();

		InputStream in = null;

		try {
			byte[] bytes = null;
			in = new ByteArrayInputStream(
					"<callProject resourceId=\"res1\" user=\"goanywhere\" password=\"pass1\" project=\"/Test\"><variable name=\"variable1\" value=\"value1\" /><variable name=\"variable2\" value=\"value2\" /></callProject>"
							.getBytes());
			long start = System.currentTimeMillis();
			Action a = d.decode(in);
			bytes = e.encode(a);
			long end = System.currentTimeMillis();

			System.out.println(a);
			System.out.println(bytes);

			System.out.println("Compiled in: " + (end - start) + " ms");
		} catch (EncodingException e1) {

			e1.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e1) {
					in = null;
				}
			}
		}

		// Errors are printed after the stream is closed, including when encoding threw.
		List<Message> l = d.getErrors();
		for (Message m : l) {
			System.out.println(m.getSummary());

		}

	}
}
