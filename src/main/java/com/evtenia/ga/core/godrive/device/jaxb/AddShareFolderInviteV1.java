/*
 * A notification subtype with XML type name AddShareFolderInviteV1 holding one required
 * SharedFolder element. Not a root element, so it appears only in place of an AbstractNotification
 * in another document.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddShareFolderInviteV1", propOrder = {"sharedFolder"})
public class AddShareFolderInviteV1 extends AbstractNotification {
	@XmlElement(name = "SharedFolder", required = true)
	protected ShareFolderRequestTypeV1 sharedFolder;

	public ShareFolderRequestTypeV1 getSharedFolder() {
		return this.sharedFolder;
	}

	public void setSharedFolder(ShareFolderRequestTypeV1 sharedFolder) {
		this.sharedFolder = sharedFolder;
	}
}
