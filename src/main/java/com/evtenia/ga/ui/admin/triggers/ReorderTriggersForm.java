/*
 * Backs the page that changes the execution order of the triggers for one event type. Triggers
 * load lazily in execution order. Every move or drag renumbers currentPriority to the list
 * position plus one, and the move methods rely on that to find a trigger's index. save sends only
 * the triggers whose priority changed, then navigates to a pending target or back to the return
 * form. saveRedirect wraps save for the flow that handles unsaved changes.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.ga.core.triggers.ReorderExecutionException;
import com.evtenia.ga.core.triggers.ReorderExecutionRequest;
import com.evtenia.ga.core.triggers.TriggerAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.primefaces.event.ReorderEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReorderTriggersForm implements SaveHandler, Serializable
{

	private static final long serialVersionUID = -207274160636396183L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ReorderTriggersForm.class);
	
	private int eventTypeId = 0;
	private String eventTypeLabel = null;
	private List<ReorderTriggerUI> triggers = null;
	
	private boolean changesMade = false;
	
	private String navigateTo = null;
	private BaseNavigationForm returnForm = null;
	
	public ReorderTriggersForm(BaseNavigationForm returnForm, int eventTypeId)
	{
		this.returnForm = returnForm;
		this.eventTypeId = eventTypeId;
	}
	
	public String getEventTypeLabel() {
		// The label is looked up once and then cached.
		if (eventTypeLabel == null) {
			eventTypeLabel = ServiceUtilities.getEventTypeLabel(eventTypeId, AdminClientUIUtilities.getCurrentLanguage());
		}
		
		return eventTypeLabel;
	}
	
	public List<ReorderTriggerUI> getTriggers()
	{
		// Triggers load on first access; save sets the list back to null after a reorder failure
		// so it is reloaded here.
		if (triggers == null)
			loadEventTriggers();
		
		return triggers;
	}
	
	private void loadEventTriggers()
	{
		try
		{
			List<TriggerVO> results = TriggerAPI.getTriggersByExecutionOrder(eventTypeId);
			
			// Each wrapper gets the full count so it can tell whether it is last.
			triggers = results.stream().map(trg -> new ReorderTriggerUI(trg, results.size())).collect(Collectors.toList());
		}
		catch (Exception err)
		{
			LOGGER.error(err.getMessage(), err);
			UIUtilities.addError(err);
		}
	}

	/**
	 * No entries are moved here; the triggers are renumbered from the list's current order.
	 */
	public void onRowReorder(ReorderEvent event)
	{
		resetPriorities();
	}
	
	public void reorderFirst(ReorderTriggerUI trigger)
	{
		try
		{
			// The index is priority minus one, because priorities mirror list positions.
			triggers.remove(trigger.getCurrentPriority()-1);
			triggers.add(0, trigger);
			
			resetPriorities();
		}
		catch (Exception err)
		{
			UIUtilities.addError(err);
		}
	}
	
	public void reorderUp(ReorderTriggerUI trigger)
	{
		try
		{
			triggers.remove(trigger.getCurrentPriority()-1);
			// After the removal, the slot before the old position is priority minus two. Example:
			// priority 3 is removed from index 2 and inserted at index 1, so it becomes priority
			// 2.
			triggers.add(trigger.getCurrentPriority()-2, trigger);
			
			resetPriorities();
		}
		catch (Exception err)
		{
			UIUtilities.addError(err);
		}
	}
	
	public void reorderDown(ReorderTriggerUI trigger)
	{
		try
		{
			triggers.remove(trigger.getCurrentPriority()-1);
			// After the removal, index priority is one past the old spot. Example: priority 2 is
			// removed from index 1 and reinserted at index 2, so it becomes priority 3.
			triggers.add(trigger.getCurrentPriority(), trigger);
			
			resetPriorities();
		}
		catch (Exception err)
		{
			UIUtilities.addError(err);
		}
	}
	
	public void reorderLast(ReorderTriggerUI trigger)
	{
		try
		{
			triggers.remove(trigger.getCurrentPriority()-1);
			triggers.add(trigger);
			
			resetPriorities();
		}
		catch (Exception err)
		{
			UIUtilities.addError(err);
		}
	}
	
	private void resetPriorities()
	{
		try
		{
			AtomicInteger ai = new AtomicInteger(0);
			// AtomicInteger gives the lambda a counter it can change; numbering starts at 1.
			triggers.forEach(trg -> trg.setCurrentPriority(ai.incrementAndGet()));
		}
		catch (Exception err)
		{
			UIUtilities.addError(err);
		}
	}
	
	public void reset()
	{
		// Reloads the stored order, discarding unsaved moves.
		loadEventTriggers();
		changesMade = false;
	}

	public boolean isDraggable()
	{
		if (triggers != null && triggers.size() > 1)
			return true;
		
		return false;
	}
	
	@Override
	public boolean isChangesMade()
	{
        return changesMade;
	}

	@Override
	public void changesMade()
	{
        changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo)
	{
        this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo()
	{
		return navigateTo;
	}

	@Override
	public String saveRedirect()
	{
		// saved is true when save returned a navigation target rather than null.
		boolean saved = (save()!=null);
		if(saved)
			SaveHandlerUtilities.addMessagesToSession();
		else
			UIUtilities.update("ReorderTriggersForm");

        // Tells the client whether to continue its pending navigation.
        UIUtilities.addCallbackParam("continueNav", saved);

		return "reorderTriggers";
	}
	
	public String save()
	{
		// Builds a request holding the original and new priority of each changed trigger;
		// unchanged triggers are left out.
		ReorderExecutionRequest erequest = new ReorderExecutionRequest();
		
		//Add changed execution order for each Trigger
		for (ReorderTriggerUI trg : triggers)
			if (trg.isPriorityChanged())
				erequest.addExecutionOrder(trg.getTriggerVO(), trg.getOriginalPriority(), trg.getCurrentPriority());

		try
		{		
			TriggerAPI.updateExecutionOrder(AdminClientUIUtilities.getAdminUserSession(), erequest);

			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.triggersReordered"), eventTypeLabel));

	        if(!StringUtilities.isEmpty(navigateTo))
	        	return SaveHandlerUtilities.getReturnPath(navigateTo);
	        else
	        	return returnForm.getNavigationRule();
		}
		catch (ReorderExecutionException err)
		{
			// On a reorder failure the list is cleared, so the next getTriggers call reloads the
			// stored order, and the changes flag is reset.
			UIUtilities.addError(getBundleString("error.saveTrigger"));
			triggers = null;
			changesMade = false;
		}
		catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.triggers.ReorderTriggers", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
}
