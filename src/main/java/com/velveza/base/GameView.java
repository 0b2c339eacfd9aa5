package com.velveza.base;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Input arrives on the UI thread and is queued here. The game thread consumes it and does all
 * drawing.
 */
public final class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private GameThread gameThread;
	SurfaceHolder holder;
	public int longSide, shortSide;
	public int pendingState = 1;	//init to main menu
	Layer screen;
	boolean backPressed;				//true when user hits back btn
	/**
	 * Shared with GameThread and always accessed under its own lock. Each entry is {action, x, y,
	 * 0}, and only the first three are read.
	 */
	List touchEvents = new ArrayList();
	
	/**
	 * Exit the current screen, if any
	 */
	public final void exitScreen(){
		if(screen!=null){
			screen.onExit();
		}
	}
	
	/*
	 * Set the screen to display next
	 */
	public final void setPendingState(final int state){
		this.pendingState=state;
	}
	
	/**
	 * Each of these events is queued by the view and consumed
	 * by the GameThread
	 */
	public final void dispatchEvent(int eventType,int x,int y){
		//adjust touch co-ordinates when using a zoomed screen
		if(screen.zoomed){
			x=(int)(x/screen.scaleX);
			y=(int)(y/screen.scaleY);
		}
		// These values are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE. Any other action is
		// ignored.
		switch(eventType){
		case 0:	screen.onTouchDown(x,y);break;
		case 1:	screen.onTouchUp(x,y);break;
		case 2:	screen.onTouchMove(x,y);break;
		}
	}
	
	public GameView(final Context context){
		super(context);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		//enable long clicks
		this.setLongClickable(true);
		//install a callback
		this.holder=this.getHolder();
        holder.addCallback(this);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public final void surfaceCreated(SurfaceHolder arg0) {
		int w=getWidth();
		int h=getHeight();
		if(w>h){
			shortSide=h;
			longSide=w;
		}
		else{
			shortSide=w;
			longSide=h;
		}
		Prefs.init();
		SoundManager.loadSounds();
		// A new game thread is started each time the surface is created.
		gameThread = new GameThread(this);
	    gameThread.start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder arg0) {
		//stop and dispose of current screen
		exitScreen();
		//kill the game thread
		boolean retry = true;
	    // The join is retried after interrupts until the thread has really stopped, so nothing
	    // draws after the surface is gone.
	    gameThread.running=false;
        while (retry) {
                try {
                        gameThread.join();
                        retry = false;
                } catch (InterruptedException e) {}
        }
        gameThread=null;
	}
	
	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)backPressed=true;
		return true;
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		synchronized(touchEvents){
			// Adding 0.5 rounds non-negative coordinates to the nearest pixel.
			touchEvents.add(new int[]{event.getAction(),(int)(event.getX()+0.5f),(int)(event.getY()+0.5f),0});
		}
		return true;
	}

}
