package com.evtenia.ga.ui.admin.tools;

import com.evtenia.ga.ui.admin.tools.jdbcwizard.DriverPropertyInfoBean;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * 
 * Extends ListDataModel so PrimeFaces datatable can use selectionMode=”single”
 * on a collection of POJO objects.We have to implement SelectableDataModel
 * interface to use it
 * 
 */
public class DriverPropertyInfoBeanModel extends ListDataModel<DriverPropertyInfoBean> implements
		SelectableDataModel<DriverPropertyInfoBean> {

	/**
	 * Calls superclass's constructor using the passed parameter
	 * 
	 * @param data
	 *            List<DriverPropertyInfoBean>
	 */
	public DriverPropertyInfoBeanModel(List<DriverPropertyInfoBean> data) {
		super(data);
	}

	/**
	 * The lookup ignores case, but getRowKey returns the name unchanged. If two names differ only
	 * in case, the first one wins; with no match the result is null.
	 */
	public DriverPropertyInfoBean getRowData(String key) {
		@SuppressWarnings("unchecked")
		List<DriverPropertyInfoBean> events = (List<DriverPropertyInfoBean>) getWrappedData();

		for (DriverPropertyInfoBean e : events) {
			if (e.getName().equalsIgnoreCase(key))
				return e;
		}

		return null;
	}

	/**
	 * The property name is the row key, so names must be unique within the list.
	 */
	public Object getRowKey(DriverPropertyInfoBean object) {
		return object.getName();
	}
}
