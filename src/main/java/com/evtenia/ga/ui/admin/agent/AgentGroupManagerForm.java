/*
 * Backs the agent group manager page. It lists groups through a lazily loaded data model, tracks
 * the single group or the several groups the user selected, and routes add, switch-domain, manage,
 * permissions and delete actions after checking the user's IAM rights. Add and switch-domain put a
 * ConfigureAgentGroupForm in the request and return its navigation outcome. Manage opens the agent
 * console with an AgentConsoleSession built from the selected group, and this form also answers
 * the console's header, exit URL and logo queries. Visible columns come from the user's
 * preferences and are edited through a dual-list model that is rebuilt from those preferences
 * whenever it is cleared.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.AgentGroupManagerPreferences;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;

public class AgentGroupManagerForm extends AbstractDomainSelector implements AgentConsoleManager {
	/**
	 * Replaced by search; set to null after managing a group so that getGroups builds a fresh one.
	 */
	private AgentGroupDataModel groups = null;
	/**
	 * Set by selectGroup from the row an action came from; the single-group actions and the
	 * console header read it.
	 */
	private AgentGroupVO selectedGroup = null;
	private List<AgentGroupVO> selectedGroups = null;
	/**
	 * Column keys currently shown; each is...Rendered method tests membership here.
	 */
	private List<String> columns = null;
	/**
	 * Null means getColumnsModel rebuilds it from the preferences on its next call.
	 */
	private DualListModel<SelectItem> columnsModel = null;
	private AgentGroupManagerPreferences prefs = null;
	/**
	 * Tells the first preRender of this form apart from the later ones.
	 */
	private boolean initialized = false;
		
	/**
	 * Constructor.
	 */
	public AgentGroupManagerForm() {
		prefs = AdminClientUIUtilities.getUserPreferences().getAgentGroupManagerPreferences();
		columns = prefs.getColumnsElementAsList();
		
		// Builds the data model eagerly, so it captures the domains selected at construction.
		search();
	}
	
	public void preRender() {
		if ( !initialized ) {
			initialized = true;
			
			// The first render clears the table state; later renders only clear the cached rows.
			UIUtilities.clearTableState( null );
			
		} else {
			/*
			 * Clears the cached table state rows on subsequent renders.
			 */
			UIUtilities.clearCachedTableStateRows();
		}
	}
	
	/**
	 * Fetches the user's groups.
	 */
	public void search() {
		groups = new AgentGroupDataModel();
	}
		
	@Override
	protected String switchDomains() {
		/*
		 * Make sure the user is allowed to manage this group and create groups in the selected domain.
		 */
		if ( isSwitchDomainGroupAllowed( selectedGroup ) && AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.AGENTGROUPS_CREATE, selectedDomain ) ) {
			// Reloads the group by id before moving it; a null result is reported as the group not
			// being found.
			AgentGroupVO group = AgentGroupAPI.getGroup( selectedGroup.getId(), false, true );
			
			if ( group != null ) {
				// The new domain is set only on this copy and handed to the configure form marked
				// as changed, rather than saved here.
				group.setDomain( DomainAPI.getDomain( selectedDomain ) );
				UIUtilities.addWarn( getBundleString( "warn.agentsRemoved" ) );
				return configureGroup( group, false, true );
				
			} else {
				UIUtilities.addError( MessageFormat.format( getBundleString( "error.groupNotFound" ), selectedGroup.getName() ) );
				return null;
			}
			
		} else {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
			return null;
		}
	}
	
	@Override
	protected DomainVO getSelectedObjectDomain() {
		if ( selectedGroup != null ) {
			return selectedGroup.getDomain();
			
		} else {
			return null;
		}
	}
	
	@Override
	public String performAddAction() {
		// Called first because both the permission check and the new group read selectedDomain.
		prepareSelectedDomain();
		if ( AdminClientUIUtilities.doesUserHaveActionInDomain( IAMAction.AGENTGROUPS_CREATE, selectedDomain ) ) {
			AgentGroupVO group = new AgentGroupVO();
			group.setEnabled( true );
			group.setDomain( DomainAPI.getDomain( selectedDomain ) );
			// New groups start enabled with an offline threshold of 60.
			group.setOfflineThreshold( 60 );
			return configureGroup( group, true, false );
			
		} else {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
			return null;
		}
	}
	
	/**
	 * addRoot is passed to the form, and changed marks it as already modified, as the domain
	 * switch needs. The form reaches the next view as a request attribute, and the returned string
	 * is the navigation outcome.
	 */
	private String configureGroup( AgentGroupVO vo, boolean addRoot, boolean changed ) {
		ConfigureAgentGroupForm form = new ConfigureAgentGroupForm( vo, addRoot );
		
		if ( changed ) {
			form.changesMade();
		}
		
		resetSelection();
		UIUtilities.getRequest().setAttribute( "configureAgentGroupForm", form );
		return "configureAgentGroup";
	}
	
	/**
	 * Returning null as the outcome keeps the user on the current view.
	 */
	protected String performCopyAction() {
		/*
		 * Nothing to do.
		 */
		return null;
	}
	
	public void selectGroup( ActionEvent event ) {
		// Takes the group from the row object TableUtilities resolves from the event.
		selectedGroup = (AgentGroupVO)TableUtilities.getSelectedRowObject( event );
	}
	
	/**
	 * @return the group data model
	 */
	public AgentGroupDataModel getGroups() {
		// Rebuilds the model after manageGroup has set it to null.
		if ( groups == null ) {
			search();
		}
		
		return groups;
	}
	
	/**
	 * @return the selected group.
	 */
	public AgentGroupVO getSelectedGroup() {
		return selectedGroup;
	}
	
	/**
	 * Sets the columns to default.
	 */
	public void defaultColumns() {
		// Resets the stored preferences, then drops the cached model and rereads the columns so
		// both reflect the defaults.
		prefs.setColumnsAsDefault(); 
		columnsModel = null;
		columns = prefs.getColumnsElementAsList();
	}
	
	public void resetColumns() {
		// Discards any picker edits; the next getColumnsModel call rebuilds the model from the
		// preferences.
		columnsModel = null;
	}
	
	/**
	 * @return the column model.
	 */
	public DualListModel<SelectItem> getColumnsModel() {
		if ( columnsModel == null ) {
			List<SelectItem> source = new ArrayList<>();
			List<SelectItem> target = new ArrayList<>();
			// Both lists keep the order of getAllColumns, not the saved order; e.g. saved
			// [created_on, group_name] gives the target [group_name, created_on].
			List<SelectItem> colList = getAllColumns();
			List<String> cols = prefs.getColumnsElementAsList();
			
			for ( SelectItem si : colList ) {
				if ( cols.contains( si.getValue() ) ) {
					target.add( si );
					
				} else {
					source.add( si );
				}
			}
			
			columnsModel = new DualListModel<>( source, target );
		}
		
		return columnsModel;
	}
	
	/**
	 * @param columns the columns
	 */
	public void setColumnsModel( DualListModel<SelectItem> columns ) {
		this.columnsModel = columns;
	}
	
	/*
	 * @return a list of all columns that can be shown.
	 */
	private List<SelectItem> getAllColumns() {
		// Seven selectable columns; their names are the keys stored in the preferences and tested
		// by the is...Rendered methods.
		List<SelectItem> colList = new ArrayList<>( 10 );
		
		colList.add( createColumn( "group_name" ) );
		colList.add( createColumn( "description" ) );
		colList.add( createColumn( "domain_id" ) );
		colList.add( createColumn( "created_by" ) );
		colList.add( createColumn( "created_on" ) );
		colList.add( createColumn( "modified_by" ) );
		colList.add( createColumn( "modified_on" ) );
		
		return colList;
	}
	
	/*
	 * Creates a column for select list.
	 */
	private SelectItem createColumn( String name ) {
		// The label comes from the bundle key column.<name>, e.g. column.group_name, while the
		// item value stays the raw name.
		String key = "column." + name;		
		return new SelectItem( name, getBundleString( key ) );		
	}
	
	/**
	 * Updates the list of table columns based on user selection.
	 */
	public void adjustColumns() {
		if ( columnsModel.getTarget().size() < 1 ) {
			/* 
			 * User moved all columns to the source list, which is not allowed.  We need a minimum of 
			 * one column in the target list.
			 */
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.nocolumns", AdminClientUIUtilities.getCurrentLanguage() ), true );
			return;
		}
		
		/*
		 * First update the column list.
		 */
		List<String> cols = new ArrayList<>( columnsModel.getTarget().size() ); 
		
		if ( columnsModel.getTarget() != null ) {
			for ( SelectItem si : columnsModel.getTarget() ) {
				cols.add( si.getValue().toString() );
			}
			
			// Updates both the rendered columns and the stored preferences before the model is
			// cleared, so the rebuilt model reflects the new choice.
			columns = cols;
			prefs.setColumnsElementFromList( cols );

			/*
			 * Resets the columns model.
			 */
			columnsModel = null;
		}
	}
	
	/**
	 * @return TRUE if the name column should be rendered.
	 */
	public boolean isNameRendered() {
		return columns.contains( "group_name" );
	}
	
	/**
	 * @return TRUE if the description column should be rendered.
	 */
	public boolean isDescriptionRendered() {
		return columns.contains( "description" );
	}
	
	/**
	 * @return TRUE if the domain column should be rendered.
	 */
	public boolean isDomainRendered() {
		return columns.contains( "domain_id" );
	}
	
	/**
	 * @return TRUE if the modified on column should be rendered.
	 */
	public boolean isModifiedOnRendered() {
		return columns.contains( "modified_on" );
	}
	
	/**
	 * @return TRUE if the modified by column should be rendered.
	 */
	public boolean isModifiedByRendered() {
		return columns.contains( "modified_by" );
	}
	
	/**
	 * @return TRUE if the create on column should be rendered.
	 */
	public boolean isCreatedOnRendered() {
		return columns.contains( "created_on" );
	}
	
	/**
	 * @return TRUE if the created by column should be rendered.
	 */
	public boolean isCreatedByRendered() {
		return columns.contains( "created_by" );
	}
	
	/**
	 * Displays the Agent Group console for the selected group.
	 */
	public void manageGroup() {
		// A null selection also fails this check.
		if ( !isManageGroupAllowed( selectedGroup ) ) {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
			return;
		}
		
		// The session reloads the group and derives its protocol from the oldest registered
		// member.
		AgentConsoleSession session = new AgentConsoleSession( selectedGroup, AdminClientUIUtilities.getCurrentUserId() );
		// Passes this form, which answers the console's header, exit URL and logo text, together
		// with the new session.
		SessionUtilities.openAgentConsole( UIUtilities.getSession(), "agentGroupManagerForm", this, session );
		
		/*
		 * Resets the group list and the selected groups.
		 */
		groups = null;
		// selectedGroup is kept, since getAgentConsoleHeader reads it to title the console.
		selectedGroups = null;
	}
	
	public String editPermissions() {
		// Copies the group's id, name, description and domain into the permissions form, then
		// clears the selection.
		ConfigureAgentPermissionsForm form = new ConfigureAgentPermissionsForm( AgentType.AGENT_GROUP, selectedGroup.getId(), selectedGroup.getName(), selectedGroup.getDescription(), selectedGroup.getDomain() );
		UIUtilities.getRequest().setAttribute( "configureAgentPermissionsForm", form );
		resetSelection();
		return "configureAgentPermissions";
	}
	
	public List<AgentGroupVO> getSelectedGroups() {
		return selectedGroups;
	}
	
	public void setSelectedGroups( List<AgentGroupVO> groups ) {
		selectedGroups = groups;
	}
	
	/**
	 * Deletes the selected group.
	 */
	public void deleteGroup() {
		boolean success = false;
		
		// The delete right is rechecked for this group before deleting; success, failure and
		// refusal all end with the selection cleared.
		if ( isDeleteGroupAllowed( selectedGroup ) ) {
			success = AgentGroupAPI.deleteGroup( AdminClientUIUtilities.getAdminUserSession(), selectedGroup );
		
			if ( success ) {
				UIUtilities.addInfo( MessageFormat.format( getBundleString( "info.deleteSuccess" ), selectedGroup.getName() ) );
				
			} else {
				UIUtilities.addError( MessageFormat.format( getBundleString( "error.delete" ), selectedGroup.getName() ) );
			}	
			
		} else {	
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
		}
		
		resetSelection();
	}
	
	/**
	 * Deletes the selected groups.
	 */
	public void deleteGroups() {
		if ( isDeleteGroupsAllowed() ) {
			int deleted = AgentGroupAPI.deleteGroups( AdminClientUIUtilities.getAdminUserSession(), selectedGroups );
			// Reports how many were deleted out of how many were selected; e.g. 3 of 5 passes the
			// arguments 3 and 5.
			UIUtilities.addInfo( MessageFormat.format( getBundleString( "info.deleteMultipleSuccess" ), deleted, selectedGroups.size() ) );
			
		} else {
			UIUtilities.addError( CommonAdminMessages.getUIString( "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage() ) );
		}
		
		resetSelection();
	}
	
	/*
	 * When finished with an operation on a particular group, we should restore everything back to its original state.
	 */
	private void resetSelection() {
		selectedGroup = null;
		selectedGroups = null;
	}
	
	public String getSortBy() {
		return prefs.getSortColumnElement();
	}
	
	public String getSortOrder() {
		// Converts the stored order code to SortOrder's long form for the table.
		return SortOrder.parse( prefs.getSortOrderElement() ).getLongCode();
	}
	
	public String getPageSizes() {
		return prefs.getAllowedPageSizesCommaSeparated();
	}
	
	public int getCurrentPageSize() {
		return prefs.getPageSizeElement();
	}
	
	public boolean isAddGroupSingleDomainAllowed() {
		// Exactly one eligible domain shows the single-domain add, and more than one shows the
		// multi-domain add, so at most one of the two is true.
		return isAddAllowed() && getDomainsForAdd().size() == 1;
	}
	
	public boolean isAddGroupMultiDomainAllowed() {
		return isAddAllowed() && getDomainsForAdd().size() > 1;
	}
	
	public boolean isManageGroupAllowed( AgentGroupVO group ) {
		if ( group != null ) {
			return AdminClientUIUtilities.doesUserHaveAgentGroupAction( IAMAction.AGENTGROUPS_MANAGE, group );
			
		} else {
			return false;
		}
	}
	
	public boolean isDeleteGroupAllowed( AgentGroupVO group ) {
		if ( group != null ) {
			return AdminClientUIUtilities.doesUserHaveAgentGroupAction( IAMAction.AGENTGROUPS_DELETE, group );
			
		} else {
			return false;
		}
	}
	
	public boolean isSwitchDomainGroupAllowed( AgentGroupVO group ) {
		if ( group != null ) {
			// Switching needs the manage right plus at least one domain from getDomainsForSwitch
			// for the group's current domain.
			return AdminClientUIUtilities.doesUserHaveAgentGroupAction( IAMAction.AGENTGROUPS_MANAGE, group ) && getDomainsForSwitch( group.getDomain() ).size() > 0;
		
		} else {
			return false;
		}
	}
	
	public boolean isAgentPermissionsAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction( IAMAction.AGENTGROUPS_PERMISSIONS );
	}
	
	public boolean isMoreActionsRendered( AgentGroupVO group ) {
		if ( group != null ) {
			// Shows the menu if any action is allowed; the permissions right is checked for the
			// user in general, not for this group.
			return isManageGroupAllowed( group ) || isDeleteGroupAllowed( group ) || isSwitchDomainGroupAllowed( group ) || isAgentPermissionsAllowed();
			
		} else {
			return false;
		}
	}
	
	public boolean isDeleteGroupsAllowed() {
		if ( selectedGroups != null && selectedGroups.size() > 0 ) {
			// All selected groups go into one delete-right check.
			return AdminClientUIUtilities.doesUserHaveAgentGroupAction( IAMAction.AGENTGROUPS_DELETE , selectedGroups.toArray( new AgentGroupVO[ selectedGroups.size() ] ) );
			
		} else {
			return false;
		}
	}
	
	public boolean isCheckboxDisabled( AgentGroupVO group ) {
		if ( group != null ) {
			// Rows the user cannot delete get a disabled checkbox; a null row is left enabled.
			return !isDeleteGroupAllowed( group );
			
		} else {
			return false;
		}
	}
	
	private static String getBundleString( String key ) {
		// The bundle is looked up on each call for the current user's language.
		return ResourceBundle.getBundle( "com.evtenia.ga.ui.admin.agent.AgentGroupManager", AdminClientUIUtilities.getCurrentLanguage() ).getString( key );
	}

	@Override
	protected IAMAction getAddAction() {
		return IAMAction.AGENTGROUPS_CREATE;
	}	

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.agent.AgentConsoleManager#getAgentConsoleHeader()
	 */
	@Override
	public String getAgentConsoleHeader() {
		// Without a selected group there is no header.
		if ( selectedGroup != null ) {
			return MessageFormat.format( getBundleString( "label.groupConsole" ), selectedGroup.getName() );
			
		} else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.agent.AgentConsoleManager#isAgentConsoleVisible()
	 */
	@Override
	public boolean isAgentConsoleVisible() {
		return AdminClientUIUtilities.isAgentMode();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.agent.AgentConsoleManager#getExitAgentConsoleUrl()
	 */
	@Override
	public String getExitAgentConsoleUrl() {
		// Returns to the group manager page with the ExitAgent flag set.
		return "/goanywhere/agent/AgentGroupManager.xhtml?ExitAgent=true";
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.agent.AgentConsoleManager#getLogoText()
	 */
	@Override
	public String getLogoText() {
		// Escaped for use inside a JavaScript string.
		return StringUtilities.escapeJavaScript( getBundleString( "logo.text" ) );
	}
}
