package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequest;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequestV2;
import com.evtenia.agent.common.messages.ServerDownloadUpgradeTransferRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequestV2;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.agent.proxy.ProxyDownloadFutureListener;
import com.evtenia.ga.agent.proxy.ProxyUploadFutureListener;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelInputStream;
import com.evtenia.ga.core.filesystem.AgentChannelOutputStream;
import com.evtenia.ga.core.filesystem.AgentInputStream;
import com.evtenia.ga.core.filesystem.AgentOutputStream;

import io.netty.channel.Channel;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This classes manage transfer request for connected agent. The class is view itself
 * as a singleton class...this mimic as a global object that can be access through the complete system.
 */

public class AgentTransferManager implements AddAgentTransferRequestListener {
	/**
	 * The manager is a process-wide singleton reached through getInstance.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentTransferManager.class);
	
	//Map of request
	private Map<Integer, AbstractTransferRequest> requests = null;
	
	//Private constructor...for singleton object.
	private AgentTransferManager() {
		// A synchronized HashMap keyed by message id, so callers on several threads can safely
		// put and remove entries.
		requests = Collections.synchronizedMap(new HashMap<Integer, AbstractTransferRequest>(50));
	}

	//Inner class that hold the singleton instance.
	private static class AgentTransferManagerHolder {
	    /**
	     * The holder class is only loaded on first use, so the instance is created lazily and
	     * safely by class initialization.
	     */
	    public final static AgentTransferManager INSTANCE = new AgentTransferManager();
	}
	
	/**
	 * Return the unique instance.
	 * @return the unique instance.
	 */
	public static synchronized AgentTransferManager getInstance() {
		// The holder already makes creation thread-safe, so this lock adds nothing to correctness.
		return AgentTransferManagerHolder.INSTANCE;
	}
	
	/**
	 * Returns the managed transfer request for the specified request id.
	 * @param id Transfer request id.
	 * @param remove If the flag is set to true the request is remove from manager.
	 * @return Transfer request for specified id
	 */
	public AbstractTransferRequest get(Integer id,boolean remove) {
		AbstractTransferRequest t = null;
		// Returns null when the id is absent; removal happens only when the entry existed and
		// remove is true.
		synchronized(requests) {
			if(requests.containsKey(id)) {
				t = requests.get(id);
				if(remove)
					requests.remove(id);
			}
		}
		
		return t;
	}
	
	/**
	 * Removes the managed transfer request for the specified request id.
	 * @param id Transfer request id.
	 */
	public void remove(Integer id) {
		requests.remove(id);
	}
	
	/**
	 * Add a transfer request manager.
	 * @param request Transfer request manager.
	 */
	public void addTransferRequest(AbstractTransferRequest request) {
		// A request with an id already present replaces the earlier one.
		requests.put(request.getId(), request);
	}
	
	/**
	 * Add a download request by creating the appropriate channel based on the remote endpoint.
	 * 
	 * @param agentId Agent's id
	 * @param path Path of remote file
	 * @param filename Name of remote file
	 * @param stream Destination stream
	 * @param options Stream open options
	 * 
	 * @throws IOException If an I/O error occurs
	 */
	public void addDownloadToAgentRequest(int agentId,String path,String filename,AgentOutputStream stream,OutputStreamOptions options) throws IOException {
		//Create channel input and connect with destination stream
		AgentChannelInputStream input = new AgentChannelInputStream(65516,stream.getSynchronizer());
		// The input is connected to the stream before the agent lookup, so the connection remains
		// even if that lookup then throws.
		stream.connect(input);
		
		// The agent's auto-resume settings are read at the time the request is created and fixed
		// in the manager.
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		//Create and add download manager
		DownloadTransferManager manager = new DownloadTransferManager(agentId,path,filename,
				connectedAgent.isAutoResumeEnabled(), connectedAgent.getAutoResumeRetries(), connectedAgent.getAutoResumeIntervalInMillis(),options,input,stream.getSynchronizer());
		// The stream is passed on so a local agent's request can also hold the destination stream.
		addDownloadToAgentRequest(manager, options, stream);
	}
	
	/**
	 * Add a download request based on a specified manager.
	 * @param manager Download transfer manager.
	 * @param options Stream open options
	 * 
	 * @throws AgentIOException If an I/O error occurs
	 */
	public void addDownloadToAgentRequest(DownloadTransferManager manager,OutputStreamOptions options) throws AgentIOException {
		// With no stream, a local download request is created with a null stream.
		addDownloadToAgentRequest(manager, options, null);
	}

	/**
	 * Add a download request based on a specified manager. Uses additional output stream, typically for a local agent
	 * @param manager Download transfer manager.
	 * @param options Stream open options
	 * @param stream Output stream
	 * 
	 * @throws AgentIOException If an I/O error occurs
	 */
	public void addDownloadToAgentRequest(DownloadTransferManager manager,OutputStreamOptions options,AgentOutputStream stream) throws AgentIOException {
		// The agent is checked again here because this overload can be called directly with a
		// prebuilt manager.
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(manager.getAgentId());
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		if(!connectedAgent.isAvailableForMessages()) {
			String message = MessageFormat.format(AgentMessages.getSystemString("error.status"),connectedAgent.getAgentStatusLabel());
			throw new AgentIOException(message);
		}
		
		// Agents below control pipeline version 5 reject append and nonzero offset, because the
		// older request message has no fields to carry them.
		if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion()) {
			if(options.isAppend()) {
				throw new AgentIOException(AgentMessages.getSystemString("error.appendNotSupported"));
			}
			
			if(options.getOffset() > 0) {
				throw new AgentIOException(AgentMessages.getSystemString("error.writeOffsetNotSupported"));
			}
		}
		
		// A local agent has its own control session here; any other agent is reached through the
		// proxy service.
		if(connectedAgent.isLocal()) {
			//Send download request to agent via control pipeline. Will use new protocol only is necessary
			//Otherwise will use the old protocol for older agent
			AbstractRequestMessage message;
			AgentSession session  = AgentSessionManager.getInstance().get(manager.getAgentId());
			if(session == null || !session.getConnection().getChannel().isOpen()) {
				throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
			}
			
			DownloadTransferRequest dtr = null;
			// The message type follows the agent's pipeline version, so older agents still get the
			// message format they understand.
			if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion()) {
				message = new ServerDownloadTransferRequest(manager.getAgentId(),manager.getPath(),manager.getFilename(),options.isAcquireLock(),options.getAcquireLockTimeout());
			}
			else {
				message = new ServerDownloadTransferRequestV2(manager.getAgentId(),manager.getPath(),manager.getFilename(),options.isAcquireLock(),options.getAcquireLockTimeout(),
					options.getOffset(),options.isAppend());
			}
			
			// The request is registered under the message id before sending, because the agent may
			// start the data transfer before the reply arrives and must find it by that id.
			try {
				//Add download request before sending the message
				dtr = new DownloadTransferRequest(message.getId(), session.getConnection().getChannel(),manager,stream);
				requests.put(message.getId(), dtr);
				
				//Send download request message to agent
				AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(),message);
				if(!reply.isSuccessful()) {
					throw new AgentIOException(reply.getMessage());
				}
			}
			catch(AgentIOException e) {
				// On any failure the registration is undone so no stale entry stays in the map.
				requests.remove(message.getId());
				throw e;
			}
			catch(IOException e) {
				requests.remove(message.getId());
				throw new AgentIOException(e.getMessage(),e);
			}
		}
		else {
			//Synchronize context object
			ProxyTransferContext context = new ProxyTransferContext();
			// The lock is taken before the connection is requested, so the listener cannot notify
			// before this thread waits and the notify cannot be lost.
			synchronized (context) {
				//Add listener for proxy download and give control to proxy service to open connection to the
				//connection.
				ProxyDownloadFutureListener listener = new ProxyDownloadFutureListener(connectedAgent,manager,context,stream,this,options);
				AgentProxyService.getInstance().requestConnection(connectedAgent.getSocketAddress(),listener);
				
				//Waits for context object to be notify.
				try {
					// The thread waits until the listener notifies the context; an exception it
					// stored there is rethrown to the caller.
					context.wait();
					if(context.getException() != null) {
						throw context.getException();
					}
				
				} catch (InterruptedException e) {
					throw new AgentIOException("Transfer was interrupted", e);
				}
			}
		}
	}
	
	/**
	 * Add a agent upgrade request.
	 * 
	 * @param agentId Connected Agent id.
	 * @param path Path of file in GA
	 * @param filename Name of file in GA
	 * @param stream Stream of the upgrade file
	 * 
	 * @throws AgentIOException If an I/O error occurs
	 */
	public void addDownloadUpgradeToAgentRequest(int agentId,String path,String filename,InputStream stream) throws AgentIOException {
		// The message is built first because its id is the key under which the upgrade request is
		// registered.
		ServerDownloadUpgradeTransferRequest message = new ServerDownloadUpgradeTransferRequest(agentId,path,filename);
		DownloadUpgradeRequest manager;
		
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		AgentSession session  = AgentSessionManager.getInstance().get(agentId);
		if(session == null || !session.getConnection().getChannel().isOpen()) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		// The upgrade request is registered before sending so the agent's incoming upgrade data
		// can be matched to it.
		manager = new DownloadUpgradeRequest(message.getId(), session.getConnection().getChannel(),agentId,stream,path,filename);
		try {
			//Add upgrade manager before agent begins to send upgrade file.
			requests.put(message.getId(), manager);
			
			//Send download request to agent
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(),message);
			if(!reply.isSuccessful()) {
				throw new AgentIOException(reply.getMessage());
			}
		}
		catch(AgentIOException e) {
			// Only AgentIOException is caught here; any other exception from sending leaves the
			// entry in the map.
			requests.remove(message.getId());
			throw e;
		}
	}
	
	/**
	 * Add a service transfer proxy request to send to local agent for download 
	 * from other agent. Proxy request are the result of another agent's request that requires proxying
	 * between that specific agent's network. This manager behave like a download manager and the listener calling this method 
	 * will behave like an upload manager.
	 * 
	 * @param proxyId Proxy id
	 * @param agentId Connected agent's id
	 * @param path Path of file in GA
	 * @param filename Name of file in GA
	 * @param options Output options
	 * @param proxyControlChannel Proxy control channel initiated the request
	 * @param proxyAddress Address of the proxy control channel
	 * @param proxyControlPort Port to initiate data channel
	 * @return Proxy channel to send the input stream.
	 * @throws AgentIOException If an I/O error occurs
	 */
	public Channel addDownloadToAgentProxyRequest(int proxyId,int agentId,String path, String filename,OutputStreamOptions options,Channel proxyControlChannel,
		byte[] proxyAddress, int proxyControlPort) throws AgentIOException {
		AbstractRequestMessage message = null;
		ProxyDownloadTransferRequest manager;
		
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		if(!connectedAgent.isAvailableForMessages()) {
			String error = MessageFormat.format(AgentMessages.getSystemString("error.status"),connectedAgent.getAgentStatusLabel());
			throw new AgentIOException(error);
		}

		//For agents before version 5 the proxy control address is resolved from the given parameters,
		//otherwise it is left unset.
		InetSocketAddress proxyControlSocketAddress = null;
		InetAddress proxyAddr;
		if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion()) {
			message = new ServerDownloadTransferRequest(agentId,path,filename,options.isAcquireLock(),options.getAcquireLockTimeout());
			try {
				// getByAddress takes a raw IPv4 or IPv6 address of 4 or 16 bytes; any other length
				// throws UnknownHostException.
				proxyAddr = InetAddress.getByAddress(proxyAddress);
				proxyControlSocketAddress = new InetSocketAddress(proxyAddr,proxyControlPort);
			}
			catch(UnknownHostException e) {
				throw new AgentIOException("Error resolving proxy control address",e);
			}
		}
		else {
			message = new ServerDownloadTransferRequestV2(agentId,path,filename,options.isAcquireLock(),options.getAcquireLockTimeout(),
				options.getOffset(),options.isAppend());
		}
		
		// The session is checked inside the try block after registration, so a closed session
		// still passes through the cleanup below.
		AgentSession session  = AgentSessionManager.getInstance().get(agentId);
		manager = new ProxyDownloadTransferRequest(message.getId(),proxyControlChannel,agentId,path,filename,proxyControlSocketAddress,proxyId);
		try {
			//Add proxy download request before agent begins the transfer.
			requests.put(message.getId(), manager);
			
			//Send download request to agent
			if(session == null || !session.getConnection().getChannel().isOpen()) {
				throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
			}
			
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(),message);
			if(!reply.isSuccessful()) {
				throw new AgentIOException(reply.getMessage());
			}
		}
		catch(AgentIOException e) {
			// A data channel already opened by the request is closed before the request is
			// discarded.
			if(manager.getDataChannel() != null && manager.getDataChannel().isActive())
				manager.getDataChannel().close();
			
			requests.remove(message.getId());
			throw e;
		}
		
		// The data channel is returned as it stands when the reply comes back, so it may be null
		// if it has not been set yet.
		return manager.getDataChannel();
	}
	
	/**
	 * Add a upload request create the appropriate channel based on the remote endpoint.
	 * 
	 * @param agentId Agent's id
	 * @param path Path of remote file
	 * @param filename Name of remote file
	 * @param stream Destination stream
	 * @param fileLength File length to be sent
	 * @param options Stream open options
	 * 
	 * @throws IOException If an I/O error occurs
	 */
	public void addUploadFromAgentRequest(int agentId,String path,String filename,AgentInputStream stream,long fileLength,InputStreamOptions options) throws IOException {

		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		// The output stream wraps the caller's stream and is given to the manager, which feeds it.
		AgentChannelOutputStream aos = new AgentChannelOutputStream(stream);
		UploadTransferManager manager = new UploadTransferManager(agentId,path,filename,
			connectedAgent.isAutoResumeEnabled(), connectedAgent.getAutoResumeRetries(), connectedAgent.getAutoResumeIntervalInMillis(),options,aos,fileLength);
		
		addUploadFromAgentRequest(manager, options);
	}
	
	/**
	 * Add a upload request manage started by another agent's download request.
	 * 
	 * @param manager Upload transfer manager
	 * @param options Stream open options
	 * @throws AgentIOException If an I/O error occurs
	 */
	public void addUploadFromAgentRequest(UploadTransferManager manager,InputStreamOptions options) throws AgentIOException {
		
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(manager.getAgentId());
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		if(!connectedAgent.isAvailableForMessages()) {
			String error = MessageFormat.format(AgentMessages.getSystemString("error.status"),connectedAgent.getAgentStatusLabel());
			throw new AgentIOException(error);
		}
		
		// Only a nonzero read offset is rejected for old agents; the offset is read from the
		// manager's options, not from the options argument.
		if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion() && (manager.getInputStreamOptions().getOffset() > 0)) {
			throw new AgentIOException(AgentMessages.getSystemString("error.readOffsetNotSupported"));
		}
		
		if(connectedAgent.isLocal()) {
			//Send upload request to agent via control pipeline. The protocol is changed only if the agent requires it 
			//otherwise we keep the old for compatibility
			AbstractRequestMessage message = null;
			AgentSession session  = AgentSessionManager.getInstance().get(manager.getAgentId());
			if(session == null || !session.getConnection().getChannel().isOpen()) {
				throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
			}
			
			UploadTransferRequest utr = null;
			if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion()) {
				message = new ServerUploadTransferRequest(manager.getAgentId(),manager.getPath(),manager.getFilename(),options.isAcquireLock(),options.getAcquireLockTimeout());
			}
			else {
				message = new ServerUploadTransferRequestV2(manager.getAgentId(),manager.getPath(),manager.getFilename(),options.isAcquireLock(),
					options.getAcquireLockTimeout(),options.getOffset());
			}
			
			try {
				//Add upload request manager first before sending it to local agent.
				utr = new UploadTransferRequest(message.getId(),session.getConnection().getChannel(),manager);
				// The upload request is registered before sending so data from the agent can be
				// matched to it by message id.
				requests.put(message.getId(), utr);
				
				//Send upload request message to agent
				AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(),message);
				if(!reply.isSuccessful())
					throw new AgentIOException(reply.getMessage());
			}
			catch(AgentIOException e) {
				requests.remove(message.getId());
				throw e;
			}
			catch(IOException e) {
				requests.remove(message.getId());
				throw new AgentIOException(e.getMessage(),e);
			}
		}
		else {
			//Synchronize context object
			ProxyTransferContext context = new ProxyTransferContext();
			// As with downloads, the lock is taken before the connection is requested so no notify
			// is missed.
			synchronized(context) {
				//Add listener for proxy upload and give control to proxy service to open connection to the
				//connection.
				ProxyUploadFutureListener listener = new ProxyUploadFutureListener(connectedAgent,manager,context,this);
				AgentProxyService.getInstance().requestConnection(connectedAgent.getSocketAddress(),listener);
				
				//Waits for context object to be notify.
				try {
					context.wait();
					if(context.getException() != null)
						throw context.getException();
				}
				catch(InterruptedException e) {
					throw new AgentIOException("Transfer was interrupted",e);
				
				}
			}
		}
	}
	
	/**
	 * Add a service transfer proxy request to send to local agent for upload
	 * from other agent. Proxy request are the result of another agent's request that requires proxying
	 * between that specific agent's network. This manager behave like a upload manager and the listener calling this method 
	 * will behave like the download manager.
	 * 
	 * @param proxyId Proxy id
	 * @param agentId Agent's id
	 * @param path Path of file to be uploaded
	 * @param filename Name of file to be uploaded
	 * @param options Input options
	 * @param proxyControlChannel Control channel to initiate data channel
	 * @return Proxy channel to receive input stream.
	 * @throws AgentIOException If an I/O error occurs
	 */
	public Channel addUploadFromAgentProxyRequest(int proxyId,int agentId,String path, String filename,InputStreamOptions options,Channel proxyControlChannel) throws AgentIOException {
		AbstractRequestMessage message = null;
		ProxyUploadTransferRequest manager;
		
		ConnectedAgent connectedAgent = AgentConnectionManager.getInstance().getConnectedAgent(agentId);
		if (connectedAgent == null) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		if(!connectedAgent.isAvailableForMessages()) {
			String error = MessageFormat.format(AgentMessages.getSystemString("error.status"),connectedAgent.getAgentStatusLabel());
			throw new AgentIOException(error);
		}
		
		AgentSession session  = AgentSessionManager.getInstance().get(agentId);
		if(session == null || !session.getConnection().getChannel().isOpen()) {
			throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
		}
		
		if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion() < ControlPipelineVersion.VERSION_5.getVersion()) {
			message = new ServerUploadTransferRequest(agentId,path,filename,options.isAcquireLock(),options.getAcquireLockTimeout());
		}
		else {
			message = new ServerUploadTransferRequestV2(agentId,path,filename,options.isAcquireLock(),
					options.getAcquireLockTimeout(),options.getOffset());
		}
		
		// The proxy control channel is passed both as the request channel and as the last
		// argument.
		manager = new ProxyUploadTransferRequest(message.getId(),proxyControlChannel,agentId,path,filename,proxyControlChannel);
		try {
			//Add proxy upload request before agent begins the transfer.
			requests.put(message.getId(), manager);
			
			//Send upload request to agent
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(),message);
			if(!reply.isSuccessful()) {
				throw new AgentIOException(reply.getMessage());
			}
		}
		catch(AgentIOException e) {
			if(manager.getDataChannel() != null && manager.getDataChannel().isActive()) {
				manager.getDataChannel().close();
			}
			
			// The manager's id equals message.getId(), so this removes the same entry that was
			// added.
			requests.remove(manager.getId());
			throw e;
		}
		return manager.getDataChannel();
	}
}
