package com.evtenia.dpa.services.triggers.action;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.VariableNotFoundException;
import com.evtenia.dpa.dao.AttributeDAO;
import com.evtenia.dpa.dao.AttributeVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.services.DataType;
import com.evtenia.dpa.services.events.BaseEvent;
import com.evtenia.ga.core.PopupVariable;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.variable.StaticVariable;
import com.evtenia.ga.ui.core.datamodel.list.PopupVariableDataModel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for an action component.
 */
public abstract class ActionComponent implements Serializable 
{
	/**
	 * Serial version UID for this class.
	 */
	private static final long serialVersionUID = -4150746352606166505L;
	
	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ActionComponent.class);
	
	/**
	 * Regular expression pattern for identifying variable references in strings.
	 */
	public static final Pattern PROPERTY_PATTERN = Pattern.compile("\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Regular expression pattern for identifying that a string is only a variable reference.
	 */
	public static final Pattern PROPERTY_ONLY_PATTERN = Pattern.compile("^\\$\\{[a-zA-Z][a-zA-Z0-9._]*\\}$", Pattern.CASE_INSENSITIVE);

	/**
	 * Parent of this component.
	 */
	private ActionComponent parent = null;
	
	/**
	 * List of child components for this component.
	 */
	private List<ActionComponent> children = null;

	/**
	 * List of variables currently available for this item
	 */
	private List<PopupVariable> popupVariables = null;
	
	/**
	 * Contains a list of all available variable models for display in 
	 * the variables combobox.
	 */
	private PopupVariableDataModel popupVariablesDisplay = null;
	
	private PopupVariable selectedVariable = null;
	
	/**
	 * Constructs an instance capable of creating children.
	 * @param parent The parent of this component.
	 */
	public ActionComponent(ActionComponent parent)
	{
		this.parent = parent;
		children = new ArrayList<ActionComponent>(0);
		
		popupVariables = new ArrayList<PopupVariable>();
	}
	
	/**
	 * @return Parent of this action component.
	 */
	public ActionComponent getParent() 
	{
		return parent;
	}

	/**
	 * @return List of this action component's child components.
	 */
	public List<ActionComponent> getChildren() 
	{
		return children;
	}

	/**
	 * Adds the specified child component to this component.
	 * @param component Component to be added.
	 */
	public void addChild(ActionComponent component)
	{
		children.add(component);
	}
	
	public void removeChild(ActionComponent component)
	{
		children.remove(component);
	}
	
	/**
	 * @return The root project to which this component belongs.
	 */
	public Action getProject()
	{
		ActionComponent component = this;
		
		// Walks to the top of the parent chain; the cast assumes the root is always an Action and
		// throws ClassCastException otherwise.
		while(component.parent != null)
			component = component.parent;
			
		return (Action) component;
	}
	
	/**
	 * @return Gets the name suitable for use as an element in XML
	 * that represents an instance of this type.
	 */
	public abstract String getTagName();

	/**
	 * @return Gets the descriptive label for this type of action.
	 */
	public abstract String getLabel();

	/**
	 * Performs design-time validation.
	 */
	public abstract void validate() throws ValidationException;
	
	/**
	 * Performs run-time validation.
	 */
	public abstract void internalValidate(BaseEvent event) throws ExecutionException;
		
	/**
	 * Loads the popup variables for this component.
	 */
	public void loadPopupVariables(int domainId)
	{
		// Rebuilds the list from scratch each call, so calling again for another domain drops the
		// previous domain's attributes.
		popupVariables = new ArrayList<PopupVariable>();
		
		List<PopupVariable> listDisplay = new ArrayList<PopupVariable>();

		StaticVariable instVar = new StaticVariable(
				"system.instanceName",
				"The value of this variable will be the name for " +
				"this GoAnywhere instance",
				DPASettings.getCurrentSettings().getEnvironmentName());
		// system.instanceName is added to popupVariables but not to listDisplay, so it can be
		// resolved in expressions but is not offered in the combobox.
		popupVariables.add(instVar);
		
		instVar = new StaticVariable(
				"system.environment",
				"The name of this GoAnywhere environment " +
				"defined in the Global Settings",
				DPASettings.getCurrentSettings().getEnvironmentName());
		popupVariables.add(instVar);
		listDisplay.add(instVar);
		
		instVar = new StaticVariable(
				"system.emptyString",
				"The value of this variable will be an " +
				"empty string",
				"");
		popupVariables.add(instVar);
		listDisplay.add(instVar);
		
		//Add the event attribute variables of the domain.
		AttributeDAO attributeDAO = RDBMSDAOFactory.getInstance().getAttributeDAO();
			
		try 
		{
			List<AttributeVO> attributes = attributeDAO.getAttributes(domainId);
			Iterator<AttributeVO> attributeIterator = attributes.iterator();
			
			while(attributeIterator.hasNext())
			{
				AttributeVO attributeVO = attributeIterator.next();
					
				String name = attributeVO.getName();
				String description = attributeVO.getDescription();
				
				EventVariable eVar = new EventVariable(name, description, attributeVO.getDataType());
				
				popupVariables.add(eVar);
				listDisplay.add(eVar);
			}
		} 
		catch(DAOException e) 
		{
			LOGGER.error(e.getMessage(), e);
		}
		
		popupVariablesDisplay = new PopupVariableDataModel(listDisplay);

	}
	
	/**
	 * Expands variable references in the specified event.
	 * @param value Value to expand.
	 * @param event Event expected to have attributes for current values.
	 * @return Expanded string.
	 */
	public String expandVariables(String value, BaseEvent event)
	{
		// A "$$" pair is an escaped literal dollar sign: the limit of -1 keeps trailing empty
		// parts, so "a$$" gives ["a", ""] and comes back as "a$". Because each part is expanded
		// separately, "$${x}" stays as the literal text "${x}".
		String[] parts = value.split("\\$\\$", -1);
		StringBuffer sb = new StringBuffer(value.length());
		
		for(int x = 0; x < parts.length; x++)
		{
			if(x > 0)
				sb.append("$");
				
			sb.append(replaceVariableReferences(parts[x], event));
		}

		return sb.toString();
	}
	

	/**
	 * Checks if the entire value is a variable; if so, retrieves it.
	 * @param value Value to resolve.
	 * @param event Event expected to have the proper attributes.
	 * @return Expanded attribute object. If the value is not a single variable
	 * reference, an empty string is returned.
	 */
	public Object expandObjectVariable(String value, BaseEvent event)
	{
		value = value.trim();
		//We check to see if we have a SINGLE variable reference. If so, 
		//return its value.
		Matcher m = PROPERTY_ONLY_PATTERN.matcher(value);

		if(m.find())
		{
			// PROPERTY_ONLY_PATTERN is anchored, so the match spans the whole trimmed value and at
			// most one reference can be found.
			String variableName = value.substring(m.start() + 2, m.end() - 1);
			PopupVariable v = getVariableByName(variableName);
			
			// Any variable that is not an EventVariable is cast to StaticVariable, so a third kind
			// of PopupVariable would fail here with a ClassCastException.
			if(v instanceof EventVariable)
				return ((EventVariable) v).getValue(event);
			else
				return ((StaticVariable) v).getValue();
		}
		else
			return "";
	}
	
	/**
	 * If an attribute is used as the value, we get the datatype. If not, we 
	 * assume a string/literal was supplied and return STRING.
	 * @param value Value to check.
	 * @return Datatype of the value. If no variable in the string, we assume
	 * a string/literal was supplied and return STRING.
	 */
	public DataType findDataType(String value)
	{
		value = value.trim();
		//We check to see if we have a SINGLE variable reference. If it is a single
		//variable check it's datatype.
		Matcher m = PROPERTY_ONLY_PATTERN.matcher(value);

		int matchCount = 0;
		String variableName = null;
		
		// With the anchored pattern this loop finds at most one match, so matchCount is either 0
		// or 1.
		while(m.find()) 
		{
			matchCount++;
			variableName = value.substring(m.start() + 2, m.end() - 1);
		}

		if(matchCount == 1)
		{
			PopupVariable v = getVariableByName(variableName);
			
			if(v instanceof EventVariable)
				return ((EventVariable) v).getDataType();
		}
		
		return DataType.STRING;
	}
	
	/**
	 * @return The list of PopupVariables
	 */
	public List<PopupVariable> getPopupVariables() 
	{
		return popupVariables;
	}

	/**
	 * @return Gets the popup variable display.
	 */
	public PopupVariableDataModel getPopupVariablesDisplay() 
	{
		return popupVariablesDisplay;
	}

	/**
	 * Takes a string containing variable references of the form ${...} and replaces the
	 * variable references with their corresponding values in the event.
	 * @param value Value to be expanded. 
	 * @param event Event containing values for replacing variable references.
	 * @return Expanded string.
	 */
	private String replaceVariableReferences(String value, BaseEvent event)
	{
		Matcher m = PROPERTY_PATTERN.matcher(value);
		StringBuffer sb = new StringBuffer();
		
		while(m.find())
		{
			// Skipping the leading "${" and trailing "}" leaves the bare name, for example
			// "${file.name}" gives "file.name".
			String variableName = value.substring(m.start() + 2, m.end() - 1);
			// An unknown name throws VariableNotFoundException out of the whole expansion rather
			// than leaving the reference in place.
			PopupVariable popupVariable = getVariableByName(variableName);
			String replacement = null;
			
			if(popupVariable instanceof EventVariable)
				replacement = String.valueOf(((EventVariable) popupVariable).getValue(event));
			else
				replacement = ((StaticVariable) popupVariable).getValue();

			// Backslashes are doubled first and dollar signs escaped second, so appendReplacement
			// emits the value literally instead of reading "$1" as a group reference; reversing
			// the order would double the backslashes added for the dollars.
			replacement = replacement.replaceAll("\\\\", "\\\\\\\\");
			replacement = replacement.replaceAll("\\$", "\\\\\\$");
			
			m.appendReplacement(sb, replacement);
		}
		
		m.appendTail(sb);

		return sb.toString();
	}
	
	/**
	 * Gets the popup variable for the specified variable name.
	 * @param name Name of variable.
	 * @return Popup variable for the specified name.
	 */
	public PopupVariable getVariableByName(String name)
	{
		for(PopupVariable v : popupVariables)
		{
			// The first variable with a matching name wins, and the comparison is case-sensitive
			// even though the patterns are not.
			if(name.equals(v.getName()))
				return v;
		}
		
		throw new VariableNotFoundException("Variable not found: " + name);
	}
	
	/**
	 * Resolves the canonical path.
	 * @param fileName Name of file to resolve.
	 * @return Resolved path.
	 */
	public File resolveFile(String fileName)
	{
		File rawFile = new File(fileName);
		
		try
		{
			File canonicalFile = rawFile.getCanonicalFile();
			
			return canonicalFile;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// If canonicalization fails, the path is returned as given, without being made absolute or
		// normalized.
		return rawFile;
	}
	
	/**
	 * @see FileSystemUtilities#resolveLocalOrNetworkFile(int, String)
	 */
	public BaseFile resolveBaseFile(int domainId, String fileName) throws FileSystemException
	{
		BaseFile thebf = FileSystemUtilities.resolveLocalOrNetworkFile(domainId, fileName);
		
		if(thebf.isLocalFile())
		{
			try 
			{
				// Local files are wrapped again around their canonical path; network files are
				// returned unchanged.
				return new LocalFile(domainId, ((LocalFile) thebf).getWrappedFile().getCanonicalFile());
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return thebf;
			}
		}
		else
			return thebf;
	}

	public PopupVariable getSelectedVariable() 
	{
		return selectedVariable;
	}

	public void setSelectedVariable(PopupVariable selectedVariable) 
	{
		this.selectedVariable = selectedVariable;
	}
}
