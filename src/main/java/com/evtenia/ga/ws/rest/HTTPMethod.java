/*
 * HTTP verbs a handler can declare; the factory compares them by identity.
 */
package com.evtenia.ga.ws.rest;

public enum HTTPMethod
{
	POST, 
	PUT, 
	GET, 
	DELETE,
	OPTIONS
}
