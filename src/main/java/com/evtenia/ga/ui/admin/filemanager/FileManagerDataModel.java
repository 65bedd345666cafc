/*
 * Presents a FilePlus list to a PrimeFaces selectable table, mapping each row to and from the key
 * given by FilePlus.getRowKey.
 */
package com.evtenia.ga.ui.admin.filemanager;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class FileManagerDataModel extends ListDataModel<FilePlus> implements SelectableDataModel<FilePlus>
{
	public FileManagerDataModel(List<FilePlus> data)
	{
		super(data);
	} 

	@SuppressWarnings("unchecked")
	public FilePlus getRowData(String rowKey)
	{
		// Linear scan that returns the first file with a matching key, or null when none matches.
		List<FilePlus> files = (List<FilePlus>) getWrappedData(); 

		for(FilePlus file : files)
		{
			if (file.getRowKey().equals(rowKey))
			{
				return file;
			}
		}	 
		return null;  
	}		 
  
	public Object getRowKey(FilePlus object)
	{
		return object.getRowKey();
	}		
}
