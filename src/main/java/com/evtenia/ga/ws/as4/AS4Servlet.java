/*
 * Serves AS4 messages posted over HTTP by parsing the SOAP 1.2 envelope, handing it to an
 * AS4Processor and turning the processor's reply into an HTTP answer. For a multipart body the
 * first part is taken as the envelope, and the iterator, now past that part, goes to the processor
 * with it; any other body is read whole as the envelope. A synchronous reply is written back as a
 * multipart/related entity, while an asynchronous one gets an empty 204 and is then pushed to the
 * receipt URL of the processor's push mode over a fresh HttpClient. In every path the processor's
 * audit event, when present, is fired, and the request's session is invalidated once doPost
 * finishes.
 */
package com.evtenia.ga.ws.as4;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.net.CustomSocketFactory;
import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.ssl.TrustAllHostnameVerifier;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.ItemUpload;
import com.evtenia.ga.core.as4.AS4ReceptionAwarenessAPI;
import com.evtenia.ga.core.as4.out.AS4ConnectionInfo;
import com.evtenia.ga.core.as4.out.AS4MessageFactory;
import com.evtenia.ga.core.as4.out.AS4OutMessage;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.core.as4.out.AS4SendMessageWorker;
import com.evtenia.ga.core.as4.out.AttachmentFileBody;
import com.evtenia.ga.core.as4.out.SOAPAttachment;
import com.evtenia.ga.core.auditlog.as4.AS4EventUtilities;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullSuccessfulEvent;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.projects.tasks.webservices.NoRedirectStrategy;
import com.evtenia.ga.projects.tasks.webservices.ProxyAwareSocketFactory;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import com.evtenia.projects.context.SSLKeyStoreContext;
import com.evtenia.security.context.SecurityContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.fileupload.util.LimitedInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-request fields, so the one servlet instance can serve concurrent posts; all state
 * lives in locals and in the AS4Processor built per request.
 */
public class AS4Servlet extends HttpServlet {

	private static final long serialVersionUID = 617786730340056155L;

	private static final long MAX_SOAP_MESSAGE_SIZE = 10485760; // 10 MB in Bytes

	private static final Logger LOGGER = LoggerFactory.getLogger(AS4Servlet.class);

	/**
	 * Errors that escape the handlers map to 400 for IOException (including an oversized envelope
	 * or a broken upload stream) and 500 for anything else, and the session is invalidated in
	 * every case.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String ct = request.getContentType();
		HttpSession session = null;
		try {
	        // Creating the session here gives the processor a session id and triggers the session
	        // listener's registration; invalidating it in the finally block ends it after this one
	        // message.
	        session = request.getSession(); 	
	        // The match is case-insensitive and on a substring, so both multipart/related and
	        // multipart/form-data go to the multipart handler.
	        if (ct != null && ct.toLowerCase().contains("multipart")) {
	        	handleMultipartRequest(request, response);
			} else {
				handleNonMultipartRequest(request, response);
			}
        }
        catch(IOException e){
            LOGGER.error("Error processing AS4 message: " + e.getMessage(), e);
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    		return;
        }
        catch(Throwable e){
            LOGGER.error("Error processing AS4 message: " + e.getMessage(), e);
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    		return;
        }
        finally{
        	if (session != null) {
        		session.invalidate();
        	}
        }		
	}

	/**
	 * Passes no iterator, so the processor sees a body with no attachment parts.
	 */
	private void handleNonMultipartRequest(HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		processMessage(request, response, null, request.getInputStream());
	}

