/*
 * Wraps a list of web user templates as a selectable table model keyed by template id. getRowKey
 * returns the id, and getRowData parses the string key back and scans for the template with that
 * id.
 */
package com.evtenia.ga.ui.admin.webusers.templates;

import com.evtenia.dpa.dao.WebUserTemplateVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class WebUserTemplateDataModel extends ListDataModel<WebUserTemplateVO> 
		implements SelectableDataModel<WebUserTemplateVO> {

	public WebUserTemplateDataModel(List<WebUserTemplateVO> templates) {
        super(templates);
    }

	@Override
	public WebUserTemplateVO getRowData(String rowKey) {
		
        List<WebUserTemplateVO> templates = (List<WebUserTemplateVO>) getWrappedData();
        
        // A non-numeric key makes parseInt throw NumberFormatException, and an id with no matching
        // template yields null.
        int id = Integer.parseInt(rowKey);
        for(WebUserTemplateVO template : templates) {
            if(template.getTemplateId() == id) {
                return template;
            }
        }
        
        return null;
	}

	@Override
	public Object getRowKey(WebUserTemplateVO template) {
		return template.getTemplateId();
	}
}
