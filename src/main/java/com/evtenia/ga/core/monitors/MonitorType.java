package com.evtenia.ga.core.monitors;

/**
 * Each monitor type carries a numeric code for storage, a label for display and a short folder
 * name; codes must stay unique.
 */
public enum MonitorType
{
	FILE(0,"Local/Network","file"),
	FTP(1,"FTP","ftp"),
	FTPS(2,"FTPS","ftps"),
	/**
	 * The folder name is used for directory names, so changing it leaves existing monitor folders
	 * under the old name.
	 */
	SFTP(3,"SFTP","sftp");
	
	private int code = 0;
	private String label = null;
	private String folderName = null;
	
	MonitorType(int code,String label,String folderName)
	{
		this.code = code;
		this.label = label;
		this.folderName = folderName;
	}
	
	/**
	 * The code used to describe a monitor type.
	 * 
	 * @return the code for a monitor type
	 */
	public int getCode()
	{
		return(code);
	}
	
	/**
	 * Gets the label that describes a monitor type.
	 * 
	 * @return the user interface label for a monitor type
	 */
	public String getLabel()
	{
		return(label);
	}
	
	/**
	 * Gets a short name for a monitor type, used for folder names.
	 * 
	 * @return the monitor directory name
	 */
	public String getFolderName()
	{
		return(folderName);
	}
	
	/**
	 * Converts a code to the enumerated type.
	 * 
	 * @param code the code for a monitor type
	 * 
	 * @return the MonitorType 
	 * 
	 * @throws IllegalArgumentException if the code is invalid
	 */
	public static MonitorType parse(int code)
	{
		// Matches by code rather than ordinal, so reordering constants is harmless but changing a
		// code is not.
		for(MonitorType type : MonitorType.values())
		{
			if(type.getCode() == code)
				return(type);
		}
		
		throw(new IllegalArgumentException("Invalid code for type MonitorType: " + code));
	}
}
