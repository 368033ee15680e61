package com.alveTro.dondeHacerlo;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup menu shown at the bottom of the anchor's window, with one row per CustomMenuItem.
 * mPopupWindow is non-null only between show() building a popup and hide().
 */
public class CustomMenu 
{
	private OnMenuItemSelectedListener mListener = null;
	private ArrayList<CustomMenuItem> mMenuItems;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private PopupWindow mPopupWindow = null;
	private boolean mIsShowing = false;
	private boolean mHideOnSelect = true;
	
	/**
	 * Constructs a new CustomMenu to be displayed within the specified Context, using the specified layout 
	 * inflater and whose menu item selection events are monitored by the listener specified.
	 */
	public CustomMenu(Context context, OnMenuItemSelectedListener listener, LayoutInflater inflater) {
		mListener = listener;
		mMenuItems = new ArrayList<CustomMenuItem>();
		mContext = context;
		mLayoutInflater = inflater;
	}
	
	/**
	 * Returns true if the CustomMenu is currently being displayed; false otherwise.
	 * @return True if the CustomMenu is currently being displayed; false otherwise.
	 */
	public boolean isShowing() {
		return mIsShowing;
	}
	
	/**
	 * Sets whether or not the menu list is hidden when an item is tapped.
	 * @param doHideOnSelect True if the menu is to be hidden when a menu item is tapped; otherwise false.
	 */
	public void setHideOnSelect(boolean doHideOnSelect) {
		mHideOnSelect = doHideOnSelect;
	}
	
	/**
	 * Sets the items to be displayed in the custom menu.
	 * @param items The items to be displayed in the custom menu.
	 * @throws Exception If a menu list is currently being shown.
	 */
	public synchronized void setMenuItems(ArrayList<CustomMenuItem> items) throws Exception {
		if (mIsShowing) {
			throw new Exception("Menu list may not be modified while menu is displayed.");
		} else {
			// Keeps the caller's list itself, so later changes to that list appear in the next
			// show().
			mMenuItems = items;
		}
	}
	
	/**
	 * Displays the custom menu at the bottom of the window of the given anchor View.
	 * @param v The anchor View used to show the menu.
	 */
	public synchronized void show(View v) {
		// An empty item list with no popup leaves this false and shows nothing.
		mIsShowing = mMenuItems.size() >= 1 || mPopupWindow != null;
		// The popup is built only once. Calling show() again while it exists changes nothing, so
		// new items appear only after hide().
		if ((mMenuItems.size() >= 1) && (mPopupWindow == null)) {
			Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			final View mView = mLayoutInflater.inflate(R.layout.custom_menu, null);
			mView.setBackgroundResource(R.drawable.fondo_custom_menu);
			mPopupWindow = new PopupWindow(mView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);			
			// Width is the full display width in pixels.
			mPopupWindow.setWidth(display.getWidth());
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			
			final TableLayout table = (TableLayout)mView.findViewById(R.id.custom_menu_table);
			// Removes any rows already in the inflated table before adding the items.
			table.removeAllViews();
			for (int i=0; i < mMenuItems.size(); i++) {
				final CustomMenuItem cmi = mMenuItems.get(i);				
				View itemLayout;
				if (cmi.isDisabled) {
					itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item_disabled, null);
				} else {
					itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
				}
				itemLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT));
				
				TextView tv = (TextView)itemLayout.findViewById(R.id.custom_menu_item_caption);
				tv.setText(cmi.getCaption());
				ImageView iv = (ImageView)itemLayout.findViewById(R.id.custom_menu_item_icon);
				iv.setImageResource(cmi.getImageResourceId());
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener runs before hide(), so isShowing() is still true inside it.
						mListener.MenuItemSelectedEvent(cmi);
						if (mHideOnSelect) {
							hide();
						}
					}
				});
				// The last row hides its separator so no line trails the list.
				if (i == mMenuItems.size() - 1) {
					ImageView sep = (ImageView)itemLayout.findViewById(R.id.item_separator);
					sep.setVisibility(View.GONE);
				}
				table.addView(itemLayout, i);
			}
			
		}
	}
	
	/**
	 * Fills a caller-supplied view with the same rows as show(). It creates no popup, leaves
	 * mIsShowing unchanged, and does nothing while a popup exists.
	 */
	public void loadMenuItems(View menuView) {
		if ((mMenuItems.size() >= 1) && (mPopupWindow == null)) {
            Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
            menuView.setBackgroundResource(R.drawable.fondo_custom_menu);
			
			final TableLayout table = (TableLayout)menuView.findViewById(R.id.custom_menu_table);
			table.removeAllViews();

			for (int i=0; i < mMenuItems.size(); i++) {
				final CustomMenuItem cmi = mMenuItems.get(i);				
				View itemLayout;
				if (cmi.isDisabled) {
					itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item_disabled, null);
				} else {
					itemLayout = mLayoutInflater.inflate(R.layout.custom_menu_item, null);
				}
				itemLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT));
				
				TextView tv = (TextView)itemLayout.findViewById(R.id.custom_menu_item_caption);
				tv.setText(cmi.getCaption());
				ImageView iv = (ImageView)itemLayout.findViewById(R.id.custom_menu_item_icon);
				iv.setImageResource(cmi.getImageResourceId());
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.MenuItemSelectedEvent(cmi);
						if (mHideOnSelect) {
							hide();
						}
					}
				});
				if (i == mMenuItems.size() - 1) {
					ImageView sep = (ImageView)itemLayout.findViewById(R.id.item_separator);
					sep.setVisibility(View.GONE);
				}
				table.addView(itemLayout, i);
			}
			
		}
	}
	
	/**
	 * Hides the menu if it is showing; otherwise, the call is ignored.
	 */
	public synchronized void hide() {
		// When no popup exists this only clears the flag. Clearing mPopupWindow lets the next
		// show() rebuild from the current items.
		mIsShowing = false;
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	/**
	 * The interface for listening to menu items being selected.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}
}
