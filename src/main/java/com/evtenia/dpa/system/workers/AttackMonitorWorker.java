/*
 * Replays an attack-monitor event received as a message against local monitors. Brute-force and
 * malicious-user-name events go to their singleton monitors, and denial-of-service events go to
 * the DoS monitor of the service looked up by service code. Exceptions from any branch are logged
 * and stored on the returned WorkerResponse. processResponse ignores the replies and returns an
 * empty response.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.security.autoblacklist.BruteforceAttackMonitor;
import com.evtenia.dpa.security.autoblacklist.MaliciousUserNameMonitor;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.AttackMonitorMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttackMonitorWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(AttackMonitorWorker.class);
	
	private AttackMonitorWorker() {
		super("Attack Monitor");
	}

	private static class AttackMonitorWorkerHolder {
		public static final AttackMonitorWorker INSTANCE = new AttackMonitorWorker();
	}
	
	public static final AttackMonitorWorker getInstance() {
		return AttackMonitorWorkerHolder.INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		AttackMonitorMessage msg = (AttackMonitorMessage)message;
		WorkerResponse response = new WorkerResponse();
		
		try {
			// A monitor type with no case falls to default, does nothing and still returns an
			// empty response.
			switch(msg.getMonitorType()) {
			case BRUTE_FORCE:
				this.processBruteForce(msg);
				break;
			case DENIAL_OF_SERVICE:
				this.processDenialOfService(msg);
				break;
			case MALICIOUS_USER_NAME:
				this.processMaliciousUserName(msg);
				break;
			default:
				break;
			}
		}
		catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		
		return response;
	}

	private void processBruteForce(AttackMonitorMessage msg) {
		// The first argument is passed as null; every other argument comes straight from the
		// message, including the sender's address and system name.
		BruteforceAttackMonitor.getInstance().processAttack(null, msg.getRemoteAddress(), msg.getRemotePort(), 
				msg.getLocalAddress(), msg.getLocalPort(), msg.getUserName(), msg.getSessionId(), 
				msg.getServiceCode(), msg.getProtocol(), msg.getStartTime(), msg.getCommandCode(),
				msg.getSenderAddress(), msg.getSenderSystemName());
	}
	
	private void processDenialOfService(AttackMonitorMessage msg) throws Exception {
		// The DoS monitor belongs to the service, so these events are tracked separately for each
		// service code.
		Service service = SystemUtilities.getService(msg.getServiceCode());
		
		// INCREMENT feeds a new connection to the DoS monitor, DECREMENT calls processAfterLogin
		// with only the remote address, and any other action type is ignored.
		switch(msg.getActionType()) {
		case INCREMENT:
			service.getDosAttackMonitor().processConnect(null, msg.getRemoteAddress(), msg.getRemotePort(), 
					msg.getLocalAddress(), msg.getLocalPort(), msg.getUserName(), msg.getSessionId(), 
					msg.getServiceCode(), msg.getProtocol(), msg.getStartTime(), msg.getCommandCode(), 
					msg.getSenderSystemName());
			break;
		case DECREMENT:
			service.getDosAttackMonitor().processAfterLogin(msg.getRemoteAddress());
			break;
		default:
			break;
		}
	}

	private void processMaliciousUserName(AttackMonitorMessage msg) {
		MaliciousUserNameMonitor.getInstance().processAttack(null, msg.getRemoteAddress(), msg.getRemotePort(), 
				msg.getLocalAddress(), msg.getLocalPort(), msg.getUserName(), msg.getSessionId(), 
				msg.getServiceCode(), msg.getProtocol(), msg.getStartTime(), msg.getCommandCode(),
				msg.getSenderAddress(), msg.getSenderSystemName());
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> list) {
		return new WorkerResponse();
	}
}
