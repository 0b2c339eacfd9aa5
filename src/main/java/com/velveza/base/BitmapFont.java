/*
 * Loads a glyph atlas from an asset (a character list, one source rectangle per character and an
 * encoded image) and draws strings and signed integers by copying each character's rectangle from
 * the sheet onto a canvas. A character is found by its position in chars, which also indexes
 * glyphs. A space advances by the width of glyphs[0] without drawing, and characters not in the
 * list are skipped. The dest rectangle and the static paint are shared across calls, so each draw
 * call overwrites them.
 */
package com.velveza.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.DataInputStream;

public final class BitmapFont
{
	/**
	 * Shared by every BitmapFont instance; the alpha set by drawTextAlpha or drawNumberSpaced
	 * stays on it until the next such call.
	 */
	private static Paint sharedPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch destination rectangle reused for each glyph draw, so no Rect is allocated per
	 * character.
	 */
	private Rect dest;
	private Bitmap sheet;
	/**
	 * glyphs[i] is the sheet rectangle for chars.charAt(i); the two are parallel.
	 */
	private Rect[] glyphs;
	private String chars;

	/**
	 * Reads the asset in order: one byte that is discarded, the character list as modified UTF-8,
	 * a short glyph count, four shorts per glyph, an int that is read and ignored, then image data
	 * that BitmapFactory decodes from the rest of the stream. Any exception is printed and
	 * swallowed, leaving the later fields null.
	 */
	public BitmapFont(String path)
	{
		dest= new Rect();
		try (DataInputStream dis= new DataInputStream(Utils.openAsset(path)))
		{
			dis.readByte();
			chars= dis.readUTF();
			short numGlyphs= dis.readShort();
			glyphs= new Rect[numGlyphs];
			for (int i = 0; i < numGlyphs; i++)
			{
				short x= dis.readShort();
				short y= dis.readShort();
				short w= dis.readShort();
				short h= dis.readShort();
				// The shorts are x, y, width and height, stored as left/top/right/bottom; for
				// example x=10, y=0, w=8, h=12 gives Rect(10,0,18,12).
				glyphs[i]= new Rect(x, y, x+w, y+h);
			}
			// skip the image byte count
			dis.readInt();
			sheet= BitmapFactory.decodeStream(dis);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Searches chars linearly and returns 0 for a character not in the list, so such characters
	 * add only spacing in measureNumber.
	 */
	private int glyphWidth(char _c)
	{
		int width= 0;

		if (_c == ' ')
		{
			width= glyphs[0].width();
		}
		else
		{
			for (int i = 0; i < chars.length(); i++)
			{
				if (_c == chars.charAt(i))
				{
					width= glyphs[i].width();
					break;
				}
			}
		}

		return width;
	}

	/**
	 * Draws one glyph with its top-left at (_x, y) and returns the x just past it; an unknown
	 * character returns _x unchanged.
	 */
	private int drawGlyph(Canvas g, char _c, int _x, int y, Paint p)
	{
		if (_c == ' ')
		{
			_x += glyphs[0].width();
		}
		else
		{
			int i= chars.indexOf(_c);
			if (i >= 0)
			{
				dest.set(_x, y, _x+glyphs[i].width(), y+glyphs[i].height());

				g.drawBitmap(sheet, glyphs[i], dest, p);
				_x+= glyphs[i].width();
			}
		}

		return _x;
	}

	/**
	 * Each space or known character advances x by its width plus spacing, while unknown characters
	 * advance nothing, not even the spacing. A null paint draws the bitmap at full opacity.
	 */
	private void drawTextPaint(Canvas g, String _str, int _x, int y, int spacing, Paint paint)
	{
		int i;
		for (i = 0; i < _str.length(); i++)
		{
			char c= _str.charAt(i);
			if (c == ' ')
			{
				_x += glyphs[0].width() + spacing;
			}
			else
			{
				int j= chars.indexOf(c);
				if (j >= 0)
				{
					dest.set(_x, y, _x+glyphs[j].width(), y+glyphs[j].height());

					g.drawBitmap(sheet, glyphs[j], dest, paint);
					_x+= glyphs[j].width() + spacing;
				}
			}
		}
	}

	/**
	 * Returns the height of the '0' glyph, or 0 if the list has no '0'.
	 */
	public int getDigitHeight()
	{
		int height= 0;

		int i;
		for (i = 0; i < chars.length(); i++)
		{
			if ('0' == chars.charAt(i))
			{
				height= glyphs[i].height();
				break;
			}
		}

		return height;
	}

	/**
	 * Lays out a '+' or '-' sign, then each digit, each followed by spacing. divisor grows to the
	 * first power of ten above the magnitude and is divided back once. For 305 it becomes 100, and
	 * digits 3, 0, 5 are measured. For 0 it becomes 0, and the do loop still measures one '0'.
	 */
	public int measureNumber(int score, int spacing)
	{
		int width;

		if (score >= 0)
			width = glyphWidth('+') + spacing;
		else
		{
			score = -score;
			width = glyphWidth('-') + spacing;
		}

		int divisor = 1;
		while(divisor <= score) divisor *= 10;

		divisor /= 10;

		do
		{
			int digit = (divisor==0? 0 : score/divisor);
			width += glyphWidth((char)(digit + '0')) + spacing;

			if (divisor > 0)
				score %= divisor;
			else
				score = 0;

			divisor /= 10;
		}
		while (divisor > 0);

		return width;
	}
	
	/**
	 * Sums width plus spacing over spaces and known characters only, matching drawTextPaint's
	 * advance, so the total includes a spacing after the last character.
	 */
	public int measureText(String text, int spacing)
	{
		int totalWidth = 0;
		int i, j;

		for (i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == ' ')
			{
				totalWidth += glyphs[0].width();
				totalWidth += spacing;
				continue;
			}
			j = chars.indexOf(c);
			if (j >= 0)
			{
				totalWidth += glyphs[j].width();
				totalWidth += spacing;
			}
		}
		return totalWidth;
	}

	/**
	 * Draws the magnitude only, with no sign, at fixed y=2 and each digit centered in a 16-pixel
	 * cell. For 42 at dx=0, a 10-pixel-wide '4' lands at left 3 and the '2' goes in the next cell
	 * starting at 16. Digits missing from the list take no cell.
	 */
	public void drawNumber(Canvas g, int score, int dx)
	{
		if (score <= 0)
			score = -score;

		int divisor = 1;
		while (divisor <= score)
			divisor *= 10;

		divisor /= 10;

		do
		{
			int digit= (divisor==0? 0 : score / divisor);
			int i= chars.indexOf((char)(digit+'0'));
			if (i >= 0)
			{
				int y= 2;
				// center the glyph in a 16 pixel cell
				int left= dx + (16-glyphs[i].width())/2;
				dest.set(left, y, left+glyphs[i].width(), y+glyphs[i].height());

				g.drawBitmap(sheet, glyphs[i], dest, null);
				dx+= 16;
			}

			if (divisor > 0)
				score %= divisor;
			else
				score = 0;

			divisor /= 10;
		}
		while (divisor > 0);
	}

	/**
	 * Uses the same sign-then-digits sequence and divisor walk as measureNumber, drawing with the
	 * shared paint at the given alpha, which stays set afterward.
	 */
	public void drawNumberSpaced(Canvas g, int score, int dx, int y, int spacing, int alpha)
	{
		sharedPaint.setAlpha(alpha);
		Paint p= sharedPaint;

		if (score >= 0)
			dx = drawGlyph(g, '+', dx, y, p) + spacing;
		else
		{
			score = -score;
			dx= drawGlyph(g, '-', dx, y, p) + spacing;
		}

		int divisor = 1;
		while (divisor <= score)
			divisor *= 10;

		divisor /= 10;

		do
		{
			int digit= (divisor==0? 0 : score / divisor);
			int i= chars.indexOf((char)(digit+'0'));
			if (i >= 0)
			{
				dest.set(dx, y, dx+glyphs[i].width(), y+glyphs[i].height());

				g.drawBitmap(sheet, glyphs[i], dest, p);
				dx+= glyphs[i].width() + spacing;
			}

			if (divisor > 0)
				score %= divisor;
			else
				score = 0;

			divisor /= 10;
		}
		while (divisor > 0);
	}

	/**
	 * Uses no extra spacing and a null paint, so glyphs are drawn at full opacity.
	 */
	public void drawText(Canvas g, String str, int x, int y)
	{
		drawTextPaint(g, str, x, y, 0, null);
	}

	public void drawTextAlpha(Canvas g, String str, int x, int y, int spacing, int alpha)
	{
		sharedPaint.setAlpha(alpha);
		drawTextPaint(g, str, x, y, spacing, sharedPaint);
	}
}
