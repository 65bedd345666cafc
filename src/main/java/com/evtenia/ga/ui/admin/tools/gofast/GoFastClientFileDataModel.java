/*
 * Wraps a directory listing for a selectable table and uses each entry's path as its row key.
 * getRowData scans the list in order for an entry whose path equals the key, and returns null when
 * none matches.
 */
package com.evtenia.ga.ui.admin.tools.gofast;

import com.evtenia.gofast.client.GoFastClientFile;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class GoFastClientFileDataModel extends ListDataModel<GoFastClientFile> implements SelectableDataModel<GoFastClientFile>
{
    public GoFastClientFileDataModel(List<GoFastClientFile> list)
    {
        super(list);
    }

	public GoFastClientFile getRowData(String rowKey) 
	{  
		List<GoFastClientFile> files = (List<GoFastClientFile>)getWrappedData();
		for (GoFastClientFile file : files)
		{
			String path = file.getPath();
			if (path.equals(rowKey))
				return file;
		}
		return null;
	}

	public Object getRowKey(GoFastClientFile file)
	{
	    return file.getPath();
	}	
}
