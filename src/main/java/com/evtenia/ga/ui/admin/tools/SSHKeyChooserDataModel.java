/*
 * A PrimeFaces lazy data model that pages through the SSH keys of one vault and key type by
 * calling the key vault search API. A single search request is built in the constructor from the
 * user, vault and type, and each load call overwrites its offset, page size, sort column and order
 * before searching. Each result is wrapped in SSHKeyUI with the stored bundle name, and the total
 * record count is set as the row count so the paginator can size itself. Row lookup matches key
 * ids, ignoring case, against the rows the model currently wraps.
 */
package com.evtenia.ga.ui.admin.tools;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeySearchResults;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyTypeSearchRequest;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.kms.ssh.SSHKeyUI;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHKeyChooserDataModel 
extends LazyDataModel<SSHKeyUI>{
	private static final long serialVersionUID = -4182861709124920266L;
	private static final Logger LOGGER = LoggerFactory.getLogger(SSHKeyChooserDataModel.class);
	private String 		       bundleName = null;
	private SSHKeyTypeSearchRequest searchRequest = null;

	public SSHKeyChooserDataModel(WebUserVO user,KeyVaultVO vault,KeyVaultKeyType type,String bundleName){
		searchRequest = new SSHKeyTypeSearchRequest(user,vault,type);
		this.bundleName     = bundleName;
	}
	@Override
	public SSHKeyUI getRowData(String rowKey) {
        // Only the currently wrapped rows are searched, so a key id that is not in that list
        // returns null.
        List<SSHKeyUI> accounts = getWrappedData();  
        for(SSHKeyUI item : accounts) {  
        	if ( item.getKeyId().equalsIgnoreCase(rowKey)){  
                            return item;  
            }  
       }  
       return null;  
	}
	@Override
	public Object getRowKey(SSHKeyUI item) {
		return item.getKeyId();
	}
	public List<SSHKeyUI> load(int first, int pageSize, String sortField,
			SortOrder sortOrder, Map<String, Object> filters) {
		
		int rowCount = 0;
		String order = null;
		// Any value other than DESCENDING, including null, maps to "asc".
		if ( SortOrder.DESCENDING.equals(sortOrder))
			order = "desc";
		else
			order = "asc";
		//Assign the properties of the search request from the parameters...
		searchRequest.setOffset(first);
		searchRequest.setItemsPerPage(pageSize);
		// The sort field is passed through unchanged and may be null when no column is sorted.
		searchRequest.setSortColumn(sortField);
		searchRequest.setSortOrderCode(order);
		String name        = null;
		String description = null;
		SSHKeyVO lastKey   = null;
		List<SSHKeyUI> rc = null;
		try {
			SSHKeySearchResults results = SSHKeyAPI.search(searchRequest);
			rc = new ArrayList<SSHKeyUI>(results.getKeys().size());
			for ( SSHKeyVO vo: results.getKeys()){
				rc.add(new SSHKeyUI(vo,bundleName));
			}
			// This is the total across all pages, not the page size; for example, 45 matching keys
			// with a page size of 10 return 10 rows but a row count of 45, which gives 5 pages.
			rowCount = results.getTotalRecords();
		}catch(DAOException ade ){
			// On a lookup failure the page is empty, the row count stays 0 and the error is added
			// to the page messages.
			rc = new ArrayList<SSHKeyUI>();
			UIUtilities.addError(ade);
			LOGGER.error(ade.getMessage(),ade);
		}
		//Set the row count for paging...
		this.setRowCount(rowCount);
		return rc;
	}
}
