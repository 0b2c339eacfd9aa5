/*
 * Shared static helpers: one Random for all the random* calls, asset loading through
 * Utils.context's AssetManager, filtered bitmap rescaling and a proximity test. context must be
 * assigned before any asset call and before Prefs or SoundManager is used. scratch and paint are
 * single shared instances with no locking.
 */
package com.velveza.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * some utility methods shared by various classes
 */
public final class Utils {
	private static Random random=new Random();
	public static Context context;
	public static float scale;
	public static int[] scratch=new int[5];//scratch space
	public static Paint paint=new Paint();//drawing utility
	/**
	 * Clears no flags and sets FILTER_BITMAP_FLAG, so bitmaps drawn scaled through this filter are
	 * smoothed.
	 */
	public static DrawFilter drawFilter=new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);//bitmap filter

	public static float randomFloat(){
		return Utils.random.nextFloat();
	}
	public static int randomBelow(int n){
		return Utils.random.nextInt(n);
	}
	
	public static int randomRange(int a,int b){
		// Inclusive at both ends: randomRange(2,5) gives nextInt(4)+2, so 2 to 5. It requires
		// b>=a.
		return Utils.random.nextInt(b-a+1)+a;
	}
	public static Bitmap scaleBitmap(Bitmap bitmap,int width,int height){
		Bitmap bmpOut=null;
		try{
			Bitmap bmpTmp=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bmpTmp);
			canvas.setDrawFilter(drawFilter);
			canvas.drawBitmap(bitmap,new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),new Rect(0,0,width,height),null);
			// The source bitmap is recycled, so callers must not use it afterwards; null is
			// returned if allocation fails.
			bitmap.recycle();
			bmpOut=bmpTmp;
		}catch(Exception x){x.printStackTrace();}
		return bmpOut;
	}
	public static Bitmap loadBitmap(String fileName) {
		Bitmap bitmap = null;
		// try-with-resources closes the stream; a missing asset yields null.
		try (InputStream in = Utils.context.getAssets().open(fileName)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static InputStream openAsset(String fileName)throws IOException{
		return Utils.context.getAssets().open(fileName);
	}

	public static Bitmap loadScaledBitmap(String fileName, float xScale, float yScale) {
		Bitmap bitmap = null;
		try (InputStream in = Utils.context.getAssets().open(fileName)) {
			bitmap = BitmapFactory.decodeStream(in);
			// Sizes are rounded up; for example, 33 px at 1.5 is 49.5, which becomes 50.
			int w = (int)Math.ceil(bitmap.getWidth()*xScale);
			int h = (int)Math.ceil(bitmap.getHeight()*yScale);
			Bitmap bmpTmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// Paint to the surface to stretch the source bitmap
			Canvas canvas = new Canvas(bmpTmp);
			// Hint to scaler that best quality is required at the cost of time
			canvas.setDrawFilter(Utils.drawFilter);
			canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new Rect(0, 0, w, h), null);
			// Clean up
			bitmap.recycle();
			bitmap = bmpTmp;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a decode that returns null, gives null.
			bitmap = null;
		}
		return bitmap;
	}

	public static boolean isNear(double x, double y, double x1, double y1) {
		// This is a square test, not a circle: (0,0) and (23,23) count as near even though they
		// are about 32.5 apart.
		return (Math.abs(x-x1)<24.0)&&(Math.abs(y-y1)<24.0);
	}
	public static int randomIndex(int max) {
		return Utils.random.nextInt(max);
	}
}
