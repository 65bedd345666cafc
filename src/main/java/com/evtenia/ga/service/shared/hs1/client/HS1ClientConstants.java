/*
 * Defines the display name constant shared by the HS1 client code.
 */
package com.evtenia.ga.service.shared.hs1.client;

public interface HS1ClientConstants {
	public static final String HS1_NAME = "HelpSystems One";
}
