/*
 * Loads and formats the answers of one submitted form for an admin detail page. The constructor
 * fetches the payload's variables and output files from SecureFormAPI. It then rewrites each
 * variable's name into a full path through its parent groups, such as address[2]['city'][1], and
 * drops the group entries themselves from the displayed list. formattedValue turns option and file
 * answers into comma separated text. A DAOException during loading is logged and shown as a
 * generic error, and any list not yet fetched stays null.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.secureform.SFComponentType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadOptionVO;
import com.evtenia.ga.data.db.secureform.PayloadVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.secureform.PayloadUI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.secureform.ViewSecureFormSubmittedForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for viewing a submitted form.
 * 
 */
public class ViewSubmittedForm implements Serializable
{
	private static final long serialVersionUID = -8678989455720785452L;
	
	private static Logger LOGGER = LoggerFactory.getLogger(ViewSecureFormSubmittedForm.class);
	private PayloadUI payload = null;
	private List<PayloadVariableVO> variables = null;
	private SecureFormVO form = null;
	private List<PayloadFileVO> outputFiles = null;
	/**
	 * Keyed by component id; holds clones taken before renaming, so parent lookups see the
	 * original names.
	 */
	private Map<String, PayloadVariableVO> variableMap = null;
	
	public ViewSubmittedForm(PayloadUI payload)
	{
		this.payload = payload;
		loadVariables();
	}
	
	private void loadVariables()
	{
		variableMap = new HashMap<String, PayloadVariableVO>();
		try
		{
			variables = SecureFormAPI.getPayloadVariables(payload.getId());
			
			outputFiles = SecureFormAPI.getOutputFiles(payload.getId());
			// The map must be complete before any renaming, since a child may come before its
			// parent in the list.
			for (PayloadVariableVO var : variables)
			{
				PayloadVariableVO variableClone = var.clone();
				variableMap.put(variableClone.getComponentId(), variableClone);
			}
			for (PayloadVariableVO var : variables)
			{
				var.setVariableName(addPrefix(var, null));
			}
			// Groups are removed only after every name is built, because their names were needed
			// as prefixes.
			variables.removeIf(x -> SFComponentType.COMPONENT_GROUP.equals(x.getType()));
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
		}
	}
	
	/**
	 * Gets the payload.
	 * @return the payload
	 */
	public PayloadUI getPayload()
	{
		return payload;
	}

	
	/**
	 * Gets the list of variables associated to the payload.
	 * @return The list of variables.
	 */
	public List<PayloadVariableVO> getVariables()
	{
		return variables;
	}
	
	/**
	 * Sets the list of variables associated to the payload.
	 * @param variables The list of variables.
	 */
	public void setVariables(List<PayloadVariableVO> variables)
	{
		this.variables = variables;
	}
	
	/**
	 * Formatted String variable label (for multi check, multi select, file upload).
	 * @param var variable
	 * @return label
	 */
	public String formattedValue(PayloadVariableVO var)
	{
		// Options take precedence over files, and an empty list counts as absent, falling back to
		// the plain value; each option is shown as its value followed by its label in parentheses.
		if (var.getOptions() != null && var.getOptions().size() > 0)
		{
			List<String> optionList = new ArrayList<String>(var.getOptions().size());
			for (PayloadOptionVO option : var.getOptions())
			{
				optionList.add(option.getOptionValue() + " (" + option.getOptionLabel() + ")");
			}
			return CollectionsUtilities.listToCSV(optionList, true);
		}
		else if (var.getFiles() != null && var.getFiles().size() > 0)
		{
			List<String> fileList = new ArrayList<String>(var.getFiles().size());
			for (PayloadFileVO file : var.getFiles())
			{
				fileList.add(file.getFileName());
			}
			return CollectionsUtilities.listToCSV(fileList, true);
		}
		else
		{
			return var.getVariableValue();
		}
	}
	
	public SecureFormVO getForm()
	{
		return form;
	}

	/**
	 * Gets list of form output files.
	 * @return list of form output files
	 */
	public List<PayloadFileVO> getOutputFiles()
	{
		return outputFiles;
	}
	
	/**
	 * get formatted name.
	 * @param var PayloadVariableVO
	 * @return formatted name or label
	 */
	public String getFormattedName(PayloadVariableVO var)
	{
		return var.getVariableName();
	}
	
	/**
	 * Walks up the parent chain recursively, putting each ancestor's indexed name in front.
	 * Example: city with index 0 under group address with index 1 and no parent gives ['city'][1],
	 * then address[2] plus that gives address[2]['city'][1].
	 */
	private String addPrefix(PayloadVariableVO ppv, String suffix)
	{
		String prefix = getIndexedName(ppv);
		if (suffix != null)
		{
			prefix += suffix;
		}
		if(ppv.getParentId() != null)
		{
			return addPrefix(variableMap.get(ppv.getParentId()), prefix); 
		}
		return prefix;
	}

	private String getIndexedName(PayloadVariableVO ppv)
	{
		String prefix = ppv.getVariableName();
		if (ppv.getParentId() != null)
		{
			// Only names of components inside a group take the quoted bracket form, so a top-level
			// name stays bare.
			prefix = "['"+ prefix + "']";
		}
		if (ppv.getIndex() == null)
		{
			return prefix;
		}

		// The index is shown one higher than stored, so index 0 appears as [1].
		return prefix + "[" + (ppv.getIndex().intValue() + 1) + "]";
	}
}
