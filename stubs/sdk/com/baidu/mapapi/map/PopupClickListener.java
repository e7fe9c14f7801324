/*
 * Stand-in for the Baidu Maps SDK's PopupClickListener: told which part of a PopupOverlay's popup
 * was clicked.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
