/*
 * Backs the message-channel list page. On construction it loads the channels for the domains the
 * domain selector filters on, wraps each in a MessageChannelUI and hands them to a table data
 * model. A row click stores the selected channel. The view, edit, manage and delete actions each
 * recheck the user's permission, then either build the next page's form and put it in the request
 * under a fixed attribute name, or act in place. Each navigation clears the selection, and delete
 * also reloads the list; the domain selector's add hook routes to addMessageChannel.
 */
package com.evtenia.ga.ui.admin.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelAPI;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListMessageChannelsForm extends AbstractDomainSelector implements Serializable{

	private static final long serialVersionUID = -8235907291608552802L;
	
	/** Navigation ID */
    public static final String NAVIGATION_ID = "listMessageChannels";

    /** Form ID */
    public static final String FORM_ID = "listMessageChannelsForm";

    /** Logger */
    private static Logger LOGGER = LoggerFactory.getLogger(ListMessageChannelsForm.class);
    
    /** Currently selected message channel */
    private MessageChannelUI selectedMessageChannel = null;
    
    /** Data model, which is created upon load of the page */
    private MessageChannelsDataModel channels = null;

    
    /** default constructor */
    public ListMessageChannelsForm() {
        //no-op
    }
    
    /**
     * Runs once after the container creates the bean, so the table has data on its first render.
     */
    @PostConstruct
    public void init(){
    	loadMessageChannels();
    }
    
    
    private void loadMessageChannels() {
        List<MessageChannelUI> channelUIs = new ArrayList<MessageChannelUI>();
		// If the lookup throws, the error is shown and the data model is still built from whatever
		// was collected, so the table renders with an empty list rather than failing.
		try {
            List<MessageChannelVO> channelVos = MessageChannelAPI.getMessageChannels(super.getFilteredDomains(), true);
            for(MessageChannelVO vo : channelVos) {
                channelUIs.add(new MessageChannelUI(vo));
            }
		} catch (DAOException e) {
            UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
        // The model is replaced on every load, so the table shows a fresh list after a deletion.
        channels = new MessageChannelsDataModel(channelUIs);

    }


    /**
     * Navigates to the Manage subchannel messages page for the given message channel
     *
     * @return Navigation ID for the manage messages page, OR null if there was an error
     */
    public String manageMessages() {
    	if (!isManageMessagesAllowed(this.selectedMessageChannel)){
    		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
    		return null;
    	}
        //if it's got subchannels, go to the other page which splits the subchannels.
        if (selectedMessageChannel.isHasSubchannels()) {
            SubchannelMessageManagerForm form = new SubchannelMessageManagerForm(selectedMessageChannel.getMessageChannelVO());
            UIUtilities.getRequest().setAttribute("subchannelMessageManagerForm", form);
            resetSelections();
            return "subchannelMessageManager";

        } else { //if it's just a regular channel, we can go directly to the channel page.
            MessageChannelMessageManagerForm form = new MessageChannelMessageManagerForm(selectedMessageChannel.getMessageChannelVO());
            UIUtilities.getRequest().setAttribute("messageChannelMessageManagerForm", form);
            resetSelections();
            return "messageChannelMessageManager";
        }
    }
    
    @Override
    protected DomainVO getSelectedObjectDomain(){
    	if (this.selectedMessageChannel != null){
    		return selectedMessageChannel.getMessageChannelVO().getDomain();
    	}
    	return null;
    }
    
    /**
     * Navigates to the viewMessageChannel form.  Returns null if not going anywhere.
     * @return the navigation id
     */
    public String viewMessageChannel() {
    	// The same checks that decide whether a menu item renders also guard the action itself, so
    	// the permission is enforced in both places.
    	if (!isViewActionRendered()){
    		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
    		return null;
    	}
		ViewMessageChannelForm form = new ViewMessageChannelForm(this.selectedMessageChannel.getMessageChannelVO());
		UIUtilities.getRequest().setAttribute("viewMessageChannelForm", form);
		resetSelections();
		return "viewMessageChannel";
	}
    
    /**
     * Navigates to the Add MessageChannel page.  Null if not going anywhere.
     * 
     * @return the navigation ID or null
     */
    public String addMessageChannel() {
    	if (!isAddAllowed()){
    		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
    		return null;
    	}
        MessageChannelVO vo = new MessageChannelVO();
        // Runs before super.selectedDomain is read, so the new channel is assigned the domain
        // chosen in the selector.
        super.prepareSelectedDomain();
        vo.setDomain(DomainWorker.getDomain(super.selectedDomain));

        // Passing true marks the form as adding, so it checks the create permission and shows the
        // add heading.
        ConfigureMessageChannelForm form = new ConfigureMessageChannelForm(vo, true);
        UIUtilities.getRequest().setAttribute(ConfigureMessageChannelForm.FORM_ID, form);
        resetSelections();
        return ConfigureMessageChannelForm.NAVIGATION_ID;
    }
    
    
    /**
     * Navigation action for editing the selected Messageage Channel.
     * @return the navigation ID or null
     */
    public String editMessageChannel() {
    	if (!isEditActionRendered()){
    		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
    		return null;
    	}
        MessageChannelVO messageChannelVO = selectedMessageChannel.getMessageChannelVO();
        // Passing false marks an edit of an existing channel, which is checked against the edit
        // permission on save.
        ConfigureMessageChannelForm
            form = new ConfigureMessageChannelForm(messageChannelVO, false);
        UIUtilities.getRequest().setAttribute(ConfigureMessageChannelForm.FORM_ID, form);
        resetSelections();
        return ConfigureMessageChannelForm.NAVIGATION_ID;
    }
    
    
    public void deleteMessageChannel(){
    	if (!isDeleteActionRendered(this.selectedMessageChannel)){
    		UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",AdminClientUIUtilities.getCurrentLanguage()));
    		return;
    	}
    	
        // On a DAO failure the error is logged, but the selection is still reset and the list
        // reloaded, so the table reflects the database in both cases.
        try {
            MessageChannelAPI.delete(AdminClientUIUtilities.getAdminUserSession(), selectedMessageChannel.getMessageChannelVO());
            UIUtilities.addInfo(MessageFormat.format(
            getBundleString("info.deleteSuccess"), selectedMessageChannel.getName()));
        } catch (DAOException e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting Message Channel: " + selectedMessageChannel.getName(), e);
        }
        resetSelections();
        this.loadMessageChannels();
    }
    
    // Auto-generated stuff //
      
    public MessageChannelsDataModel getChannels() {
		return channels;
	}

	public void setChannels(MessageChannelsDataModel channels) {
		this.channels = channels;
	}
	
	
	public void rowClicked(ActionEvent event) {
        // The row object is cast to MessageChannelUI; the view, edit, manage and delete actions
        // all act on this field.
        this.selectedMessageChannel = (MessageChannelUI) TableUtilities.getSelectedRowObject(event);
    }

    public MessageChannelUI getSelectedMessageChannel() {
        return selectedMessageChannel;
    }

    public void setSelectedMessageChannel(MessageChannelUI selectedMessageChannel) {
        this.selectedMessageChannel = selectedMessageChannel;
    }

    
    
    /**
     * Cleared after each action so a previously clicked row is not acted on when the list is shown
     * again.
     */
    private void resetSelections(){
    	this.selectedMessageChannel = null;
    }
    
    // //////// //
    // helpers //
    // //////// //

    /**
     * Utility method used to get a localized string from the properties bundle
     *
     * @param key
     * @return
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.as4.ListMessageChannels",
            AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
    
    
    
    public boolean isMoreActionsRendered(MessageChannelUI ui){
    	// The row's action menu is shown if the user is permitted at least one of its actions.
    	return this.isEditActionRendered() || this.isDeleteActionRendered(ui) || this.isViewActionRendered()
    					|| this.isManageMessagesAllowed(ui);
    }
    

    /**
     * A channel of the DEFAULT type can never be deleted, whatever the user's permissions.
     * Otherwise the delete permission decides, checked globally rather than per domain.
     */
    public boolean isDeleteActionRendered(MessageChannelUI ui){
    	//can't delete default
    	return !MessageChannelType.DEFAULT.equals(ui.getMessageChannelVO().getMessageChannelType())
    			&& AdminClientUIUtilities.doesUserHaveAction(IAMAction.MESSAGECHANNELS_DELETE);
    }
    
    public boolean isViewActionRendered(){
    	return AdminClientUIUtilities.doesUserHaveAction(IAMAction.MESSAGECHANNELS_VIEW);
    }
    
    public boolean isCreateActionRendered(){
    	return AdminClientUIUtilities.doesUserHaveAction(IAMAction.MESSAGECHANNELS_CREATE);	
    }
    
    public boolean isEditActionRendered(){
    	return AdminClientUIUtilities.doesUserHaveAction(IAMAction.MESSAGECHANNELS_EDIT);
    }
    
    public boolean isManageMessagesAllowed(MessageChannelUI ui){
    	return AdminClientUIUtilities.doesUserHaveAction(IAMAction.MESSAGECHANNELS_MANAGEMESSAGES);
    }

	/**
	 * A null outcome keeps the user on this page, so switching domains and copying cause no
	 * navigation here.
	 */
	@Override
	protected String switchDomains() {
		return null;
	}

	@Override
	protected String performCopyAction() {
		return null;
	}

	@Override
	protected String performAddAction() {
		// The selector's add action reuses addMessageChannel, including its permission check.
		return this.addMessageChannel();
	}

	@Override
	protected IAMAction getAddAction() {
		// Tells the domain selector which permission governs adding a channel.
		return IAMAction.MESSAGECHANNELS_CREATE;
	}    
}
