package com.evtenia.ga.ui.admin.loginmethods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.Browser.Page;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.wc.WebClientSession;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;
import java.util.zip.Inflater;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Audience;
import org.opensaml.saml2.core.AudienceRestriction;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.NameIDType;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.Status;
import org.opensaml.saml2.core.StatusCode;
import org.opensaml.saml2.core.Subject;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureConstants;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * SAML login methods added through the login methods views, with an identity provider of the
 * test on loopback: the program's authentication request (redirect binding for the admin, POST
 * binding for the web user, signed with the service provider key of the key vault) reaches the
 * identity provider, whose response, built and signed with OpenSAML by the identity provider key,
 * is posted to the program's assertion consumer. An admin and a web user sign in; a response
 * changed after signing is refused.
 */
class SAMLLoginIT {

	/** Names of this run, so that a run on a home kept from an earlier one adds new items. */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	/** The identity provider's entity id, also the name of its key in the key vault. */
	private static final String IDP = "idp" + RUN;

	/** The service provider's entity id, also the name of its key in the key vault. */
	private static final String SP = "sp" + RUN;

	/** The key put into the X.509 key store for a method whose service provider key is there. */
	private static final String FILE_KEY = "spfile" + RUN;

	/** The default key vault, where the login method looks for its keys. */
	private static final String VAULT = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";

	/**
	 * The fields below are volatile because the test thread sets them while the server's handler
	 * thread reads them; lastRequest is written the other way.
	 */
	private static HttpServer idp;

	/** The user the identity provider vouches for. */
	private static volatile String subject;

	/** When set, the name the signed response is changed to after signing. */
	private static volatile String forged;

	/** When set, the value of the department attribute the identity provider vouches for. */
	private static volatile String department;

	/** The last authentication request the identity provider got. */
	private static volatile AuthnRequest lastRequest;

	@BeforeAll
	static void start() throws Exception {
		LicensedServer.start();
		// Bootstrap fills OpenSAML's builder, marshaller and unmarshaller factories, which the
		// handler and the tests use afterwards.
		DefaultBootstrap.bootstrap();
		// Three RSA key pairs in the default vault, named for this run. IDP signs responses, SP is
		// the service provider key the methods pick by name, and the third test copies FILE_KEY
		// into the X.509 key store.
		for (String name : new String[] { IDP, SP, FILE_KEY }) {
			CertificateKeyVO key = new CertificateKeyVO();
			key.setVaultId(VAULT);
			key.setKeyType(KeyVaultKeyType.KEY_PAIR);
			key.setName(name);
			key.setPassword("Key#" + RUN);
			CertificateInfo info = new CertificateInfo();
			info.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
			info.setKeySize(2048);
			info.setKeyType(CertificateAlgorithm.RSA);
			info.getSubjectDN().setCommonName(name);
			info.setValidUntil(new DateTime().plusYears(1).toDate());
			CertificateKeyAPI.saveCertifcate(key, info, new SystemSession(), true);
		}
		CertificateKeyVO idpKey = CertificateKeyAPI.find(VAULT, IDP, KeyVaultKeyType.KEY_PAIR);
		PrivateKey signingKey = CertificateKeyUtilities.getPrivateKey(idpKey);
		// The first certificate of the chain is the key's own. Key and certificate are read once
		// and captured by the handler.
		X509Certificate certificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(idpKey)[0];
		// Port 0 takes a free loopback port, read back in fields(); a backlog of 0 takes the
		// system default.
		idp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		idp.createContext("/sso", exchange -> {
			try {
				answer(exchange, signingKey, certificate);
			} catch (Exception e) {
				byte[] body = e.toString().getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(500, body.length);
				exchange.getResponseBody().write(body);
			} finally {
				exchange.close();
			}
		});
		idp.start();
	}

	@AfterAll
	static void stop() throws Exception {
		if (idp != null) {
			idp.stop(0);
		}
		for (String name : new String[] { IDP, SP, FILE_KEY }) {
			try {
				CertificateKeyAPI.deleteCertificate(CertificateKeyAPI.find(VAULT, name), new SystemSession());
			} catch (NoDataFoundException e) {
				// not made
			}
		}
	}

