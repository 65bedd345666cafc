/*
 * Ends user sessions on this node in response to a TerminateSessionMessage, and it is the only
 * worker in this set whose processResponse reads the replies. execute picks one of three paths.
 * With no session in the message, it kills every matching session of the named user across
 * web-user services. With a session flagged local, it kills that object directly. Otherwise
 * searchAndDestroy looks the session up by id in its service's active list. Only the two
 * single-session paths fill the response, with getInfoMessage's text or an error.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.TerminateSessionMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.sessions.ActiveSessionsMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminateSessionWorker extends AbstractSystemWorker {

	private static Logger	LOGGER = LoggerFactory.getLogger(TerminateSessionWorker.class);

	private TerminateSessionWorker() {
		super("Terminate Session");
	}

	/**
	 * The JVM initializes this holder class only on the first getInstance call, so the single
	 * instance is built lazily and exactly once.
	 */
	private static class TerminateSessionWorkerHolder {
		public static final TerminateSessionWorker INSTANCE =
				new TerminateSessionWorker();
	}

	public static final TerminateSessionWorker getInstance(){
		return TerminateSessionWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		TerminateSessionMessage msg = (TerminateSessionMessage) data;

		WorkerResponse response = new WorkerResponse();
		// A null session means terminate by user name; that path sets neither a message nor an
		// exception, so the response comes back empty.
		if (msg.getSession() == null){
			this.destroyUserSessions(msg.getUserName(), msg.isTerminateDeviceSessions());
		} else if (msg.getSession().isLocalSystem()){
			msg.getSession().kill();
			response.setMessage(this.getInfoMessage(msg));
		} else {
			this.searchAndDestroy(response, msg);
		}
		return response;

	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {

		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());

	}

	private void searchAndDestroy(WorkerResponse response, TerminateSessionMessage msg) {
		boolean	foundSession = false;
		try{
			Service	service = SystemUtilities.getService(msg.getSession().getServiceCode());
			// Copying into a new list makes the loop walk a snapshot, independent of any change to
			// the service's own collection during the loop.
			List<ActiveSession>	list = new ArrayList<>();
			list.addAll(service.getActiveSessions());
			for (ActiveSession session : list){
				if (msg.getSession().getId().equals(session.getId())){
					foundSession = true;
					session.kill();
					response.setMessage(this.getInfoMessage(msg));
					break;
				}
			}
		} catch(Exception e){
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		// foundSession is also false when the lookup threw, so the exception set in the catch is
		// replaced by this not-found error naming the tracking id and this system.
		if (!foundSession){
			final String errorMessage = MessageFormat.format(
					ActiveSessionsMessages.getSystemString("error.workerSessionNotFound"),
					msg.getSession().getTrackingId(), SystemInfo.getName());
			response.setException(new Exception(errorMessage));
		}
	}

	private void destroyUserSessions(String user, boolean deviceSessions){

		// Math.pow(2, MAX_BITS) - 1 sets every one of the low MAX_BITS bits (e.g. 3 bits give 7,
		// binary 111), so decode is asked for every code; each returned string is parsed below as
		// a service id.
		List<String>	list = ServicePermission.decode((int)(Math.pow(2, ServicePermission.MAX_BITS) - 1));

		for (String s : list){

			int	id = Integer.parseInt(s);
			// Each service has its own try, so a failing service is logged and the rest are still
			// scanned; a null user also lands here, as a NullPointerException for each service
			// that has sessions.
			try{
				Service	service = SystemUtilities.getService(id);
				if (!service.isWebUserService())
					continue;
				List<? extends ActiveSession>	list2 = service.getActiveSessions();
				for (ActiveSession session : list2){
					if (user.equals(session.getUser())){
						// Sessions without a device id are always killed for the user; device
						// sessions only when deviceSessions is true.
						if (session.getDeviceId() == null || deviceSessions)
							session.kill();
					}
				}
			} catch(Exception e){
				LOGGER.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * Needs msg.getSession() to be non-null, which both callers guarantee. Logs a detailed line
	 * (tracking id, protocol, user, sender) and returns a shorter INFO message (tracking id,
	 * system name); with clustering on, each key gets a .clustered suffix, e.g.
	 * log.workerTerminated.clustered.
	 */
	public Message	getInfoMessage(TerminateSessionMessage msg){

		String	key = "log.workerTerminated";
		if (SystemInfo.isClusterEnabled())
			key += ".clustered";
		String	m = MessageFormat.format(ActiveSessionsMessages.getSystemString(key), msg.getSession().
						getTrackingId(),
						msg.getSession().getProtocol(), msg.getUserName(), msg.getSender());
		LOGGER.info(m);

		key = "info.workerTerminated";
		if (SystemInfo.isClusterEnabled())
			key += ".clustered";
		m = MessageFormat.format(ActiveSessionsMessages.getSystemString(key), msg.getSession().
				getTrackingId(), SystemInfo.getName());
		return new Message(Message.Severity.INFO, m);
	}
}
