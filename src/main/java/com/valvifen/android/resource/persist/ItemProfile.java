/*
 * Holds one profile-list row: either a full entry built with the six-argument constructor or a
 * bare row built from its ShowType alone; only the unread mark can change after construction.
 */
package com.valvifen.android.resource.persist;

/**
 * One row of the profile list: an entry (icon, name, unread mark, screen it opens) or a spacer.
 */
public class ItemProfile {
	// Where the row sits in its group (top/buttom/all draw the group's rounded edges), or a spacer.
	public enum ShowType {
		empty, line, top, buttom, all
	}

	private int iconId;
	private String itemName;
	private boolean unRead;
	private Class<?> startclass;
	private ShowType type;

	/**
	 * For spacer and line rows the icon id stays 0 and the name and target class stay null.
	 */
	public ItemProfile(ShowType type) {
		this.type = type;
	}

	public ItemProfile(int iconId, String itemName, boolean unRead, int unReadNum, Class<?> startclass,
			ShowType type) {
		this.iconId = iconId;
		this.itemName = itemName;
		this.unRead = unRead;
		this.startclass = startclass;
		this.type = type;
	}

	public int getIconId() {
		return iconId;
	}

	public String getItemName() {
		return itemName;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	public Class<?> getStartclass() {
		return startclass;
	}

	public ShowType getType() {
		return type;
	}
}
