/*
 * Holds the syslog constants shared by the logging code: the enterprise number, a readable label
 * for each log type, and one log4j StructuredDataId per protocol. Each ID is built once, when the
 * class is initialised, from the matching StructuredDataField array. The field set an ID carries
 * is therefore fixed when the class loads.
 */
package com.evtenia.dpa.logging;

import org.apache.logging.log4j.message.StructuredDataId;

public class SyslogConstants {	
    /**
     * This is the enterprise number part of every SD-ID below, which takes the RFC 5424 form
     * name@number.
     */
    public static final int ENTERPRISE_NUMBER = 46583;
    
    public static final String SYSLOG_ADMIN_PREFIX = "[Admin]";
    public static final String SYSLOG_ADMIN_TYPE = "Admin Audit Log";
    public static final String SYSLOG_HTTPS_TYPE = "HTTPS Audit Log";
    public static final String SYSLOG_AS2_TYPE = "AS2 Audit Log";
    public static final String SYSLOG_FTP_TYPE = "FTP Audit Log";
    public static final String SYSLOG_FTPS_TYPE = "FTPS Audit Log";
    public static final String SYSLOG_SFTP_TYPE = "SFTP Audit Log";
    public static final String SYSLOG_GODRIVE_TYPE = "GoDrive Audit Log";
    public static final String SYSLOG_GOFAST_TYPE = "GoFast Audit Log";

    /**
     * The required-key argument is null and the protocol's field names are passed as the optional
     * keys. A field added to StructuredDataField with the ADMIN bit is therefore picked up here
     * without a change to this file.
     */
    public static final StructuredDataId SYSLOG_ADMIN_ID = 
			new StructuredDataId("gamft-admin", ENTERPRISE_NUMBER, null, 
					StructuredDataField.getAdminFieldArray());
    public static final StructuredDataId SYSLOG_HTTPS_ID = 
			new StructuredDataId("gamft-https", ENTERPRISE_NUMBER, null, 
					StructuredDataField.getHttpsFieldArray());
    public static final StructuredDataId SYSLOG_AS2_ID = 
			new StructuredDataId("gamft-as2", ENTERPRISE_NUMBER, null,
					StructuredDataField.getAs2FieldArray());
    public static final StructuredDataId SYSLOG_FTP_ID = 
    		new StructuredDataId("gamft-ftp", ENTERPRISE_NUMBER, null,
    				StructuredDataField.getFtpFieldArray());
    public static final StructuredDataId SYSLOG_FTPS_ID = 
    		new StructuredDataId("gamft-ftps", ENTERPRISE_NUMBER, null,
    				StructuredDataField.getFtpsFieldArray());
    public static final StructuredDataId SYSLOG_SFTP_ID = 
    		new StructuredDataId("gamft-sftp", ENTERPRISE_NUMBER, null,
    				StructuredDataField.getSftpFieldArray());
    public static final StructuredDataId SYSLOG_GODRIVE_ID = 
    		new StructuredDataId("gamft-godrive", ENTERPRISE_NUMBER, null,
    				StructuredDataField.getGoDriveFieldArray());
	public static final StructuredDataId SYSLOG_GOFAST_ID = 
			new StructuredDataId("gamft-gofast", ENTERPRISE_NUMBER, null,
					StructuredDataField.getGoFastFieldArray());
}
