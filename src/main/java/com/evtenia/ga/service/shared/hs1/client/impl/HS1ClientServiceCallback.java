/*
 * Handles one event message of type T; bind catches and logs its ServiceException.
 */
package com.evtenia.ga.service.shared.hs1.client.impl;

import com.evtenia.ga.service.ServiceException;

@FunctionalInterface
interface HS1ClientServiceCallback<T> {
	void callback(T o) throws ServiceException;
}
