/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The events an application can subscribe to.
 */
package com.helpsystems.hs1.enums;

public enum MessageEventEnum {

	CORE_SITE_URL_UPDATED,
	APP_ALIAS_UPDATED;

	/** The name a subscription is made under. */
	public String getDestination() {
		return name();
	}
}
