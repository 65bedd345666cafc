/*
 * Backs a two-sided pick list: add and remove move the current selection between the source and
 * target lists, then clear it and notify the listener with the pick list id and the direction. A
 * text filter narrows the source side while availableSourceSave holds the unfiltered items, and
 * adds, removes and getAll keep that copy in step. Target items are reordered by move buttons or
 * by drag events.
 */
package com.evtenia.ga.ui.core.datamodel.list;

import com.evtenia.commons.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.primefaces.event.ReorderEvent;

public class DataTablePicklistModel <E> {
	  // list of items currently available in source side of picklist
	  //
	  private List<E>available_source = null;

	  // list of items currently selected in source list side of picklist
	  //
	  
	  private List<E>selected_source = null;
	  
	  // list of items currently available in destination side of picklist
	  //
	  private List<E>available_target = null;
	  
	  // list of items currently selected in destination list side of picklist
	  //
	  private List<E>selected_target = null;
	 
	  // the PicklistSelectionListener who will getting any events belonging
	  // to this picklist
	  //
	  private PicklistSelectionListener listener = null;
	  
	  private String picklistId = null;
	  
	  /**
	   * When set, this orders the source side; otherwise items are ordered by their toString text.
	   */
	  private Comparator<E> customComparator = null;
	  
	  /**
	   * Holds the last text passed to filter, which is reapplied after a remove so returned items
	   * obey it.
	   */
	  private String currentFilter = null;
	 
	  /**
	   * When true, an add moves only the first selected source item.
	   */
	  private boolean singleSelection = false;
	  
	  public DataTablePicklistModel(List<E>source, List<E> target, PicklistSelectionListener listener, String picklistId)
	  {
	    this.available_source = source;
	    this.available_target = target;
	    this.listener = listener;
	    this.picklistId = picklistId;
	  }

	  // getter for available_source
	  //
	  public List<E> getAvailableSource()
	  {
	    return available_source;
	  }

	  // getter for selected_source
	  //
	  public List<E> getSelectedSource()
	  {
	    return selected_source;
	  }

	  // setter for selected_source
	  //
	  public void setSelectedSource(List<E> list)
	  {
	    selected_source = list;
	  }

	  // getter for available_target
	  //
	  public List<E> getAvailableTarget()
	  {
	    return available_target;
	  }

	  // getter for selected_target
	  //
	  public List<E> getSelectedTarget()
	  {
	    return selected_target;
	  }

	  // setter for selected_target
	  //
	  public void setSelectedTarget(List<E> list)
	  {
	    selected_target = list;
	  }

	  // getter for list of all items in both source and destination
	  // side of picklist
	  //
	  public List<E> getAll()
	  {
	    List<E> list = new ArrayList<E>();
	    // While a filter is active the visible source list is partial, so the unfiltered copy is
	    // used to include the hidden items.
	    list.addAll(availableSourceSave != null ? availableSourceSave : available_source);
	    list.addAll(available_target);
	    return list;
	  }

	  public Comparator<E> getCustomComparator() {
		  return customComparator;
	  }
	  
	  public void setCustomComparator(Comparator<E> newComparator) {
		  customComparator = newComparator;
	  }
	  
	  // method for 'Add' action in the template
	  //
	  public void addAction()
	  {
		// With two or more items selected in single-selection mode only the first is moved;
		// otherwise the whole selection is.
		if (singleSelection && selected_source.size() > 1) {
			List<E> tmp = new ArrayList<E>();
			tmp.add(selected_source.get(0));
			addSelected(tmp);
		}
		else
			addSelected(selected_source);
	  }

	  private void addSelected(List<E> source) {
		  available_source.removeAll(source);
		  available_target.addAll(source);
		  
		  // Also drops the moved items from the unfiltered copy, so clearing the filter does not
		  // bring them back to the source side.
		  if (availableSourceSave != null)
			  availableSourceSave.removeAll(source);
		  
		  // Clears the source selection, so the Add action stays disabled until the user selects
		  // again.
		  selected_source = null;
		  listener.picklistSelectionChanged(new PicklistSelectionEvent(true,picklistId));		  	  
	  }
	  
	  // method to determine if the 'Add' action should be enabled
	  //
	  public boolean isAddDisabled()
	  {
	    return selected_source == null || selected_source.size() <= 0 ;
	  }

