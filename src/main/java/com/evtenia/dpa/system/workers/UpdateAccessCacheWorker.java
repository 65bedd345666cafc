/*
 * Applies a virtual-folder access change from an UpdateAccessCacheMessage to the local
 * VirtualFolderAccessCache. A message with a file object updates access to that file, either for
 * each listed user id or for the single name in the message, treated as a user or not per isUser.
 * A message without one applies bulk REMOVE and UPDATE lists for that name. Errors are only
 * logged, and both methods return null, so senders get no reply data.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateAccessCacheMessage;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.virtualfiles.VirtualFolderAccessCache;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.domain.DomainVO;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateAccessCacheWorker extends AbstractSystemWorker {

	private static final Logger	LOGGER = LoggerFactory.getLogger(UpdateAccessCacheWorker.class);
	
	private UpdateAccessCacheWorker() {
		super("Update Web User Access Cache");
	}

	private static class UpdateWebUserAccessCacheWorkerHolder {
		public static final UpdateAccessCacheWorker INSTANCE =
				new UpdateAccessCacheWorker();
	}

	public static UpdateAccessCacheWorker getInstance(){
		return UpdateWebUserAccessCacheWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		UpdateAccessCacheMessage msg = (UpdateAccessCacheMessage) data;

		// One try covers the whole message, so if the third of five user ids fails (for example on
		// an unknown profile), the remaining two are not updated.
		try{
			if (msg.getFileVO() != null){
				if (msg.getUserList() != null){
					// Users from the id list are always passed as users (true) with their own
					// profile's domain; a null action defaults to UPDATE here, while the
					// single-name branch below passes the action unchanged.
					for (int id : msg.getUserList()){
						/** get user
						 * id, name, domain
						 */
						WebUserProfile		up = WebUserProfileCache.getInstance().getProfile(id);
						DomainVO domain = DomainAPI.getDomain(up.getDomainId());

						if (msg.getAction() == null){
							VirtualFolderAccessCache.getInstance().updateAccess(
									msg.getFileVO(), up.getUserName(),
									true, domain, VirtualFolderAccessCache.Action.UPDATE);
						}else{

							VirtualFolderAccessCache.getInstance().updateAccess(
									msg.getFileVO(), up.getUserName(),
									true, domain, msg.getAction());
						}
					}
				} else{
					VirtualFolderAccessCache.getInstance().updateAccess(
							msg.getFileVO(), msg.getName(),
							msg.isUser(), DomainAPI.getDomain(msg.getDomainId()), msg.getAction());
				}
			} else{
				// Both lists must be non-null here. The REMOVE pass runs before the UPDATE pass,
				// and an empty list skips its call.
				if (!msg.getRemoveList().isEmpty()){

					VirtualFolderAccessCache.getInstance().updateCache(msg.getRemoveList(),
							msg.getName(), DomainAPI.getDomain(msg.getDomainId()), msg.isUser(),
							VirtualFolderAccessCache.Action.REMOVE);
				}
				if (!msg.getUpdateList().isEmpty()){
					VirtualFolderAccessCache.getInstance().updateCache(msg.getUpdateList(),
							msg.getName(), DomainAPI.getDomain(msg.getDomainId()), msg.isUser(),
							VirtualFolderAccessCache.Action.UPDATE);
				}
			}
		} catch(Exception e){
			LOGGER.error("Failed to update Virtual Folder Access Cache", e);
		}
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {

		return null;
	}

}