	/**
	 * The identity provider: reads the redirect binding's request and answers with the page that
	 * posts a signed response for the subject to the request's assertion consumer URL.
	 */
	private static void answer(HttpExchange exchange, PrivateKey key, X509Certificate certificate) throws Exception {
		boolean post = exchange.getRequestMethod().equals("POST");
		Map<String, String> query = new HashMap<String, String>();
		// The POST binding's parameters come in the form body, the redirect binding's in the
		// query; both are URL-encoded pairs. A pair without '=' throws and so answers 500.
		String parameters = post ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
			: exchange.getRequestURI().getRawQuery();
		for (String pair : parameters.split("&")) {
			String[] nameValue = pair.split("=", 2);
			query.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		// the redirect binding deflates the request, the POST binding does not
		InputStream xml = new ByteArrayInputStream(Base64.getMimeDecoder().decode(query.get("SAMLRequest")));
		BasicParserPool parser = new BasicParserPool();
		parser.setNamespaceAware(true);
		// Inflater(true) reads raw DEFLATE with no zlib header, as the redirect binding sends it.
		// The MIME decoder also skips line breaks in the Base64.
		Element requestElement = parser.parse(post ? xml : new InflaterInputStream(xml, new Inflater(true))).getDocumentElement();
		AuthnRequest request = (AuthnRequest) Configuration.getUnmarshallerFactory().getUnmarshaller(requestElement)
			.unmarshall(requestElement);
		// Kept so the tests can check the request's issuer, signature and requested options after
		// the page comes back.
		lastRequest = request;

		DateTime now = new DateTime();
		Response response = build(Response.DEFAULT_ELEMENT_NAME);
		response.setID("_" + UUID.randomUUID());
		response.setIssueInstant(now);
		response.setVersion(SAMLVersion.VERSION_20);
		// InResponseTo and Destination tie the response to this request and to the consumer URL it
		// named.
		response.setInResponseTo(request.getID());
		response.setDestination(request.getAssertionConsumerServiceURL());
		response.setIssuer(issuer());
		Status status = build(Status.DEFAULT_ELEMENT_NAME);
		StatusCode code = build(StatusCode.DEFAULT_ELEMENT_NAME);
		code.setValue(StatusCode.SUCCESS_URI);
		status.setStatusCode(code);
		response.setStatus(status);

		Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID("_" + UUID.randomUUID());
		assertion.setIssueInstant(now);
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssuer(issuer());
		Subject name = build(Subject.DEFAULT_ELEMENT_NAME);
		NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setValue(subject);
		name.setNameID(nameId);
		assertion.setSubject(name);
		Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
		// Valid from one minute before the answer to five after: answered at t, the assertion
		// holds from t−1 to t+5 minutes.
		conditions.setNotBefore(now.minusMinutes(1));
		conditions.setNotOnOrAfter(now.plusMinutes(5));
		AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
		Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
		audience.setAudienceURI(request.getIssuer().getValue());
		restriction.getAudiences().add(audience);
		conditions.getAudienceRestrictions().add(restriction);
		assertion.setConditions(conditions);
		if (department != null) {
			AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
			Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName("department");
			// The value is built by the XSString builder under the AttributeValue element name, so
			// it is typed xs:string.
			XSString value = (XSString) Configuration.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
				.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
			value.setValue(department);
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
			assertion.getAttributeStatements().add(statement);
		}
		response.getAssertions().add(assertion);

		BasicX509Credential credential = new BasicX509Credential();
		credential.setEntityCertificate(certificate);
		credential.setPrivateKey(key);
		Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
		signature.setSigningCredential(credential);
		signature.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
		signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
		response.setSignature(signature);
		// Signing works on the DOM, so the response must be marshalled before signObject; the
		// other way round there is nothing to sign.
		Configuration.getMarshallerFactory().getMarshaller(response).marshall(response);
		Signer.signObject(signature);
		String signed = XMLHelper.nodeToString(response.getDOM());
		// The name is swapped in the signed XML text between the NameID's tags, so the digest no
		// longer matches. Any other element with exactly that text changes too.
		if (forged != null) {
			signed = signed.replace(">" + subject + "<", ">" + forged + "<");
		}

		// No script submits this page; the tests post its continue button, which sends
		// SAMLResponse and RelayState to the consumer URL.
		String page = "<html><body><form id=\"idp\" method=\"post\" action=\"" + request.getAssertionConsumerServiceURL()
			+ "\"><input type=\"hidden\" name=\"SAMLResponse\" value=\""
			+ Base64.getEncoder().encodeToString(signed.getBytes(StandardCharsets.UTF_8))
			+ "\"/><input type=\"hidden\" name=\"RelayState\" value=\"" + query.get("RelayState")
			+ "\"/><input type=\"submit\" id=\"continue\" name=\"continue\" value=\"Continue\"/></form></body></html>";
		byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Issuer issuer() {
		Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(IDP);
		return issuer;
	}

	/**
	 * The cast is unchecked: the caller's type must match the element's name, or the assignment
	 * throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T build(QName name) {
		return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
	}

	private static String option(Page page, String select, String label) {
		return page.document.select("select[id=" + select + "] option").stream().filter(o -> o.text().equals(label))
			.findFirst().orElseThrow(() -> new IllegalStateException("no " + label + " in " + page.text())).val();
	}

	/**
	 * Adds a SAML login method for the user type through the views, pointing at the identity
	 * provider of the test with the binding, with the site URL of the app its users sign in to.
	 */
	private static void addMethod(Browser admin, String userType, String name, String siteUrl, String binding) throws Exception {
		Page configure = admin.post(admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed",
			"loginType", "2", "userTypeCode", userType);
		Page saved = admin.post(configure, "save", fields(name, siteUrl, binding, "privateKey_input", SP, "privateKey_hinput", SP));
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());
	}

	/**
	 * The fields of a method pointing at the identity provider of the test, with its service
	 * provider key's fields.
	 */
	private static String[] fields(String name, String siteUrl, String binding, String... key) {
		String sso = "http://localhost:" + idp.getAddress().getPort() + "/sso";
		List<String> fields = new ArrayList<String>(List.of("name", name, "identityProviderID", IDP, "supportedBinding", binding,
			"identityProviderRedirectURL", sso, "identityProviderPostURL", sso, "serviceProviderID", SP, "ssoBaseSiteUrl", siteUrl,
			"responseSignatureRequired", "on"));
		fields.addAll(List.of(key));
		return fields.toArray(new String[0]);
	}

	/**
	 * Sets login routing of both apps on, its default rule to the named methods, or off again, its
	 * default rule to the user's own method (-1).
	 */
	private static void route(Browser admin, boolean on, String adminMethod, String webMethod) throws Exception {
		Page settings = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		// The rule's method is looked up by label only when turning on. Turning off posts -1 and
		// needs no names, so null is passed then.
		admin.post(settings, "save", "adminClientRoutingEnabled", on ? "on" : null, "webClientRoutingEnabled",
			on ? "on" : null, "form:adminRoutingRules:0:loginMethod", on ? option(settings, "form:adminRoutingRules:0:loginMethod",
				adminMethod) : "-1", "form:webRoutingRules:0:loginMethod", on ? option(settings,
					"form:webRoutingRules:0:loginMethod", webMethod) : "-1");
		// The settings are reopened to prove the save took: routing is checked and the admin rule
		// shows the method, or User defined when off.
		Page reopened = admin.post(admin.get("/security/loginmethods/ListLoginMethods.xhtml"), "editSettings");
		assertEquals(on, reopened.document.getElementById("form:adminClientRoutingEnabled").hasAttr("checked"), reopened.text());
		assertEquals(on ? adminMethod : "User defined", reopened.document.selectFirst(
			"select[id=form:adminRoutingRules:0:loginMethod] option[selected]").text());
	}

	@Test
	void adminAndWebUserSignInThroughTheIdentityProvider() throws Exception {
		Browser admin = AdminSession.signedIn();
		String webUser = "sam" + RUN;
		WebClientSession.addWebUser(webUser);
		try {
			addMethod(admin, "A", "Admin SSO " + RUN, LicensedServer.adminUrl("").replaceAll("/[^/:]+$", ""), "HTTP_REDIRECT");
			addMethod(admin, "W", "Web SSO " + RUN, WebClientSession.url(""), "HTTP_POST");
			route(admin, true, "Admin SSO " + RUN, "Web SSO " + RUN);
			// the admin: the user name, then the identity provider's page, posted back
			subject = AdminSession.USER_NAME;
			Browser ada = new Browser(LicensedServer.adminUrl(""));
			Page atIdp = ada.post(ada.get("/auth/Login.xhtml"), "nextStep", "username", AdminSession.USER_NAME);
			assertTrue(atIdp.url.contains("/sso?SAMLRequest="), atIdp.url + " " + atIdp.text());
			assertEquals(SP, lastRequest.getIssuer().getValue());
			assertTrue(atIdp.url.contains("&Signature="), atIdp.url);
			Page dashboard = ada.post(atIdp, "continue");
			assertTrue(dashboard.url.endsWith("/Dashboard.xhtml"), dashboard.url + " " + dashboard.text());
			assertEquals(200, ada.get("/security/loginmethods/ListLoginMethods.xhtml").status);

			// a response changed after signing: the admin's name in place of the signed one
			subject = "nobody" + RUN;
			forged = AdminSession.USER_NAME;
			Browser mallory = new Browser(LicensedServer.adminUrl(""));
			// Any user name goes to the SAML method, since the default rule routes everyone there.
			Page refused = mallory.post(mallory.post(mallory.get("/auth/Login.xhtml"), "nextStep", "username", "anyone"),
				"continue");
			assertTrue(refused.url.contains("/auth/Login.xhtml"), refused.url + " " + refused.text());
			assertTrue(refused.text().contains("An internal error occurred while logging in."), refused.text());
			assertTrue(mallory.get("/Dashboard.xhtml").url.contains("/auth/Login.xhtml"));
			// Reset at once so the web user's step gets an unchanged response; the finally block
			// resets it again.
			forged = null;

			// the web user, through the POST binding: the program's page that posts its request to the
			// identity provider
			subject = webUser;
			Browser web = WebClientSession.browser();
			Page request = web.post(web.get("/webclient/Login.xhtml"), "nextStep", "user", webUser);
			// In the POST binding the program answers with its own form; submitting it posts the
			// request to /sso.
			Page webIdp = web.post(request, "submit");
			assertTrue(webIdp.url.endsWith("/sso"), webIdp.url + " " + webIdp.text());
			assertTrue(lastRequest.isSigned(), "the POST binding's request is signed in the XML");
			Page landing = web.post(webIdp, "continue");
			assertEquals(200, landing.status, landing.text());
			assertTrue(!landing.url.contains("Login.xhtml") && landing.url.contains("/webclient/"), landing.url + " " + landing.text());
		} finally {
			// Shared state is reset first, so a failure part way does not change the responses of
			// later tests.
			forged = null;
			try {
				route(admin, false, null, null);
			} finally {
				try {
					WebUserAPI.deleteWebUser(new SystemSession(), WebUserAPI.findWebUserForLogin(webUser));
				} catch (NoDataFoundException e) {
					// not made
				}
				for (String name : new String[] { "Admin SSO " + RUN, "Web SSO " + RUN }) {
					Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
					// A method is deleted only if its row is there, since addMethod may have
					// failed before making it.
					if (list.document.select("td").stream().anyMatch(td -> td.ownText().equals(name))) {
						admin.post(list, TableRows.action(list, name, "deleteLoginMethod"));
					}
				}
			}
		}
	}

	/**
	 * A web user's sign-in through the POST binding: the program's page that posts its request to
	 * the identity provider, whose page posts the response for the subject back.
	 */
	private static Page webSignIn(String user) throws Exception {
		subject = user;
		Browser web = WebClientSession.browser();
		Page request = web.post(web.get("/webclient/Login.xhtml"), "nextStep", "user", user);
		return web.post(web.post(request, "submit"), "continue");
	}

	private static Page edit(Browser admin, String method) throws Exception {
		Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
		return admin.post(list, TableRows.action(list, method, "editLoginMethod"));
	}

	/**
	 * Users created at sign-in, with a creation filter on an attribute set on the method's page: a
	 * new web user whose response lacks the attribute's value is refused, one whose response has it
	 * is created.
	 */
	@Test
	void creationFilterOnAnAttributeDecidesWhoIsCreated() throws Exception {
		Browser admin = AdminSession.signedIn();
		String method = "Filtered SSO " + RUN;
		Page template = admin.post(admin.get("/security/webusers/ListWebUserTemplates.xhtml"), "addWebUserTemplate");
		admin.post(template, "addWebUserTemplate", "name", "SAML users " + RUN, "servicePermissions", "1");
		addMethod(admin, "W", method, WebClientSession.url(""), "HTTP_POST");
		Page edit = edit(admin, method);
		admin.post(edit, "save", "autoCreateUserAllowed", "on", "templateId", option(edit, "templateId", "SAML users " + RUN));
		// an attribute filter's row shows the attribute's field once its type is chosen
		Page attribute = admin.post(admin.post(edit(admin, method), "addFilter"), "save", "creationFilters:0:filterType", "ATTRIBUTE");
		Page saved = admin.post(attribute, "save", "creationFilters:0:filterName", "department", "creationFilters:0:filterPattern", "sales");
		assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());
		assertEquals("department", edit(admin, method).document.getElementById("creationFilters:0:filterName").val());
		try {
			// The admin rule stays User defined, so AdminSession's internal sign-in keeps working
			// for the cleanup.
			route(admin, true, "User defined", method);
			department = "marketing";
			// Department marketing fails the sales pattern, so no web user may be created.
			Page refused = webSignIn("nosales" + RUN);
			assertTrue(refused.url.contains("/webclient/Login.xhtml"), refused.url + " " + refused.text());
			assertThrows(NoDataFoundException.class, () -> WebUserAPI.findWebUserForLogin("nosales" + RUN));
			department = "sales";
			Page landing = webSignIn("sales" + RUN);
			assertTrue(!landing.url.contains("Login.xhtml") && landing.url.contains("/webclient/"), landing.url + " " + landing.text());
			assertEquals("sales" + RUN, WebUserAPI.findWebUserForLogin("sales" + RUN).getName());
		} finally {
			department = null;
			try {
				route(admin, false, null, null);
			} finally {
				try {
					WebUserAPI.deleteWebUser(new SystemSession(), WebUserAPI.findWebUserForLogin("sales" + RUN));
				} catch (NoDataFoundException e) {
					// not made
				}
				Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
				admin.post(list, TableRows.action(list, method, "deleteLoginMethod"));
			}
		}
	}

