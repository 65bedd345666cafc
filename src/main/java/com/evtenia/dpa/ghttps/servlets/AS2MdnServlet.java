/*
 * Receives an asynchronous AS2 MDN by HTTP POST, rebuilds it as a MIME part plus the request
 * headers, and parses it into an ASReceivedMDN. The MDN counts as failed unless its disposition
 * type is "processed" with a modifier other than "error"; each outcome fires the matching AS2
 * event. When the Drummond monitor reports a test case, the body is read through a transport-file
 * data source that is closed afterwards, and the monitor reports receive status on every exit.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.drummond.HttpDrummondDataSource;
import com.evtenia.dpa.ghttps.as2.AS2Service;
import com.evtenia.dpa.ghttps.as2.HttpDataSource;
import com.evtenia.dpa.services.AS2EventUtilities;
import com.evtenia.dpa.ghttps.as.MdnType;
import com.evtenia.ga.drummond.DrummondEventMonitor;
import com.evtenia.ga.projects.tasks.as.process.ASReceivedMDN;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS2MdnServlet extends HttpServlet {

	private static final long serialVersionUID = 5212478629712270097L;
	private static Logger LOGGER = LoggerFactory.getLogger(AS2MdnServlet.class); 
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// Taken before any parsing so both success and failure events carry the arrival time.
		long eventTime = System.currentTimeMillis();
		DataSource ds = null;
		// Created outside the try so the catch can still fire a failure event with it when parsing
		// fails.
		ASReceivedMDN mdn = new ASReceivedMDN(MdnType.ASYNCHRONOUS);
		try{			
			DrummondEventMonitor.getInstance().receiveMDNHeaders(request);
			MimeBodyPart part = new MimeBodyPart();
			if(DrummondEventMonitor.getInstance().isTestCase()){
				String transportFile = DrummondEventMonitor.getInstance().getReceiveMDNTransportFilePath();
				ds = new HttpDrummondDataSource(request, transportFile);
			}
			else{
				ds = new HttpDataSource(request);
			}
			part.setDataHandler(new DataHandler(ds));
			
			InternetHeaders headers = new InternetHeaders();
			Enumeration<String> headerNames = request.getHeaderNames();
			// getHeader returns one value, so only the first value of a repeated header is copied.
			while(headerNames.hasMoreElements()){
				String headerName = headerNames.nextElement();
				headers.addHeader(headerName, request.getHeader(headerName));
			}
			// Serializing the part gives parseMDN the raw MIME bytes together with the copied
			// headers.
			ByteArrayOutputStream msg = new ByteArrayOutputStream();
			part.writeTo(msg);
			mdn.parseMDN(headers, msg.toByteArray());

			// Example: "processed/error" and "failed" both set hasError; "processed" with a
			// warning modifier counts as success.
			boolean hasError = false;
			if (mdn.getDispositionType().equalsIgnoreCase("processed")){
				if (mdn.getDispositionTypeModifier().equalsIgnoreCase("error")){ 
					hasError = true;
				}
			}
			else 
			{
				hasError = true;
			}
			if (hasError)
			{
				DrummondEventMonitor.getInstance().setMDNReceivedError( mdn.getReceiptText());
				AS2EventUtilities.fireAs2MDNReceiveFailedEvent(AS2Service.getInstance(), request, mdn, eventTime, mdn.getReceiptText());				
			} 		
			else
			{
				String info = MessageFormat.format(getBundleString("info.mdn.received"), mdn.getReceiptText());
				AS2EventUtilities.fireAs2MDNReceiveSuccessfulEvent(AS2Service.getInstance(), request, mdn, Message.Severity.INFO, eventTime, info);
			}
		} catch(Exception e){
			// Any failure is logged, recorded on the monitor, fired as a failure event and
			// rethrown so the container reports an error.
			LOGGER.error("Error occurred processing async as2 mdn", e);
			DrummondEventMonitor.getInstance().setMDNReceivedError(e.getMessage());
			AS2EventUtilities.fireAs2MDNReceiveFailedEvent(AS2Service.getInstance(), request, mdn, eventTime,e.getMessage());
			throw new ServletException(e);
		}
		finally{
			// Only the test-case data source holds a transport file to close.
			if(ds instanceof HttpDrummondDataSource){
				((HttpDrummondDataSource)ds).closeTransport();
			}
			// Runs after success and failure alike, so the monitor always gets a final status.
			DrummondEventMonitor.getInstance().reportMDNReceiveStatus();
		}
	}
	
	/**
	 * Helper method for localizing strings
	 */
	private static String getBundleString(String key) {
		// Looked up on each call in the system log locale; a missing key throws
		// MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.dpa.ghttps.AS2Messages",DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
