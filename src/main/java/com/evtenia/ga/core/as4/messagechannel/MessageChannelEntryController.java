package com.evtenia.ga.core.as4.messagechannel;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.as4.AS4EnqueueMessage;
import com.evtenia.ga.core.as4.AS4NoSubchannelException;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.EntryStatus;
import com.evtenia.ga.data.db.as4.messagechannel.MPCEntryAttachmentDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelEntryVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.MessagePropertyDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelDAO;
import com.evtenia.ga.data.db.as4.messagechannel.MessageSubchannelEntryDAO;
import com.evtenia.ga.data.db.as4.messagechannel.PropertyVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for message channel entries. Each method opens its own connection and always
 * closes it in a finally block, so callers never hold a connection between calls.
 */
public class MessageChannelEntryController {
  /**
   * Concludes the processing of the specified entry, the status of which
   * is updated to CONFIRMED.
   *
   * @param pChannelType the channel type the entry being marked as confirmed
   *    belongs to, i.e. channel or subchannel
   * @param pEntryId the entry ID
   * @param pSubchannelId the subchannel ID which the entry belongs to
   *    (ignored in case the entry belongs to a base message channel)
   * @throws DAOException in case of error
   */
  protected static void markAsConfirmed(ChannelType pChannelType, int pEntryId, int pSubchannelId) throws DAOException {
    // This runs on a default connection with no explicit commit. Whether the confirmation is saved
    // therefore depends on the default commit mode of RDBMSDataSource.getConnection().
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection();
      // Any channel type other than MESSAGE_CHANNEL is handled as a subchannel entry.
      if (pChannelType.equals(ChannelType.MESSAGE_CHANNEL)) {
        MessageChannelEntryDAO.markAsConfirmed(conn, pEntryId);
      }
      else {
        MessageSubchannelEntryDAO.markAsConfirmed(conn, pEntryId, pSubchannelId);
      }
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  /**
   * Loads the next message for a pull and marks it consumed in the same transaction, together with
   * its properties and attachment paths. If any step fails, the whole transaction rolls back, so
   * the message is not left consumed without being returned.
   */
  protected static MessageChannelEntryVO loadNextMessage(PullProcessingModeVO pPullProcessingModeVO) throws DAOException {
    Connection conn = null;
    MessageChannelEntryVO message = null;
    try {
      // Auto-commit is off. The load, the consumed marks and the reads must succeed or fail
      // together.
      conn = RDBMSDataSource.getConnection(false);
      // A non-null subchannel ID means the pull targets a subchannel. The entry is looked up by
      // channel ID and subchannel name, not by subchannel ID.
      if (pPullProcessingModeVO.getSubchannelId() != null) {
        message = MessageSubchannelEntryDAO.loadNextMessage(conn, pPullProcessingModeVO.getMessageChannelId(), 
          pPullProcessingModeVO.getSubchannelName());
        
        // The result is dereferenced without a null check. If no message is available, this
        // throws, and the catch below rolls back.
        MessageSubchannelEntryDAO.markAsConsumed(conn, message.getEntryId(), message.getSubchannelId());
        // The parent channel entry becomes consumed only when its last subchannel copy is
        // consumed. For example, with three subchannels, only the third pull marks the parent.
        if (MessageSubchannelEntryDAO.getUnconsumedChildCount(conn, message.getEntryId()) == 0) {
          MessageChannelEntryDAO.markAsConsumed(conn, message.getEntryId());
        }
      }
      else {
        message = MessageChannelEntryDAO.loadNextMessage(conn, pPullProcessingModeVO.getMessageChannelId());
        MessageChannelEntryDAO.markAsConsumed(conn, message.getEntryId());
      }

      List msgProperties = MessagePropertyDAO.getProperties(conn, message.getEntryId());
      List attachments = MPCEntryAttachmentDAO.loadAttachments(conn, message.getEntryId());
      
      message.setProperties(msgProperties);
      message.setAttachmentFilePaths(attachments);
      RDBMSDataSource.commit(conn);
    }
    catch (Throwable t) {
      // Catches Throwable, including the NullPointerException above, so every failure rolls back
      // before it is rethrown unchanged.
      RDBMSDataSource.rollback(conn);
      throw t;
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
    
    return message;
  }
  
  /**
   * Inserts one channel entry with its attachments and properties. If the channel has subchannels,
   * it also adds one entry per subchannel. All of this happens in one transaction.
   */
  protected static void enqueueMessage(AS4EnqueueMessage pEnqueueMessage) throws DAOException, AS4NoSubchannelException {
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection(false);

      //fetch the requested message channel
      MessageChannelVO messageChannel = MessageChannelDAO.findMessageChannel(conn, pEnqueueMessage.getMpc(), pEnqueueMessage.getDomainId());
      
      //sanitize body file path
      String bodyFilePath = null;
      // The body file is optional. A message without one is stored with a null body path.
      if (pEnqueueMessage.getBodyXML() != null) {
        bodyFilePath = pEnqueueMessage.getBodyXML().getAbsolutePath();
      }

      //determine how many attachments are in the message
      int numAttachments = 0;
      // A null file list counts as zero attachments. The stored count is the list size, including
      // any duplicates.
      if (pEnqueueMessage.getFileList() != null) {
        numAttachments = pEnqueueMessage.getFileList().size();
      }

      //add the new entry record
      int entryId = MessageChannelEntryDAO.insertEntry(conn, messageChannel.getId(),
                                                           bodyFilePath, pEnqueueMessage.getConversationId(), 
                                                           numAttachments, EntryStatus.READY);

      //if in the enqueue request some message attachments was specified,
      // enqueue these attachemnts to the new entry
      if (pEnqueueMessage.getFileList() != null && pEnqueueMessage.getFileList().size() != 0) {
        MPCEntryAttachmentDAO.insertAttachments(conn, entryId, pEnqueueMessage.getFileList());
      }

      //add the additional user-defined properties to the new enqueued message
      MessagePropertyDAO.insertProperties(conn, entryId, pEnqueueMessage.getMessageProperties());
      
      // A channel flagged as having subchannels but with none defined is rejected. The exception
      // rolls back the entry, attachments and properties already inserted.
      if (messageChannel.isHasSubchannels()) {
        //the enqueued message must be "copied" in all message subchannels as well
        List subChannels = MessageSubchannelDAO.getSubchannels(conn, messageChannel.getId());
        if (subChannels == null || subChannels.isEmpty()) {
          throw new AS4NoSubchannelException();
        }
        
        // The subchannel rows share the parent's entryId, which is what markAsConsumed and
        // deleteEntries rely on.
        MessageSubchannelEntryDAO.insertEntries(conn, entryId, subChannels);
      }
      
      RDBMSDataSource.commit(conn);
    }
    catch (Throwable t) {
      RDBMSDataSource.rollback(conn);
      throw t;
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  /**
   * Loads all the entries matching the specified search criteria, and returns them
   * as results of a paginated search.
   *
   * @param pSearchRequest the search criteria
   * @return the paginated search results
   * @throws DAOException in case of error
   */
  protected static GenericSearchResults<MessageChannelEntryVO> loadEntries(MessageChannelSearchRequest pSearchRequest) 
      throws DAOException {
    // Picks the subchannel or the base table according to the channel's flag. The page of entries
    // and the total count come from two separate queries, so the total can differ from the rows
    // returned if data changes in between.
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection();
      int totalEntriesCount = 0;
      List entries = null;
      if (pSearchRequest.getMessageChannel().isHasSubchannels()) {
        entries = MessageSubchannelEntryDAO.loadEntries(conn, pSearchRequest);
        totalEntriesCount = MessageSubchannelEntryDAO.loadEntriesCount(conn, pSearchRequest);
      }
      else {
        entries = MessageChannelEntryDAO.loadEntries(conn, pSearchRequest);
        totalEntriesCount = MessageChannelEntryDAO.loadEntriesCount(conn, pSearchRequest);
      }
      
      return new GenericSearchResults<MessageChannelEntryVO>(totalEntriesCount, entries);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
  
  /**
   * Deletes the specified message channel entry.
   *
   * @param pEntry the MPC entry to be deleted
   * @throws DAOException in case of error
   */
  protected static void deleteEntry(MessageChannelEntryVO pEntry) throws DAOException {
    // Wraps the single entry in an array so it shares the transaction and the parent cleanup of
    // deleteEntries.
    deleteEntries(new MessageChannelEntryVO[] { pEntry });
  }
  
  /**
   * Deletes the specified entries from one message channel or message subchannel.
   *
   * @param pEntries the array of entries to be deleted
   * @return the number of deleted entries
   * @throws DAOException in case of error
   */
  protected static int deleteEntries(MessageChannelEntryVO[] pEntries) throws DAOException {
    // Every entry in the array must be of the same kind as the first one. A non-empty array is
    // required, because pEntries[0] throws on an empty array.
    Connection conn = null;
    int deletedEntries = 0;
    try {
      conn = RDBMSDataSource.getConnection(false);
      int[] entryIds = new int[pEntries.length];
      if (pEntries[0].isSubchannelRecord()) {
        //delete multiple records from a message subchannel
        Set parentMessageIds = new HashSet();
        for (int i = 0; i < pEntries.length; i++) {
          parentMessageIds.add(pEntries[i].getEntryId());
        }
        
        deletedEntries = MessageSubchannelEntryDAO.deleteMultiple(conn, pEntries);
        //the eventual parent msgs must be deleted too, once deleted all their children
        for (Object element : parentMessageIds) {
          int parentEntryToDelete = (Integer)element;
          // A parent is removed only once none of its subchannel copies remain.
          if (MessageSubchannelEntryDAO.getChildCount(conn, parentEntryToDelete) == 0) {
            //there are no longer subchannel records for the parent message: delete it too
            MessageChannelEntryDAO.delete(conn, parentEntryToDelete);
          }
        }
      }
      else {
        //delete multiple records from a base message channel
        for (int i = 0; i < pEntries.length; i++) {
          entryIds[i] = pEntries[i].getEntryId();
        }
        deletedEntries = MessageChannelEntryDAO.deleteMultiple(conn, entryIds);
      }
      
      RDBMSDataSource.commit(conn);
    }
    catch (DAOException daoEx) {
      RDBMSDataSource.rollback(conn);
      throw daoEx;
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
    
    return deletedEntries;
  }
  
  /**
   * Retrieves the list of message attachments for the entry identified by the
   * specified Entry ID.
   *
   * @param pEntryId the Entry ID
   * @return the list of attachment file paths
   * @throws DAOException in case of error
   */
  protected static List<String> loadAttachments(int pEntryId) throws DAOException {
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection();
      return MPCEntryAttachmentDAO.loadAttachments(conn, pEntryId);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  /**
   * Returns the user-defined properties stored for the entry.
   */
  protected static List<PropertyVO> getProperties(int pEntryId) throws DAOException {
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection();
      return MessagePropertyDAO.getProperties(conn, pEntryId);
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }

  /**
   * Deletes all the already consumed subchannel entries and all the already
   * consumed message channel entries.
   *
   * @param pSysdateMinusMessageRetention the deletion threshold date
   * @return the number of deleted entries
   * @throws DAOException in case of database error
   */
  protected static int deleteConsumedEntries(Timestamp pSysdateMinusMessageRetention) throws DAOException {
    // Subchannel entries are purged before channel entries. The two deletions share one
    // connection, but no explicit transaction or commit is used. The result is the sum of both
    // counts.
    Connection conn = null;
    try {
      conn = RDBMSDataSource.getConnection();
      return MessageSubchannelEntryDAO.deleteConsumedEntries(conn, pSysdateMinusMessageRetention) +
        MessageChannelEntryDAO.deleteConsumedEntries(conn, pSysdateMinusMessageRetention); 
    }
    finally {
      RDBMSDataSource.closeConnection(conn);
    }
  }
}
