package com.evtenia.ga.ui.admin.react.menu;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.service.shared.hs1.client.HS1Info;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.react.menu.actions.HrefMenuAction;
import com.evtenia.ga.ui.admin.react.menu.actions.MenuAction;
import com.evtenia.ga.ui.admin.react.menu.parts.Menu;
import com.evtenia.ga.ui.admin.react.menu.parts.MenuItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A builder for a Menu object using the hierarchical structure of the Menu
 * hierarchy as the method call structure. <br>
 * <p>
 * <strong>This class should be used as follows:</strong>
 * <ul>
 * <li>Create a Menu structure as a concrete subclass
 * <li>Construct the MenuSchemaBuilder subclass instance passing in the
 * bundleFileName. bundleFileName is used to obtain Menu item text from a
 * resource bundle. This allows menu layout structure to be defined in one file;
 * displayed text in another.
 * <li>Fill out the structure using the item, SUBMENU and modification methods.
 * The item or submenu name is used as the key to look up its text in the
 * resource bundle.
 * </ul>
 * The number of leading underscores in a method name indicates the menu level
 * the method works on.
 * <p>
 * <b>Note:</b> A missing layer in the hierarchy will result in an
 * IllegalArgumentException.<br>
 * <p>
 * <b>Note:</b> Modification methods must be of the same level as the current
 * item, otherwise an IllegalArgumentException is thrown.
 *
 */
public class MenuSchemaBuilder {

	/**
	 * Builds a Menu from a sequence of calls in which the method name encodes the depth. Level n
	 * item methods carry 2n leading underscores and their modifiers carry 2n+2.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(MenuSchemaBuilder.class);


	private final String bundleFileName;

	private Menu menu = null;
	private MenuItem currentItem = null;
	private int currentItemLevel = 0;
	/**
	 * stack.get(k) is the container that takes level k items. Index 0 is always the root menu, and
	 * every open submenu adds one entry.
	 */
	private List<MenuOrSubmenu> stack = null;

	public MenuSchemaBuilder() {
		this("com.evtenia.ga.ui.admin.react.Menu");
	}


	public MenuSchemaBuilder(String bundleFileName) {
		this.bundleFileName = bundleFileName;

		menu = new Menu();
		stack = new ArrayList<>();
		stack.add(new MenuOrSubmenu(menu));
		// Runs after the root stack entry exists, because it writes to the menu created just
		// above.
		setHS1AppID();
	}

	private void setHS1AppID()
	{
		if (!HS1API.isHS1Mode()) {
			return;
		}

		HS1Info hs1Info = null;
		try {
			// A failure to fetch HS1 info is logged and skipped, so the menu is built without an
			// app id instead of failing.
			hs1Info = HS1API.getInfo(new SystemSession());
		}
		catch (BusinessException ex) {
			LOGGER.error(ex.getMessage(), ex);
		}

		if (hs1Info != null)
			menu.setAppId(hs1Info.getAppID());
	}


	/*
	 * Level 1 methods
	 */

	/**
	 * The required Menu item id (name).
	 */
	public void __item(final String name) {
		createItem(1, name);
	}

	/**
	 * The Menu item action.
	 */
	public void ____action(final MenuAction actionPath) {
		updateCurrentItemAction(1, actionPath);
	}

	/**
	 * Display the current menu item if true. Defaults to true.
	 */
	public void ____visible(final boolean visible) {
		updateCurrentItemVisible(1, visible);
	}

	public void ____format(final Object... formatObjects) {
		updateCurrentItemTextFormat(1, formatObjects);
	}

	/**
	 * Create a submenu off the current menu item.
	 */
	public void __SUBMENU(final String name) {
		createSubmenu(1, name);
	}

	/*
	 * Level 2 methods
	 */

	public void ____item(final String name) {
		createItem(2, name);
	}

	public void ______action(final MenuAction actionPath) {
		updateCurrentItemAction(2, actionPath);
	}

