/*
 * Builds a GameLevel on its own thread, then installs it as the view's screen, replacing the blank
 * placeholder.
 */
package com.velveza.base;

import com.velveza.game.GameLevel;

final class ScreenLoaderThread extends Thread{
	final GameThread owner;
	private final BlankScreen screen;
	ScreenLoaderThread(final GameThread owner,final BlankScreen screen){
		this.owner=owner;
		this.screen=screen;
	}
	public final void run(){
		this.owner.view.screen=new GameLevel(this.owner.view);
	}
}
