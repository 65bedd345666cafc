package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.projects.resources.Resource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts XML into an Action object model.
 */
public class ActionXMLDecoder 
{
	
	/**
	 * Target action for the XML.
	 */
	private Action action = null;
	
	/**
	 * Contains any compile errors.
	 */
	private List<Message> errors = null;
	
	/*
	 * Design time decoding is slightly different because it does not attempt to 
	 * load resources from the database.
	 */
	private boolean designTime = false;
	
	private int domainId = 0;
	
	/**
	 * Creates a default instance of this class.
	 */
	public ActionXMLDecoder()
	{
		this(false, -1);
	}
	
	/**
	 * Creates a default instance of this class with a design time
	 * flag for loading data from the DB during the decoding process. 
	 */
	public ActionXMLDecoder(boolean designTime, int domainId)
	{
		this.designTime = designTime;
		this.domainId = domainId;
	}
	
	/**
	 * Sets the design time flag.
	 * @param designTime Whether or not this is design time.
	 */
	public void setDesignTime(boolean designTime)
	{
		this.designTime = designTime;
	}
	
	/**
	 * @return The design time flag.
	 */
	public boolean isDesignTime()
	{
		return designTime;
	}
	
	/**
	 * Converts the contents of the input stream into an action object model. 
	 * @param ins Input stream containing XML.
	 * @return Action object model for the XML contents.
	 * @throws EncodingException
	 */
	public Action decode(InputStream ins)
	throws EncodingException
	{
		errors = new ArrayList<Message>();
		Document doc = null;
		
		try
		{
			doc = XMLUtilities.parse(ins);
			Element rootElement = doc.getDocumentElement();
			String tagName = rootElement.getTagName();

			// Root tag names are compared case-insensitively. "callProject" maps to the remote
			// action, not the local one.
			if(tagName.equalsIgnoreCase("callProject"))
				action = new CallRemoteProjectAction(domainId);
			else if(tagName.equalsIgnoreCase("callLocalProject"))
				action = new CallLocalProjectAction(domainId);
			else if(tagName.equalsIgnoreCase("email"))
				action = new EmailAction(domainId);
			else if (tagName.equalsIgnoreCase("delete"))
				action = new DeleteAction(domainId);
			else if (tagName.equalsIgnoreCase("move"))
				action = new MoveAction(domainId);
			else if (tagName.equalsIgnoreCase("exec"))
				action = new ExecAction(domainId);
			else if (tagName.equalsIgnoreCase("rename"))
				action = new RenameAction(domainId);
			else if (tagName.equalsIgnoreCase("copy"))
				action = new CopyAction(domainId);
			else
			{
				errors.add(new Message(Message.Severity.ERROR, "Invalid action XML."));
				return null;
			}

			processNode(action, rootElement);
			return action;
		}
		catch(Throwable e)
		{
			// Parse and setup failures are not thrown; they are recorded in errors and null is
			// returned, so callers must check getErrors().
			errors.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		
		return null;
	}

	/**
	 * Processes the XML node.
	 * @param parent Parent of this node.
	 * @param node Node to be processed.
	 */
	private void processNode(ActionComponent parent, Node node)
	{
		switch(node.getNodeType())
		{
			case Node.ELEMENT_NODE:
				processElementNode(parent, (Element) node);
				break;
			case Node.CDATA_SECTION_NODE:
				processCDATANode(parent, node);
				break;
		}
	}
	
	/**
	 * Processes the XML node containing CDATA XML characters. 
	 * @param parent Parent of the node with the CDATA.
	 * @param node Node with the CDATA.
	 */
	private void processCDATANode(ActionComponent parent, Node node)
	{
		String nodeValue = node.getNodeValue();
		
		try
		{
			Method setMethod = 
				parent.getClass().getMethod("setText", new Class[]{String.class});
			
			setMethod.invoke(parent, nodeValue);
		}
		catch(NoSuchMethodException nsme)
		{
			String parentName = node.getParentNode().getNodeName();
            String cdataName = node.getNodeName();
			errors.add(CommonMessages.getUnknownElementError(parentName, parentName, cdataName));
		}
		catch(InvocationTargetException ite)
		{
			Throwable sourceException = ite.getCause();

			if(sourceException != null)
				errors.add(new Message(sourceException));
			else
				errors.add(new Message(ite));
		}
		catch(Throwable e)
		{
			errors.add(new Message(e));
		}
	}
	
	/**
	 * Processes the specified XML element node.
	 * @param parent Parent of the specified component.
	 * @param element Element node to be processed. 
	 */
	private void processElementNode(ActionComponent parent, Element element)
	{
		// No new component is created here; attributes and children apply to the given component,
		// while child components come from the create methods in processChildNodes.
		ActionComponent component = parent;

		configureAttributes(component, element);
		processChildNodes(component, element);
	}

	/**
	 * Configures the attributes for the specified XML node. 
	 * @param component Component to be configured.
	 * @param element Source XML node for configuring the component.
	 */
	private void configureAttributes(ActionComponent component, Element element)
	{
		NamedNodeMap map = element.getAttributes();
		String tagName = element.getTagName();
		
		for(int x = 0; x < map.getLength(); x++)
		{
			Node attribute = map.item(x);
			String attributeName = attribute.getNodeName();
			String value = attribute.getNodeValue();

			// An attribute whose name ends in "resourceId" (any case) is also resolved to a
			// Resource at run time; after that it still goes through the ordinary setter below.
			if ((attributeName.toLowerCase().endsWith("resourceId".toLowerCase())) && 
					(!designTime))
			{
				//Attempt to get the resource for the action component from the 
				//database and set it on the component.
				Resource resource = loadResource(component, element.getTagName(), 
						attributeName, value);
				
				try 
				{
					ActionComponent.class.cast(component).getClass().getMethod("setResource", new Class[]{Resource.class}).invoke(component, resource);
				} 
				catch(NoSuchMethodException nsme) 
				{
					errors.add(CommonMessages.getUnknownAttributeError(tagName, tagName, attributeName));
				} 
				catch(InvocationTargetException ite) 
				{
					Throwable sourceException = ite.getCause();
	
					if(sourceException != null)
						errors.add(new Message(sourceException.getMessage()));
					else
						errors.add(new Message(ite));
				} 
				catch(Throwable e) 
				{
					errors.add(new Message(e));
				}
			
			}
			//Now process like normal
			String attributeWriteMethodName = TriggerUtilities.getAttributeWriteMethod(attributeName);
			Method setAttributeValueMethod = null;
	
			try
			{
				setAttributeValueMethod = component.getClass().getMethod(attributeWriteMethodName, new Class[]{String.class});
				setAttributeValueMethod.invoke(component, new Object[]{value});
			}
			catch(NoSuchMethodException nsme)
			{
				errors.add(CommonMessages.getUnknownAttributeError(tagName, tagName, attributeName));
			}
			catch(InvocationTargetException ite)
			{
				Throwable sourceException = ite.getCause();

				if(sourceException != null)
					errors.add(new Message(sourceException.getMessage()));
				else
					errors.add(new Message(ite));
			}
			catch(Throwable e)
			{
				errors.add(new Message(e));
			}
		}
	}
	
	/**
	 * Loads the resource for the specified action component. 
	 * @param component Action component which has the resource.
	 * @param tagName Name of the action component element/tag.
	 * @param attributeName Name of the attribute describing the resource.
	 * @param value ID of the resource to load.
	 * @return The resource.
	 */
	private Resource loadResource(ActionComponent component, 
			String tagName, String attributeName, String value)
	{
		String resourceId = null;
		
		try
		{
			resourceId = value;
			String type = getResourceType(component, attributeName);
			SystemSession session = new SystemSession();		
			return ResourceAPI.getDetails(session, type, resourceId, domainId)
					.getResourceObject();
		}
		catch(Throwable e)
		{
			errors.add(new Message(Message.Severity.ERROR, e.getMessage()));
		}
		
		return null;
	}
	
	/**
	 * @return Gets the resource type for the component.
	 */
	private String getResourceType(ActionComponent component, String attributeName) 
		throws SecurityException, IllegalArgumentException, 
		IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		String methodName = "getResourceType";
		String type = null;
		Method m = null;
		
		//First attempt way with the param.
		try
		{
			// The one-argument getResourceType(String) is tried first so that a component with
			// several resource attributes can tell them apart.
			m = component.getClass().getMethod(methodName, new Class[]{String.class});
			type = String.class.cast(m.invoke(component, new Object[]{attributeName}));
		}
		catch(NoSuchMethodException nsme)
		{
			//Then attempt without the param.
			m = component.getClass().getMethod(methodName, (Class[]) null);
			type = String.class.cast(m.invoke(component, (Object[]) null));
		}

		return type;
	}

