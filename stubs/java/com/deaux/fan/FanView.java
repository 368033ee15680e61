/* Stand-in for the FanView side-menu library: the main layout with the menu layout over it, hidden until shown. */
package com.deaux.fan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class FanView extends FrameLayout {
	private View menuView;

	public FanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(int mainLayout, int menuLayout) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(mainLayout, this, true);
		menuView = inflater.inflate(menuLayout, this, false);
		menuView.setVisibility(View.GONE);
		addView(menuView);
	}

	/** Shows the menu when it is hidden and hides it when it shows. */
	public void showMenu() {
		menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void forceMenuClose() {
		menuView.setVisibility(View.GONE);
	}

	public View getMenuView() {
		return menuView;
	}
}
