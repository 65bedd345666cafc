/*
 * Defines the numbered commands that services can permit or log, each with a code and an English
 * label read from a resource bundle when the enum initializes. parse turns a stored code back into
 * a constant. Static getters each build a fresh, ascending-sorted array of the codes offered by
 * one kind of service. getCodesAsStringArray picks one of those arrays from a single-bit service
 * permission value and turns it into strings, optionally leaving out the login code.
 */
package com.evtenia.dpa.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public enum Command 
{
	/**
	 * Every code is unique, so parse finds at most one match; constants are grouped by feature, so
	 * values() order is not code order.
	 */
	CONNECT(80),
	DISCONNECT(81),
	
	PARTIAL_LOGIN(9),
	LOGIN(10),
	DOWNLOAD(11),
	UPLOAD(12),
	MKD(13),
	DELETE(14),
	RENAME(15),
	CHMOD(16),
	CHECKSUM(17),
	SHARE(18),
	
	MDN_RECEIVED(20),
	
	CREATE_PACKAGE(30),
	ADD_ATTACHMENT(31),
	READ_PACKAGE(32),
	DOWNLOAD_ATTACHMENT(33),
	RECIPIENT_EMAIL(34),
	REVOKE_PACKAGE(35),
	DELETE_PACKAGE(36),
	DELETE_ATTACHMENT(37),
	SUBMIT_PACKAGE(38),
	INBOX_REMOVAL(39),

	SERVICE(70),
	INVITATION(94),
	REGISTRATION(95),
	FORGOT_PASSWORD(96),
	USER(97),
	CHANGE_PASSWORD(98),
	LOGOUT(99),
    
    UPLOAD_FORM_FILE(100),
    DOWNLOAD_FORM_FILE(101),
    DELETE_FORM_FILE(102),
    SUBMIT_FORM(103),
    CREATE_FORM(104),
    DELETE_FORM(105),

    PUSH(106),
    PULL(107),
    RECEIPT_RECEIVED(108),
    ERROR_RECEIVED(109),

    SEND(120),
    RECEIVE(121),
    
    ANTIVIRUS_SCAN(130);

	private int code = 0;
	/**
	 * Resolved once per constant at enum initialization and always requested for the en locale, so
	 * later bundle changes are not picked up.
	 */
	private String label = null;

	private Command(int code)
	{
		this.code=code;
		// The key is built from the numeric code, e.g. LOGIN looks up command.10; a missing key
		// makes getString throw during enum initialization, which leaves the whole enum unusable.
		this.label = getBundleString("command." + code, "en");
	}

	public int getCode()
	{
		return(code);
	}

	public String getLabel() {
		return(label);
	}

	/**
	 * Linear scan over values(); an unknown code such as 0 or 19 throws IllegalArgumentException
	 * rather than returning null.
	 */
	public static Command parse(int code)
	{
		for(Command cmd:values())
			if(cmd.code==code)
				return(cmd);
		
		throw new IllegalArgumentException("Invalid command code: " + code);
	}

	/**
	 * Each call builds a new array that callers may change freely; after sorting it runs from
	 * PARTIAL_LOGIN 9 up to DELETE_FORM 105.
	 */
	public static int[] getGHTTPSCommands()
	{
		int[] 	m_cmds;
			
		m_cmds = new int[] { Command.CHANGE_PASSWORD.getCode(), Command.CHMOD.getCode(), Command.DELETE.getCode(),
									Command.DOWNLOAD.getCode(), Command.LOGIN.getCode(), Command.PARTIAL_LOGIN.getCode(), 
									Command.LOGOUT.getCode(), Command.MKD.getCode(), Command.RENAME.getCode(),
									Command.UPLOAD.getCode(), Command.CONNECT.getCode(), Command.DISCONNECT.getCode(), Command.FORGOT_PASSWORD.getCode(),
									Command.CHECKSUM.getCode(), Command.INVITATION.getCode(), Command.REGISTRATION.getCode(),
									Command.ADD_ATTACHMENT.getCode(), Command.CREATE_PACKAGE.getCode(), Command.DELETE_ATTACHMENT.getCode(),
									Command.DELETE_PACKAGE.getCode(), Command.SUBMIT_PACKAGE.getCode(),
									Command.DOWNLOAD_ATTACHMENT.getCode(), Command.READ_PACKAGE.getCode(), Command.RECIPIENT_EMAIL.getCode(),
									Command.REVOKE_PACKAGE.getCode(), Command.UPLOAD_FORM_FILE.getCode(), Command.DOWNLOAD_FORM_FILE.getCode(),
									Command.DELETE_FORM_FILE.getCode(), Command.SUBMIT_FORM.getCode(), Command.CREATE_FORM.getCode(), Command.DELETE_FORM.getCode()
								};
		
		Arrays.sort(m_cmds);

		return(m_cmds);
	}
	
	/**
	 * Holds the same codes as getGFTPSCommands; sorted, they run from LOGIN 10 to LOGOUT 99.
	 */
	public static int[] getGFTPCommands()
	{
		int[] 	m_cmds;
			
		m_cmds = new int[] {Command.CHANGE_PASSWORD.getCode(), Command.CHMOD.getCode(), Command.DELETE.getCode(),
									Command.DOWNLOAD.getCode(), Command.LOGIN.getCode(), Command.LOGOUT.getCode(), 
									Command.MKD.getCode(), Command.RENAME.getCode(), Command.UPLOAD.getCode(),
									Command.CONNECT.getCode(), Command.DISCONNECT.getCode(), Command.CHECKSUM.getCode()
								};
		
		Arrays.sort(m_cmds);
		
		return(m_cmds);
	}

	public static int[] getGFTPSCommands()
	{
		int[] 	m_cmds;
		
		m_cmds = new int[] { Command.CHANGE_PASSWORD.getCode(), Command.CHMOD.getCode(), Command.DELETE.getCode(),
								Command.DOWNLOAD.getCode(), Command.LOGIN.getCode(), Command.LOGOUT.getCode(), 
								Command.MKD.getCode(), Command.RENAME.getCode(), Command.UPLOAD.getCode(),
								Command.CONNECT.getCode(), Command.DISCONNECT.getCode(), Command.CHECKSUM.getCode()
							};
			
		Arrays.sort(m_cmds);
		
		return(m_cmds);
	}

	/**
	 * Differs from the FTP and FTPS lists only by leaving out CHECKSUM 17.
	 */
	public static int[] getGSFTPCommands()
	{
		int[] 	m_cmds;
		
		m_cmds = new int[] { Command.CHANGE_PASSWORD.getCode(), Command.CHMOD.getCode(), Command.DELETE.getCode(),
								Command.DOWNLOAD.getCode(), Command.LOGIN.getCode(), Command.LOGOUT.getCode(), 
								Command.MKD.getCode(), Command.RENAME.getCode(), Command.UPLOAD.getCode(),
								Command.CONNECT.getCode(), Command.DISCONNECT.getCode()
							};
			
		Arrays.sort(m_cmds);
		
		return(m_cmds);
	}

	public static int[] getGoFastCommands()
	{
		int[] 	m_cmds;

		m_cmds = new int[] { Command.DELETE.getCode(), Command.DOWNLOAD.getCode(), Command.LOGIN.getCode(),
								Command.LOGOUT.getCode(), Command.MKD.getCode(), Command.RENAME.getCode(), Command.UPLOAD.getCode(),
								Command.CONNECT.getCode(), Command.DISCONNECT.getCode()
							};

		Arrays.sort(m_cmds);

		return(m_cmds);
	}

	public static int[] getAS2Commands()
	{
		int[] 	m_cmds;
			
		m_cmds = new int[] { Command.UPLOAD.getCode(), Command.LOGIN.getCode(), Command.MDN_RECEIVED.getCode() };
		
		// Sorting turns UPLOAD 12, LOGIN 10, MDN_RECEIVED 20 into 10, 12, 20.
		Arrays.sort(m_cmds);

		return(m_cmds);
	}

    public static int[] getAS4Commands()
    {
        int[] 	m_cmds;

        m_cmds = new int[] { Command.PUSH.getCode(), Command.PULL.getCode(), Command.RECEIPT_RECEIVED.getCode(), Command.LOGIN.getCode(),
                                Command.ERROR_RECEIVED.getCode() };

        Arrays.sort(m_cmds);

        return(m_cmds);
    }
    
    public static int[] getPesitCommands()
    {
        int[] 	m_cmds;

        m_cmds = new int[] { Command.SEND.getCode(), Command.RECEIVE.getCode(), Command.LOGIN.getCode(), Command.DISCONNECT.getCode(), Command.CONNECT.getCode() };

        // Sorted result is 10, 80, 81, 120, 121.
        Arrays.sort(m_cmds);

        return(m_cmds);
    }

	/**
	 * Accepts only the values 1, 2, 4, 8, 16, 256 and 512; combined bits such as 3, or bits not
	 * listed such as 32, throw IllegalArgumentException instead of merging lists. The output keeps
	 * the ascending order of the chosen getter.
	 */
	public static String[] getCodesAsStringArray(int service_permission, boolean includeLogin)
	{
		int[]	m_cmds = null;
		
		switch(service_permission)
		{
		case 1:
			m_cmds = Command.getGHTTPSCommands();
			break;
		case 2:
			m_cmds = Command.getGFTPCommands();
			break;
		case 4:
			m_cmds = Command.getGFTPSCommands();
			break;
		case 8:
			m_cmds = Command.getGSFTPCommands();
			break;
		case 16:
			m_cmds = Command.getAS2Commands();
			break;
        case 256:
            m_cmds = Command.getAS4Commands();
            break;
        case 512:
            m_cmds = Command.getPesitCommands();
            break;
		default:
			throw(new IllegalArgumentException("Invalid Service Permission: " + service_permission));
		}

		List<String> m_codes = new ArrayList<String>();
		
		for(int i=0;i<m_cmds.length;i++)
		{
			int cmd = m_cmds[i];

			// Example: permission 16 with includeLogin false turns 10, 12, 20 into the strings 12
			// and 20; with includeLogin true all three are kept.
			if(cmd == Command.LOGIN.getCode() && !includeLogin)
				continue;
			
			m_codes.add(String.valueOf(cmd));
		}
		
		return(m_codes.toArray(new String[m_codes.size()]));
	}
	
	public static String getBundleString(String key, String language)
	{
		// The locale has only a language, so ResourceBundle's normal fallback applies when no
		// bundle exists for it; getString throws MissingResourceException for an absent key.
		ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.Command", new Locale(language,"",""));
		
		return(rb.getString(key));
	}
}
