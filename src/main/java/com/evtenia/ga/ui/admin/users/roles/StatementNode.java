/*
 * Turns one IAM policy statement into editable role-editor state: its sid and effect, a domain
 * pick list, and a child tree node for each object the statement covers. The constructor sets up
 * the domain choice first. It then creates a SubjectNode for each distinct object and attaches it
 * under the tree node it was given. The domain options are two shared constants whose value
 * decides whether the pick list is shown.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.DualListModel;
import org.primefaces.model.TreeNode;

public class StatementNode {
	private TreeNode node = null;

	private SubjectNode selectedSubject = null;
	private ComplexUIOption overrideDomains = null;
	private DualListModel<DomainVO> domains = null;
	private String effect = null;
	private String name = null;
	
	/**
	 * Built once when the class is loaded, so both labels come from the language current at that
	 * moment; the false value marks all domains and hides the pick list.
	 */
	private static final ComplexUIOption ALL_DOMAIN_OPTION = new ComplexUIOption(getBundleString("label.all"), getBundleString("description.all"), false);
	private static final ComplexUIOption OVERRIDE_DOMAIN_OPTION = new ComplexUIOption(getBundleString("label.override"), getBundleString("description.override"), true);

	private List<ComplexUIOption> domainSelection = null;
	

	public StatementNode(IAMPolicy.Statement statement, TreeNode node) {
		this.node = node;
		this.domainSelection = new ArrayList<ComplexUIOption>();
		this.domainSelection.add(ALL_DOMAIN_OPTION);
		this.domainSelection.add(OVERRIDE_DOMAIN_OPTION);
		name = statement.getSid();
		effect = statement.getEffect();
		initDomains(statement);
		initSubjects(statement);
	}

	/**
	 * Three cases: a lone "*" selects all domains, with every domain on the source side; any other
	 * list is read as numeric domain ids placed on the target side, e.g. ["3","7"] gives target
	 * [domain 3, domain 7] and every other domain, sorted by name, as source; no domains at all
	 * also means all domains.
	 */
	private void initDomains(IAMPolicy.Statement statement) {
		
		if(CollectionsUtilities.isNotEmpty(statement.getDomains())) {
			if(statement.getDomains().size() == 1 && statement.getDomains().get(0).equalsIgnoreCase("*")) { //ALL domains
				overrideDomains = ALL_DOMAIN_OPTION;
				List<DomainVO> allDomains = DomainAPI.getDomains();
				this.domains = new DualListModel<DomainVO>(allDomains, new ArrayList<DomainVO>());
			} else { //overrideDomains
				// Each id string goes through Integer.valueOf, so a non-numeric entry, including a
				// "*" listed among other entries, throws NumberFormatException.
				List<DomainVO> selDomains = statement.getDomains().stream().map(s -> Integer.valueOf(s)).map(i -> DomainAPI.getDomain(i)).collect(Collectors.toList());
				List<DomainVO> allDomains = DomainAPI.getDomains();
				allDomains.sort(new DomainNameComparator());
				// Removal relies on DomainVO equality, so that a selected domain doesn't appear on
				// both sides of the pick list.
				allDomains.removeIf(d -> selDomains.contains(d));
				this.domains = new DualListModel<DomainVO>(allDomains, selDomains);
				overrideDomains = OVERRIDE_DOMAIN_OPTION;
			}
		} else { //ALL domains
			List<DomainVO> allDomains = DomainAPI.getDomains();
			allDomains.sort(new DomainNameComparator());
			this.domains = new DualListModel<DomainVO>(allDomains, new ArrayList<DomainVO>());
			overrideDomains = ALL_DOMAIN_OPTION;
		}
		
	}

	private void initSubjects(IAMPolicy.Statement statement) {
		if(CollectionsUtilities.isNotEmpty(statement.getObjects())) {
			Set<IAMObject> subjects = new HashSet<IAMObject>();
			for(String s : statement.getObjects()) {
				IAMObject object = IAMObject.parse(s);
				// An object path naming no object ("gon:mft::*", as the built-in roles have) stands
				// for every object: the subjects are then the objects its actions name.
				List<IAMObject> objects = object != null ? Collections.singletonList(object)
						: CollectionsUtilities.isEmpty(statement.getActions()) ? Collections.emptyList()
						: statement.getActions().stream().map(IAMObject::parse).filter(Objects::nonNull).collect(Collectors.toList());
				for(IAMObject iam : objects) {
					// The set's add returns false for an object already seen, so two paths naming
					// the same object yield only one subject node.
					if(!iam.equals(IAMObject.PROJECTS) && subjects.add(iam)) {
						SubjectNode sn = new SubjectNode(this, statement, iam);
						// The DefaultTreeNode constructor with a parent attaches the new node as
						// that parent's child, so the result need not be kept.
						new DefaultTreeNode(sn, this.node);
					}
				}
			}
		}
	}
	
    public boolean isDomainPickListRendered() {
        // True for the override option and false for all domains; the cast assumes the option's
        // value is a Boolean.
        return (Boolean) overrideDomains.getValue();
    }

	public DualListModel<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(DualListModel<DomainVO> domains) {
		this.domains = domains;
	}

	public String getEffect() {
		return effect;
	}

	public void setEffect(String effect) {
		this.effect = effect;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TreeNode getNode() {
		return node;
	}

	public List<ComplexUIOption> getDomainSelection() {
		return domainSelection;
	}

	public ComplexUIOption getOverrideDomains() {
		return overrideDomains;
	}

	public void setOverrideDomains(ComplexUIOption overrideDomains) {
		this.overrideDomains = overrideDomains;
	}
	
	public SubjectNode getSelectedSubject() {
		return selectedSubject;
	}

	public void setSelectedSubject(SubjectNode selectedSubject) {
		this.selectedSubject = selectedSubject;
	}

	private static String getBundleString(String key) {

		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.roles.EditRole", AdminClientUIUtilities.getCurrentLanguage()).getString(key);

	}
	
}