	private void handleMultipartRequest(HttpServletRequest request, HttpServletResponse response)
			throws FileUploadException, IOException {
		// The parts of a multipart/related message carry a Content-ID and no form-data name; the
		// parser skips parts without a name, so the Content-ID names them.
		ItemUpload iu = new ItemUpload() {
			@Override
			protected String getFieldName(FileItemHeaders headers) {
				String name = super.getFieldName(headers);
				// Example: a part with no form-data name but the header Content-ID <att1@x> gets
				// the field name "<att1@x>", angle brackets included.
				return name != null ? name : headers.getHeader("Content-ID");
			}
		};
		FileItemIterator it = iu.getItemIterator(new ServletRequestContext(request));
		// Only the first part is opened here, as the SOAP envelope; the remaining parts are left
		// unread on the iterator.
		if (it.hasNext()) {
			FileItemStream stream = it.next();
			processMessage(request, response, it, stream.openStream());
		}
		else{
    		// An empty multipart body has no envelope to process.
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}	

	/**
	 * Checked exceptions are caught here rather than thrown to doPost, so a failure after the
	 * processor runs still fires its audit event before setting 400 or 500.
	 */
	private void processMessage(HttpServletRequest request, HttpServletResponse response
			, FileItemIterator fii, InputStream is) {
		AS4OutMessage replyAS4Message = null;
		AS4Processor processor = null;
		try {
			// The stream is capped at MAX_SOAP_MESSAGE_SIZE; reading past it raises the
			// IOException from AS4LimitedInputStream, which lands in the 400 branch.
			SOAPMessage msg = MessageFactory.newInstance("SOAP 1.2 Protocol").
					createMessage(null, new AS4LimitedInputStream(is, MAX_SOAP_MESSAGE_SIZE));
			InetSocketAddress clientAddress = new InetSocketAddress(request.getRemoteAddr(), request.getRemotePort());
			// The listener info is looked up from the request's local address so the processor
			// knows which configured listener received the message.
			GHTTPSListenerInfo listenerInfo = GHTTPSListenerInfoCache.getInstance().findInfoByAddress(request);
			processor = new AS4Processor(msg, fii, clientAddress, request.getSession().getId(), listenerInfo);
			replyAS4Message = processor.handleRequest();
			
			/** Check to see if we have a reply message **/
			if (replyAS4Message != null) {
				/** Is the reply message an ASYNC message **/
				if (replyAS4Message.isAsyncMessage()) {
					try {
						// The synchronous client gets its empty answer and the buffer is flushed
						// before the outbound push, so it does not wait on the receipt endpoint.
						response.setStatus(HttpServletResponse.SC_NO_CONTENT);
						response.flushBuffer();
						// Connection details come from the processor's push mode and logged-in
						// user, both of which the processor sets while handling the request.
						AS4ConnectionInfo connInfo = buildAsyncConnectionObject(processor.getPushPmode(), processor.getLoggedInWebUser());
						CloseableHttpClient httpClient = buildHttpClient(connInfo);
						try {
							AS4SendMessageWorker worker = new AS4SendMessageWorker(replyAS4Message, connInfo);
							worker.sendMessage(httpClient);
						}
						finally {
							// Each asynchronous reply uses its own client, closed here so its
							// pooled connection is released even when sending fails.
							httpClient.close();
						}
						// The audit event is fired only after the send returns, so it follows the
						// outcome of the push.
						AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());
					}
					catch(Exception e) {
			            LOGGER.error("Error sending asynchronous reply: " + e.getMessage(), e);
			            if(processor != null && processor.getAuditEvent() != null) 
			            	AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());						
					}	
				}
				else {
					AS4MessageFactory replyFactory = new AS4MessageFactory(replyAS4Message);
					SOAPMessage replyMessage = replyFactory.getMessage();
					// Building the entity also stores the serialised envelope in the reception
					// awareness record, before any byte is written.
					HttpEntity replyEntity = buildResponseEntity(replyMessage, replyAS4Message);
					response.setContentType(replyEntity.getContentType().getValue());
					// The length is cast from long to int; entities of known size report it here,
					// and the cast limits it to Integer.MAX_VALUE bytes.
					response.setContentLength((int) replyEntity.getContentLength());
					response.setCharacterEncoding("UTF-8");
					replyEntity.writeTo(response.getOutputStream());
					// The audit event type decides the reception-awareness outcome after the reply
					// is written: a successful pull marks the message transmitted, a failed pull
					// deletes it.
					if (processor.getAuditEvent() instanceof AS4PullSuccessfulEvent) {
						AS4ReceptionAwarenessAPI.markAsTransmitted(replyAS4Message.getMessage().getMessageId());
					} else if (processor.getAuditEvent() instanceof AS4PullFailedEvent){
						AS4ReceptionAwarenessAPI.deleteMessage(replyAS4Message.getMessage().getMessageId());
					}
					if (processor.getAuditEvent() != null)
						AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());	
					
				}
			}
			else {
				// A null reply still needs its audit event, e.g. when the processor has nothing to
				// send back.
				if(processor.getAuditEvent() != null) {
					AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());	
				}
			}

		}catch (SOAPException | IOException e) {
            LOGGER.error("Error processing AS4 message: " + e.getMessage(), e);
            if(processor != null && processor.getAuditEvent() != null) 
            	AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());
    		// Errors reading or parsing the envelope, including the size cap, yield 400; any other
    		// Throwable below yields 500.
    		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);	                	
        }
        catch(Throwable e){
            LOGGER.error("Error processing AS4 message: " + e.getMessage(), e);
            if(processor != null && processor.getAuditEvent() != null) 
            	AS4EventUtilities.fireAS4Event(AS4Service.getInstance(), processor.getAuditEvent());
    		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);	                	
        }
	}
	
	/**
	 * Builds a client with at most one pooled connection, no redirects, the connection's timeouts
	 * and trust store, and optional proxy tunnelling; the caller owns and must close it.
	 */
	private CloseableHttpClient buildHttpClient(AS4ConnectionInfo connInfo) throws Exception {
		try {
			int timeout;
			int readTimeout;
			RequestConfig.Builder requestBuilder;
			SocketConfig.Builder socketBuilder;
			SSLContext sslContext;
			ProxyConfig proxyConfig;
			ConnectionSocketFactory sslSocketFactory = null;
			ConnectionSocketFactory connectionSocketFactory = null;
			HostnameVerifier hostnameVerifier = null;
			HttpClientBuilder clientBuilder;
			Registry<ConnectionSocketFactory> registry;
			PoolingHttpClientConnectionManager connectionManager;
			boolean trustAllHostnameVerifier;
			
			/** Timeouts **/
	        timeout = connInfo.getConnectionTimeout();	       
	        requestBuilder = RequestConfig.custom();
	        requestBuilder.setConnectTimeout(timeout);
	        requestBuilder.setExpectContinueEnabled(false);
	        
	        readTimeout = connInfo.getReadTimeout();
	        socketBuilder = SocketConfig.custom();    
	        socketBuilder.setSoTimeout(readTimeout);        
	        
	        sslContext = connInfo.getSSLContext();
	    	proxyConfig = connInfo.getProxyConfig();
	    	// Hostname checks are switched off only when both the connection asks for implicit
	    	// trust and the global security context allows it; otherwise the default verifier is
	    	// used.
	    	trustAllHostnameVerifier = connInfo.isImplicitTrust() && SecurityContext.getInstance().isAllowImplicitSSL();	
	    	if(trustAllHostnameVerifier)
	    		hostnameVerifier = TrustAllHostnameVerifier.getInstance();	        
	        else
	        	hostnameVerifier = new DefaultHostnameVerifier();
	        
	    	// With a proxy, both the http and https socket factories are wrapped so the socket is
	    	// opened through the proxy-aware factory using the same connect timeout.
	    	if(proxyConfig != null) {
		        sslSocketFactory = new ProxyAwareSocketFactory(
		        		new SSLConnectionSocketFactory(sslContext, hostnameVerifier), 
		        		new CustomSocketFactory(proxyConfig, timeout));

		        connectionSocketFactory = new ProxyAwareSocketFactory(
		        		PlainConnectionSocketFactory.getSocketFactory(), 
		        		new CustomSocketFactory(proxyConfig, timeout));
		        // Hosts are resolved locally unless the proxy is set to resolve them itself.
		        socketBuilder.setResolveHostsLocally(!proxyConfig.isResolveAtProxy());
	    	}
	    	else {
		        sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
                connectionSocketFactory = PlainConnectionSocketFactory.getSocketFactory();
	    	}		        

            // Schemes are matched by name, so the receipt URL must use http or https for a socket
            // factory to be found.
            registry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", connectionSocketFactory)
                    .register("https", sslSocketFactory)
                    .build();

            connectionManager = new PoolingHttpClientConnectionManager(registry);
            // One connection in total is enough because each client sends a single reply and is
            // then closed.
            connectionManager.setMaxTotal(1);
            
            connectionManager.setDefaultSocketConfig(socketBuilder.build());
            clientBuilder = HttpClients.custom();
            clientBuilder.setDefaultRequestConfig(requestBuilder.build());
            // The socket config (read timeout, host resolution) is set on both the pool and the
            // builder so either path uses the same settings.
            clientBuilder.setDefaultSocketConfig(connectionManager.getDefaultSocketConfig());
        	clientBuilder.setConnectionManager(connectionManager);
        	clientBuilder.setDefaultCredentialsProvider(new BasicCredentialsProvider());
            
        	/** We are NOT allowing redirects **/
        	clientBuilder.setRedirectStrategy(new NoRedirectStrategy());
        	
        	HttpRoutePlanner routePlanner = new SystemDefaultRoutePlanner(
                    new DefaultSchemePortResolver(), null);
        	clientBuilder.setRoutePlanner(routePlanner);
        	
        	return clientBuilder.build();      
		}
        catch(NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException | KeyStoreException | CertificateException | CryptoException | IOException | FileSystemException e){
			// Checked security and I/O failures are rewrapped with the same message so callers
			// handle a single Exception type.
			throw new Exception(e.getMessage(), e);
        } 		
	}
	
	/**
	 * Fills connection settings for pushing an asynchronous reply to the push mode's receipt URL,
	 * with no retries, a fixed connect timeout and the user's domain trust store.
	 */
	private AS4ConnectionInfo buildAsyncConnectionObject(PushProcessingModeVO pushPmode, WebUserVO loggedInWebUser) throws Exception {
		AS4ConnectionInfo connInfo = new AS4ConnectionInfo();
		URL url = new URL(pushPmode.getReceiptURL());
		connInfo.setUrl(url);
		if(url.getPort() == -1) {
			if(url.getProtocol().equalsIgnoreCase("http")) {
				connInfo.setPort(80);				
			} else {
				connInfo.setPort(443);
			}
		}		
		else {
			connInfo.setPort(url.getPort());
		}
		connInfo.setConnectionRetryAttempts(0);
		connInfo.setConnectionRetryInterval(0);
		// This value reaches RequestConfig.setConnectTimeout, which takes milliseconds, so the
		// connect timeout is 6000 ms.
		connInfo.setConnectionTimeout(6 * 1000);
		// A socket timeout of 0 means reads wait without limit.
		connInfo.setReadTimeout(0);
		connInfo.setUseChunkedEncoding(false);

		SSLKeyStoreContext keystoreContext = getDomainKeystore(loggedInWebUser);
		connInfo.setTrustStoreContext(keystoreContext);
		
		return connInfo;
	}
	
	/**
	 * Loads the trust store of the user's domain as a BCFKS keystore and pairs it with the
	 * password that protects it.
	 */
	private SSLKeyStoreContext getDomainKeystore(WebUserVO webuser) throws Exception {
		int domainId = webuser.getDomain().getId();
		// A fresh random password is made for each call, since the store exists only in memory and
		// the same string is handed to the context that opens it.
		String password = UUID.randomUUID().toString();

		KeyStore store = CertificateKeyAPI.getDomainTrustStore(domainId, password, KeyStoreType.BCFKS);
		return new SSLKeyStoreContext(store, password);
	}
	
	/**
	 * Serialises the envelope once, records that text for reception awareness, and wraps it with
	 * the attachments in a multipart/related entity whose start parameter points at the envelope
	 * part.
	 */
	private HttpEntity buildResponseEntity(SOAPMessage msg, AS4OutMessage as4OutMessage) {
		StringWriter sw = new StringWriter();
	    try {
	    	// An identity transform writes the SOAP part's DOM as XML text; a failure here is
	    	// rethrown unchecked and ends in the 500 branch.
	    	TransformerFactory.newInstance().newTransformer()
	        .transform(new DOMSource(msg.getSOAPPart()), new StreamResult(sw));
	    } catch (TransformerException e) {
	      throw new RuntimeException(e);
	    }
        
	    String string = sw.toString();
	    AS4ReceptionAwarenessVO ra = as4OutMessage.getReceptionAwareness();	    
	    // Saving the record happens before the entity is built, and a DAO failure is only logged
	    // so the reply is still sent.
	    if(ra != null){
	    	ra.setMsgString(string);
	    	try {
				AS4ReceptionAwarenessAPI.logUserMessage(ra);
			} catch (DAOException e) {
				LOGGER.error("Unexpected issue saving the reception awareness record: " + e.getMessage(), e);
			}
	    }
	    
	    FormBodyPartBuilder bodyPartBuilder = FormBodyPartBuilder.create();
	    StringBody soapBody = new StringBody(string, ContentType.create("application/soap+xml"));
	    String startCID = as4OutMessage.generateStartCID();	    
	    // The same start CID is used for this part's Content-ID and for the start parameter below,
	    // which is how the receiver finds the envelope among the parts.
	    bodyPartBuilder.addField("Content-ID", "<" + startCID + ">");
	    bodyPartBuilder.setBody(soapBody);
	    bodyPartBuilder.setName("SOAP Message");	    
	    NameValuePair nvp1 = new BasicNameValuePair("start", "<" + startCID + ">");
	    NameValuePair nvp2 = new BasicNameValuePair("type", "application/soap+xml");	    
	    // The top-level type carries start and type parameters, e.g. Multipart/Related;
	    // start="<cid>"; type="application/soap+xml".
	    ContentType ct = ContentType.create("Multipart/Related", new NameValuePair[] {nvp1, nvp2 });
	    MultipartEntityBuilder builder = MultipartEntityBuilder.
	    		create();
	    builder.setCharset(Charset.forName("UTF-8"));
	    // RFC6532 mode lets header values such as part names hold UTF-8 text.
	    builder.setMode(HttpMultipartMode.RFC6532);
	    builder.setContentType(ct);	    
	    builder.addPart(bodyPartBuilder.build());
	    
		ContentType actualContentType;	    
	    boolean isCompressed = as4OutMessage.isCompressed();
	    
	    List<SOAPAttachment> attachments = as4OutMessage.getAttachments();	    
	    if(!attachments.isEmpty()) {
	    	Charset UTF8_CHARSET = Charset.defaultCharset();	    	
	    	for(SOAPAttachment attachment : attachments) {	    		
	    		bodyPartBuilder = FormBodyPartBuilder.create();
	    		actualContentType = null;
				// When the message is compressed every attachment is declared as application/gzip,
				// whatever its own MIME type.
				if(isCompressed)
					actualContentType = ContentType.create("application/gzip");	    			
	    		else
	    			actualContentType = ContentType.create(attachment.getMimeType(), UTF8_CHARSET);	    			
	    		bodyPartBuilder.setBody(new AttachmentFileBody(
	    				attachment, actualContentType, as4OutMessage.getContentTransferEncoding()));
	    		bodyPartBuilder.setName(attachment.getName());
	    		// Angle brackets around the attachment id form the Content-ID that the envelope's
	    		// cid references point to.
	    		bodyPartBuilder.addField("Content-ID", "<" + attachment.getId() + ">");
	    		bodyPartBuilder.addField("Content-Disposition", attachment.getContentDisposition());
	    		builder.addPart(bodyPartBuilder.build());    		
	    	}
	    }	
		return builder.build();
	}	


	/**
	 * Caps the envelope stream at a byte limit and replaces the library's size error with a plain
	 * IOException.
	 */
	class AS4LimitedInputStream extends LimitedInputStream {

		public AS4LimitedInputStream(InputStream inputStream, long sizeMax) {
			super(inputStream, sizeMax);
		}

		/**
		 * Called by LimitedInputStream once the byte count passes sizeMax; throwing IOException
		 * routes the request to the 400 path.
		 */
		@Override
		protected void raiseError(long pSizeMax, long pCount)
				throws IOException {
			throw new IOException("SOAP Message exceeds the maximum size allowed.");
		}
	}
}
