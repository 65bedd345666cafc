/*
 * Builds the XML answer to a device's version query. The answer is a status 200 response carrying
 * the server protocol version plus, for each version category that DeviceVersionManager lists for
 * the request's client type, an entry with that category's supported versions. The JAXB object
 * tree is assembled through ObjectFactory and serialized once by JAXBDeviceUtility into the
 * response. Unlike the processor controllers, it does not extend AbstractProcessorController and
 * reads nothing from the request but the client type.
 */
package com.evtenia.ga.core.godrive.device;

import com.evtenia.ga.core.godrive.device.jaxb.JAXBDeviceUtility;
import com.evtenia.ga.core.godrive.device.jaxb.ObjectFactory;
import com.evtenia.ga.core.godrive.device.jaxb.Response;
import com.evtenia.ga.core.godrive.device.jaxb.VersionCategoryType;
import com.evtenia.ga.core.godrive.device.jaxb.VersionInformationResponse;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionManager;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;

import java.util.List;

import javax.xml.bind.JAXBException;

public class DeviceVersionController {
	protected ExternalDeviceResponse getVersions(ExternalDeviceRequest request)
			throws Exception {
		ExternalDeviceResponse response = new ExternalDeviceResponse();

		try {
			DeviceClientType deviceClientType = request.getDeviceClientType();
			ObjectFactory factory = new ObjectFactory();
			Response jaxbDeviceResponse = factory.createResponse();

			// The status is always 200 here; a serialization failure surfaces as an exception
			// rather than an error status.
			jaxbDeviceResponse.setStatus(200);

			VersionInformationResponse jaxbVersionInformationResponse = factory
					.createVersionInformationResponse();

			jaxbDeviceResponse.setResponseData(jaxbVersionInformationResponse);

			jaxbVersionInformationResponse
					.setServerProtocolVersion(DeviceVersionManager
							.getInstance().getProtocolVersion(deviceClientType));

			VersionInformationResponse.VersionCategories jaxbVersionCategories = factory
					.createVersionInformationResponseVersionCategories();

			jaxbVersionInformationResponse
					.setVersionCategories(jaxbVersionCategories);

			// An empty category list leaves the categories container with no entries.
			List<DeviceVersionParameter> versionCategories = DeviceVersionManager
					.getInstance().getVersionCategories(deviceClientType);

			// One VersionCategoryType is created per category, in the order the manager returns
			// them, with the category name as its id.
			for (DeviceVersionParameter versionCategoryType : versionCategories) {
				VersionCategoryType categoryType = factory
						.createVersionCategoryType();
				categoryType.setId(versionCategoryType.getName());

				jaxbVersionCategories.getVersionCategory().add(categoryType);

				// The list is raw, so its elements are added to the supported versions unchecked
				// and must match the type that list expects.
				List categoryVersions = DeviceVersionManager.getInstance()
						.getCategoryVersions(deviceClientType,
								versionCategoryType);

				// Unlike the other elements, SupportedVersions is built directly rather than
				// through the factory.
				VersionCategoryType.SupportedVersions supportedVersions = new VersionCategoryType.SupportedVersions();

				categoryType.setSupportedVersions(supportedVersions);

				supportedVersions.getSupportedVersion()
						.addAll(categoryVersions);
			}

			response.setResponseXML(JAXBDeviceUtility
					.convertToString(jaxbDeviceResponse));

			return response;
		} catch (JAXBException e) {
			// Only JAXBException is wrapped with this message; other exceptions, such as those
			// from the version manager, propagate unchanged through the throws clause.
			throw new Exception("Unable to return device versions", e);
		}
	}
}
