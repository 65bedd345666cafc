/*
 * Container element that collects event definitions under the events tag. The list is created
 * lazily, so getEvents returns null until an event has been added.
 */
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
     * Creates the events list if createEventElement has not run yet.
     */
    public void addEvent( EventMonitorDefinition event )
    {
        if ( events == null )
        {
            events = new ArrayList<>( 1 );
        }
        events.add( event );
        addChild( event );
    }

    public List<EventMonitorDefinition> getEvents()
    {
        return events;
    }

    /**
     * Unlike addEvent, the new event is added to the list but not registered as a child element.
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
