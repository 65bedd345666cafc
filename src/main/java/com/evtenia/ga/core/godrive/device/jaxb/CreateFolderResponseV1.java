/*
 * A response subtype carrying a folder id. With no @XmlElement, the element name is the field name
 * folderId.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateFolderResponseV1", propOrder = {"folderId"})
public class CreateFolderResponseV1 extends AbstractResponse {
	// A primitive int, so the value reads 0 when the element is absent.
	protected int folderId;

	public int getFolderId() {
		return this.folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}
}
