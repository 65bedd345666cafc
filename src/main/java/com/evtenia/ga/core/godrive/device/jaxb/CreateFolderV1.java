/*
 * A notification subtype with XML type name CreateFolderV1 and one required GoDriveFolder element.
 * Because it is not a root element, it travels only inside documents as an AbstractNotification.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateFolderV1", propOrder = {"goDriveFolder"})
public class CreateFolderV1 extends AbstractNotification {
	@XmlElement(name = "GoDriveFolder", required = true)
	protected FolderTypeV1 goDriveFolder;

	public FolderTypeV1 getGoDriveFolder() {
		return this.goDriveFolder;
	}

	public void setGoDriveFolder(FolderTypeV1 goDriveFolder) {
		this.goDriveFolder = goDriveFolder;
	}
}
