package com.evtenia.ga.core.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SMSProvidersTest {

	@Test
	void builtInCodesAndAddOnUuids() {
		assertEquals(SMSProviders.TWILIO, SMSProviders.parse("Twilio"));
		// A null code parses as CLICKATELL, and a code that is no built-in name parses as ADD_ON.
		assertEquals(SMSProviders.CLICKATELL, SMSProviders.parse(null));
		assertEquals(SMSProviders.ADD_ON, SMSProviders.parse("3f1c2a8e-uuid"));
	}
}
