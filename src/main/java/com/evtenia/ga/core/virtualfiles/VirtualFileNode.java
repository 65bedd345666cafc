/*
 * Holds one node of a tree of virtual file-system entries, each with a display alias, a file or
 * directory flag, a parent link, an access list and a map of children. The no-argument constructor
 * builds the root, labelled "File Systems" and carrying the domain list that DomainAPI returns.
 * The other two constructors build child nodes that carry a single domain, taken either from the
 * access record or from an explicit argument. Children are kept in a synchronized TreeMap, so
 * iteration follows the natural string order of the keys.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VirtualFileNode {

	private String alias = null;
	private boolean directory = false;
	private boolean file = false;
	/**
	 * Collections.synchronizedMap guards single calls such as put and get, but code that iterates
	 * over this map must synchronize on it itself. A map passed to setChildren replaces this
	 * wrapper, along with its ordering and locking.
	 */
	private Map<String, VirtualFileNode> children = Collections.synchronizedMap(new TreeMap<String, VirtualFileNode>());
	private List<AccessVO> accessList = new ArrayList<AccessVO>();
	private List<DomainVO> domains = new ArrayList<DomainVO>();
	private VirtualFileNode parent = null;

	/**
	 * The directory argument sets exactly one of the two flags. The vo is read only for its domain
	 * and is not stored.
	 */
	public VirtualFileNode(final VirtualFileAccessVO vo, String alias, VirtualFileNode parent, boolean directory) {
		this.alias = alias;
		this.parent = parent;
		this.domains.add(vo.getDomain());
		if (directory) {
			this.directory = true;
		} else {
			this.file = true;
		}
	}

	/**
	 * Sets neither flag, so the root reports false from both isDirectory and isFile, and getParent
	 * returns null.
	 */
	public VirtualFileNode() {
		alias = "File Systems";
		domains = DomainAPI.getDomains();
	}

	/**
	 * Same as the access-record constructor, except that the node's single domain comes from the
	 * domain argument.
	 */
	public VirtualFileNode(final VirtualFileVO vo, String alias, VirtualFileNode parent, boolean directory, DomainVO domain) {
		this.alias = alias;
		this.parent = parent;
		this.domains.add(domain);
		if (directory) {
			this.directory = true;
		} else {
			this.file = true;
		}
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public Map<String, VirtualFileNode> getChildren() {
		return children;
	}

	public void setChildren(Map<String, VirtualFileNode> children) {
		this.children = children;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public List<AccessVO> getAccessList() {
		return accessList;
	}

	public void setAccessList(List<AccessVO> accessList) {
		this.accessList = accessList;
	}

	public VirtualFileNode getParent() {
		return parent;
	}

	public void setParent(VirtualFileNode parent) {
		this.parent = parent;
	}

	/**
	 * Returning the alias means a node converted to a string shows its label, which for the root
	 * is "File Systems".
	 */
	@Override
	public String toString() {
		return alias;
	}
}
