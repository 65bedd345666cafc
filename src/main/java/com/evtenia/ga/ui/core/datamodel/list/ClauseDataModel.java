/*
 * Exposes a list to a JSF table and edits it in place: rows are added or removed on the wrapped
 * list itself, rowClicked remembers a row that removeSelectedRow later drops, and drag reordering
 * moves one element.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.dpa.jsf.TableUtilities;

import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;

import org.primefaces.event.ReorderEvent;

public class ClauseDataModel <E> extends ListDataModel<E>
{
	@SuppressWarnings("unchecked")
	@Override
	public List<E> getWrappedData() {
		return (List<E>)super.getWrappedData();
	}
	
	private E selected = null;
	public ClauseDataModel(List<E> list)
	{
		super(list);
	}
	
	public void addRow(E row) {
		getWrappedData().add(row);
	}
	
	public void removeRow(E row) {
		getWrappedData().remove(row);
	}
	
	public void removeSelectedRow() {
		
		getWrappedData().remove(selected);	
	}
	    
	
	@SuppressWarnings("unchecked")
	public void rowClicked(ActionEvent ae)
	{
		selected = (E) TableUtilities.getSelectedRowObject(ae);
	}
	
	public boolean isRowDraggable() {
		List<E> list = getWrappedData();
		return list != null && list.size() > 1;
	}	
		
	public void onReorder(ReorderEvent ev) {
		int fromIndex = ev.getFromIndex();
		int toIndex = ev.getToIndex();
		
		List<E> data = getWrappedData();
		// Removes before inserting, so toIndex counts positions in the shortened list; for
		// [A,B,C], moving from 0 to 2 gives [B,C,A].
		data.add(toIndex, data.remove(fromIndex));
	 }
}
