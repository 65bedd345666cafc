/*
 * Wraps a list of domains as a JSF data model that PrimeFaces can select rows from, using each
 * domain's numeric id as the row key.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class DomainDataModel extends ListDataModel<DomainVO> implements SelectableDataModel<DomainVO> {

	public DomainDataModel(List<DomainVO> data) {
		super(data);
	}

	@Override
	public DomainVO getRowData(String rowKey) {
        @SuppressWarnings("unchecked")
        List<DomainVO> domains = (List<DomainVO>) getWrappedData();
        // Keys arrive as strings, so a non-numeric key throws NumberFormatException. An id that is
        // not in the list gives null after a linear scan.
        int id = Integer.parseInt(rowKey);
        
        for(DomainVO dom : domains) {
            if(dom.getId() == id) {
                return dom;
            }
        }

        return null;		
	}

	@Override
	public Object getRowKey(DomainVO theDomain) {
		
		return theDomain.getId();
	}

}
