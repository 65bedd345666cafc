package com.evtenia.license.gen2;

import com.evtenia.license.gen2.jaxb.Request;
import com.evtenia.license.gen2.jaxb.Response;
import com.evtenia.license.gen2.jaxb.TTLRequest;
import com.evtenia.license.gen2.jaxb.TTLResponse;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Reads and writes the bundles exchanged with the license server and answers the date and
 * validation questions on a license.
 * <p>
 * A bundle is the Base64 text of an XML document. License and time-to-live bundles are signed by
 * the license server; this installation holds no key to verify such a signature, so it accepts no
 * license or time-to-live bundle and the product stays unlicensed.
 */
public class LicenseAPI {

	/**
	 * One message serves both refusals, so a license bundle and a time-to-live bundle fail with
	 * the same text.
	 */
	private static final String UNVERIFIABLE = "The license bundle cannot be verified: no license verification key is installed.";

	private LicenseAPI() {
	}

	/**
	 * Builds the bundle of a request to the license server.
	 *
	 * @param request the request
	 * @param manual true for a bundle that the user copies by hand (wrapped Base64 lines), false for
	 *            one that travels in a URL (URL-safe Base64)
	 * @param providerName the provider name sent with the request, or null
	 */
	public static String getRequestBundle(Request request, boolean manual, String providerName) throws BundleException, JAXBException {
		// Sets the provider name on the caller's request object itself, so the request keeps it
		// after this call.
		request.setPn(providerName);
		return encode(request, manual);
	}

	/**
	 * Builds the bundle of a time-to-live request to the license server.
	 */
	public static String getRequestBundle(TTLRequest request, boolean manual, String providerName) throws BundleException, JAXBException {
		request.setPn(providerName);
		return encode(request, manual);
	}

	public static Response getResponse(String bundle) throws BundleException, JAXBException {
		return decode(bundle, Response.class);
	}

	public static TTLResponse getTTLResponse(String bundle) throws BundleException, JAXBException {
		return decode(bundle, TTLResponse.class);
	}

	/**
	 * Always refused: a license bundle must carry a signature of the license server, and no key to
	 * verify it is installed.
	 */
	public static License getLicense(String bundle) throws BundleException, ParseException {
		// A blank bundle gets its own message, so it can be told apart from one that cannot be
		// verified.
		if (bundle == null || bundle.trim().isEmpty()) {
			throw new BundleException("The license bundle is empty.");
		}
		// Every other bundle is refused here; this method never returns a License.
		throw new BundleException(UNVERIFIABLE);
	}

	/**
	 * Always refused, for the same reason as {@link #getLicense(String)}.
	 */
	public static LicenseTTL getLicenseTTL(String bundle) throws BundleException, ParseException {
		if (bundle == null || bundle.trim().isEmpty()) {
			throw new BundleException("The license time-to-live bundle is empty.");
		}
		throw new BundleException(UNVERIFIABLE);
	}

	/**
	 * Checks that a license was issued for this product, operating system and server.
	 */
	public static void validateLicense(License license, ProductType product, String operatingSystem, List<String> serverIdentities)
			throws LicenseValidationException {
		// A null processor group skips the processor group check.
		validateLicense(license, product, operatingSystem, null, serverIdentities);
	}

	/**
	 * Checks that a license was issued for this product, operating system, processor group (IBM i
	 * only) and server.
	 */
	public static void validateLicense(License license, ProductType product, String operatingSystem, String processorGroup,
			List<String> serverIdentities) throws LicenseValidationException {
		if (license == null) {
			throw new LicenseValidationException("No license found.");
		}
		// Compared by identity: a license without a product type passes only when the product
		// given is also null.
		if (license.getProductType() != product) {
			throw new LicenseValidationException("The license was not issued for this product.");
		}
		// A license without an operating system fits any. Otherwise the names must match ignoring
		// case, and a null operatingSystem fails.
		if (license.getOperatingSystem() != null && !license.getOperatingSystem().getValidationName().equalsIgnoreCase(operatingSystem)) {
			throw new LicenseValidationException("The license was not issued for this operating system.");
		}
		// Checked only when both the caller and the license give a processor group.
		if (processorGroup != null && license.getProcessorGroup() != null && !license.getProcessorGroup().equalsIgnoreCase(processorGroup)) {
			throw new LicenseValidationException("The license was not issued for this processor group.");
		}
		// At least one server identity of the license must equal one of the server's, ignoring
		// case. A license with no identities, or a null list from the caller, always fails.
		boolean serverMatches = false;
		for (String identity : license.getServerIdentities()) {
			if (serverIdentities != null && serverIdentities.stream().anyMatch(identity::equalsIgnoreCase)) {
				serverMatches = true;
				break;
			}
		}
		if (!serverMatches) {
			throw new LicenseValidationInvalidServerException("The license was not activated for this server.");
		}
	}

