/*
 * Authenticates a user against a WS-Trust security token service by building a token request from
 * a username, a password and three values each subclass supplies: token type, service URL and
 * applies-to endpoint. buildAndSendAuthRequest turns these into a SOAP message, writes it out as
 * XML and POSTs it, returning the raw HTTP response. parseAndValidateResponse reads that response
 * as SOAP 1.2, checks that it succeeded and matches this instance, and returns the token. The
 * random messageId is fixed per instance and used on both sides, so the instance that sends a
 * request must also parse its response.
 */
package com.evtenia.dpa.wstrust;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for authenticating users by requesting a token from a WS Trust
 * security token service.
 *
 */
public abstract class AbstractWSTrustServerImpl {
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWSTrustServerImpl.class);
	
	/**
	 * No method in this class reads this field; it is kept for subclasses.
	 */
	protected LoginMethodVO loginMethod = null;
	/**
	 * Set once in the constructor; it goes into every request and is compared with the response's
	 * RelatesTo value in validateResponse.
	 */
	protected String messageId = null;

	public AbstractWSTrustServerImpl (LoginMethodVO loginMethod) {
		this.loginMethod = loginMethod;
		messageId = UUID.randomUUID().toString();
	}
	
	public abstract boolean isEnabled();
	
	public abstract boolean isAutoCreateUserAllowed();
	
	/**
	 * These three hooks feed the request; getDestinationURL is called again for the POST target,
	 * and getTokenType again during validation.
	 */
	protected abstract String getTokenType();
	protected abstract String getDestinationURL();
	protected abstract String getAppliesToEndpoint();
	
	/**
	 * Any failure while building or serializing the message is logged and wrapped in
	 * UnexpectedLoginException; the HTTP status is not checked here, so the caller must pass the
	 * result to parseAndValidateResponse.
	 */
	public HttpResponse buildAndSendAuthRequest(String username, String password) throws LoginException {
		StringWriter writer = new StringWriter();
		try {
			WSTrustAuthRequest request = new WSTrustAuthRequest(username, password, this.getTokenType(), this.getDestinationURL(), messageId, this.getAppliesToEndpoint());
			WSTrustAuthenticationRequestAssembler assembler = new WSTrustAuthenticationRequestAssembler(request);
			SOAPMessage msg = assembler.assemble();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Leaves out the XML declaration so the body begins with the SOAP envelope element.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(msg.getSOAPPart()), new StreamResult(writer));
		} catch (Exception e) {
			LOGGER.error("Error building request", e);
			throw new UnexpectedLoginException(e);
		}
		
		String reqStr = writer.toString();
		HttpPost postMethod = null;
		try {
			// Round-tripping through URL rejects a malformed service URL early, giving an error
			// that names it instead of failing inside the HTTP client.
			postMethod = new HttpPost(new URL(this.getDestinationURL()).toExternalForm());
		} catch (MalformedURLException e) {
			throw new UnexpectedLoginException("Invalid destination URL: " + this.getDestinationURL(), e);
		}
		
		// Encoded as UTF-8 explicitly so the bytes do not depend on the platform's default
		// charset.
		postMethod.setEntity(new ByteArrayEntity(reqStr.getBytes(Charset.forName("UTF-8"))));
		// The SOAP 1.2 media type, matching the SOAP 1.2 factory used when the reply is read.
		postMethod.setHeader("Content-Type", "application/soap+xml");
		try {
			return SystemAPI.getSystemHttpClient().execute(postMethod);
		} catch (Exception e) {
			throw new UnexpectedLoginException(e);
		}
	}
	
	/**
	 * Runs four stages in order: read the SOAP message, parse it, check success, then validate. An
	 * unsuccessful reply becomes FailedLoginException carrying the server's reason; every other
	 * failure becomes UnexpectedLoginException.
	 */
	protected String parseAndValidateResponse(HttpResponse response) throws LoginException {
		SOAPMessage message = null;
		try {
			// A null MIME header set is passed; the message is built straight from the response
			// body stream.
			message = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage(null, response.getEntity().getContent());			
		} catch (UnsupportedOperationException | IOException | SOAPException e1) {
			LOGGER.error("Could not convert the response to a SOAP Message.", e1);
			throw new UnexpectedLoginException(e1);
		}
		
		WSTrustResponse responseObj = null;
		try {
			responseObj = WSTrustResponseParser.parse(message);
		} catch (Exception e) {
			LOGGER.error("Error parsing the response.", e);
			throw new UnexpectedLoginException(e);
		}
		
		// A fault reported by the token service counts as a failed login rather than an unexpected
		// error.
		if (!responseObj.isSuccessful()) {
			throw new FailedLoginException(responseObj.getErrorReason());
		}
		
		try {
			validateResponse(responseObj);
		} catch (ValidationException e) {
			LOGGER.error(e.getMessage(), e);
			throw new UnexpectedLoginException(e);
		}
		
		return responseObj.getToken();		
	}
	
	/**
	 * Collects every mismatch before throwing, so one ValidationException can report both
	 * problems. A check is skipped when the response leaves that field null. Both comparisons
	 * ignore case, so an uppercase copy of the sent UUID still matches.
	 */
	private void validateResponse(WSTrustResponse responseObj) throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		
		if (responseObj.getRelatesToMessageId() != null && !messageId.equalsIgnoreCase(responseObj.getRelatesToMessageId())) {
			String msg = MessageFormat.format(getBundleString("error.relatesTo"), responseObj.getRelatesToMessageId(), messageId);
			messages.add(new Message(msg));
		}
		
		if (responseObj.getTokenType() != null && !this.getTokenType().equalsIgnoreCase(responseObj.getTokenType())) {
			String msg = MessageFormat.format(getBundleString("error.tokenType"), responseObj.getTokenType(), this.getTokenType());
			messages.add(new Message(msg));
		}
		
		
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}		
	}
	/**
	 * Looks up a message pattern in the system log locale on each call; per ResourceBundle, a
	 * missing key throws MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.wstrust.WSTrustServerLoginMethodMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
