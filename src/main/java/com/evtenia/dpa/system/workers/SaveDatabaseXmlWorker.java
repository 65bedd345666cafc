/*
 * Writes new database configuration XML to config/database.xml after copying the current file to a
 * timestamped backup. While holding lock, execute calls backupFile and then writes the XML in the
 * configured character encoding. Each outcome comes back as a WorkerResponse carrying an INFO or
 * ERROR Message, plus the exception on failure. processResponse reduces the cluster replies
 * through SystemWorkerUtilities.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.j2ee.forms.dbconfig.DatabaseConfigMessages;
import com.evtenia.dpa.system.messages.SaveDatabaseXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDatabaseXmlWorker extends AbstractSystemWorker
{
    private static Logger LOGGER = LoggerFactory.getLogger(SaveDatabaseXmlWorker.class);
    
    private SaveDatabaseXmlWorker()
    {
        super("Save Database XML");
    }
     
    private static class SaveDatabaseXmlWorkerHolder
    { 
        public static final SaveDatabaseXmlWorker INSTANCE = new SaveDatabaseXmlWorker();
    }
    
    public static final SaveDatabaseXmlWorker getInstance() 
    {
        return SaveDatabaseXmlWorkerHolder.INSTANCE;
    }
    
    @Override
    public WorkerResponse execute(final SystemMessage inMessage)
    {
        SaveDatabaseXmlMessage msg = (SaveDatabaseXmlMessage)inMessage;
        WorkerResponse response = new WorkerResponse();
        File config = GAFileUtilities.resolveConfigFile("config" + File.separator + "database.xml");
        // The backup and the write both run under lock, so concurrent execute calls on this
        // singleton cannot interleave one save's copy with another's write.
        synchronized(lock)
        {
            try
            {
                // If the backup fails, the method returns at once with an ERROR message and the
                // exception, and the existing file is left unwritten.
                backupFile(config);
            }
            catch(Exception e)
            {
                LOGGER.error(e.getMessage(),e);
                response.setMessage(new Message(Message.Severity.ERROR,
                        DatabaseConfigMessages.getSystemString("error.backupFailed")+" "+e.getMessage()));
                response.setException(e);
                return response;
            }
            try 
            {
                FileUtilities.saveFileContents(config,msg.getXml(),DPASettings.getCurrentSettings().getCharacterEncoding());
                // With clustering on, the key gets a ".clustered" suffix, so "log.save" becomes
                // "log.save.clustered". The pattern gets the current user as {0} and the sender as
                // {1}.
                String saveKey = "log.save";
                if (SystemInfo.isClusterEnabled())
                    saveKey+=".clustered";
                
                String s = MessageFormat.format(DatabaseConfigMessages.getSystemString(saveKey), 
                        new Object[]
                        {msg.getCurrentUser(),msg.getSender()});
               
                LOGGER.info(s);
                
                // The same suffix rule picks the info key, whose pattern gets this system's name
                // as {0}. That text is logged and also returned as the INFO message.
                saveKey = "info.save";
                if (SystemInfo.isClusterEnabled())
                    saveKey+=".clustered";
                
                s = MessageFormat.format(DatabaseConfigMessages.getSystemString(saveKey), 
                        new Object[]
                        {SystemInfo.getName()});
                LOGGER.info(s);
                response.setMessage(new Message(Message.Severity.INFO,s));
            }
            catch(Exception ex)
            {
                // A write failure returns an ERROR message built from "error.save" with the
                // exception message as {0}, plus the exception itself.
                LOGGER.error(ex.getMessage(),ex);
                String s = MessageFormat.format(DatabaseConfigMessages.getSystemString("error.save"),
                        new Object[] 
                        {ex.getMessage()});
                response.setMessage(new Message(Message.Severity.ERROR,s));
                response.setException(ex);
            }
        }
        return response;
    }
    
    /**
     * Copies config into a "backups" directory next to it and creates that directory if it is
     * missing. The name is "database-", then the current time as yyyy-MM-dd-HH-mm-ss, then ".xml",
     * so names change only once a second. A second save within the same second finds the name
     * taken and uses FileUtilities.autoRename instead.
     */
    private void backupFile(File config) throws IOException
    {
        File backupDir = new File(config.getParentFile(),"backups");
        if (!backupDir.exists())
            backupDir.mkdir();
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileName = "database-"+sdf.format(new Date())+".xml";
        File dbBackFile = new File(backupDir,fileName);
        if (dbBackFile.exists())
            dbBackFile = FileUtilities.autoRename(dbBackFile);
        
        FileUtilities.copy(config, dbBackFile);        
        String s = MessageFormat.format(DatabaseConfigMessages.getSystemString("info.backup"), 
                new Object[] 
                {dbBackFile});
        LOGGER.info(s);
    }

    @Override
    public WorkerResponse processResponse(RspList<Object> inList)
    {
        return SystemWorkerUtilities.processSingleResponse(inList,getWorkerName());
    }

}
