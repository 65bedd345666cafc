package com.evtenia.ga.data.db.resource;

import java.io.Serializable;

/**
 * A type of resource (FTP server, database...), with the bean class that holds its settings.
 */
public class ResourceTypeVO implements Serializable {

	/**
	 * Changing this value makes types serialized before the change fail to read back.
	 */
	private static final long serialVersionUID = 141115159262674979L;

	private String code = null;
	private String name = null;
	private String description = null;
	/**
	 * Kept as a class name string, so the type serializes without loading the bean class.
	 */
	private String beanClass = null;
	private String smallIcon = null;
	private String largeIcon = null;
	/**
	 * False until set, so a new type is not an agent type.
	 */
	private boolean agentType = false;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBeanClass() {
		return this.beanClass;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

	public String getSmallIcon() {
		return this.smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public String getLargeIcon() {
		return this.largeIcon;
	}

	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}

	public boolean isAgentType() {
		return this.agentType;
	}

	public void setAgentType(boolean agentType) {
		this.agentType = agentType;
	}
}
