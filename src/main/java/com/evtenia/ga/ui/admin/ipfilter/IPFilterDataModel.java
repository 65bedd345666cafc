/*
 * Lazily pages IP filter entries of one IPFilterType for a PrimeFaces table, keyed by numeric id.
 * load counts the entries first, reconciles the start offset with that count, then fetches one
 * sorted page. It also records the page size in the search preferences passed in.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.IPFilterDAO;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IPFilterDataModel extends
	LazyDataModel<IPFilterVO> {

	private static final long	serialVersionUID	= -2192955844378902251L;
	private static final Logger LOGGER	= LoggerFactory
												.getLogger(IPFilterDataModel.class );

	private IPFilterType	filterType		= null;
	private AbstractSearchPagePreferences preferences	= null;
	
	public IPFilterDataModel(AbstractSearchPagePreferences pPrefs, IPFilterType pFilterType){
		this.filterType	= pFilterType;
		this.preferences	= pPrefs;
	}
	
	/**
	 * The key is parsed as an int, matching the id returned by getRowKey. A non-numeric key throws
	 * NumberFormatException, and an id not on the current page gives null.
	 */
	@Override
	public IPFilterVO getRowData(String pRowKey){
		
		@SuppressWarnings("unchecked")
		List<IPFilterVO> vos	= getWrappedData();
		int id	= Integer.parseInt(pRowKey);
		for(IPFilterVO vo: vos){
			if(vo.getId() == id){
				return vo;
			}
		}
		
		return null;
	}
	
	@Override
	public Object getRowKey(IPFilterVO pObject){
		return pObject.getId();
	}
	
	public List<IPFilterVO> load(int pStartIdx, int pPageSize, String pSortField
		, SortOrder pSortOrder, Map<String, Object> pFilters){

		List<IPFilterVO> entries		= new ArrayList<IPFilterVO>(5);
		int entryCount		= 0;

		IPFilterDAO dao	=  RDBMSDAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getIPFilterDAO();
		
		try
		{
			// Only an explicit DESCENDING order sorts descending; any other order, null included,
			// sorts ascending.
			String sdir	= null;
			if(SortOrder.DESCENDING.equals(pSortOrder))
			{
				sdir	= "desc";
			}
			else
			{
				sdir	= "asc";
			}
			
			// With no sort field the page is ordered by entry_label.
			if(StringUtilities.isEmpty(pSortField)){
				pSortField	= "entry_label";
			}
			
			this.preferences.setPageSizeElement(pPageSize);
			entryCount	= dao.getEntriesCount(filterType);
			
			// The requested start is reconciled with the current total by LazyDataUtilities before
			// it is used as the fetch offset.
			int startIdx	= LazyDataUtilities.determineProperOffset(	entryCount
				, pPageSize, pStartIdx); 
			
			// With no entries the page query is skipped, and the empty list is returned with a row
			// count of 0.
			if(entryCount > 0){
				entries	= dao.getEntries(filterType, startIdx, pPageSize
					, sdir, pSortField);	
			}
		}
		catch(DAOException t){
			LOGGER.error(t.getMessage(), t );
		}

        this.setRowCount(entryCount);

		return entries;
		
	} 
}