	  // method for 'Remove' action in the template
	  //
	  public void removeAction()
	  {
	    available_target.removeAll(selected_target);
	    available_source.addAll(selected_target);
	    
	    // Returned items go into the unfiltered copy too; re-running the filter rebuilds the
	    // visible source list from that copy, so an item not matching the current filter stays
	    // hidden.
	    if (availableSourceSave != null) {
	    	availableSourceSave.addAll(selected_target);
	    	if (!StringUtilities.isEmpty(currentFilter))
	    		filter(currentFilter);
	    	sortAvailableList(availableSourceSave);
	    }
	    sortAvailable();
	    selected_target = null;
	    listener.picklistSelectionChanged(new PicklistSelectionEvent(false,picklistId));
	    
	  }

	  private List<E>availableSourceSave = null;
	  
	  /**
	   * The first call saves the full source list; later calls restore the source list from that
	   * copy before narrowing it, so filters never stack. Matching is a case-insensitive substring
	   * test on toString, so the filter ab keeps Abc and drops xyz.
	   */
	  public void filter(String filter) {
		  currentFilter = filter;
		  if (availableSourceSave == null)
			  availableSourceSave = new ArrayList<E>(available_source);
		  else
			  available_source = new ArrayList<E>(availableSourceSave);
		  
		  // An empty filter discards the saved copy and leaves the source list in its full form.
		  if (StringUtilities.isEmpty(filter)) {
			  availableSourceSave = null;
			  return;
		  }  
		  
		  Iterator<E> iter = available_source.iterator();
		  while(iter.hasNext()) {
			  E el = iter.next();
			  
			  String elStr = el.toString();
			  if (!elStr.toLowerCase().contains(filter.toLowerCase()))
				  iter.remove();
		  }		 
	  }
	  
	  private void sortAvailableList(List<E> list) {
		  if (list == null)
			  return;
		  
		  

		  if (customComparator != null)
			  Collections.sort(list, customComparator);
		  else
			  Collections.sort(list, new Comparator<E>() {
				@Override
				public int compare(E o1, E o2) {
					// The default order compares toString text, which is case-sensitive.
					return o1.toString().compareTo(o2.toString());
				}
			  });
	  }
	  
	  public void sortAvailable() {
		  
		  sortAvailableList(available_source);
	  }
	  
	  public boolean isRemoveDisabled()
	  {
	    return selected_target == null || selected_target.size() <= 0;
	  }

	  public boolean isMoveUpDownDisabled()
	  {
	    // Moving needs at least two target items and at least one selected target.
	    return available_target==null||available_target.size()<=1||selected_target==null||selected_target.size()<=0;
	  }

	  @SuppressWarnings("unchecked")
	  public void moveSelectedTargetsDown()
	  {
	    Object prev=null;
	    // Walks from the end, because each selected item steps one place down and a backward walk
	    // does not visit it again. For [A,B,C] with A selected the result is [B,A,C]; the last
	    // item never moves.
	    for(int i=available_target.size()-1;i>=0;i--)
	    {
	      Object ti=available_target.get(i);
	      if(selected_target.contains(ti))
	      {
	        if(i!=available_target.size()-1)
	        {
	          available_target.remove(i);
	          available_target.add(i+1, (E) ti);
	        }
	      }
	    }
	  }

	  @SuppressWarnings("unchecked")
	  public void moveSelectedTargetsUp()
	  {
	    Object prev=null;
	    // Walks forward for the same reason: each selected item steps one place up and the loop
	    // moves past it; the first item never moves.
	    for(int i=0;i<available_target.size();i++)
	    {
	      Object ti=available_target.get(i);
	      if(selected_target.contains(ti))
	      {
	        if(i!=0)
	        {
	          available_target.remove(i);
	          available_target.add(i-1, (E) ti);
	        }
	      }
	    }
	  }

	  public boolean isRowDraggable() {
			return available_target!=null&&available_target.size()>1;
	  }	
		
	  @SuppressWarnings("unchecked")
	  public void onReorder(ReorderEvent ev) {
			int fromIndex = ev.getFromIndex();
			int toIndex = ev.getToIndex();
			Object data = available_target.remove(fromIndex);
			available_target.add(toIndex, (E) data);
	  }

	public boolean isSingleSelection() {
		return singleSelection;
	}

	public void setSingleSelection(boolean singleSelection) {
		this.singleSelection = singleSelection;
	}
}
