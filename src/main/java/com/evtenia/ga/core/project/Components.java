package com.evtenia.ga.core.project;

import com.evtenia.ga.projects.tasks.ftp.ChangeDirectoryAction;
import com.evtenia.ga.projects.tasks.ftp.MakeDirectoryAction;
import com.evtenia.ga.projects.tasks.ftp.RenameAction;
import com.evtenia.ga.projects.tasks.ghttps.DeleteAction;
import com.evtenia.ga.ui.admin.projects.designer.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains all the top level components and their sub components.
 */
public class Components {

	/** Map of components */
	private Map<String, Component> components = null;

	/** Map of sub components */
	private Map<Integer, List<Component>> subComponents = null;

	/**
	 * Return the singleton instance of this component list.
	 * 
	 * @return Components
	 */
	public static Components getInstance() {

		// The holder class is loaded only on first call, so the maps are built lazily once, and
		// the JVM's class initialisation makes that thread-safe without locking.
		return ComponentsHolder.INSTANCE;
	}

	/**
	 * Constructor - load the components and subcomponents
	 */
	private Components() {

		// Sub-components look tasks up through TaskCache, so building them needs TaskCache to be
		// loadable when this singleton is first touched. The plain top-level components have no
		// such dependency.
		loadComponents();
		loadSubComponents();
	}

	/**
	 * Holder
	 */
	private static class ComponentsHolder {
		public static final Components INSTANCE = new Components();
	}

	/**
	 * Load the top-level Components.
	 */
	private void loadComponents() {
		// The tagName key is stored without the star prefix, while the component's own tag gets
		// one. Reusing a tagName silently replaces the earlier entry.
		components = new HashMap<String, Component>();

		// Loops
		addComponent("forLoop", "For Loop", "tc tcc");
		addComponent("forEachLoop", "For-Each Loop", "tc tcc");
		addComponent("forEachFilePartLoop", "For-Each File Part Loop", "tc tcc");
		addComponent("whileLoop", "While Loop", "tc tcc");
		addComponent("doWhileLoop", "Do-While Loop", "tc tcc");

		// Conditions
		addComponent("if", "If", "tc tcc if");
		addComponent("else", "Else", "else");

		// Loop Control
		addComponent("iterateLoop", "Iterate Loop", "ctc");
		addComponent("exitLoop", "Exit Loop", "ctc");

		addComponent("variable", "Variable", "pc");
		addComponent("module", "Module", "pc");
		addComponent("action", "Action", "pc");
		addComponent("commentTask", "Comment", "comment");

		// The style class is a space-separated list of tree CSS classes; the input and output
		// variables share the "mc ... import" group with the import component.
		addComponent("import", "Import Project Source", "mc pc import");

		// Input variables
		addComponent("tfInputVar", "Text Field Input Variable", "mc pc import");
		addComponent("taInputVar", "Text Area Input Variable", "mc pc import");
		addComponent("pInputVar", "Password Input Variable", "mc pc import");
		addComponent("fInputVar", "File Input Variable", "mc pc import");
		addComponent("bInputVar", "Boolean Input Variable", "mc pc import");
		addComponent("lInputVar", "List Input Variable", "mc tcc import");

		// Output variable
		addComponent("outputVar", "Output Variable", "mc tcc import");
	}

	/**
	 * Add a top-level component.
	 * 
	 * @param tagName - the tag name
	 * @param name - the name of the component (to display in tree)
	 * @param styleClass - the style class for the tree
	 */
	private void addComponent(String tagName, String name, String styleClass) {

		Component component = new Component();
		component.setName(name);
		// The stored tag carries a leading "*", so "forLoop" is tagged "*forLoop"; lookups through
		// getComponent still use the bare name.
		component.setTag("*" + tagName);
		component.setStyleClass(styleClass);

		components.put(tagName, component);
	}

	/**
	 * Add a sub-component.
	 * 
	 * @param taskId - the task id
	 * @param tagName - the tag name
	 * @param name - the name of the sub component (to display in tree)
	 * @param subComponentList - the list to hold the sub component
	 */
	private void addComponent(int taskId, String tagName, String name,
			List<Component> subComponentList) {

		// A task that is not in the task registry offers no sub-components.
		if (TaskCache.getInstance().getTask(taskId) == null)
			return;
		Component component = new Component();
		component.setName(name);
		component.setTag("*" + tagName);
		// Child style classes derive from the parent task's tag name, e.g. a parent tagged "ftp"
		// gives "ftp_Child ChildNode tcc".
		component.setStyleClass(TaskCache.getInstance().getTask(taskId).getTagName()
				+ "_Child ChildNode tcc");

		subComponentList.add(component);
	}

