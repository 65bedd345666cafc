/*
 * Only one item kind exists, and submenu and group entries leave their type null.
 */
package com.evtenia.ga.ui.admin.react.menu.parts;

public enum MenuItemType
{
	ACTION
}
