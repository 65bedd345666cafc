package com.evtenia.ga.data.agent;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Arrays;
import java.util.List;

/**
 * Class AgentGroupSearchRequest
 * 
 */
public class AgentGroupSearchRequest extends SearchRequest {
	/**
	 * Whitelist of columns allowed in the order by; a sort column that is not in this list
	 * produces no sort clause at all.
	 */
	private static final List<String> SORT_COLUMNS = Arrays.asList("group_id", "group_name", "description", "enabled",
			"domain_id", "created_by", "created_on", "modified_by", "modified_on", "alert_offline_threshold");
	private List<DomainVO> domains = null;
	
	/**
	 * 
	 * @param domains List<DomainVO>
	 */
	public AgentGroupSearchRequest(List<DomainVO> domains) {
		this.domains = domains;
		// An itemsPerPage of zero makes getGroups return every row.
		itemsPerPage = 0;
	}
	
	/**
	 * 
	 * @param domains List<DomainVO>
	 * @param itemsPerPage int
	 * @param offset int
	 * @param sortColumn String
	 * @param sortOrder String
	 */
	public AgentGroupSearchRequest(List<DomainVO> domains,int itemsPerPage,int offset,String sortColumn,String sortOrder) {
		this.domains = domains;
		this.itemsPerPage = itemsPerPage;
		this.offset = offset;
		this.sortColumn = sortColumn;
		this.sortOrder = SortOrder.parse(sortOrder);
		this.paginated = true;
	}

	/** 
	 * @return the domains
	 */
	public List<DomainVO> getDomains() {
		return domains;
	}

	/** 
	 * @param domains the domains to set
	 */
	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}
	
	/**
	 *
	 * @return String sort clause for query
	 */
	public String getSortClause() {
		String sortClause = ""; 
		if(!StringUtilities.isEmpty(sortColumn) && SORT_COLUMNS.contains(sortColumn.toLowerCase())) {
			// The sort column is concatenated into the SQL, so only the whitelist check above
			// keeps unknown text out of the query.
			sortClause += " order by lower(" + sortColumn + ")" + " " + sortOrder.getCode();				
		}
		return sortClause;
	}
}
