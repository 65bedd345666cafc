/*
 * Finds the global IP filter entries whose CIDR ranges cover an address the user typed, and
 * exposes them as a selectable table model. search parses the trimmed input, loads every GLOBAL
 * entry through the RDBMS DAO and keeps the entries with at least one matching CIDR. If the
 * address cannot be resolved or the DAO fails, it shows a message and clears the results. refresh
 * reruns the search and moves the table back to its first row.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.ga.ui.core.UIUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchIPFilterForm extends BaseIPFilterForm {

	private static final long serialVersionUID = -10128077140434000L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SearchIPFilterForm.class);

	private String searchAddress = null;
	private SearchIPFilterDataModel addresses = null;
	
	public SearchIPFilterForm() {
		super();
	}
	
	public void search() {
		InetAddress address;
		try {
			// getByName resolves hostnames as well as literal addresses. Surrounding whitespace is
			// trimmed first.
			address = InetAddress.getByName(this.searchAddress.trim());

			this.addresses = new SearchIPFilterDataModel(loadData(address));
		} catch (UnknownHostException e) {
			String msg = MessageFormat.format(super.getBundleString(
				"error.unknownHost"), this.searchAddress);
			UIUtilities.addError(msg);
			this.addresses = null;
		} catch (DAOException e) {
			String msg = super.getBundleString("error.unknownErrorSearching");
			UIUtilities.addError(msg);
			LOGGER.error(msg, e);
			this.addresses = null;
		}
	}	
	
	private List<IPFilterVO> loadData(InetAddress inetAddress) throws DAOException {
		List<IPFilterVO> vos = new ArrayList<IPFilterVO>();
		Collection<IPFilterVO> entries = DAOFactory.getInstance(
				DAOFactory.FactoryType.RDBMS).getIPFilterDAO().getLoadedEntries(IPFilterType.GLOBAL);
		
		// The break ends the CIDR loop at the first match, so an entry with several matching
		// ranges is added only once.
		for (IPFilterVO vo : entries) {
			for (CIDR cidr : vo.getCIDRList()) {
				if (cidr.accept(inetAddress)) {
					vos.add(vo);
					break;
				}
			}
		}
		return vos;
	}

	@Override
	public void refresh() {
		this.search();
		resetSelections();
		// The table binding may be null. When it is present, it goes back to the first row, so new
		// results are not shown at an old page offset.
		if (ipFilterDataTable != null) { 
			ipFilterDataTable.setFirst(0);
		}
	}

	@Override
	public String getNavigationRule() {
		return "searchIPFilter";
	}	

	public SearchIPFilterDataModel getAddresses() {
		return addresses;
	}

	public void setAddresses(SearchIPFilterDataModel addresses) {
		this.addresses = addresses;
	}

	public String getSearchAddress() {
		return searchAddress;
	}

	public void setSearchAddress(String searchAddress) {
		this.searchAddress = searchAddress;
	}

}
