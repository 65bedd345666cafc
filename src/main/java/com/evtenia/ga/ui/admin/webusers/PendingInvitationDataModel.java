/*
 * Wraps registration tokens as a JSF list model for a PrimeFaces selectable table. Each token
 * string is the row key, so a selected row maps back to its item.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.RegistrationTokenVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class PendingInvitationDataModel extends ListDataModel<RegistrationTokenVO>
implements SelectableDataModel<RegistrationTokenVO>{
    
    /**
     * Construct to encapsulate the given data.
     * @param data data
     */
    public PendingInvitationDataModel(List<RegistrationTokenVO> data){
        super(data);
    }
    
    @Override
    public RegistrationTokenVO getRowData(String rowKey){
        // A linear scan returns the first item whose token equals the key, or null when none
        // matches.
        for(RegistrationTokenVO item: (List<RegistrationTokenVO>)getWrappedData()){
            if(item.getToken().equals(rowKey)){
                return item;
            }
        }
        
        return null;
    }

    @Override
    public Object getRowKey(RegistrationTokenVO object){
        return object.getToken();
    }

}
