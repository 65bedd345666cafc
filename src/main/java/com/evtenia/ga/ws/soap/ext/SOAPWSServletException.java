/*
 * Package-private WebServiceException subtype that only passes a message and cause to its parent.
 */
package com.evtenia.ga.ws.soap.ext;

import javax.xml.ws.WebServiceException;

final class SOAPWSServletException extends WebServiceException {
	private static final long serialVersionUID = -2989730736552420424L;

public SOAPWSServletException(String message, Throwable cause) {
      super(message, cause);
   }

}
