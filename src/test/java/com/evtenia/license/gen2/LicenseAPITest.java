package com.evtenia.license.gen2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.license.gen2.jaxb.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class LicenseAPITest {

	/**
	 * Bundles are unpadded URL-safe Base64 of the UTF-8 XML.
	 */
	private static String bundle(String xml) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void noLicenseBundleIsAccepted() {
		// Even well-formed license XML is refused by both getters, as is an empty string.
		String wellFormed = bundle("<license><id>1</id><type>PERM</type></license>");
		assertThrows(BundleException.class, () -> LicenseAPI.getLicense(wellFormed));
		assertThrows(BundleException.class, () -> LicenseAPI.getLicenseTTL(wellFormed));
		assertThrows(BundleException.class, () -> LicenseAPI.getLicense(""));
	}

	@Test
	void responseBundleFromTheBrowserIsRead() throws Exception {
		// Response bundles are read. t=1 must map to ACTIVATE.
		Response response = LicenseAPI.getResponse(bundle("<response><t>1</t><s>1</s><e>refused</e></response>"));
		assertEquals(RequestType.ACTIVATE.getCode(), response.getT());
		assertEquals("1", response.getS());
		assertEquals("refused", response.getE());
		assertThrows(BundleException.class, () -> LicenseAPI.getResponse("not base64 !"));
	}

	@Test
	void featureExpiresAfterItsLastDay() throws Exception {
		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// A feature dated today has not expired, one dated yesterday has, and one with no date
		// never expires.
		assertFalse(LicenseAPI.isFeatureExpired(new Feature(FeatureType.SECURE_MAIL, 5, today.getTime())));
		assertTrue(LicenseAPI.isFeatureExpired(new Feature(FeatureType.SECURE_MAIL, 5, yesterday.getTime())));
		assertFalse(LicenseAPI.isFeatureExpired(new Feature(FeatureType.SECURE_MAIL, 5, (Date) null)));
	}
}
