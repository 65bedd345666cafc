/*
 * Collects ServicePermissionCodec elements under the servicePermissions tag and hands the typed
 * list out by reference through getServicePermissions.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that abstracts a list of service permissions
 */
public class ServicePermissionListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "servicePermissions";

	private List<ServicePermissionCodec> servicePermissions = new ArrayList<ServicePermissionCodec>();

	public String getTagName() {

		return(TAG_NAME);
	}

	public ServicePermissionCodec createServicePermissionElement() {

		// Recorded only in the typed list; add is the path that also appends to the inherited
		// children list.
		ServicePermissionCodec servicePermission = new ServicePermissionCodec();
		servicePermissions.add(servicePermission);
		return(servicePermission);
	}

	public void add(ServicePermissionCodec servicePermission) {

		servicePermissions.add(servicePermission);
		children.add(servicePermission);
	}

	public List<ServicePermissionCodec> getServicePermissions() {

		return(servicePermissions);
	}
}
