/*
 * Lets a PrimeFaces table select LinkUI rows by key. getRowKey returns a link's UUID, and
 * getRowData searches the wrapped list in order for that UUID.
 */
package com.evtenia.ga.ui.wc.links;

import com.evtenia.ga.ui.core.links.LinkUI;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class WCLinkDataModel extends ListDataModel<LinkUI> implements SelectableDataModel<LinkUI> {

	/**
	 * WCLinkDataModel constructor.
	 * @param data The wrapped data.
	 */
	public WCLinkDataModel(List<LinkUI> data) {
		super(data);
	}
	
	@Override
	public LinkUI getRowData(String key) {
		@SuppressWarnings("unchecked")
		List<LinkUI> links = (List<LinkUI>) getWrappedData();
		// A linear search; it returns the first match, or null if no link has the key.
		for(LinkUI link : links) {
			if (link.getUuid().equals(key)) {
				return link;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(LinkUI link) {
		return link.getUuid();
	}
}
