/*
 * A notification subtype with XML type name DeleteFileV1 and one required GoDriveFile element. It
 * is not a root element, so it appears only as an AbstractNotification.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeleteFileV1", propOrder = {"goDriveFile"})
public class DeleteFileV1 extends AbstractNotification {
	@XmlElement(name = "GoDriveFile", required = true)
	protected FileTypeV1 goDriveFile;

	public FileTypeV1 getGoDriveFile() {
		return this.goDriveFile;
	}

	public void setGoDriveFile(FileTypeV1 goDriveFile) {
		this.goDriveFile = goDriveFile;
	}
}