	public static boolean isLicenseExpired(License license) throws ParseException {
		// A null license throws NullPointerException rather than a validation error.
		return isExpired(license.getExpirationDate());
	}

	public static boolean isFeatureExpired(Feature feature) throws ParseException {
		return isExpired(feature.getExpiration());
	}

	public static boolean isMarketplaceFeatureExpired(MarketplaceFeature feature) throws ParseException {
		return isExpired(feature.getExpiration());
	}

	/**
	 * @return true if the license expires within the given number of days from today
	 */
	public static boolean willLicenseExpire(License license, int days) throws ParseException {
		Date expiration = license.getExpirationDate();
		if (expiration == null) {
			return false;
		}
		// Counts from today's midnight. With days 30 and an expiration 20 days away, the limit is
		// after it and the result is true. At exactly 30 days the limit equals the expiration and
		// the result is false.
		Calendar limit = Calendar.getInstance();
		limit.setTime(today());
		limit.add(Calendar.DAY_OF_MONTH, days);
		return limit.getTime().after(expiration);
	}

	/**
	 * An expiration date holds for its whole day: the date has passed once today's midnight is
	 * after it. No date means no expiration.
	 */
	static boolean isExpired(Date expiration) throws ParseException {
		// No expiration date means the license never expires.
		if (expiration == null) {
			return false;
		}
		// after is strict. On the expiration day itself today's midnight is not after the date, so
		// the license still holds; it counts as expired from the next day.
		return today().after(expiration);
	}

	private static Date today() throws ParseException {
		// Formatting and parsing back drops the time of day, giving midnight in the default time
		// zone. A new format is made on each call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.parse(format.format(new Date()));
	}

	private static String encode(Object document, boolean manual) throws JAXBException {
		// A new JAXBContext is built for the document class on every call.
		Marshaller marshaller = JAXBContext.newInstance(document.getClass()).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter writer = new StringWriter();
		marshaller.marshal(document, writer);
		// The bytes are taken in UTF-8 to match the encoding named on the marshaller.
		byte[] xml = writer.toString().getBytes(StandardCharsets.UTF_8);
		if (manual) {
			// MIME Base64 breaks lines every 76 characters with CRLF, so the text can be copied by
			// hand.
			return Base64.getMimeEncoder().encodeToString(xml);
		}
		// The URL-safe alphabet uses - and _ and drops the = padding, so the text can go into a
		// URL unescaped.
		return Base64.getUrlEncoder().withoutPadding().encodeToString(xml);
	}

	private static <T> T decode(String bundle, Class<T> type) throws BundleException, JAXBException {
		// A blank bundle is refused before any decoding.
		if (bundle == null || bundle.trim().isEmpty()) {
			throw new BundleException("The bundle is empty.");
		}
		// Undoes both forms: strips MIME line breaks and maps - and _ back to + and /, so one
		// basic decoder reads either form.
		String text = bundle.replaceAll("\\s", "").replace('-', '+').replace('_', '/');
		byte[] xml;
		try {
			// Padding is restored first, because the URL-safe form is sent without it.
			xml = Base64.getDecoder().decode(padded(text));
		} catch (IllegalArgumentException e) {
			throw new BundleException("The bundle is not valid Base64 text.", e);
		}
		// The unmarshalled root may not be of the requested type, so it is checked before the
		// cast.
		Object value = JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(new String(xml, StandardCharsets.UTF_8)));
		if (!type.isInstance(value)) {
			throw new BundleException("The bundle does not hold a " + type.getSimpleName() + ".");
		}
		return type.cast(value);
	}

	private static String padded(String text) {
		StringBuilder sb = new StringBuilder(text);
		// Pads to a multiple of 4: 22 characters get two = and become 24. A length of 4n+1 gets
		// three, and the decoder still rejects it.
		while (sb.length() % 4 != 0) {
			sb.append('=');
		}
		return sb.toString();
	}
}
