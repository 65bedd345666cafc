/*
 * JAXB base type for responses, bound through fields. @XmlSeeAlso makes every listed response
 * class known to a JAXBContext created from this class. A response class left out of the list
 * cannot be bound through that context unless it is registered some other way.
 */
package com.evtenia.ga.core.godrive.device.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AbstractResponse")
@XmlSeeAlso({RemoteSnapshotResponseV1.class,
		RemoteSnapshotResponseV2.class, NotificationResponseV1.class,
		SubmitDevicePINResponseV1.class, DeviceStatusResponseV1.class,
		CreateFolderResponseV1.class, RegisterDeviceResponseV1.class,
		NotificationResponseV2.class,
		LoginSettingsResponseV1.class, VersionInformationResponse.class,
		DeactivateDeviceResponseV1.class, UploadStubResponseV1.class,
		SettingsResponseV1.class, MoveFileResponseV1.class})
public abstract class AbstractResponse {
}