	/**
	 * A method whose service provider key is in the X.509 key store, with the name ID format,
	 * comparison and context chosen on its page: Export Metadata wants the service provider ID
	 * first, then downloads the metadata with it, the format and that key's certificate; the
	 * options are shown again when the method is reopened, and the sign-in redirect's request,
	 * signed with that key, asks for them.
	 */
	@Test
	void requestOptionsAndFileKeyAreInTheMetadataAndTheRequest() throws Exception {
		Browser admin = AdminSession.signedIn();
		String name = "File SSO " + RUN;
		CertificateKeyVO fileKey = CertificateKeyAPI.find(VAULT, FILE_KEY, KeyVaultKeyType.KEY_PAIR);
		X509Certificate certificate = (X509Certificate) CertificateKeyUtilities.getCertificateChain(fileKey)[0];
		// The vault's key pair is copied into the default key store under FILE_KEY, the alias that
		// the method's FILE location names.
		KeyStoreManager.getDefaultKeyStoreManager().importPrivateKey(FILE_KEY, CertificateKeyUtilities.getPrivateKey(fileKey),
			new Certificate[] { certificate });
		try {
			Page configure = admin.post(admin.get("/security/loginmethods/AddLoginMethodSelection.xhtml"), "proceed",
				"loginType", "2", "userTypeCode", "A");
			String[] fields = fields(name, LicensedServer.adminUrl("").replaceAll("/[^/:]+$", ""), "HTTP_REDIRECT",
				"privateKeyLocation", "FILE", "serviceProviderPrivateStoreCertAlias", FILE_KEY, "nameIDFormat", "emailAddress",
				"comparisonTypeCode", "exact", "contextTypeCode", "x509");
			// An empty service provider ID must be refused before any export; the refused page is
			// then reused for the next posts.
			Page refused = admin.post(configure, "exportMetadata", "serviceProviderID", "");
			assertTrue(refused.text().contains("Enter the entity ID of the service provider."), refused.text());
			String metadata = admin.post(refused, "exportMetadata", fields).body;
			assertTrue(metadata.contains("entityID=\"" + SP + "\"") && metadata.contains(
				">" + NameIDType.EMAIL + "</md:NameIDFormat>"), metadata);
			// Whitespace is removed because the metadata may wrap the certificate's Base64 over
			// several lines.
			assertTrue(metadata.replaceAll("\\s", "").contains(Base64.getEncoder().encodeToString(certificate.getEncoded())), metadata);
			Page saved = admin.post(refused, "save", fields);
			assertTrue(saved.url.endsWith("/security/loginmethods/ListLoginMethods.xhtml"), saved.url + " " + saved.text());
			Page reopened = admin.post(saved, TableRows.action(saved, name, "editLoginMethod"));
			for (String[] shown : new String[][] { { "nameIDFormat", "emailAddress" }, { "comparisonTypeCode", "exact" },
				{ "contextTypeCode", "x509" }, { "privateKeyLocation", "FILE" } }) {
				assertEquals(shown[1], reopened.document.selectFirst("select[id=" + shown[0] + "] option[selected]").val());
			}
			assertEquals(FILE_KEY, reopened.document.getElementById("serviceProviderPrivateStoreCertAlias").val());

			route(admin, true, name, "User defined");
			Browser ada = new Browser(LicensedServer.adminUrl(""));
			Page atIdp = ada.post(ada.get("/auth/Login.xhtml"), "nextStep", "username", AdminSession.USER_NAME);
			assertEquals(NameIDType.EMAIL, lastRequest.getNameIDPolicy().getFormat());
			assertEquals(AuthnContextComparisonTypeEnumeration.EXACT, lastRequest.getRequestedAuthnContext().getComparison());
			assertEquals(AuthnContext.X509_AUTHN_CTX,
				lastRequest.getRequestedAuthnContext().getAuthnContextClassRefs().get(0).getAuthnContextClassRef());
			// the redirect binding signs its query's SAMLRequest, RelayState and SigAlg as sent
			Matcher query = Pattern.compile("(SAMLRequest=.*&RelayState=.*&SigAlg=[^&]*)&Signature=(.*)").matcher(atIdp.url);
			assertTrue(query.find(), atIdp.url);
			java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
			signature.initVerify(certificate);
			signature.update(query.group(1).getBytes(StandardCharsets.UTF_8));
			assertTrue(signature.verify(Base64.getDecoder().decode(URLDecoder.decode(query.group(2), StandardCharsets.UTF_8))));
		} finally {
			try {
				route(admin, false, null, null);
			} finally {
				KeyStoreManager.getDefaultKeyStoreManager().delete(FILE_KEY);
				Page list = admin.get("/security/loginmethods/ListLoginMethods.xhtml");
				if (TableRows.has(list, name)) {
					admin.post(list, TableRows.action(list, name, "deleteLoginMethod"));
				}
			}
		}
	}
}