	/**
	 * Return a component.
	 * 
	 * @param tagName - the tag name of the component
	 * @return Component
	 */
	public Component getComponent(String tagName) {

		return components.get(tagName);
	}

	/**
	 * Return all sub components for the specified task id.
	 * 
	 * @param id - the task id to return sub components for
	 * @return List
	 */
	public List<Component> getSubComponents(int id) {

		// Unknown ids get a fresh empty list instead of null, so callers can iterate directly;
		// changes made to that empty list are not kept.
		List<Component> list = subComponents.get(id);

		if (list == null) {
			list = new ArrayList<Component>(0);
		}

		return list;
	}

	/**
	 * Returns true if this component has sub components.
	 * 
	 * @param id - the id to check
	 * @return boolean - true if component has at least one sub component
	 */
	public boolean hasSubComponents(int id) {

		// A task only counts as having children if a loader registered a list for it, so this
		// mirrors getSubComponents returning a non-empty list.
		return subComponents.containsKey(id);
	}

	/**
	 * Sub components - Load sub components
	 */
	private void loadSubComponents() {
		// Each loader puts under its own task id; two loaders sharing an id would leave only the
		// last list.
		subComponents = new HashMap<Integer, List<Component>>();

		// Database Query tasks
		loadSQLComponents();

		// FileCatalyst Transfer
		loadFileCatalystSubComponents();

		// FTP, FTPS, and SFTP
		loadFTPComponents();
		loadFTPSComponents();
		loadSFTPComponents();

		// GoAnywhere HTTPS
		loadGHTTPSComponents();

		// GoFast Transfer
		loadGoFastComponents();

		// HTTP
		loadHTTPComponents();

		// HTTPS
		loadHTTPSComponents();

		// SCP
		loadSCPComponents();

		// Amazon S3
		loadS3Components();

		// IBMi Commands
		loadExecIBMIComponents();

		// PeSIT
		loadPeSITComponents();
	}

	/**
	 * Load sub components for SQL tasks.
	 */
	@SuppressWarnings("nls")
	private void loadSQLComponents() {
		List<Component> list = new ArrayList<Component>();

		addComponent(101, "query", "Query", list);

		subComponents.put(101, list);
	}

	/**
	 * Load sub components for FTP tasks.
	 */
	@SuppressWarnings("nls")
	private void loadFTPComponents() {

		// FTP and FTPS get the exec component; SFTP, loaded with false, does not.
		loadFTPComponents(126, true);
	}

	/**
	 * Load sub components for SFTP tasks.
	 */
	@SuppressWarnings("nls")
	private void loadSFTPComponents() {

		loadFTPComponents(128, false);
	}

	/**
	 * Load sub components for FTPS tasks.
	 */
	@SuppressWarnings("nls")
	private void loadFTPSComponents() {

		loadFTPComponents(127, true);
	}

	/**
	 * Load sub components for FTP-ish tasks.
	 * 
	 * @param taskId - the task id
	 * @param withExecuteCommand - true to include the 'exec' component
	 */
	@SuppressWarnings("nls")
	private void loadFTPComponents(int taskId, boolean withExecuteCommand) {
		List<Component> list = new ArrayList<Component>();

		addComponent(taskId, "get", "Get Files", list);
		addComponent(taskId, "put", "Put Files", list);
		addComponent(taskId, "append", "Append Files", list);
		addComponent(taskId, ChangeDirectoryAction.TAG_NAME,
				ChangeDirectoryAction.FRIENDLY_NAME, list);
		addComponent(taskId, MakeDirectoryAction.TAG_NAME,
				MakeDirectoryAction.FRIENDLY_NAME, list);
		addComponent(taskId, RenameAction.TAG_NAME,
				RenameAction.FRIENDLY_NAME, list);
		addComponent(taskId, "delete", "Delete Files", list);
		addComponent(taskId, "move", "Move Files", list);
		addComponent(taskId, "list", "List Files", list);
		addComponent(taskId, "chmod", "File Permissions", list);

		// This is the only optional child, so list order differs by task: exec sits between chmod
		// and mget only when it is included.
		if (withExecuteCommand) {
			addComponent(taskId, "exec", "Execute Command", list);
		}

		
		addComponent(taskId, "mget", "MGet Files", list);
		addComponent(taskId, "manualGet", "Manual Get", list);
		addComponent(taskId, "manualPut", "Manual Put", list);
		
		// The list is stored as built and returned as is by getSubComponents, so callers share one
		// mutable list per task.
		subComponents.put(taskId, list);
	}

