/*
 * Serves POST requests to /v1/sms. It reads a JSON body listing e-mail addresses and answers with
 * a known mobile number for each address it can match, plus the country-code list and the default
 * SMS country. Each address is first matched against the user's recent contacts, which are
 * requested ordered by last_used descending. Addresses still unmatched are then looked up through
 * the address book API. A non-JSON body, or JSON that cannot be read, gets a 400 INVALID_ARGUMENT
 * error.
 */
package com.evtenia.ga.ws.rest.mail.handler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.JsonSyntaxException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RecentContactDAO;
import com.evtenia.dpa.dao.RecentContactVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.addressbook.AddressBookContactAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestError;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.mail.parameter.SMSEmailParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SMSParameters;
import com.evtenia.ga.ws.rest.mail.parameter.SMSRecipientParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath("/v1/sms")
@SupportedMethods(methods = { HTTPMethod.POST })
public class SMSHandler extends AbstractSecureMailHandler {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SMSHandler.class);

	public SMSHandler() {
	}

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, 
			Map<String, String> params, Map<String, Object> requestAttributes) throws AuthorizationException, Throwable {
		if (!isContentTypeJSON(request)) {
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.contentType")));
			return;
		}
		WebUserVO webUserVO = (WebUserVO)requestAttributes.get("webUserVO");
		SMSEmailParameters smsEmails = null;
		try {
			smsEmails = inflateJSON(request.getInputStream(), SMSEmailParameters.class, FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
		} catch (IOException | JsonSyntaxException e) {
			writeErrorResponse(response, HttpServletResponse.SC_BAD_REQUEST, new RestError(RestErrorStatus.INVALID_ARGUMENT, RESTMessages.getString("invalid.json")));
			return;
		}
		InternetAddress[] ias = InternetAddress.parse(smsEmails.getEmails());
		List<String> emails = new ArrayList<>();
		for (int i = 0; i < ias.length; i++) {
			emails.add(ias[i].getAddress());
		}
		
		List<SMSRecipientParameters> smsRecipients = new ArrayList<>();
		RecentContactDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRecentContactDAO();
		Iterator<String> it = null;
		try {
			List<RecentContactVO> contacts = dao.getRecentlyUsed(webUserVO.getId(), "last_used", "desc");
			SMSRecipientParameters smsRecipientParameters = null;
			for (RecentContactVO c : contacts) {
				// A contact needs both a country name and a mobile phone to contribute. Otherwise
				// it is skipped and its address stays in the list for the address book lookup.
				if (StringUtilities.isNotEmpty(c.getCountryName())) {
					if (!StringUtilities.isNotEmpty(c.getMobilePhone())) {
						continue;
					}
					// Matching ignores case, and every matching entry gets its own recipient, so
					// an address given twice yields two recipients with the same phone.
					it = emails.stream().filter(c.getEmail()::equalsIgnoreCase).iterator();
					while (it.hasNext()) {
						String em = it.next();
						smsRecipientParameters = new SMSRecipientParameters();
						smsRecipientParameters.setCountryName(c.getCountryName());
						smsRecipientParameters.setEmail(em);
						smsRecipientParameters.setPhoneNumber(c.getMobilePhone());
						smsRecipients.add(smsRecipientParameters);
					}
					// Matched addresses are removed so that a later contact with the same address
					// adds nothing. For example, emails [A, a, B] with a contact for A give two
					// recipients and leave [B].
					emails.removeIf((s) -> s.equalsIgnoreCase(c.getEmail()) ? true : false);
				}
			}
		} catch (DAOException e) {
			// A DAO failure is only logged. The request continues, and every address in the list
			// goes to the address book lookup.
			LOGGER.error("Error updating mobile phone numbers: " + e.getMessage(), e);
		}
		
		// Address book matches for the remaining addresses are appended after the recent-contact
		// matches.
		List<SMSRecipientParameters> ands = AddressBookContactAPI.getPhoneNumbersForEmails(emails, webUserVO);
		smsRecipients.addAll(ands);
		
		List<CountryCodeVO> countryCodes = CountryCodeAPI.getCountryCodes();
		SMSParameters params1 = new SMSParameters(countryCodes, smsRecipients, DPASettings.getCurrentSettings().getSmsDefaultCountry());
		
		writeResponse(response, params1);
	}
	
	@Override
	public boolean isGenericAuthentication() {
		return true;
	}
}
