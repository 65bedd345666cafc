/*
 * JAXB base type for notifications, bound through fields rather than getters. @XmlSeeAlso brings
 * each listed subclass into any JAXBContext built from this class. A new notification subclass
 * that is not added to this list is unknown to such a context and cannot be bound through it.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractNotification")
@XmlSeeAlso({AddShareFolderInviteV1.class, FileUpdatedV1.class,
		AddShareFileInviteV1.class, CreateFolderV1.class,
		DownloadFileV1.class, DeleteFolderV1.class, DeviceStatusChangedV1.class,
		RemoveShareFolderInviteV1.class, UnlockFileV1.class, LockFileV1.class,
		FolderUpdatedV1.class, MoveFolderV1.class, DeleteFileV1.class,
		RenameFileV1.class, RenameFolderV1.class,
		RemoveShareFileInviteV1.class, MoveFileV1.class})
public abstract class AbstractNotification {
}
