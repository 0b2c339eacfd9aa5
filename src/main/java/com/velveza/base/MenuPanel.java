/*
 * Builds a framed menu from a twelve-piece TileSet, rounds its size up to whole tiles and centres
 * it in the requested area. Inside the frame it stacks a title, text lines, a column of options
 * and a row of sub-options. The touch handlers all go through selectAt, which walks the same
 * layout as draw to map a point to an option id. onRelease passes that id to the
 * SelectionListener, so setListener must be called before a release can land on an option.
 */
package com.velveza.base;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.velveza.game.Assets;

public final class MenuPanel {
	private int menuId;
	private int height;
	private int width;
	private TileSet tileSet;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int originX,originY;
	private String title;
	private String[] lines;
	private String[] options;
	private String[] subOptions;
	private int[] optionIds;
	private int[] subOptionIds;
	private BitmapFont titleFont,optionFont;
	/**
	 * These pixel offsets are shared by draw and selectAt, so changing one moves the drawn text
	 * and its hit area together.
	 */
	private byte topPadding=74;
	private byte titleSpacing=48;
	private byte lineSpacing=30;
	private byte optionSpacing=34;
	private SelectionListener listener;
	/**
	 * -1 means nothing is selected; selectAt sets it and draw uses it to underline the matching
	 * option.
	 */
	private int selectedId;
	/**
	 * columns is the number of edge tiles on each side of the centre top piece; rows is the number
	 * of tiles down each side edge.
	 */
	private int rows,columns;
	public MenuPanel(TileSet tileSet,int x,int y,int width,int height,BitmapFont titleFont,BitmapFont optionFont,String title,int menuId){
		this.tileSet=tileSet;
		this.titleFont=titleFont;
		this.optionFont=optionFont;
		this.title=title;
		this.menuId=menuId;
		int cellWidth=tileSet.bitmaps[1].getWidth();
		// Worked example with corner and centre tiles 30, 60 and 30 wide, a 20-wide cell and width
		// 300: halfWidth=(300-120)/2=90. That gives columns=4, plus one for the remainder, so 5,
		// and this.width=5*2*20+120=320.
		int halfWidth=(width-tileSet.bitmaps[0].getWidth()-tileSet.bitmaps[2].getWidth()-tileSet.bitmaps[4].getWidth())/2;
		columns=halfWidth/cellWidth;
		if(halfWidth%cellWidth!=0)columns++;
		this.width=(columns*2*cellWidth)+tileSet.bitmaps[0].getWidth()+tileSet.bitmaps[2].getWidth()+tileSet.bitmaps[4].getWidth();
		int cellHeight=tileSet.bitmaps[5].getHeight();
		// The height is rounded up to whole rows of tiles in the same way as the width.
		int innerHeight=height-tileSet.bitmaps[0].getHeight()-tileSet.bitmaps[5].getHeight()-tileSet.bitmaps[7].getHeight();
		rows=innerHeight/cellHeight;
		if(innerHeight%cellHeight!=0)rows++;
		this.height=(rows*cellHeight)+tileSet.bitmaps[0].getHeight()+tileSet.bitmaps[5].getHeight()+tileSet.bitmaps[7].getHeight();
		//center the panel inside the requested area
		this.originX=((width-this.width)/2)+x;
		this.originY=((height-this.height)/2)+y;
		// The gradient runs across half the panel width and mirrors, so the fill shades
		// symmetrically about the centre.
		fillPaint.setShader(new LinearGradient(originX,0,originX+this.width/2,0,0xFF413410,0xFF292008,Shader.TileMode.MIRROR));
	}
	private void selectAt(int x,int y){
		// This vertical walk must stay in step with draw, or taps select a different option than
		// the one shown.
		this.selectedId=-1;
		int y1=originY+topPadding;
		if(title!=null)y1+=titleSpacing;
		if(lines!=null)y1+=(lines.length*lineSpacing);
		if(options!=null){
			for(int i=0;i<options.length;i++){
				int textWidth=optionFont.measureText(options[i],0);
				int x1=originX+(width-textWidth)/2;
				// Hit boxes are padded 5 px sideways and 3 px vertically; the first match wins and
				// stops the search.
				if(x>x1-5&&x<x1+textWidth+5&&y>y1-3&&y<y1+optionSpacing+3){
					this.selectedId=optionIds[i];
					return;
				}
				y1+=optionSpacing;
			}
		}
		if(subOptions!=null){
			y1+=8;
			int x1;
			// Sub-options are centred at equal steps across the panel. For example, a width of 320
			// with 3 sub-options gives centres at originX+80, 160 and 240.
			int divisor=width/(subOptions.length+1);
			for(int i=0;i<subOptions.length;i++){
				// This measures with titleFont because draw renders sub-options in titleFont.
				int textWidth=titleFont.measureText(subOptions[i],0);
				x1=originX+((i+1)*divisor)-(textWidth/2);
				if(x>x1-5&&x<x1+textWidth+5&&y>y1-3&&y<y1+optionSpacing+3){
					this.selectedId=subOptionIds[i];
					return;
				}
			}
		}
	}
	public final int getMenuId(){
		return this.menuId;
	}
	public final void setOptionText(int optionId,String text){
		// An id that is not found leaves the options unchanged; options must already be set.
		for(int i=0;i<options.length;i++)if(optionId==optionIds[i]){
			options[i]=text;
			return;
		}
	}
	public final void draw(Canvas canvas){
		// The gradient fill is drawn first so the frame tiles cover its edges.
		canvas.drawRect(originX+24,originY+23,originX+width-24,originY+height-54,fillPaint);
		int x1,y1;
		int x2,y2;
		int textWidth;
		canvas.drawBitmap(tileSet.bitmaps[0],originX,originY,null);
		x1=originX+tileSet.bitmaps[0].getWidth();
		// y1 serves here only as a loop counter; it gets its real coordinate further down.
		for(y1=0;y1<columns;y1++){
			canvas.drawBitmap(tileSet.bitmaps[1],x1,originY,null);
			x1+=tileSet.bitmaps[1].getWidth();
		}
		// The centre top piece is drawn at a fixed upward offset from the top edge.
		canvas.drawBitmap(tileSet.bitmaps[2],x1,originY-53,null);
		x1+=tileSet.bitmaps[2].getWidth();
		for(y1=0;y1<columns;y1++){
			canvas.drawBitmap(tileSet.bitmaps[3],x1,originY,null);
			x1+=tileSet.bitmaps[1].getWidth();
		}
		canvas.drawBitmap(tileSet.bitmaps[4],x1,originY,null);
		y1=originY+tileSet.bitmaps[0].getHeight();
		for(x1=0;x1<rows;x1++){
			canvas.drawBitmap(tileSet.bitmaps[5],originX,y1,null);
			y1+=tileSet.bitmaps[5].getHeight();
		}
		canvas.drawBitmap(tileSet.bitmaps[7],originX,y1,null);
		// The bottom run is aligned so its lower edge meets the lower edge of bitmaps[7].
		y1=y1+(tileSet.bitmaps[7].getHeight()-tileSet.bitmaps[8].getHeight());
		x1=originX+tileSet.bitmaps[7].getWidth();
		for(y2=0;y2<columns;y2++){
			canvas.drawBitmap(tileSet.bitmaps[8],x1,y1,null);
			x1+=tileSet.bitmaps[8].getWidth();
		}
		canvas.drawBitmap(tileSet.bitmaps[9],x1,y1-14,null);
		x1+=tileSet.bitmaps[9].getWidth();
		for(y2=0;y2<columns;y2++){
			canvas.drawBitmap(tileSet.bitmaps[10],x1,y1,null);
			x1+=tileSet.bitmaps[10].getWidth();
		}
		y2=y1+tileSet.bitmaps[8].getHeight()-tileSet.bitmaps[11].getHeight();
		canvas.drawBitmap(tileSet.bitmaps[11],x1,y2,null);
		// The right edge column sits so that the edge tiles end flush with the bottom-right corner
		// piece.
		x2=(x1-tileSet.bitmaps[6].getWidth()+tileSet.bitmaps[11].getWidth());
		y1=originY+tileSet.bitmaps[4].getHeight();
		for(x1=0;x1<rows;x1++){
			canvas.drawBitmap(tileSet.bitmaps[6],x2,y1,null);
			y1+=tileSet.bitmaps[6].getHeight();
		}
		y1=originY+topPadding;
		//draw title text
		if(title!=null){
			x1=titleFont.measureText(title,0);
			x1=originX+((width-x1)/2);
			titleFont.drawText(canvas,title,x1,y1);
			y1+=titleSpacing;
		}
		//draw lines
		if(lines!=null){
			for(int i=0;i<lines.length;i++){
				x1=optionFont.measureText(lines[i],0);
				x1=originX+((width-x1)/2);
				optionFont.drawText(canvas,lines[i],x1,y1);
				y1+=lineSpacing;
			}
		}
		//draw options text
		if(options!=null){
			for(int i=0;i<options.length;i++){
				textWidth=optionFont.measureText(options[i],0);
				x1=originX+((width-textWidth)/2);
				// The underline offset is derived from lineSpacing, even though options advance by
				// optionSpacing.
				if(optionIds[i]==selectedId)canvas.drawLine(x1,y1+(lineSpacing/2)-3,x1+textWidth,y1+(lineSpacing/2)-3,Assets.glowPaint);
				optionFont.drawText(canvas,options[i],x1,y1);
				y1+=optionSpacing;
			}
		}
		//draw suboptions
		if(subOptions!=null){
			// This 8-pixel gap must match the one in selectAt.
			y1+=8;
			int divisor=width/(subOptions.length+1);
			for(int i=0;i<subOptions.length;i++){
				textWidth=titleFont.measureText(subOptions[i],0);
				x1=originX+((i+1)*divisor)-(textWidth/2);
				if(subOptionIds[i]==selectedId)canvas.drawLine(x1,y1+(lineSpacing/2)-3,x1+textWidth+3,y1+(lineSpacing/2)-3,Assets.glowPaint);
				titleFont.drawText(canvas,subOptions[i],x1,y1);
			}
		}
	}
	public final void setListener(SelectionListener listener){
		this.listener=listener;
	}
	public final void setLines(String[] lines){
		this.lines=lines;
	}
	public final void setOptions(String[] options,int[] optionIds){
		this.options=options;
		this.optionIds=optionIds;
	}
	public final boolean contains(int x,int y){
		return x>this.originX&&y>this.originY&&x<this.originX+this.width&&y<this.originY+this.height;
	}
	public final void onPress(int x,int y){
		selectAt(x,y);
	}
	public final void setSubOptions(String[] subOptions,int[] subOptionIds){
		this.subOptions=subOptions;
		this.subOptionIds=subOptionIds;
	}
	public final void onHover(int x,int y){
		selectAt(x,y);
	}
	public final void onRelease(int x,int y){
		selectAt(x,y);
		// A hit calls the listener, so setListener must have run before this point.
		if(this.selectedId>=0)listener.onRegionClick(this.selectedId);
		// Resetting the selection clears the underline once the finger lifts.
		this.selectedId=-1;
	}

}
