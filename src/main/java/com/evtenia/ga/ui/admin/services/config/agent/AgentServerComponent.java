/*
 * Stands for the agent's server element, the root of its configuration tree. getChildren builds
 * fresh wrappers on each call: one SSL component from the first ssl element and one listener
 * component per listener element. validate requires at least one child, optionally validates each
 * child, then checks that listener names and port plus local address pairs are unique. createChild
 * appends an empty listener element to the DOM and wraps it.
 */
package com.evtenia.ga.ui.admin.services.config.agent;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AgentServerComponent implements ServerComponent {

    public static final String TAG_NAME = "server";
    private Element serverElement = null;
    private String serverName = null;

    public AgentServerComponent(Element serverElement, String serverName) {
        this.serverElement = serverElement;
        this.serverName = serverName;
        loadConfig();
    }

    @Override
    public String getDisplayString() {
        String name = ServiceConfigMessages.getUIString("label.server", AdminClientUIUtilities.getCurrentLanguage());
        // The server name is shown only when clustering is enabled.
        if (SystemInfo.isClusterEnabled()) {
            name += ": " + serverName;
        }
        return name;
    }

    @Override
    public String getTagName() {
        return TAG_NAME;
    }

    @Override
    public String getLabel() {
        return ServiceConfigMessages.getUIString("label.component.server", AdminClientUIUtilities.getCurrentLanguage());
    }

    @Override
    public Element getElement() {
        return serverElement;
    }

    @Override
    public boolean isDeleteAllowed() {
        return false;
    }

    @Override
    public boolean isAddAllowed() {
        // In restricted mode no listeners can be added.
        if (SystemInfo.isRestrictedMode()) {
            return false;
        }
        return true;
    }

    @Override
    public String getAddLabel() {
        return ServiceConfigMessages.getUIString("linkAddConnector", AdminClientUIUtilities.getCurrentLanguage());
    }

    public void setServerElement(Element serverElement) {
        this.serverElement = serverElement;
    }

    @Override
    public void update() {
    }

    @Override
    public void delete() {
    }

    @Override
    public void loadConfig() {
    }

    @Override
    public List<ServerComponent> getChildren() {
        // Every call makes new wrappers, and each constructor reruns loadConfig, so the SSL
        // component fetches the certificates again each time.
        List<ServerComponent> list = new ArrayList<ServerComponent>(1);
        // getElementsByTagName matches all descendants, not only direct children; with no ssl
        // element item(0) is null and the SSL component gets a null element.
        NodeList children = serverElement.getElementsByTagName(
                AgentSSLComponent.TAG_NAME);
        list.add(new AgentSSLComponent(this, (Element) children.item(0)));
        children = serverElement.getElementsByTagName(
                "listener");
        for (int i = 0; i < children.getLength(); i++) {
            list.add(new AgentListenerComponent(this, (Element) children.item(i)));
        }
        return list;
    }

    @Override
    public ServerComponent createChild() {
        // The new listener goes last, matching createChildAsFirstSibling returning false.
        Element child = serverElement.getOwnerDocument().createElement("listener");
        serverElement.appendChild(child);
        return new AgentListenerComponent(this, child);
    }

    @Override
    public boolean createChildAsFirstSibling() {
        return false;
    }

    @Override
    public void validate(boolean recursive) throws ValidationException {
        List<Message> errors = new ArrayList<Message>();
        // Built once here and passed on so validateChildren does not rebuild the list.
        List<ServerComponent> children = getChildren();
        if (children.size() < 1) {
            String message = ServiceConfigMessages.getUIString("error.tooFewSubelements",
                    AdminClientUIUtilities.getCurrentLanguage());
            message = MessageFormat.format(message, new Object[]{
                        this.getTagName(),
                        "listener"});
            errors.add(new Message(Message.Severity.ERROR, message));
        }
        errors.addAll(validateChildren(children, recursive));
        if (errors.size() > 0) {
            throw new ValidationException(errors);
        }
    }

    protected List<Message> validateChildren(List<ServerComponent> children, boolean recursive) {
        List<Message> errors = new ArrayList<Message>();
        // A null list is rebuilt from the DOM, so callers may pass null.
        if (children == null) {
            children = getChildren();
        }
        int count = 0;
        String[] ports = null;
        String[] localAddresses = null;
        String[] listenerNames = null;
        count = children.size();
        // Arrays are sized to all children and index advances for every one, so non-listener slots
        // stay null; e.g. [ssl, L1, L2] gives ports [null, p1, p2].
        ports = new String[count];
        localAddresses = new String[count];
        listenerNames = new String[count];
        int index = 0;
        for (ServerComponent serverComponent : children) {
            try {
                if (recursive) {
                    // A listener whose own validation throws skips the recording below, leaving
                    // its slots null.
                    serverComponent.validate(recursive);
                }
                if (serverComponent instanceof AgentListenerComponent) {
                    ports[index] = ((AgentListenerComponent) serverComponent).getPort();
                    localAddresses[index] = ((AgentListenerComponent) serverComponent).getLocalAddress();
                    listenerNames[index] = ((AgentListenerComponent) serverComponent).getName();
                }
            } catch (ValidationException e) {
                errors.addAll(e.getMessages());
            }
            index++;
        }
        // Uniqueness checks run even when some children failed, so both kinds of message can be
        // reported together.
        errors.addAll(ServerConfigUtils.validateUniqueness(
                "listener",
                "name",
                listenerNames,
                AdminClientUIUtilities.getCurrentLanguage()));
        errors.addAll(ServerConfigUtils.validatePortAndAddressUniqueness(
                "listener",
                "port",
                ports,
                "localAddress",
                localAddresses,
                AdminClientUIUtilities.getCurrentLanguage()));
        return errors;
    }

    @Override
    public ServerComponent getParent() {
        // Root of the agent tree, so it has no parent.
        return null;
    }

    @Override
    public String getComponentType() {
        return "agentServerConfig";
    }
}
