/*
 * Wraps a stored trigger for the admin trigger screens and turns its raw fields into display text:
 * bundle labels for status and action, a condition expression, a sorted service list, and
 * timestamps formatted with the current settings. Labels come from the bundle named in the
 * constructor, and the language passed to the superclass is read when the wrapper is built. The
 * condition text is computed once and kept in a field, so later reads reuse it.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.dpa.services.triggers.action.ActionType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TriggerUI extends UIWrapperVO {
    private static final long serialVersionUID = 7713120351960838804L;
    private TriggerVO trigger = null;
    /**
     * Cached condition expression text; it stays null until getConditions first needs it.
     */
    private String conditionsDisplay = null;

    public TriggerUI(TriggerVO trigger) {
        super(AdminClientUIUtilities.getCurrentLanguage(), "com.evtenia.ga.ui.admin.triggers.Trigger");
        this.trigger = trigger;
    }

    public int getId() {
        return this.trigger.getId();
    }

    public String getName() {
        return this.trigger.getName();
    }

    public String getDomain() {
        return this.trigger.getDomain().getName();
    }

    public String getDescription() {
        return this.trigger.getDescription();
    }

    public String getStatus() {
        String action = this.getBundleString("labActive");
        if (!this.trigger.isStatusActive()) {
            action = this.getBundleString("labInactive");
        }
        return action;
    }

    public boolean isActive() {
        return this.trigger.isStatusActive();
    }

    /**
     * Returns null both when the trigger has no conditions and when the expression text is just
     * true in any letter case, so an always-true condition shows as blank. The expression is built
     * only once, so later changes to the trigger's conditions do not show up through this wrapper.
     */
    public String getConditions() {
        String display = null;
        if (this.trigger.getConditions() != null) {
            if (conditionsDisplay == null) {
                conditionsDisplay = TriggerUtilities.getConditionExpressionSyntax(trigger);
            }

            if (!conditionsDisplay.equalsIgnoreCase("true")) {
                display = conditionsDisplay;
            }
        }
        return display;
    }

    /**
     * Action types not matched below fall to default and give an empty string, not null.
     */
    public String getAction() {
        String action = "";
        ActionType type = ActionType.parse(this.trigger.getAction().getType());
        switch (type) {
        case CALL_LOCAL_PROJECT:
            action = this.getBundleString("labCallLocalProject");
            break;
        case CALL_REMOTE_PROJECT:
            action = this.getBundleString("labCallRemoteProject");
            break;
        case COPY:
            action = this.getBundleString("label.copy");
            break;
        case DELETE:
            action = this.getBundleString("labDelete");
            break;
        case EMAIL:
            action = this.getBundleString("labEmail");
            break;
        case EXECUTE:
            action = this.getBundleString("labExec");
            break;
        case MOVE:
            action = this.getBundleString("labMove");
            break;
        case RENAME:
            action = this.getBundleString("labRename");
            break;
        default:
            break;
        }
        return action;
    }

    public String getService() {
        String service = null;

        // Each decoded id must be a numeric string, because a non-numeric one makes
        // Integer.parseInt throw NumberFormatException.
        List serviceIds = ServiceUtilities.decode(this.trigger.getService());
        if (serviceIds.size() > 0) {
            List services = new ArrayList();
            Iterator svcItr = serviceIds.iterator();
            while (svcItr.hasNext()) {
                String id = (String)svcItr.next();
                services.add(ServiceUtilities.getServiceLabel(Integer.parseInt(id)));
            }
            // Labels are sorted, not ids, so the joined text is alphabetical by label; ids whose
            // labels are B and A give "A, B".
            Collections.sort(services);

            StringBuffer buffer = new StringBuffer();

            svcItr = services.iterator();
            while (svcItr.hasNext()) {
                String s = (String)svcItr.next();
                // A separator goes before every label except the first.
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(s);
            }
            service = buffer.toString();
        }
        else if ((this.trigger.getEventTypeID() != EventType.BEFORE_SECURE_MAIL_SEND.getCode()) &&
                (this.trigger.getEventTypeID() != EventType.BEFORE_GODRIVE_UPLOAD.getCode()) &&
                (this.trigger.getEventTypeID() != EventType.BEFORE_AS2_MDN_SEND.getCode())  &&
                (this.trigger.getEventTypeID() != EventType.BEFORE_AS4_PULL_RECEIVE.getCode())  &&
                (this.trigger.getEventTypeID() != EventType.BEFORE_AS4_RECEIPT_SEND.getCode())) {
            // With no services configured, every event type except the five excluded above shows
            // the any label; those five leave the result null.
            service = this.getBundleString("labAny");
        }
        return service;
    }

    public String getEventType() {
        return ServiceUtilities.getEventTypeLabel(this.trigger.getEventTypeID(), AdminClientUIUtilities.getCurrentLanguage());
    }

    public int getOrder() {
        return this.trigger.getPriority();
    }

    public boolean isStopProcessing() {
        return this.trigger.isStopProcessing();
    }

    public String getCreatedBy() {
        return this.trigger.getCreatedBy();
    }

    public String getCreatedOn() {
        // The format is fetched from the current settings on each call, so a settings change shows
        // up on the next render.
        return DPASettings.getCurrentSettings().getTimestampFormat().format(this.trigger.getCreatedOn());
    }

    public String getModifiedBy() {
        return this.trigger.getModifiedBy();
    }

    public String getModifiedOn() {
        return DPASettings.getCurrentSettings().getTimestampFormat().format(this.trigger.getModifiedOn());
    }

    public TriggerVO getTriggerVO() {
        return this.trigger;
    }
}
