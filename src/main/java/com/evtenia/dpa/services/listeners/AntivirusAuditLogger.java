/*
 * Records which files each transfer or upload event touched, for antivirus auditing. GoDrive
 * events arrive through handleEvent and go to the antivirus audit log service with the event's
 * affected items. The seven service callbacks all funnel into processEvent, which gathers the
 * event's files into a list and hands the event and list to the ICAP service. One shared instance
 * is reached through getInstance, and database errors from either service are logged and swallowed
 * so the event source carries on.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.events.AfterAS2UploadEvent;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.services.events.AfterUploadEvent;
import com.evtenia.dpa.services.events.packages.AfterAttachmentAddEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AfterAS4PushEvent;
import com.evtenia.ga.core.auditlog.pesit.event.AfterPesitReceiveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEventListener;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;
import com.evtenia.ga.service.shared.SharedServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AntivirusAuditLogger extends ServiceEventAdapter implements GoDriveEventListener {


	private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusAuditLogger.class);


	private AntivirusAuditLogger() {
	}

	/**
	 * The holder class gives lazy, thread-safe creation: the instance is built only when
	 * getInstance first loads this class.
	 */
	private static class AntivirusAuditLoggerHolder {

		private static final AntivirusAuditLogger INSTANCE = new AntivirusAuditLogger();
	}

	public static final AntivirusAuditLogger getInstance() {

		return AntivirusAuditLoggerHolder.INSTANCE;
	}

	@Override
	public void handleEvent(GoDriveEvent event) {
		// Only successful uploads are audited here (a failed one has no items); other GoDrive event
		// types are ignored.
		if (event.getEventType() == GoDriveEventType.FILEUPLOADED && event.isSuccessful()) {
			try {
				SharedServiceFactory.getAntivirusAuditLogService().logEvent(event, event.getAffectedItems());
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void afterUpload(AfterUploadEvent event) {
		processEvent(event);
	}

	@Override
	public void afterAS2MessageReceive(AfterAS2UploadEvent event) {
		processEvent(event);
	}

	@Override
	public void afterAttachmentAdd(AfterAttachmentAddEvent event) {
		processEvent(event);
	}

	@Override
	public void uploadFormFileSuccessful(UploadFormFileSuccessfulEvent event) {
		processEvent(event);
	}

	@Override
	public void uploadFormFileFailed(UploadFormFileFailedEvent event) {
		processEvent(event);
	}

	@Override
	public void afterAS4Push(AfterAS4PushEvent event) {
		processEvent(event);
	}

	@Override
	public void afterPesitReceive(AfterPesitReceiveEvent event) {
		processEvent(event);
	}

	/**
	 * Picks the files by concrete event type; an event matching none of the branches is still
	 * logged, with an empty list.
	 */
	private void processEvent(AfterEvent event) {
		List<BaseFile> list = new ArrayList<>();
		if (event instanceof AfterUploadEvent) {
			list.add(((AfterUploadEvent) event).getFile());
		} else if (event instanceof AfterAttachmentAddEvent) {
			list.add(((AfterAttachmentAddEvent) event).getFile());
		} else if (event instanceof UploadFormFileFailedEvent) {
			list.add(((UploadFormFileFailedEvent) event).getFile());
		} else if (event instanceof UploadFormFileSuccessfulEvent) {
			list.add(((UploadFormFileSuccessfulEvent) event).getFile());
		} else if (event instanceof AfterAS4PushEvent) {
			// An AS4 push contributes its body XML first, then every attached file, so the list
			// has one more entry than there are attachments.
			list.add(((AfterAS4PushEvent) event).getAs4().getBodyXml());
			list.addAll(((AfterAS4PushEvent) event).getAs4().getFileList());
		} else if (event instanceof AfterAS2UploadEvent) {
			// Only AS2 physical files whose optional file is present are kept; for example three
			// parts with one absent yield two files.
			list.addAll(((AfterAS2UploadEvent) event).getAs2().getPhysicalFiles().stream()
					.filter(p -> p.getFile().isPresent()).map(file -> file.getFile().get())
					.collect(Collectors.toList()));
		} else if (event instanceof AfterPesitReceiveEvent) {
			list.add(((AfterPesitReceiveEvent) event).getTransferContext().getFile());
		}
		// DAOException is caught here so a logging failure does not propagate back to the caller
		// that fired the event.
		try {
			SharedServiceFactory.getIcapService().logEvent(event, list);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
}
