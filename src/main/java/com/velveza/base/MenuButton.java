/*
 * Draws a bitmap button with an optional label centred on it. It adds a glow behind the bitmap
 * when its id matches the caller's selected id, and it hit-tests points against the bitmap's
 * bounds. The bitmap can be swapped through setBitmap but must not be null when draw or contains
 * runs.
 */
package com.velveza.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velveza.game.Assets;

public final class MenuButton {
	/**
	 * draw compares this against the caller's selected id; setId only accepts byte-range values.
	 */
	private int id;
	private String label;
	private Bitmap bitmap;
	private int y,x;
	private boolean enabled=true;
	private BitmapFont font;
	public MenuButton(int id,Bitmap bitmap,String label,int x,int y,BitmapFont font){
		this.id=id;
		this.label=label;
		this.x=x;
		this.y=y;
		this.font=font;
		this.bitmap=bitmap;
	}
	public final int getId() {
		return this.id;
	}
	public final void setId(byte id) {
		this.id=id;
	}
	public final void setBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
	}
	public final void draw(final Canvas canvas,int selectedId) {
		// The glow rectangle is painted before the bitmap, so the bitmap sits on top of it.
		if(selectedId==this.id)canvas.drawRect(x, y, x+bitmap.getWidth(), y+bitmap.getHeight(), Assets.glowPaint);
		canvas.drawBitmap(this.bitmap,this.x,this.y,null);
		//center the label on the bitmap
		if(this.label!=null){
			// Centring example: a 100x40 bitmap at x=10 with a label 60 wide and 20 high puts the
			// text at x=30, y=this.y+10.
			int textWidth=this.font.measureText(this.label,0);
			int textHeight=this.font.getDigitHeight();
			this.font.drawText(canvas,this.label,(this.bitmap.getWidth()-textWidth)/2+this.x,(this.bitmap.getHeight()-textHeight)/2+this.y);
		}
	}
	public final void setEnabled(boolean enabled){
		this.enabled=enabled;
	}
	public final boolean contains(float x,float y){
		// The left, top and right edges count as inside; the bottom edge does not.
		return x>=this.x&&y>=this.y&&x<=this.x+this.bitmap.getWidth()&&y<this.y+this.bitmap.getHeight();
	}
	/**
	 * Only this getter reads enabled; draw and contains do not consult it.
	 */
	public final boolean isEnabled(){
		return this.enabled;
	}
}
