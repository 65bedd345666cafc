package com.evtenia.ga.core.monitors;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class EventsMonitorDefinition extends AbstractXMLBean
{
    public static final String TAG_NAME = "events";

    private List<EventMonitorDefinition> events = null;

    public String getTagName()
    {
        return TAG_NAME;
    }

    /**
     * Needs createEventElement to have run first; events is null until then and this would fail.
     */
    public void addEvent( EventMonitorDefinition event )
    {
        events.add( event );
        addChild( event );
    }

    public List<EventMonitorDefinition> getEvents()
    {
        return events;
    }

    /**
     * Adds the event to the list but not as a child; addEvent does both.
     */
    public EventMonitorDefinition createEventElement()
    {
        EventMonitorDefinition event;

        if ( events == null )
        {
            events = new ArrayList<>( 1 );
        }

        event = new EventMonitorDefinition();
        events.add( event );
        return event;
    }
}
