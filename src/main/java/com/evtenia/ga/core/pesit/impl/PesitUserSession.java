package com.evtenia.ga.core.pesit.impl;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.ga.core.auditlog.pesit.PesitEventUtilities;
import com.evtenia.ga.core.services.pesit.PesitSessionManager;
import com.otonet_lab.interfaces.PeSITConnection;
import com.otonet_lab.interfaces.PeSITListener;
import com.otonet_lab.interfaces.contexts.PartnerContext;
import com.otonet_lab.interfaces.contexts.TransferContext;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the Connection to the PeSIT server. It tracks the
 * particulars for the originator side of the conversation.
 * 
 */
public class PesitUserSession implements PeSITConnection {
	private Channel channel = null;
	private String serverId = null;
	private WebUserVO webUserVO = null;
	private String certificateFingerprint = null;
	private PartnerContext partnerContext = null;
	private long startTime = 0;
	private long bytesSent = 0;
	private boolean authenticated = false;
	private long bytesReceived = 0;
	private PeSITListener listener = null;
	/**
	 * Always non-null after construction, so addProperty never needs a null check.
	 */
	private Map<String, Object> hiddenProperties = null;
	private String requesterId = null;

	public PesitUserSession(long startTime, Channel channel) {
		this.startTime = startTime;
		this.channel = channel;
		this.hiddenProperties = new HashMap<String, Object>();
	}

	public WebUserVO getWebUserVO() {
		return webUserVO;
	}

	public void setWebUserVO(WebUserVO webUserVO) {
		this.webUserVO = webUserVO;
	}

	public String getCertificateFingerprint() {
		return certificateFingerprint;
	}

	public void setCertificateFingerprint(String certificateFingerprint) {
		this.certificateFingerprint = certificateFingerprint;
	}

	public Channel getChannel() {
		return this.channel;
	}

	@Override
	public PartnerContext getPartnerContext() {
		return partnerContext;
	}

	public void setPartnerContext(PartnerContext partnerContext) {
		this.partnerContext = partnerContext;
	}

	/**
	 * Adds the specified property into the hidden property map inside this object.
	 * 
	 * @param propertyName The name of the property.
	 * @param property     The property object.
	 */
	public void addProperty(String propertyName, Object property) {
		this.hiddenProperties.put(propertyName, property);
	}

	/**
	 * This method fires the SEND SUCCESSFUL event.
	 * 
	 * @param startTime The start time of the file sending.
	 * @param context   The transfer context.
	 */
	public void fireSendFileSuccessfulEvent(long startTime, TransferContext context) {
		// Each fire method casts the context to TransferContextImpl and throws ClassCastException
		// for any other TransferContext.
		PesitEventUtilities.fireSendSuccessfulEvent(this, startTime,
				WebUserMessages.getEnglishString("info.log.pesitSendFileSuccessful"), (TransferContextImpl) context);
	}

	/**
	 * This method fires the SEND FAILED event.
	 * 
	 * @param startTime The start time of the file sending.
	 * @param errorCode The error code that caused the sending to fail.
	 * @param phase     The phase where the error occurred.
	 * @param remote    Whether the error is remote.
	 * @param context   The transfer context.
	 */
	public void fireSendFileFailedEvent(long startTime, PeSITErrorCode errorCode, PeSITPhase phase, boolean remote,
			TransferContext context) {
		PesitEventUtilities.fireSendFailedEvent(this, errorCode, phase, startTime,
				WebUserMessages.getEnglishString("error.log.pesitSendFileFailed"), (TransferContextImpl) context);
	}

	/**
	 * This method fires the RECEIVE SUCCESSFUL event.
	 * 
	 * @param startTime The start time of the file receiving.
	 * @param context   The transfer context.
	 */
	public void fireReceiveFileSuccessfulEvent(long startTime, TransferContext context) {
		PesitEventUtilities.fireReceiveSuccessfulEvent(this, startTime,
				WebUserMessages.getEnglishString("info.log.pesitReceiveFileSuccessful"), (TransferContextImpl) context);
	}

	/**
	 * This method fires the RECEIVE FAILED event.
	 * 
	 * @param startTime The start time of the file receiving.
	 * @param errorCode The error code that caused the receiving to fail.
	 * @param phase     The phase where the error occurred.
	 * @param remote    Whether the error is remote.
	 * @param context   The transfer context.
	 */
	public void fireReceiveFileFailedEvent(long startTime, PeSITErrorCode errorCode, PeSITPhase phase, boolean remote,
			TransferContext context) {
		PesitEventUtilities.fireReceiveFailedEvent(this, errorCode, phase, startTime,
				WebUserMessages.getEnglishString("error.log.pesitReceiveFileFailed"), (TransferContextImpl) context);
	}

	/**
	 * This method will fire a DISCONNECT event.
	 * 
	 * @param startTime The start time of the disconnect.
	 */
	public void fireDisconnectEvent(long startTime) {
		// Logs before removing, so the event still sees the session in the manager.
		PesitEventUtilities.fireDisconnectEvent(this, startTime);
		PesitSessionManager.getInstance().removeSession(this.channel);
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	/**
	 * Removes by session, unlike fireDisconnectEvent, which removes by channel; closing the
	 * channel afterwards may trigger the listener's disconnect callback.
	 */
	public void kill() {
		PesitSessionManager.getInstance().removeSession(this);
		this.channel.close();
	}

	public PeSITListener getListener() {
		return listener;
	}

	public void setListener(PeSITListener listener) {
		this.listener = listener;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(long bytesSent) {
		this.bytesSent = bytesSent;
	}

	public long getBytesReceived() {
		return bytesReceived;
	}

	public void setBytesReceived(long bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}
}
