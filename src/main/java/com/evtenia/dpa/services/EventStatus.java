/*
 * Three states an event can be in: active, successful or failed.
 */
package com.evtenia.dpa.services;

public enum EventStatus 
{
	ACTIVE,
	SUCCESSFUL,
	FAILED;
}
