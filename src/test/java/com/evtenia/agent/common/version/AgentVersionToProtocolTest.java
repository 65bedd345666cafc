package com.evtenia.agent.common.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evtenia.commons.util.Version;

import org.junit.jupiter.api.Test;

class AgentVersionToProtocolTest {

	@Test
	void agentGetsTheHighestProtocolItsVersionReaches() {
		// Appending ".1" gives a version just above PROTOCOL_5's minimum, which must map to
		// PROTOCOL_5.
		Version between = new Version(AgentVersionToProtocol.VERSION_5.getMinimumVersion() + ".1");
		assertEquals(AgentProtocolVersion.PROTOCOL_5, AgentVersionToProtocol.getHighestSupportedProtocol(between));
		assertEquals(AgentProtocolVersion.PROTOCOL_10, AgentVersionToProtocol.getHighestSupportedProtocol(new Version("99.0.0")));
		// A version below every minimum gets null, not a lowest default.
		assertNull(AgentVersionToProtocol.getHighestSupportedProtocol(new Version("0.9")));
	}
}
