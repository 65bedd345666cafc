/*
 * Holds one object-and-actions pair of a policy statement for editing: the chosen IAM object and a
 * dual list of its actions, with available actions on the source side and granted ones on the
 * target side. Built from a statement, it marks the actions the statement names as granted. Built
 * empty, or after the object changes through subjectChange, it offers every action of the object
 * with none granted. The parent StatementNode supplies the effect that picks the wording of
 * getRestrictText.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.faces.event.AjaxBehaviorEvent;

import org.primefaces.model.DualListModel;

public class SubjectNode {
	private IAMObject selectedObject = null;
	private DualListModel<IAMAction> actions = null;
	private StatementNode parent = null;
	
	private static Comparator<IAMObject> objectCompare = (o1, o2) -> o1.getFriendlyName().compareToIgnoreCase(o2.getFriendlyName());
	private static Comparator<IAMAction> actionCompare = (o1, o2) -> o1.getFriendlyAction().compareToIgnoreCase(o2.getFriendlyAction());
	
	public SubjectNode(StatementNode parent) {
		this.parent = parent;
		initActions(null);
	}
	
	public SubjectNode(StatementNode parent, IAMPolicy.Statement statement, IAMObject selectedObject) {
		this.parent = parent;
		this.selectedObject = selectedObject;
		initActions(statement);
	}
	
	public List<IAMObject> getSubjects() {
		return Stream.of(IAMObject.values()).filter(subjectFilter).sorted(objectCompare).collect(Collectors.toList());
	}
	
	//Remove PROJECTS object
	private Predicate<IAMObject> subjectFilter = o -> {
		if(o.equals(IAMObject.PROJECTS)) {
			return false;
		}
		return true;
	};
	
	/**
	 * Builds the granted (target) list from the statement's action strings, then the available
	 * (source) list from the object's remaining non-object actions; with no statement, or when no
	 * action applies to the object, both lists are empty.
	 */
	private void initActions(IAMPolicy.Statement statement) {
		if(statement != null) {
			List<IAMAction> used = new ArrayList<IAMAction>();
			// Folder subjects also take actions starting with the PROJECTS prefix, so project
			// actions can be granted through a folder.
			if(selectedObject.equals(IAMObject.PROJECTCATEGORIES)) {
				if(CollectionsUtilities.isNotEmpty(statement.getActions())) {
					// "projectcategories:*" is what saveIt writes for the all-actions choice
					if(statement.getActions().contains(selectedObject.getAllActionString())) {
						used.add(IAMAction.ALL_ACTIONS);
					}
					used.addAll(statement.getActions().stream()
						.filter(s -> s.startsWith(IAMObject.PROJECTCATEGORIES.toString()) || s.startsWith(IAMObject.PROJECTS.toString()))
						.map(s -> IAMAction.parse(s))
						.filter(a -> !a.equals(IAMAction.ALL_ACTIONS))
						.filter(a -> !a.isObjectAction())
						.sorted(actionCompare)
						.collect(Collectors.toList())
						);
				}
			} else {
				if(CollectionsUtilities.isNotEmpty(statement.getActions())) {
					// Any action string for this object holding "*" is shown as the single
					// ALL_ACTIONS entry where the object offers that choice, else as each of its actions.
					Optional<String> hasAll = statement.getActions().stream().filter(s -> s.startsWith(selectedObject.toString())).filter(s -> s.contains("*")).findAny();
					if(selectedObject.isShowAllActions() && hasAll.isPresent()) {
						used.add(IAMAction.ALL_ACTIONS);
					} else if(hasAll.isPresent()) {
						// An object without the all-actions choice gets each of its actions.
						used.addAll(Stream.of(IAMAction.values()).filter(a -> !a.isObjectAction())
								.filter(a -> a.toString().startsWith(selectedObject + ":")).collect(Collectors.toList()));
					}
					used.addAll(statement.getActions().stream()
							.filter(s -> s.startsWith(selectedObject.toString()))
							.map(s -> IAMAction.parse(s))
							.filter(a -> !a.equals(IAMAction.ALL_ACTIONS))
							.filter(a -> !a.isObjectAction())
							.sorted(actionCompare)
							.collect(Collectors.toList())
							);
				}
			}
			if(CollectionsUtilities.isNotEmpty(used)) {
				// Counts every action whose string starts with the object's prefix, object actions
				// included; when that count is 1, no individual action is offered and only
				// ALL_ACTIONS can appear in the source.
				long count = Stream.of(IAMAction.values()).filter(a -> a.toString().startsWith(selectedObject.toString())).count();
				List<IAMAction> available = Stream.of(IAMAction.values())
						.filter(a -> !a.isObjectAction())
						.filter(a -> a.toString().startsWith(selectedObject.toString()))
						.filter(a -> !used.contains(a))
						.sorted(actionCompare)
						.collect(Collectors.toList());
						
				//We may need to show user "project" actions, when selectedObject is PROJECTCATEGORIES
				if(selectedObject.equals(IAMObject.PROJECTCATEGORIES)) {
					Stream.of(IAMAction.values())
					.filter(a -> !a.isObjectAction())
					.filter(a -> a.toString().startsWith(IAMObject.PROJECTS.toString()))
					.filter(a -> !used.contains(a))
					.sorted(actionCompare)
					.collect(Collectors.toCollection(() -> available));
				}
				
				if(count == 1) {
					available.clear();
				}
				
				// ALL_ACTIONS always goes first in the source when it isn't already granted and
				// the object offers that choice.
				if(!used.contains(IAMAction.ALL_ACTIONS) && selectedObject.isShowAllActions()) {
					available.add(0, IAMAction.ALL_ACTIONS);
				}
				this.actions = new DualListModel<IAMAction>(available, used);
			} else {
				this.actions = new DualListModel<IAMAction>();
			}
		
		} else {
			this.actions = new DualListModel<IAMAction>();
		}
	}

	public String getName() {
		if(selectedObject != null) {
			return selectedObject.getFriendlyName();
		} else {
			// Shown while no object is chosen, as for a node built without a statement.
			return getBundleString("label.unspecified");
		}
	}
	
	/**
	 * Rebuilds the lists for the current object with nothing granted: its non-object actions, plus
	 * project actions for folders, cleared when only one results, then ALL_ACTIONS at the front
	 * where the object offers it.
	 */
	private void getAvailableActions() {
		if(selectedObject != null) {
			List<IAMAction> available = Stream.of(IAMAction.values())
					.filter(a -> !a.isObjectAction())
					.filter(a -> a.toString().startsWith(selectedObject.toString()))
					.sorted(actionCompare)
					.collect(Collectors.toList());
			
			if(selectedObject.equals(IAMObject.PROJECTCATEGORIES)) {
				Stream.of(IAMAction.values())
				.filter(a -> !a.isObjectAction())
				.filter(a -> a.toString().startsWith(IAMObject.PROJECTS.toString()))
				.sorted(actionCompare)
				.collect(Collectors.toCollection(() -> available));
			}
			
			// Unlike initActions, this checks the size of the offered list, project actions
			// included, not the count of all the object's actions.
			if(available.size() == 1) {
				available.clear();
			}
			if(selectedObject.isShowAllActions()) {
				available.add(0, IAMAction.ALL_ACTIONS);
			}
			actions = new DualListModel<IAMAction>(available, new ArrayList<IAMAction>());
		} else {
			actions = new DualListModel<IAMAction>();
		}
	}
	
	/**
	 * Any actions picked for the previous object are dropped.
	 */
	public void subjectChange(AjaxBehaviorEvent event) {
		actions = null;
		getAvailableActions();
	}

	/**
	 * Chooses among four bundle patterns: grant wording when the parent's effect equals "allow"
	 * ignoring case, restrict wording for any other effect, each with a folder variant for
	 * PROJECTCATEGORIES; the object's friendly name fills the pattern's {0}.
	 */
	public String getRestrictText() {
		if(selectedObject != null) {
			String pattern = null;
			if(parent.getEffect().equalsIgnoreCase("allow")) {
				if(selectedObject.equals(IAMObject.PROJECTCATEGORIES)) {
					pattern = getBundleString("description.grantFolder");
				} else {
					pattern = getBundleString("description.grant");
				}
			} else {
				if(selectedObject.equals(IAMObject.PROJECTCATEGORIES)) {
					pattern = getBundleString("description.restrictFolder");
				} else {
					pattern = getBundleString("description.restrict");
				}
			}
			return MessageFormat.format(pattern, selectedObject.getFriendlyName());
		} else {
			return "";
		}
	}

	public void setActions(DualListModel<IAMAction> actions) {
		this.actions = actions;
	}

	public DualListModel<IAMAction> getActions() {
		return actions;
	}

	public IAMObject getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(IAMObject selectedObject) {
		this.selectedObject = selectedObject;
	}
	
	private static String getBundleString(String key) {

		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.roles.EditRole", AdminClientUIUtilities.getCurrentLanguage()).getString(key);

	}

}
