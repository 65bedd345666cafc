/*
 * Orders triggers by ascending priority. For equal priorities, a moved-up trigger sorts before one
 * that is not; if that does not decide, a moved-down trigger sorts after one that is not. Example:
 * priorities 3 and 5 give -1, and equal priority with identical flags gives 0.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.dao.TriggerVO;

import java.io.Serializable;
import java.util.Comparator;

public class TriggerComparator implements Comparator<TriggerVO>, Serializable
{
	private static final long serialVersionUID = 3089649671545200388L;

    public TriggerComparator()
    {
    }

    public int compare(TriggerVO o1, TriggerVO o2)
    {
    	int val = 0;
    	if(o1.getPriority() > o2.getPriority())
    	{
    		val = 1;
    	}
    	else if (o1.getPriority() < o2.getPriority())
    	{
    		val = -1;
    	}
    	else
    	{
    		if (o1.isMovedUp() && !o2.isMovedUp())
    		{
    			val = -1;
    		}
    		else if (!o1.isMovedUp() && o2.isMovedUp())
    		{
    			val = 1;
    		}
    		else if(o1.isMovedDown() && !o2.isMovedDown())
    		{
    			val = 1;
    		}
    		else if(!o1.isMovedDown() && o2.isMovedDown())
    		{
    			val = -1;
    		}
    	}
    	
    	return val;
    }
}
