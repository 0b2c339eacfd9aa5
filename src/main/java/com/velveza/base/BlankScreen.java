/*
 * Draws nothing; GameThread shows it while a loader thread builds the level.
 */
package com.velveza.base;

import android.graphics.Canvas;

public final class BlankScreen extends Layer{
	public BlankScreen(final GameView view){
		super(view);
	}
	@Override
	public final void onDraw(final Canvas canvas){}
}