	/**
	 * Load sub components for GHTTPS tasks.
	 */
	@SuppressWarnings("nls")
	private void loadGHTTPSComponents() {
		List<Component> list = new ArrayList<Component>();

		addComponent(146, "sendPackage", "Send Package", list);
		addComponent(146, "download", "Download Files", list);
		addComponent(146, "upload", "Upload Files", list);
		addComponent(146, "uploadRawData", "Upload Raw Data", list);
		// Fully qualified names pick the HTTPS action constants, since the FTP classes of the same
		// simple name are imported above; DeleteAction, unlike those, is imported from the ghttps
		// package.
		addComponent(146, com.evtenia.ga.projects.tasks.ghttps.ChangeDirectoryAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.ghttps.ChangeDirectoryAction.FRIENDLY_NAME, list);
		addComponent(146, com.evtenia.ga.projects.tasks.ghttps.MakeDirectoryAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.ghttps.MakeDirectoryAction.FRIENDLY_NAME, list);
		addComponent(146, com.evtenia.ga.projects.tasks.ghttps.RenameAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.ghttps.RenameAction.FRIENDLY_NAME, list);
		addComponent(146, DeleteAction.TAG_NAME,
				DeleteAction.FRIENDLY_NAME, list);
		addComponent(146, "move", "Move Files", list);
		addComponent(146, "list", "List Files", list);
		
		subComponents.put(146, list);
	}

	/**
	 * Load sub components for Go Fast tasks.
	 */
	@SuppressWarnings("nls")
	private void loadGoFastComponents() {
		int id = 197;

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "download", "Download Files", list);
		addComponent(id, "upload", "Upload Files", list);
		addComponent(id, com.evtenia.ga.projects.tasks.gofast.MakeDirectoryAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.gofast.MakeDirectoryAction.FRIENDLY_NAME, list);
		addComponent(id, com.evtenia.ga.projects.tasks.gofast.RenameAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.gofast.RenameAction.FRIENDLY_NAME, list);
		addComponent(id, com.evtenia.ga.projects.tasks.gofast.DeleteAction.TAG_NAME,
				com.evtenia.ga.projects.tasks.gofast.DeleteAction.FRIENDLY_NAME, list);
		addComponent(id, "list", "List Files", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for FileCatalyst tasks.
	 */
	@SuppressWarnings("nls")
	private void loadFileCatalystSubComponents() {
		// This id comes from TaskDef; the other loaders use fixed numeric task ids, which must
		// match the ids TaskCache knows.
		int id = TaskDef.FILECATALYST_TRANSFER.getId();

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "changeDir", "Change Directory", list);
		addComponent(id, "createDir", "Create Directory", list);
		addComponent(id, "delete", "Delete Files", list);
		addComponent(id, "download", "Download Files", list);
		addComponent(id, "rename", "Rename Files", list);
		addComponent(id, "upload", "Upload Files", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for HTTP tasks.
	 */
	@SuppressWarnings("nls")
	private void loadHTTPComponents() {

		// HTTP and HTTPS share the same three children, keyed by their separate task ids.
		loadHTTPComponents(132);
	}

	/**
	 * Load sub components for HTTPS tasks.
	 */
	@SuppressWarnings("nls")
	private void loadHTTPSComponents() {

		loadHTTPComponents(133);
	}

	/**
	 * Load sub components for HTTP tasks. Used for both HTTP and HTTPS
	 * 
	 * @param id - the id of the task
	 */
	@SuppressWarnings("nls")
	private void loadHTTPComponents(int id) {

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "get", "Get Method", list);
		addComponent(id, "post", "Post Method", list);
		addComponent(id, "postRawData", "Post Raw Data", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for SCP tasks.
	 */
	@SuppressWarnings("nls")
	private void loadSCPComponents() {
		int id = 157;

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "get", "Get Files", list);
		addComponent(id, "put", "Put Files", list);
		addComponent(id, "mget", "MGet Files", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for Amazon S3 tasks.
	 */
	@SuppressWarnings("nls")
	private void loadS3Components() {
		int id = 217;

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "download", "Download", list);
		addComponent(id, "getMetadata", "Get Metadata", list);
		addComponent(id, "setMetadata", "Set Metadata", list);
		addComponent(id, "upload", "Upload", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for IBMi Exec tasks.
	 */
	@SuppressWarnings("nls")
	private void loadExecIBMIComponents() {
		int id = 140;

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "program", "Program", list);
		addComponent(id, "command", "Command", list);

		subComponents.put(id, list);
	}

	/**
	 * Load sub components for PeSIT tasks.
	 */
	@SuppressWarnings("nls")
	private void loadPeSITComponents() {
		int id = 228;

		List<Component> list = new ArrayList<Component>();

		addComponent(id, "sendFile", "Send File", list);
		addComponent(id, "receiveFile", "Receive File", list);

		subComponents.put(id, list);
	}
}
