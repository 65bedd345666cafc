package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.KeepAliveRequest;
import com.evtenia.agent.common.messages.StartUploadRequest;
import com.evtenia.agent.common.version.DataPipelineVersion;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV1;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV2;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV3;
import com.evtenia.ga.agent.transfer.AbstractTransferRequest;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;
import com.evtenia.ga.agent.worker.KeepAliveRequestWorkerV1;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ClientProxyControlHandler
 * Description:  Extends AbstractProxyHandler to process all control messages (request and reply)
 */

public class ClientProxyControlHandler extends AbstractProxyHandler
{
  /**
   * This hides the logger of AbstractProxyHandler, so log lines from this class go under its own
   * name.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(ClientProxyControlHandler.class);
  
  /**
   * Handles a channel request
   */
  public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage requestMessage) throws Exception
  {
    // Keep-alives are the only request the control channel accepts; the work goes to a worker so
    // the I/O thread is not blocked.
    if (requestMessage instanceof KeepAliveRequest)
    {
      AgentProxyService.getInstance().addWorker(new KeepAliveRequestWorkerV1(ctx.channel(), (KeepAliveRequest)requestMessage));
    }
    else
      LOGGER.error("Unexpected Request Received in proxy control handler: " + requestMessage);
  }
  
  /**
   * Processes a reply received by the reply channel handler
   */
  public void handleReply(ChannelHandlerContext ctx, AbstractReplyMessage replyMessage) throws Exception
  {
    // Get the entry from the transfer manager
    AbstractTransferRequest transferRequest = AgentTransferManager.getInstance().get(replyMessage.getId(), false);
    
    // If there is a transfer request registered for the given reply ID
    if (transferRequest != null)
    {
      // If the reply was not successful, process it to unblock the caller blocking on getting the reply
      if (!replyMessage.isSuccessful())
        processSynchronousReply(replyMessage);
      // Otherwise ...
      else
      {
        // The transfer is looked up without removing it, so each branch below decides whether the
        // entry stays registered.
        if (transferRequest instanceof DownloadTransferRequest)
        {
          DownloadTransferRequest downloadTransferRequest = (DownloadTransferRequest)transferRequest;
          
          // Remove the entry from the transfer manager
          if (AgentConnectionManager.getInstance().getConnectedAgent(downloadTransferRequest.getAgentId()).getProtocolVersion().getDataPipelineVersion().getVersion() != DataPipelineVersion.VERSION_2.getVersion())
            AgentTransferManager.getInstance().remove(replyMessage.getId());

          // Process the reply to unblock the caller blocking on getting the reply
          processSynchronousReply(replyMessage);
        }
        else if (transferRequest instanceof UploadTransferRequest)
        {
          // Different logic based on the pipeline version for the agent 
          UploadTransferRequest uploadTransferRequest = (UploadTransferRequest)transferRequest;
          // Upload replies must rebuild the pipeline before the waiting caller is released, so
          // they are handled apart from the others.
          processRequest(ctx.channel(), uploadTransferRequest, replyMessage);
        }
      }
    }
    // Otherwise process the reply to unblock the caller blocking on getting the reply
    else
      processSynchronousReply(replyMessage);
  }
  
  /**
   * Replaces the agent server handlers in the pipeline to set up an upload
   * @param channel
   * @param uploadTransferRequest
   * @param replyMessage
   */
  private void processRequest(Channel channel, UploadTransferRequest uploadTransferRequest, AbstractReplyMessage replyMessage)
  {
    // Remove the entry from the transfer manager
    AgentTransferManager.getInstance().remove(uploadTransferRequest.getId());
    
    // Different logic based on the pipeline version for the agent associated with the upload
    DataPipelineVersion dataPipelineVersion = AgentConnectionManager.getInstance().getConnectedAgent(uploadTransferRequest.getAgentId()).getProtocolVersion().getDataPipelineVersion(); 
    // The agent must still be connected; if getConnectedAgent returns null this throws a
    // NullPointerException.
    switch(dataPipelineVersion)
    {
      // Versions 1 and 2 share the V1 stream handler, which is given the output stream and the
      // expected file size.
      case VERSION_1:
      // The "decoder" is removed so raw file bytes reach the receiver instead of being decoded as
      // messages.
      case VERSION_2:
        // Modify the pipeline already built for the channel for receiving the file
        channel.pipeline().remove("decoder");
        // Replacing under the same name "receiver" keeps the name, so later lookups by name still
        // find the handler.
        channel.pipeline().replace("receiver", "receiver", new ServerDataUploadStreamHandlerV1(uploadTransferRequest.getOutputStream(), uploadTransferRequest.getFileSize()));

        // Process the reply to unblock the caller blocking on getting the reply
        processSynchronousReply(replyMessage);
        // No start message is sent here; the stream that follows the reply is taken as the file
        // data.
        break;
      
      // From version 3 on, the decoder is kept, the caller is released, and then
      // StartUploadRequest tells the agent to begin sending.
      case VERSION_3:
        // Modify the pipeline already built for the channel for receiving the file
        channel.pipeline().replace("receiver", "receiver", new ServerDataUploadStreamHandlerV2(uploadTransferRequest.getUploadTransferManager()));

        // Process the reply to unblock the caller blocking on getting the reply
        processSynchronousReply(replyMessage);
        
        // Send the start upload request
        channel.writeAndFlush(new StartUploadRequest());
        // The handler is swapped before the start request is written, so no upload data can arrive
        // at the old receiver.
        break;
        
      // Default case is to use the supplied transfer request / upload stream handler
      default:
        // Modify the pipeline already built for the channel for receiving the file
        channel.pipeline().replace("receiver", "receiver", new ServerDataUploadStreamHandlerV3(uploadTransferRequest.getUploadTransferManager(), uploadTransferRequest.getId()));

        // Process the reply to unblock the caller blocking on getting the reply
        processSynchronousReply(replyMessage);
        
        // Send the start upload request
        channel.writeAndFlush(new StartUploadRequest());
        // Any version past 3 falls here and also passes the transfer ID to the V3 handler.
        break;
    }    
  }
}