	/**
	 * Processes the children of the component from the specified element.
	 * @param parent Component for which the new components will be children.
	 * @param element Element to be processed.
	 */
	private void processChildNodes(ActionComponent parent, Element element)
	{
		NodeList children = element.getChildNodes();
		
		for(int x = 0; x < children.getLength(); x++)
		{
			Node childNode = children.item(x);
				
			if(childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String elementName = childNode.getNodeName();
				Method createElementMethod = null;
				ActionComponent component = null;
				
				try
				{
					String methodName = TriggerUtilities.getElementCreateMethod(elementName);
					createElementMethod = ActionComponent.class.cast(
							parent).getClass().getMethod(methodName, (Class[]) null);

					component = (ActionComponent) createElementMethod.invoke(
							parent, (Object[]) null);
					
					processNode(component, childNode);
				}
				catch(NoSuchMethodException nsme)
				{
					errors.add(CommonMessages.getUnknownElementError(element.getTagName(), element.getTagName(), elementName));
				}
				catch(InvocationTargetException ite)
				{
					Throwable sourceException = ite.getCause();

					if(sourceException != null)
						errors.add(new Message(sourceException));
					else
						errors.add(new Message(ite));
				}
				catch(Throwable e)
				{
					errors.add(new Message(e));
				}
			}
			else
			{
				// Non-element children such as CDATA are applied to the parent itself; text and
				// comment nodes are dropped by processNode.
				processNode(parent, childNode);
			}
		}
	}
	
