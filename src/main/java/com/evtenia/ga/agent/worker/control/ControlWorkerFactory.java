/*
 * Chooses the worker that handles a control request arriving from an agent. getRequestWorker
 * switches on the message's type, casts the message to the matching request class and wraps it,
 * with the request channel, in a new Runnable that it returns without running. Types the switch
 * does not list fall through to the pipeline worker factory, which also receives the channel
 * group.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.AgentResourceRequest;
import com.evtenia.agent.common.messages.BeginUpgradeDownloadRequest;
import com.evtenia.agent.common.messages.DecryptValueRequest;
import com.evtenia.agent.common.messages.DownloadCompleteRequest;
import com.evtenia.agent.common.messages.FindMKeyRequest;
import com.evtenia.agent.common.messages.FireMonitorRequest;
import com.evtenia.agent.common.messages.JobFileEventRequest;
import com.evtenia.agent.common.messages.JobFileEventRequestV2;
import com.evtenia.agent.common.messages.MonitorEmailNotificationRequest;
import com.evtenia.agent.common.messages.MonitorResourceRequest;
import com.evtenia.agent.common.messages.PGPKeyRingPasswordsRequest;
import com.evtenia.agent.common.messages.PGPKeyRingRequest;
import com.evtenia.agent.common.messages.PGPPublicKeyIDRequest;
import com.evtenia.agent.common.messages.PGPPublicKeyPairRequest;
import com.evtenia.agent.common.messages.PGPPublicKeyRingRequest;
import com.evtenia.agent.common.messages.PGPSecretKeyPairRequest;
import com.evtenia.agent.common.messages.ProjectHeartbeatRequest;
import com.evtenia.agent.common.messages.ProjectLogMessageRequest;
import com.evtenia.agent.common.messages.ProjectLogMessagesRequest;
import com.evtenia.agent.common.messages.ProjectStatusUpdateRequest;
import com.evtenia.agent.common.messages.ReadyRequest;
import com.evtenia.agent.common.messages.ResourceRequest;
import com.evtenia.agent.common.messages.SSHPrivateKeyRequest;
import com.evtenia.agent.common.messages.SSLDomainTrustStoreRequest;
import com.evtenia.agent.common.messages.SSLKeyVaultKeyStoreRequest;
import com.evtenia.agent.common.messages.SSLKeyVaultTrustStoreRequest;
import com.evtenia.agent.common.messages.SSLPrivateKeyKeyStoreRequest;
import com.evtenia.agent.common.messages.SSLPrivateKeyRequest;
import com.evtenia.agent.common.messages.SSLPublicKeyRequest;
import com.evtenia.agent.common.messages.UpgradeFinishedRequest;
import com.evtenia.agent.common.messages.UpgradeMessageRequest;
import com.evtenia.agent.common.messages.UpgradeStartedRequest;
import com.evtenia.ga.agent.worker.PipelineWorkerFactory;
import com.evtenia.ga.agent.worker.upgrade.UpgradeFinishedRequestWorkerV1;
import com.evtenia.ga.agent.worker.upgrade.UpgradeMessageRequestWorkerV1;
import com.evtenia.ga.agent.worker.upgrade.UpgradeStartedRequestWorkerV1;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;

public class ControlWorkerFactory {

	/**
	 * The message's type must agree with its class. Each cast is chosen from the type alone, so a
	 * message whose class does not match its type throws ClassCastException here.
	 */
	public static Runnable getRequestWorker(Channel requestChannel, ChannelGroup channelGroup, AbstractRequestMessage message, byte protocolVersion) {
		// Each listed branch returns its worker directly. Only the default leaves the switch and
		// reaches the pipeline fallback below.
		switch(message.getType())  {
			case READY_REQUEST :
				return new ReadyRequestWorkerV1(requestChannel,  (ReadyRequest)message);
				
			// A single log message and a batch of log messages are handled by separate workers
			// with separate request classes.
			case PROJECT_LOG_MESSAGE:
				return new ProjectLogRequestWorkerV1(requestChannel, (ProjectLogMessageRequest)message);
			
			case PROJECT_LOG_MESSAGES:
				return new ProjectLogsRequestWorkerV1(requestChannel, (ProjectLogMessagesRequest)message);
				
			case PROJECT_STATUS_UPDATE:
				return new ProjectStatusUpdateRequestWorkerV1(requestChannel, (ProjectStatusUpdateRequest)message);
			
			case PROJECT_HEART_BEAT_REQUEST:
				return new ProjectHeartbeatRequestWorkerV1(requestChannel, (ProjectHeartbeatRequest)message);
			
			// Both notification kinds share one worker and one cast, so messages of either type
			// must be MonitorEmailNotificationRequest instances.
			case MONITOR_NO_FILES_FOUND_NOTIFIACTION_REQUEST:
			case MONITOR_ON_ERROR_NOTIFIACTION_REQUEST:
				return new MonitorEmailNotificationRequestWorkerV1(requestChannel, (MonitorEmailNotificationRequest)message);
				
			// Both fire monitor versions are cast to FireMonitorRequest and handled by the same
			// worker, so a V2 message must also be that class.
			case FIRE_MONITOR_REQUEST:
			case FIRE_MONITOR_REQUEST_V2:
				return new FireAgentMonitorWorkerV1(requestChannel, (FireMonitorRequest)message);
			
			// Unlike the fire monitor case, the two job file event versions have distinct request
			// classes and distinct workers.
			case JOB_FILE_EVENT_REQUEST:
				return new JobFileEventWorkerV1(requestChannel, (JobFileEventRequest)message);
				
			case JOB_FILE_EVENT_REQUEST_V2:
				return new JobFileEventWorkerV2(requestChannel, (JobFileEventRequestV2)message);
				
			// Beginning an upgrade download is handled by a worker in this package. The started,
			// message and finished upgrade steps use workers from the upgrade package.
			case BEGIN_UPGRADE_DOWNLOAD_REQUEST :
				return new BeginUpgradeDownloadRequestWorkerV1(requestChannel, (BeginUpgradeDownloadRequest)message);
				
			case UPGRADE_STARTED_REQUEST :
				return new UpgradeStartedRequestWorkerV1(requestChannel, (UpgradeStartedRequest)message);
				
			case  UPGRADE_MESSAGE_REQUEST :
				return new UpgradeMessageRequestWorkerV1(requestChannel, (UpgradeMessageRequest)message);
				
			case UPGRADE_FINISHED_REQUEST :
				return new UpgradeFinishedRequestWorkerV1(requestChannel, (UpgradeFinishedRequest)message);
				
			// A completed download either wakes a local transfer or is relayed through a proxy
			// connection by this worker.
			case DOWNLOAD_COMPLETE_REQUEST :
				return new DownloadCompleteRequestWorkerV1(requestChannel, (DownloadCompleteRequest)message);
				
			// Each SSH and SSL key or store request type maps one to one to its own worker and
			// request class.
			case SSH_PRIVATE_KEY_REQUEST :
				return new SSHPrivateKeyRequestWorkerV1(requestChannel, (SSHPrivateKeyRequest)message);
				
			case SSL_DOMAIN_TRUST_STORE_REQUEST :
				return new SSLDomainTrustStoreRequestWorkerV1(requestChannel, (SSLDomainTrustStoreRequest)message);
				
			case SSL_KEY_VAULT_TRUST_STORE_REQUEST :
				return new SSLKeyVaultTrustStoreRequestWorkerV1(requestChannel, (SSLKeyVaultTrustStoreRequest)message);
				
			case SSL_KEY_VAULT_KEY_STORE_REQUEST :
				return new SSLKeyVaultKeyStoreRequestWorkerV1(requestChannel, (SSLKeyVaultKeyStoreRequest)message);
				
			case SSL_PRIVATE_KEY_KEY_STORE_REQUEST :
				return new SSLPrivateKeyKeyStoreRequestWorkerV1(requestChannel, (SSLPrivateKeyKeyStoreRequest)message);
				
			case SSL_PRIVATE_KEY_REQUEST:
				return new SSLPrivateKeyRequestWorkerV1(requestChannel, (SSLPrivateKeyRequest)message);
				
			case SSL_PUBLIC_KEY_REQUEST:
				return new SSLPublicKeyRequestWorkerV1(requestChannel, (SSLPublicKeyRequest)message);
			
			// The PGP key pair, key ring, key id and key ring password requests likewise each have
			// a dedicated worker.
			case PGP_PUBLIC_KEY_PAIR_REQUEST:
				return new PGPPublicKeyPairRequestWorkerV1(requestChannel, (PGPPublicKeyPairRequest)message);
				
			case PGP_SECRET_KEY_PAIR_REQUEST:
				return new PGPSecretKeyPairRequestWorkerV1(requestChannel, (PGPSecretKeyPairRequest)message);
				
			case PGP_PUBLIC_KEY_RING_REQUEST:
				return new PGPPublicKeyRingRequestWorkerV1(requestChannel, (PGPPublicKeyRingRequest)message);
				
			case PGP_PUBLIC_KEY_ID_REQUEST:
				return new PGPPublicKeyIDRequestWorkerV1(requestChannel, (PGPPublicKeyIDRequest)message);
			
			case PGP_KEY_RING_REQUEST:
				return new PGPKeyRingRequestWorkerV1(requestChannel, (PGPKeyRingRequest)message);
				
			case PGP_KEY_RING_PASSWORDS_REQUEST:
				return new PGPKeyRingPasswordsRequestWorkerV1(requestChannel, (PGPKeyRingPasswordsRequest)message);
				
			// Key lookup by alias and value decryption both go to workers that use the shared AES
			// encryptor.
			case FIND_MKEY_REQUEST:
				return new FindMKeyRequestWorkerV1(requestChannel, (FindMKeyRequest)message);
				
			case DECRYPT_VALUE_REQUEST:
				return new DecryptValueRequestWorkerV1(requestChannel, (DecryptValueRequest)message);
				
			// The two resource request kinds share AgentResourceRequestWorker. Type and name are
			// read through each message's own class, while the message itself is passed uncast for
			// the reply.
			case RESOURCE_REQUEST:
				return new AgentResourceRequestWorker(requestChannel, message, 
						((ResourceRequest)message).getResourceType(), ((ResourceRequest)message).getResourceName());
				
			// Monitor resource requests have their own worker, separate from the generic resource
			// worker.
			case MONITOR_RESOURCE_REQUEST:
				return new MonitorResourceRequestWorkerV1(requestChannel, (MonitorResourceRequest)message);
				
			case AGENT_RESOURCE_REQUEST:
				return new AgentResourceRequestWorker(requestChannel, message, 
						((AgentResourceRequest)message).getResourceType(), ((AgentResourceRequest)message).getResourceName());
				
			// Unlisted types are not handled here and drop to the fallback after the switch.
			default:
				break;
		}
		// Whatever the pipeline factory returns for the message is returned unchanged.
		return  PipelineWorkerFactory.getRequestWorker(requestChannel, channelGroup, message);
	}
}
