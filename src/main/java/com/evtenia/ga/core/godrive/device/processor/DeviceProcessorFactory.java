/*
 * Picks and instantiates the processor for one device request. It first checks the protocol and
 * client version through the shared DeviceVersionManager. It then scans the ProcessorVersion table
 * for the entry whose controller, processor type and version list all match, and loads that
 * entry's class by name.
 */
package com.evtenia.ga.core.godrive.device.processor;

import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.exception.ProtocolVersionNotSupportedException;
import com.evtenia.ga.core.godrive.device.exception.VersionNotSupportedException;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionManager;
import com.evtenia.ga.core.godrive.device.version.DeviceVersionParameter;

public class DeviceProcessorFactory {

	public static IDeviceProcessor getProcessor(DeviceClientType device,
			ProcessorController controller,
			DeviceVersionParameter parameters, ProcessorType processorType,
			String protocolVersion, String version)
			throws IllegalArgumentException, VersionNotSupportedException,
			InstantiationException, IllegalAccessException,
			ClassNotFoundException, ProtocolVersionNotSupportedException {
		IDeviceProcessor processor = null;
		// Both checks run before the table lookup, so an unsupported protocol or version throws
		// its own exception instead of reaching the scan.
		DeviceVersionManager.getInstance().validateProtocol(device,
				protocolVersion);
		DeviceVersionManager.getInstance().validateVersion(device, parameters,
				version);
		for (ProcessorVersion processorVersion : ProcessorVersion.values()) {
			if (controller == processorVersion.getProcessorController()
					&& processorVersion.getProcessorMethod() == processorType
					&& processorVersion.getVersions().contains(version)) {
				// The scan stops at the first match in declaration order. The class needs a public
				// no-argument constructor, and a fresh instance is made on each call.
				processor = (IDeviceProcessor) Class.forName(
						processorVersion.getProcessorClass()).newInstance();
				break;
			}
		}
		if (processor == null) {
			throw new IllegalArgumentException("No processor found");
		}
		return processor;
	}
}