	/**
	 * @return List of compile errors that occurred when compiling the XML.
	 */
	public List<Message> getErrors() 
	{
		return this.errors;
	}
	
	/**
	 * Test rig for manual testing.
	 */
	public static void main(String[] args)
	{
		ActionXMLDecoder decoder = new ActionXMLDecoder(true, -1);
		ActionXMLEncoder encoder = new ActionXMLEncoder();
		String xmlSource = "<callProject resourceId=\"res1\" user=\"sampleuser\" password=\"pass1\" " +
				"project=\"/Test\"><variable name=\"variable1\" value=\"value1\" />" +
				"<variable name=\"variable2\" value=\"value2\" /></callProject>";
		InputStream ins = null;
				
		try
		{
			byte[] buf = null;
			ins = new ByteArrayInputStream(xmlSource.getBytes());			
			long startTime = System.currentTimeMillis();
			Action a = decoder.decode(ins);
			buf = encoder.encode(a);
			long endTime = System.currentTimeMillis();
			
			System.out.println(a);
			System.out.println(buf);
			System.out.println("Compiled in: " + (endTime - startTime) + " ms");
		}
		catch(EncodingException ee)
		{
			ee.printStackTrace();
		}
		finally
		{
			if(ins != null)
				try { ins.close(); } catch(IOException e) { }
		}
		
		List<Message> errors = decoder.getErrors();
	  	  
	  	for(Iterator<Message> iter = errors.iterator(); iter.hasNext();)
	  		System.out.println(iter.next().getSummary());
	}
}
