package com.velveza.base;

import android.graphics.Canvas;

import com.velveza.game.LevelSelectScreen;
import com.velveza.game.MainMenuScreen;

/**
 * The game thread - this is the only thread allowed to draw to the view
 */
final class GameThread extends Thread{
	final GameView view;
	boolean running=true;
	GameThread(final GameView view){
		this.view=view;
	}
	public final void run(){
		int[] touchEvent;
		long startTime=System.currentTimeMillis();
		int elapsed;
		while(this.running){
			// A pending state swaps the screen before input is handled, so queued touches go to
			// the new screen. State 2 shows a blank screen and builds the level on a separate
			// thread, so this loop keeps running meanwhile.
			if(view.pendingState!=0){
				view.screen=null;
				switch(view.pendingState){
				case 1:view.screen=new MainMenuScreen(view);break;
				case 2:
					BlankScreen screen=new BlankScreen(view);
					view.screen=screen;
					final ScreenLoaderThread thread=new ScreenLoaderThread(this,screen);
					thread.start();
					break;
				case 3:view.screen=new LevelSelectScreen(view);break;
				}
				view.pendingState=0;

			}//end pendingState
			//until there's no more touch events we need to deal with
			while(true){
				// The lock is held only while removing an event, so onTouchEvent is not blocked
				// while the screen handles it.
				synchronized(view.touchEvents){
					if(view.touchEvents.size()==0)break;
					//extract next event from beginning of list
					touchEvent=(int[])view.touchEvents.remove(0);
				}
				//let view handle it
				view.dispatchEvent(touchEvent[0], touchEvent[1], touchEvent[2]);
			}
			Canvas	canvas;
			// lockCanvas returns null while the surface is unavailable. That frame is skipped, but
			// the loop keeps running.
			canvas=view.holder.lockCanvas(null);
			if(canvas!=null){
				//if back key was pressed, let the screen handle it
				if(view.backPressed){
					view.backPressed=false;
					view.screen.onBack();
				}
				//draw current screen
				view.screen.onUpdate();
				view.screen.onDraw(canvas);
				view.screen.drawRegions(canvas);
				view.holder.unlockCanvasAndPost(canvas);
			}
			// Frames are paced to about 60 ms. If a frame took 20 ms, the thread sleeps 40 ms. The
			// start time is taken after the sleep, so only the work is measured.
			elapsed = (int)(System.currentTimeMillis()-startTime);
			if (elapsed < 60) {
				try {
					Thread.sleep(60-elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startTime=System.currentTimeMillis();
		}
	}
}
