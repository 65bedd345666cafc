/*
 * Orders event lists by event name with String.compareTo, which is case-sensitive, so Zeta sorts
 * before alpha.
 */
package com.evtenia.dpa.services.triggers;

import java.io.Serializable;
import java.util.Comparator;

public class TriggerEventComparator implements Comparator<TriggerEventList>, Serializable 
{
    private static final long serialVersionUID = -4564464131362579884L;

    public TriggerEventComparator()
    {
    }

    public int compare(TriggerEventList o1, TriggerEventList o2)
    {
        return o1.getEventName().compareTo(o2.getEventName());
    }
}
