/*
 * Routes POST and PUT requests on an address book path to one of three contact operations, chosen
 * by the bookAction path segment together with the HTTP method. process checks for a JSON content
 * type, parses bookAction into an AddressBookActionType, then dispatches: POST with ADD goes to
 * processAdd, POST with REMOVE or DELETE goes to processDelete, and PUT with UPDATE goes to
 * processUpdate. Each of those reads the request body into its own parameters class, copies those
 * values and the addressBookName path segment onto a command action, and hands it to the inherited
 * execute.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddContactAction;
import com.evtenia.dpa.commandcenter.action.DeleteContactAction;
import com.evtenia.dpa.commandcenter.action.UpdateContactAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.AddContactParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.AddressBookActionType;
import com.evtenia.ga.ws.rest.gacmd.parameter.DeleteContactParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.UpdateContactParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Add/update/delete address book contact.
 *
 */

@RestPath("/v1/addressBooks/:addressBookName/:bookAction")
@SupportedMethods(methods = { HTTPMethod.POST, HTTPMethod.PUT })
public class AddressBookContactHandler extends AbstractGACMDHandler {

    @Override
    public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse response, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws AuthorizationException, Throwable {

	// require a JSON request body
	validateContentTypeIsJSON(aRequest);

	// Stays null only until parse succeeds; every branch after the try block works with a parsed
	// value.
	AddressBookActionType t = null;

	// Without a bookAction segment the request is rejected with an IllegalArgumentException at the
	// end of the method, not with a 405.
	if (aPathParams.containsKey("bookAction")) {

	    String operation = aPathParams.get("bookAction");

	    try {
		// A segment that parse rejects becomes a 405 RestException naming the request URI, so an
		// unknown action such as /v1/addressBooks/main/rename never reaches a body parser.
		t = AddressBookActionType.parse(operation);
	    } catch (IllegalArgumentException e) {
		throw new RestException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Unknown Rest resource for: " + aRequest.getRequestURI(),
			"Method Not Allowed");
	    }

	    // POST accepts only ADD, REMOVE and DELETE, and REMOVE and DELETE both lead to the same
	    // delete path.
	    if (aMethod == HTTPMethod.POST) {
		if (aPathParams.containsKey("bookAction")) {
		    if (t == AddressBookActionType.ADD) {
			processAdd(aRequest, response, aPathParams, aContext);
		    } else if (t == AddressBookActionType.REMOVE || t == AddressBookActionType.DELETE) {
			processDelete(aRequest, response, aPathParams, aContext);
		    } else {
			throw new RestException(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
				"Unknown Rest resource for: " + aRequest.getRequestURI(),
				"Method Not Allowed");
		    }
		}
	    } else if (aMethod == HTTPMethod.PUT && (t == AddressBookActionType.UPDATE)) {
		// UPDATE is reachable only by PUT; POST with UPDATE is refused by the inner else branch
		// above.
		processUpdate(aRequest, response, aPathParams, aContext);
	    } else {
		// Covers PUT with any action other than UPDATE, for example PUT on .../add.
		throw new RestException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Unknown Rest resource for: " + aRequest.getRequestURI(),
			"Method Not Allowed");
	    }

	} else {
	    throw new IllegalArgumentException("Invalid json request");
	}

    }

    // Email and replace are set only when non-empty, while name, organization, phones, country and
    // description are copied without any emptiness check.
    private void processAdd(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws Throwable {

	AddContactParameters parameters = null;

	try {
	    // The body is parsed before any action is built, so an IOException while reading it ends
	    // the request as IllegalArgumentException and no command runs.
	    parameters = inflateJSON(aRequest.getInputStream(), AddContactParameters.class);
	} catch (IOException e) {
	    throw new IllegalArgumentException("Invalid json request");
	}

	// create action
	AddContactAction action = new AddContactAction();

	// The book name always comes from the path, never from the body; an absent segment leaves the
	// element unset.
	if (aPathParams.containsKey("addressBookName")) {
	    action.setAddressBookNameElement(aPathParams.get("addressBookName"));
	}

	if (!StringUtilities.isEmpty(parameters.getEmail())) {
	    action.setEmailElement(parameters.getEmail());
	}

	// add non mandatory parameters
	action.setNameElement(parameters.getName());
	action.setOrganizationElement(parameters.getOrganization());
	action.setOfficePhoneElement(parameters.getOfficePhone());
	action.setCountryNameElement(parameters.getCountryName());
	action.setMobilePhoneElement(parameters.getMobilePhone());
	action.setDescriptionElement(parameters.getDescription());

	if (!StringUtilities.isEmpty(parameters.getReplace())) {
	    action.setReplaceElement(parameters.getReplace());
	}

	// The action runs with the request context, and this method sets no response status itself.
	execute(SupportedCommand.ADD_CONTACT, action, aContext);

    }

    // Unlike processAdd, the whole build-and-execute sequence sits inside the try, so an
    // IOException thrown by execute is reported as the same Invalid json request error as a parse
    // failure.
    private void processUpdate(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws Throwable {

	UpdateContactParameters param = null;

	try {
	    param = inflateJSON(aRequest.getInputStream(), UpdateContactParameters.class);

	    // create action
	    UpdateContactAction action = new UpdateContactAction();

	    if (aPathParams.containsKey("addressBookName")) {
		action.setAddressBookNameElement(aPathParams.get("addressBookName"));
	    }

	    // currentEmail and all new* values are copied as read, with no emptiness checks.
	    action.setCurrentEmailElement(param.getCurrentEmail());

	    // add non mandatory parameters
	    action.setNewEmailElement(param.getNewEmail());
	    action.setNewNameElement(param.getNewName());
	    action.setNewOrganizationElement(param.getNewOrganization());
	    action.setNewOfficePhoneElement(param.getNewOfficePhone());
	    action.setNewCountryNameElement(param.getNewCountryName());
	    action.setNewMobilePhoneElement(param.getNewMobilePhone());
	    action.setNewDescriptionElement(param.getNewDescription());

	    execute(SupportedCommand.UPDATE_CONTACT, action, aContext);
	} catch (IOException e) {
	    throw new IllegalArgumentException("Invalid json request");
	}

    }

    // Builds a DeleteContactAction from the path book name and the body's currentEmail, adding
    // noFail only when it is non-empty.
    private void processDelete(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws Throwable {

	DeleteContactParameters param = null;

	try {
	    param = inflateJSON(aRequest.getInputStream(), DeleteContactParameters.class);

	    // create action
	    DeleteContactAction action = new DeleteContactAction();

	    if (aPathParams.containsKey("addressBookName")) {
		action.setAddressBookNameElement(aPathParams.get("addressBookName"));
	    }

	    action.setCurrentEmailElement(param.getCurrentEmail());

	    if (!StringUtilities.isEmpty(param.getNoFail())) {
		action.setNoFailElement(param.getNoFail());
	    }

	    execute(SupportedCommand.DELETE_CONTACT, action, aContext);
	} catch (IOException e) {
	    throw new IllegalArgumentException("Invalid json request");
	}

    }

}
