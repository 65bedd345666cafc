package com.evtenia.ga.data.db.domain;

import java.io.Serializable;

/**
 * A user assigned folder for a specific domain.
 */
public class DomainFolderVO implements Serializable {
	
	/**
	 * Fixed serialization version; changing it makes previously serialized folder objects
	 * unreadable.
	 */
	private static final long serialVersionUID = 6914888791656736175L;
	
	/** A reference to the domain's unique identifier. */
	private int domainId = 0;
	
	/** The path of the folder. */
	private String path = null;
	
	/**
	 * Getter for the domain identifier.
	 * @return The domain identifier.
	 */
	public int getDomainId() {
		return domainId;
	}
	
	/**
	 * Setter for the domain identifier.
	 * @param domainId The domain identifier.
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}
	
	/**
	 * Getter for the path.
	 * @return The path.
	 */
	public String getPath() {
		return path;
	}
	
	/**
	 * Setter for the path.
	 * @param path The path.
	 */
	public void setPath(String path) {
		this.path = path;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds a fresh instance through the setters instead of calling super.clone(), so no
		// CloneNotSupportedException is ever thrown even though the class does not implement
		// Cloneable.
		DomainFolderVO vo = new DomainFolderVO();
		vo.setDomainId(getDomainId());
		vo.setPath(getPath());
		return vo;
	}
}
