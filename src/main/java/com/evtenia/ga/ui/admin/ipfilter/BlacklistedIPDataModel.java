/*
 * Pages the system blacklist for a lazily loaded PrimeFaces table. Rows are keyed by address, and
 * each page and the total count are read through the RDBMS blacklist DAO.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SystemBlacklistDAO;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistedIPDataModel extends
	LazyDataModel<SystemBlacklistVO> {

	private static final long serialVersionUID	= -3279831295677260136L;

	private static final Logger LOGGER	= LoggerFactory
											.getLogger(BlacklistedIPDataModel.class );
	/**
	 * Scans the current page linearly and returns null when no row has that address. It must agree
	 * with getRowKey, which uses the address as the key.
	 */
	@Override
	public SystemBlacklistVO getRowData(String pRowKey){
		
		List<SystemBlacklistVO> vos	= getWrappedData();

		for(SystemBlacklistVO vo: vos){
			if(vo.getAddress().equals(pRowKey)){
				return vo;
			}
		}
		
		return null;
	}
	
	@Override
	public Object getRowKey(SystemBlacklistVO pObject){
		return pObject.getAddress();
	}

	/**
	 * Records the requested page size in the user's auto-blacklist preferences before loading. Any
	 * failure is logged and the row count stays 0. If the page loaded but counting failed, the
	 * rows are still returned with a count of 0.
	 */
	public List<SystemBlacklistVO> load(int pStartIdx, int pPageSize, String pSortField
		, SortOrder pSortOrder, Map<String, Object> pFilters){

		List<SystemBlacklistVO> entries		= new ArrayList<SystemBlacklistVO>();
		int entryCount		= 0;
		AdminClientUIUtilities.getUserPreferences().getAutoBlackListPreferences().setPageSizeElement(pPageSize);

		SystemBlacklistDAO dao	=  DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSystemBlacklistDAO();

		try
		{
			entries				= dao.getEntries(pStartIdx, pPageSize);
			entryCount			= dao.getEntryCount();
		}
		catch(Throwable t){
			LOGGER.error(t.getMessage(), t );
		}

		setRowCount(entryCount);
		return entries;
	} 
}
