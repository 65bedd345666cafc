package com.evtenia.ga.ui.admin.logs;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Criteria of a global (audit index) search. The modules are held as codes and parsed into
 * index modules on demand; rows is the page size, zero for no limit.
 */
public class GlobalSearchRequest implements Serializable {
	private static final long serialVersionUID = -5542793101624021790L;

	private String searchString = null;
	/**
	 * Starts empty, but setModules may set null, which getModuleList reads as no modules.
	 */
	private List<String> modules = new ArrayList<String>();
	private Date fromDate = null;
	private Date toDate = null;
	private int rows = 0;
	/**
	 * The number of results to skip before the page starts.
	 */
	private int offset = 0;
	private List<DomainVO> domains = null;
	private String users = null;
	private String userOperator = null;

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public List<String> getModules() {
		return modules;
	}

	public void setModules(List<String> modules) {
		// The given list is kept as is, so later changes to it change the request.
		this.modules = modules;
	}

	/**
	 * The module codes parsed; an unknown code throws IllegalArgumentException.
	 */
	public List<GlobalIndexModule> getModuleList() {
		List<GlobalIndexModule> list = new ArrayList<GlobalIndexModule>();
		if (modules != null) {
			for (String code : modules) {
				// One unknown code fails the whole list.
				list.add(GlobalIndexModule.parse(code));
			}
		}
		return list;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getUserOperator() {
		return userOperator;
	}

	public void setUserOperator(String userOperator) {
		this.userOperator = userOperator;
	}
}
