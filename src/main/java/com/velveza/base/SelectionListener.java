/*
 * MenuPanel calls this with the chosen option's id on release.
 */
package com.velveza.base;

public interface SelectionListener {
	public void onRegionClick(int regionId);
}
