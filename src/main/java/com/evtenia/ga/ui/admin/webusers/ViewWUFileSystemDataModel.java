/*
 * Adapts a list of web client files into a selectable table model whose row key is the file name.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ViewWUFileSystemDataModel extends ListDataModel<WebClientFile> implements SelectableDataModel<WebClientFile> {

	public ViewWUFileSystemDataModel(List<WebClientFile> files) {
		super(files);
	}

	@Override
	public WebClientFile getRowData(String rowKey) {
		List<WebClientFile> files = (List<WebClientFile>) getWrappedData();
		for (WebClientFile file : files) {
			if (file.getName().equals(rowKey)) {
				return file;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(WebClientFile file) {
		return file.getName();
	}

}
