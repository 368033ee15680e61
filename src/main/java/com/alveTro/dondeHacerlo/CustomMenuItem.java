package com.alveTro.dondeHacerlo;

/**
 * One entry of the CustomMenu: the id the listener switches on, its caption and icon, and whether
 * it is shown disabled.
 */
public class CustomMenuItem {
	private int id;
	private String caption;
	private int imageResourceId;
	/**
	 * Public and mutable, so an item can be disabled after it is built.
	 */
	public boolean isDisabled = false;

	public CustomMenuItem(int id, String caption, int imageResourceId) {
		this.id = id;
		this.caption = caption;
		this.imageResourceId = imageResourceId;
	}

	/**
	 * Same as the three-argument constructor, but also sets the disabled state.
	 */
	public CustomMenuItem(int id, String caption, int imageResourceId, boolean isDisabled) {
		this(id, caption, imageResourceId);
		this.isDisabled = isDisabled;
	}

	public int getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}
}
