/*
 * Chooses between a timed ban and one that never expires.
 */
package com.evtenia.dpa.security.autoblacklist;

public enum BanType
{
	TEMPORARY,
	PERMANENT
}