	public void ______visible(final boolean visible) {
		updateCurrentItemVisible(2, visible);
	}

	public void ______format(final Object... formatObjects) {
		updateCurrentItemTextFormat(2, formatObjects);
	}

	/*
	 * Level 0 methods
	 */

	/**
	 * The required Menu item id (name).
	 */
	public void item(final String name) {
		createItem(0, name);
	}

	public void __action(final MenuAction actionPath) {
		updateCurrentItemAction(0, actionPath);
	}

	/**
	 * Display the current menu item if true. Defaults to true.
	 */
	public void __visible(final boolean visible) {
		updateCurrentItemVisible(0, visible);
	}


	public void __exitItem(final boolean exit) {
		updateCurrentExitItem(0, exit);
	}

	/**
	 * Apply the supplied MessageFormat parameters to the current menu item.
	 */
	public void __format(final Object... formatObjects) {
		updateCurrentItemTextFormat(0, formatObjects);
	}

	public void separator() {
		createSeparator();
	}

	/**
	 * Create a new sub-menu.
	 */
	public void SUBMENU(final String name1) {
		createSubmenu(0, name1);
	}

	/**
	 * Returns the built Menu object. Once the Menu object is built, it should
	 * not be modified; the builder should be discarded.
	 */
	public Menu build() {
		return menu;
	}

	/**
	 * Moves the top-level menu items that are not groups into a new group.
	 */
	private void createSeparator() {
		// items is the live list of the menu, so removeAll edits the menu itself. The copy avoids
		// changing the list while filtering it.
		List<MenuItem> items = menu.getItems();
		List<MenuItem> copiedItems = new ArrayList<>(items);

		copiedItems.removeIf(MenuSchemaBuilder::isGroupItem);
		// Nothing happens when every top-level item is already a group, so two separators in a row
		// add no empty group.
		if (CollectionsUtilities.isNotEmpty(copiedItems)) {
			items.removeAll(copiedItems);
			menu.addGroup()
				.setItems(copiedItems);
		}

	}

	private static boolean isGroupItem(final MenuItem item) {
		return item.isGroupItem();
	}

	private void createSubmenu(final int level, final String name) {
		// A level k submenu needs k+1 stack entries. For example, level 1 needs a level 0 SUBMENU
		// opened first.
		if (stack.size() <= level) {
			throw new IllegalArgumentException("Cannot create level " + level + " submenu. Add submenus to reach"
					+ " the desired depth");
		}

		popStackToLevel(level);

		MenuItem newSubmenu = stack.get(level)
			.addSubmenu(name, getBundleString(name));
		// Pushes the new submenu so that the next level+1 calls add items into it.
		stack.add(new MenuOrSubmenu(newSubmenu));
		currentItem = newSubmenu;
		// currentItemLevel is the level of the submenu entry itself, so level-matching modifiers
		// apply to the submenu.
		currentItemLevel = level;
	}

	private void createItem(final int level, final String name) {
		if (stack.size() <= level) {
			throw new IllegalArgumentException("Cannot create level " + level + " menu item. Add submenus to reach"
					+ " the desired depth");
		}

		popStackToLevel(level);

		currentItem = stack.get(level)
			.addItem(name, getBundleString(name), "");
		currentItemLevel = level;
	}

	private void checkCurrentItemLevel(final int level) {
		if (level != currentItemLevel) {
			throw new IllegalArgumentException("Cannot modify current item at level " + currentItemLevel
					+ " using level " + level + " modification method");
		}
	}

	private void updateCurrentItemVisible(final int level, final boolean visible) {
		checkCurrentItemLevel(level);
		// Hiding removes the last child of the parent, which holds only while the current item is
		// still that last child. Visible(true) changes nothing.
		MenuOrSubmenu parent = stack.get(currentItemLevel);
		if (!visible) {
			parent.removeItem(parent.getItems()
				.size() - 1);
		}
	}


