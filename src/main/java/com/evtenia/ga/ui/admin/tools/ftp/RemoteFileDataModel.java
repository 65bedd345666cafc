/*
 * Presents a folder listing of RemoteFile entries as a selectable PrimeFaces table model, keyed by
 * each file's path.
 */
package com.evtenia.ga.ui.admin.tools.ftp;

import com.evtenia.ga.projects.tasks.ftp.RemoteFile;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * Model used to show the content of a remote folder
 *
 */
public class RemoteFileDataModel extends ListDataModel<RemoteFile> implements SelectableDataModel<RemoteFile> {
    public RemoteFileDataModel(List<RemoteFile> data) {  
        super(data);  
    }  
      
    /**
     * Scans the list linearly for a file whose path equals the key; returns null when none
     * matches.
     */
    public RemoteFile getRowData(String rowKey) {  
        @SuppressWarnings("unchecked")
		List<RemoteFile> files = (List<RemoteFile>) getWrappedData();  
          
        for(RemoteFile file : files) {  
            if(file.getPath().equals(rowKey))  
                return file;  
        }  
          
        return null;  
    }  
  
    public Object getRowKey(RemoteFile file) {  
        return file.getPath();  
    }  
}
