/*
 * A notification subtype with XML type name AddShareFileInviteV1 that carries one required
 * SharedFile element. It is not a root element, so it is read and written only where an
 * AbstractNotification is expected.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddShareFileInviteV1", propOrder = {"sharedFile"})
public class AddShareFileInviteV1 extends AbstractNotification {
	@XmlElement(name = "SharedFile", required = true)
	protected ShareFileRequestTypeV1 sharedFile;

	public ShareFileRequestTypeV1 getSharedFile() {
		return this.sharedFile;
	}

	public void setSharedFile(ShareFileRequestTypeV1 sharedFile) {
		this.sharedFile = sharedFile;
	}
}
