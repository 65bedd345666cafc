/*
 * Kinds of file change a monitor can react to, each paired with a short code string that parse
 * maps back to the constant.
 */
package com.evtenia.ga.core.monitors;

public enum FileEventType
{
    CREATED( "created" ),
    MODIFIED("modified"),
    DELETED( "deleted" ),
    CREATED_OR_MODIFIED( "createdOrModified"),
    EXISTS( "exists" );

    private String code = null;

    private FileEventType( String code )
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Matches the code exactly, including case. parse("createdOrModified") gives
     * CREATED_OR_MODIFIED, while "Created" or null throws IllegalArgumentException.
     */
    public static FileEventType parse( String v )
    {
    	FileEventType   values[];
        FileEventType   type;

        values = FileEventType.values();
        for( FileEventType typex : values )
        {
            type = typex;
            if ( type.getCode().equals( v ) )
            {
                return type;
            }
        }

        throw new IllegalArgumentException( "Invalid code for File Event Type: " + v );
    }
}
