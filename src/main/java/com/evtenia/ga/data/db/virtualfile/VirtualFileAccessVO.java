package com.evtenia.ga.data.db.virtualfile;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.data.db.domain.DomainVO;

/**
 * A virtual file or folder as a web user sees it, with the name and domain of its owner.
 */
public class VirtualFileAccessVO extends VirtualFileVO {

	/**
	 * Both fields describe the owner, not the file; the file's own data comes from VirtualFileVO.
	 */
	private String name = null;
	private DomainVO domain = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DomainVO getDomain() {
		return this.domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}
}
