package com.evtenia.ga.core.as4.out;

import com.evtenia.commons.XMLUtilities;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.SOAPMessage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Posts an AS4 message (an asynchronous receipt or error, or a pushed user message) to the
 * partner as multipart/related, retrying as the connection says.
 */
public class AS4SendMessageWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(AS4SendMessageWorker.class);

	private final AS4OutMessage message;
	private final AS4ConnectionInfo connection;

	public AS4SendMessageWorker(AS4OutMessage message, AS4ConnectionInfo connection) {
		this.message = message;
		this.connection = connection;
	}

	/**
	 * Sends the message; the partner must answer with a 2xx status.
	 * 
	 * @throws IOException when every attempt fails or the partner refuses the message
	 */
	public void sendMessage(HttpClient client) throws Exception {
		SOAPMessage soap = new AS4MessageFactory(message).getMessage();
		String envelope = XMLUtilities.getXML(soap.getSOAPPart());
		if (message.getReceptionAwareness() != null) {
			message.getReceptionAwareness().setMsgString(envelope);
		}
		int attempts = Math.max(0, connection.getConnectionRetryAttempts()) + 1;
		IOException last = null;
		try {
			for (int attempt = 1; attempt <= attempts; attempt++) {
				HttpPost post = new HttpPost(connection.getUrl().toURI());
				post.setEntity(buildEntity(envelope));
				try {
					HttpResponse response = client.execute(post);
					int status = response.getStatusLine().getStatusCode();
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
					if (status >= 200 && status < 300) {
						LOGGER.debug("AS4 message {} sent to {} (HTTP {})", message.getMessage().getMessageId(), connection.getUrl(), status);
						return;
					}
					throw new IOException("The partner answered HTTP " + status + " to AS4 message " + message.getMessage().getMessageId()
							+ ": " + body);
				} catch (IOException e) {
					last = e;
					LOGGER.warn("Attempt {} of {} to send AS4 message {} failed: {}", attempt, attempts, message.getMessage().getMessageId(),
							e.getMessage());
					if (attempt < attempts && connection.getConnectionRetryInterval() > 0) {
						Thread.sleep(connection.getConnectionRetryInterval() * 1000L);
					}
				}
			}
			throw last;
		} finally {
			for (SOAPAttachment a : message.getAttachments()) {
				a.cleanUp();
			}
		}
	}

	private HttpEntity buildEntity(String envelope) {
		String startCID = message.generateStartCID();
		FormBodyPartBuilder soapPart = FormBodyPartBuilder.create();
		soapPart.setName("SOAP Message");
		soapPart.setBody(new StringBody(envelope, ContentType.create("application/soap+xml", StandardCharsets.UTF_8)));
		soapPart.addField("Content-ID", "<" + startCID + ">");
		NameValuePair start = new BasicNameValuePair("start", "<" + startCID + ">");
		NameValuePair type = new BasicNameValuePair("type", "application/soap+xml");
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setCharset(StandardCharsets.UTF_8);
		builder.setMode(HttpMultipartMode.RFC6532);
		builder.setContentType(ContentType.create("Multipart/Related", new NameValuePair[] { start, type }));
		builder.addPart(soapPart.build());
		for (SOAPAttachment attachment : message.getAttachments()) {
			ContentType contentType = attachment.isEncrypted() ? ContentType.APPLICATION_OCTET_STREAM
					: attachment.isCompressed() ? ContentType.create("application/gzip") : ContentType.create(attachment.getMimeType());
			FormBodyPartBuilder part = FormBodyPartBuilder.create();
			part.setName(attachment.getName());
			part.setBody(new AttachmentFileBody(attachment, contentType, message.getContentTransferEncoding()));
			part.addField("Content-ID", "<" + attachment.getId() + ">");
			part.addField("Content-Disposition", attachment.getContentDisposition());
			builder.addPart(part.build());
		}
		HttpEntity entity = builder.build();
		// An attachment's length is unknown, so a message with attachments is sent in chunks
		// anyway; without them it is only when the connection asks for it.
		return connection.isUseChunkedEncoding() ? new HttpEntityWrapper(entity) {
			@Override
			public boolean isChunked() {
				return true;
			}
		} : entity;
	}
}
