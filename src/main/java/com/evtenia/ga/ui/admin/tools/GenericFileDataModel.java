/*
 * Lets a PrimeFaces table select rows of any type, using a caller-supplied function that maps each
 * row to a path string as its row key.
 */
package com.evtenia.ga.ui.admin.tools;

import java.util.List;
import java.util.function.Function;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class GenericFileDataModel<T> extends ListDataModel<T> implements SelectableDataModel<T> {
	private final Function<T,String> pathProducerFunc;

	public GenericFileDataModel(final List<T> dataList,Function<T,String> pathProducerFunc) {
		super(dataList);
		this.pathProducerFunc = pathProducerFunc;
	}

	@SuppressWarnings("unchecked")
	public T getRowData(String path) {
		List<T> fileList = (List<T>) getWrappedData();

		for (T fileObj : fileList) {
			if (this.pathProducerFunc.apply(fileObj).equals(path))
				return fileObj;
		}
		return null;
	}


	@Override
	public Object getRowKey(T file) {
		return pathProducerFunc.apply(file);
	}


}