	private void updateCurrentExitItem(final int level, final boolean visible) {
		checkCurrentItemLevel(level);
		currentItem.setExitItem(visible);
	}

	private void updateCurrentItemTextFormat(final int level, final Object... formatters) {
		checkCurrentItemLevel(level);
		String currentMessageText = currentItem.getText();
		// The bundle text is used as a MessageFormat pattern, so a literal apostrophe or brace in
		// it must be escaped.
		MessageFormat f = new MessageFormat(currentMessageText);
		currentItem.setText(f.format(formatters));
	}

	private void updateCurrentItemAction(final int level, final MenuAction actionPath) {
		checkCurrentItemLevel(level);
		currentItem.setAction(actionPath.toJSON());
	}

	/*
	 * Private helpers
	 */

	private void popStackToLevel(final int level) {
		// Works from the deepest entry upward, so a submenu emptied by the removal of its child is
		// checked next against its own parent.
		int cnt = stack.size();

		/*
		 * Remove empty submenus below the requested level
		 */
		for (int i = (cnt - 1); i > level; i--) {
			MenuOrSubmenu removeParent = stack.get(i);
			if (CollectionsUtilities.isEmpty(removeParent.getItems())) {
				stack.get(i - 1)
					.removeItem(removeParent.wrappedSubmenu);
			}
		}
		if (level < cnt) {
			// subList is a view over the earlier list. Later stack.add calls write through it,
			// which keeps the stack consistent.
			stack = stack.subList(0, level + 1);
		}

	}

	/**
	 * Return the value from the properties file for the specified key.
	 */
	private final String getBundleString(final String key) {
		ResourceBundle rb = ResourceBundle.getBundle(bundleFileName, AdminClientUIUtilities.getCurrentLanguage());
		// A key missing from the bundle for the current language throws MissingResourceException
		// when the item is created.
		return rb.getString(key);
	}

	protected final HrefMenuAction hrefAction(final String path) {
		// Paths passed in need a leading slash, for example "/jobs" becomes "/goanywhere/jobs".
		return new HrefMenuAction("/goanywhere" + path);
	}

	/**
	 * Menu and MenuItem share similar API calls for their children; this dummy is a
	 * helper class to allow error-free handling of adding items in a linear fashion
	 */
	static class MenuOrSubmenu {
		/**
		 * Exactly one of these two fields is set, depending on the constructor used.
		 */
		private Menu wrappedMenu = null;
		private MenuItem wrappedSubmenu = null;


		public MenuOrSubmenu(final Menu item) {
			this.wrappedMenu = item;
		}

		public MenuOrSubmenu(final MenuItem item) {
			this.wrappedSubmenu = item;
		}

		public MenuItem addSubmenu(
				final String name,
				final String text) {
			MenuItem item = null;

			if (wrappedMenu != null) {
				item = wrappedMenu.addSubMenu(name, text);
			} else if (wrappedSubmenu != null) {
				item = wrappedSubmenu.addSubMenu(name, text);
			}

			// Returns null only when neither field is set, which the constructors never allow.
			return item;

		}

		public MenuItem addItem(
				final String name,
				final String text,
				final String action) {
			if (wrappedMenu != null) {
				wrappedMenu.addItem(name, text, action);
			} else if (wrappedSubmenu != null) {
				wrappedSubmenu.addItem(name, text, action);
			}

			// Returns the item just added, assuming both add methods append to the end of the
			// list.
			List<MenuItem> items = getItems();
			return items.get(items.size() - 1);
		}

		public void removeItem(final int index) {
			getItems().remove(index);
		}

		public void removeItem(final MenuItem item) {
			getItems().remove(item);
		}

		public List<MenuItem> getItems() {
			List<MenuItem> items = null;

			if (wrappedMenu != null) {
				items = wrappedMenu.getItems();
			} else if (wrappedSubmenu != null) {
				items = wrappedSubmenu.getItems();
			}

			return items;
		}

	}
}
