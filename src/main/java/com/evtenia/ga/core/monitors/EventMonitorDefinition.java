package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * XML bean for one event element of a file monitor: the kind of file event (a FileEventType
 * code such as "created") the monitor reacts to, held in the type attribute.
 */
public class EventMonitorDefinition extends AbstractXMLBean
{
    /**
     * The element name this bean reads and writes; getTagName returns it.
     */
    public static final String TAG_NAME = "event";

    /**
     * Backs both the typeAttribute and the event properties, so setting either one changes what
     * both getters return.
     */
    private String typeAttribute = null;

    public String getTagName()
    {
        return TAG_NAME;
    }

    public String getTypeAttribute()
    {
        return typeAttribute;
    }

    public void setTypeAttribute( String typeAttribute )
    {
        this.typeAttribute = typeAttribute;
    }

    /**
     * The FileEventType code of the event.
     */
    public String getEvent()
    {
        return typeAttribute;
    }

    public void setEvent( String event )
    {
        this.typeAttribute = event;
    }
}
