package com.evtenia.ga.ui.admin.services.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import org.junit.jupiter.api.Test;

class ServerConfigUtilsTest {

	@Test
	void hostKeyWithoutAlgorithmWarnsWhenAnotherKeyIsUsedAndIsRefusedWhenNone() {
		List<Message> messages = new ArrayList<>();
		ServerConfigUtils.validateAlgorithmsForHostKeys(true, true, true, List.of("ssh-dss"), messages, Locale.ENGLISH);
		assertEquals(2, messages.size());
		assertEquals(Message.Severity.WARN, messages.get(0).getSeverity());
		assertEquals("No RSA host key algorithm is enabled, so the RSA host key is not used; the DSA host key is.",
				messages.get(0).getSummary());

		messages.clear();
		ServerConfigUtils.validateAlgorithmsForHostKeys(true, true, true, List.of("ssh-dss", "ssh-rsa"), messages, Locale.ENGLISH);
		assertEquals("No ECDSA host key algorithm is enabled, so the ECDSA host key is not used; the RSA and DSA host keys are.",
				messages.get(0).getSummary());

		messages.clear();
		ServerConfigUtils.validateAlgorithmsForHostKeys(false, true, false, List.of("ssh-rsa"), messages, Locale.ENGLISH);
		assertEquals(Message.Severity.ERROR, messages.get(0).getSeverity());
		assertEquals("Enable the DSA host key algorithm ssh-dss.", messages.get(0).getSummary());
	}

	@Test
	void keyStoreWithoutFileIsRefusedWithTheRequiredFileMessage() {
		ValidationException e = assertThrows(ValidationException.class, () -> ServerConfigUtils.validatePrivateKeystore(
				null, "changeit", "JKS", null, null, false, Locale.ENGLISH));
		assertEquals("Enter the key store file.", e.getMessage());
	}
}
