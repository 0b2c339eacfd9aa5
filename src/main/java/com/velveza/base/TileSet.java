package com.velveza.base;

import android.graphics.Bitmap;

/*
 *  various 'tilesets' or sets of images to be assembled
 */
public final class TileSet {
	/**
	 * Pieces come from t1/f0.png through t1/f11.png. A file that fails to load leaves a null
	 * entry.
	 */
	public Bitmap[] bitmaps=new Bitmap[12];
	public TileSet(){
		//load the bitmaps for this panel's tileset
		for(int index=0;index<bitmaps.length;index++)bitmaps[index]=Utils.loadBitmap("t1/f"+index+".png");
	}
}
