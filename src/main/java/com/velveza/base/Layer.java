/*
 * Base class for a game screen on the shared GameView. Subclasses override the empty update, touch
 * and draw hooks and register MenuButton regions; handleTouch hit-tests these regions and
 * drawRegions paints them. pressedId links the two: a touch on an enabled region without a click
 * records its id, so drawRegions can show that button pressed, and every other outcome clears it.
 */
package com.velveza.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;

public abstract class Layer
{
	protected GameView game;
	protected Resources resources;
	protected Matrix matrix;
	protected Context context;
	protected float scaleX;
	protected float scaleY;
	protected int designHeight;
	protected int designWidth;
    protected int screenWidth;
    protected int screenHeight;
    protected boolean zoomed;

	protected ArrayList regions;
	private int pressedId= -1;

	public Layer(GameView _game)
	{
		game= _game;
		context= game.getContext();
		resources= game.getResources();
		screenWidth = game.shortSide;
		screenHeight = game.longSide;
	}

	public void onUpdate() {}
	public void onExit() {}
	public void onBack() {}

	public void onTouchDown(int x, int y) {}
	public void onTouchMove(int x, int y) {}
	public void onTouchUp(int x, int y) {}
	public void onRegionClick(int id) {}

	public abstract void onDraw(Canvas c);
	public final void setPendingState(int state)
	{
		game.setPendingState(state);
	}

	public final void addRegion(MenuButton r)
	{
		if (regions == null)
			regions = new ArrayList();
		regions.add(r);
	}

	/**
	 * Checks regions in insertion order and stops at the first enabled one containing the point,
	 * returning true. With dispatchClick it calls onRegionClick and clears pressedId; without it,
	 * that id stays pressed. A miss, or an empty region list, returns false and clears pressedId.
	 */
	public final boolean handleTouch(int tx, int ty, boolean dispatchClick)
	{
		boolean consumed= false;

		if (regions != null)
			for (int i = 0; i < regions.size(); i++)
			{
				MenuButton r = (MenuButton)regions.get(i);
				if (r.isEnabled() && r.contains(tx, ty))
				{
					pressedId = r.getId();
					if  (dispatchClick)
					{
						onRegionClick(r.getId());
						pressedId = -1;
					}
				return true;
				}
			}
		pressedId = -1;
		return consumed;
	}

	/**
	 * Disabled buttons are neither drawn here nor hit by handleTouch.
	 */
	public final void drawRegions(Canvas c)
	{
		if (regions != null)
		{
			for (int i = 0; i < regions.size(); i++)
			{
				if(((MenuButton)regions.get(i)).isEnabled()) ((MenuButton)regions.get(i)).draw(c, pressedId);
			}
		}
	}
}
