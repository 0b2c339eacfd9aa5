/*
 * Controls the player's launcher, which holds a loaded Shot 32 pixels from its center along its
 * facing, aims from touch input and fires that shot with a velocity. In mode 0 the launcher turns
 * toward touches and can move between path points. In other modes it slides along the segment from
 * path[0] to path[1] with a fixed facing. setPath has to run before onPress, nextTarget or update,
 * because these read path. rollWeights picks each next color, and update advances movement and the
 * spin timer.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.velveza.base.Utils;

public final class Shooter
{
	private static Matrix matrix= new Matrix();
	private Paint paint;

	private Assets assets;
	private Bitmap shooterBitmap;
	private Bitmap eyeBitmap;
	private Shot shot;

	private int posX;
	private int posY;

	private float targetX;
	private float targetY;
	private float offsetX;
	private float offsetY;

	private float angle;
	private int colorIndex;
	private byte flashStep;

	private int mode;
	/**
	 * Relative odds for the five colors, each starting at 20.
	 */
	private byte[] weights= {20,20,20,20,20};
	private Point[] path;
	private int targetIndex;
	private boolean marked; // shows the color marker and the loaded shot
	private boolean moving; // is moving to the target path point
	private boolean spinning; // spin animation is running
	private byte velX, velY; // tumble velocity

	private boolean armed;
	private boolean showEyes;
	private int spinTime;

	public Shooter(Assets assets)
	{
		paint= new Paint();
		this.assets= assets;
		shooterBitmap= Utils.loadBitmap("entity/shooter.png");
		eyeBitmap= Utils.loadBitmap("entity/eye.png");

		shot= new Shot(assets, Utils.randomBelow(5));
		rollWeights();
	}

	/**
	 * The two axis checks reject far points before the squared-distance test. With boundary 20,
	 * (12,12) is accepted because 288 < 400, and (15,15) is rejected because 450 >= 400.
	 */
	private static boolean withinRadius(int x1, int y1, int x2, int y2, int boundary)
	{
		int  disparityX =  x2 - x1;
		int  disparityY =  y2 - y1;

		return Math.abs ( disparityX ) < boundary &&
			   Math.abs ( disparityY ) < boundary &&
			   disparityX * disparityX + disparityY * disparityY < boundary * boundary;
	}

	/**
	 * Mode 0 subtracts 90 from the atan2 direction so that angle+90 degrees is the facing,
	 * matching setPath's offset formula, and places the shot 32 pixels out toward the touch. Other
	 * modes move the launcher to the point on the segment nearest the touch and keep the offset.
	 */
	private void aimAt(int x, int y)
	{
		int x1, y1, x2, y2;
		float hx, hy;

		x1 = x - posX;
		y1 = y - posY;

		if (mode == 0)
		{
			angle = (float)(Math.atan2(y1, x1) * 180/Math.PI) -90;


			float hypotenuse = (float)Math.sqrt(x1*x1+y1*y1);
			offsetX = 32* x1 / hypotenuse;
			offsetY = 32* y1 / hypotenuse;
			targetX = posX + offsetX;
			targetY = posY + offsetY;
		}
		else
		{

			x1= path[0].x;
			y1= path[0].y;
			x2= path[1].x;
			y2= path[1].y;

			// For a vertical segment, x stays fixed and the touch y is clamped to the segment's
			// ends.
			if (x1==x2)
			{
				hx= x1;
				hy= y;
				if (y < (y1<y2? y1:y2))
					hy= (y1 < y2? y1:y2);
				else if (y > (y1>y2? y1:y2))
					hy= y1 > y2? y1:y2;
			}
			else
			// if the line is horizontal
				if (y1==y2)
				{
					hx= x;
					hy= y2;
					if (x < (x1<x2? x1:x2))
						hx= x1 < x2? x1:x2;
					else if (x > (x1>x2? x1:x2))
						hx= x1 > x2? x1:x2;
				}
				else
				{
					// Projects the touch onto the line, with t as the fraction along (dx,dy) from
					// path[0]. For segment (0,0)-(10,10) and touch (10,0), t = 100/200 = 0.5 and
					// the point is (5,5). A result past either end is clamped to that endpoint
					// below.
					int bx= x1 - x;
					int by= y1 - y;
					int dx= x2 - x1;
					int dy= y2 - y1;
					float t= -1 * (bx*dx + by*dy) / (float)(dx*dx+dy*dy);
					hx= x1 + dx*t;
					hy= y1 + dy*t;

					// horizontal ends
					if (hx < (x1<x2? x1:x2))
					{
						hx= x1 < x2? x1:x2;
						hy= x1 < x2? y1:y2;
					}
					else if (hx > (x1>x2? x1:x2))
					{
						hx= x1 > x2? x1:x2;
						hy= x1 > x2? y1:y2;
					}
					else
					// vertical ends
						if (hy < (y1<y2? y1:y2))
						{
							hy= y1 < y2? y1:y2;
							hx= y1 < y2? x1:x2;
						}
						else if (hy > (y1>y2? y1:y2))
						{
							hy= y1 > y2? y1:y2;
							hx= y1 > y2? x1:x2;
						}
				}

			posX= (int)hx;
			posY= (int)hy;
			targetX = posX + offsetX;
			targetY = posY + offsetY;

		}

		shot.setPosition( targetX, targetY );
		shot.setAngle( angle );
	}

	/**
	 * Picks a color with probability weight/sum by walking the weights with a random dart. The
	 * chosen color resets to 20, and each other color grows by a fifth, capped at 80. Starting
	 * from all 20s, picking index 2 leaves {24,24,20,24,24}.
	 */
	private void rollWeights()
	{
		int sum, dart;

		sum= 0;
		for (int i=0; i<weights.length; i++)
		{
			sum+= weights[i];
		}

		dart= Utils.randomBelow(sum);
		for (int i=0; i<weights.length; i++)
		{
			if (dart >= weights[i])
				dart-= weights[i];
			else
			{
				setColorIndex(i);

				for (int j=0; j<weights.length; j++)
				{
					if (j != i)
						weights[j] = (byte)Math.min(weights[j] * 6 / 5, 80);
					else
						weights[j] = 20;
				}
				break;
			}
		}
	}

	/**
	 * Touching the launcher while armed swaps the loaded shot's color with colorIndex. Otherwise
	 * the loaded shot is fired, a new one of colorIndex is loaded, and the next color is rolled.
	 * Returns null while moving or spinning, on a swap, or in mode 0 when the touch is on the
	 * launcher.
	 */
	public Shot shoot(int mouseX, int mouseY)
	{
		int cx, cy;

		if (moving || spinning) return null;

		double hypotenuse;
		float vx, vy;
		Shot fired;

		boolean pointOnShooter= withinRadius( mouseX, mouseY, posX, posY, shooterBitmap.getWidth()/2 );
		if (armed && pointOnShooter)
		{
			int tempColor= shot.getColor();
			shot.setColor( colorIndex );
			setColorIndex( tempColor );
		}
		else
		{
			fired= shot;

			if (mode == 0)
			{
				if (pointOnShooter)
					return null;

				cx = fired.getX();
				cy = fired.getY();

				// The velocity has length 4 toward the touch; a touch 30 right and 40 down gives
				// hypotenuse 50 and velocity (2.4, 3.2).
				hypotenuse= Math.sqrt((cx-mouseX)*(cx-mouseX)+(cy-mouseY)*(cy-mouseY));
				vx = (float)(4 * (mouseX - cx) / hypotenuse);
				vy = (float)(4 * (mouseY - cy) / hypotenuse);
				fired.setVelocity(vx,vy);
			}
			else
			{
				// The offset has length 32, so dividing by 8 also gives speed 4 along the fixed
				// facing.
				fired.setVelocity( offsetX/8, offsetY/8 );
			}

			shot= new Shot(assets, colorIndex);
			shot.setPosition( targetX, targetY );
			shot.setAngle(angle);
			rollWeights();

			// Starts draw's launch animation, and the eyes show until that animation ends.
			flashStep = 1;
			showEyes= true;
			return fired;
		}
		return null;
	}

	/**
	 * While moving, each call steps 36 pixels toward path[targetIndex] and snaps there once within
	 * 38 pixels. Because a step is only taken when at least 38 pixels remain, it never passes the
	 * point. On arrival it shows the marker and moves the shot to the new spot. A spin ends on the
	 * call that raises spinTime to 25.
	 */
	public void update()
	{
		int ax, ay;
		double h;

		if (moving)
		{
			ax= path[targetIndex].x - posX;
			ay= path[targetIndex].y - posY;

			if (ax*ax + ay*ay < 38*38)
			{
				marked= true;
				moving= false;
				posX= path[targetIndex].x;
				posY= path[targetIndex].y;
				targetX = posX + offsetX;
				targetY = posY + offsetY;

				shot.setPosition( targetX, targetY );
			}
			else
			{
				h= Math.sqrt(ax * ax + ay * ay);
				posX+= ax * 36 / h;
				posY+= ay * 36 / h;
			}
		}

		else
		// animate spin
			if (spinning)
			{
				spinTime++;
				if (spinTime > 24)
				{
					spinning= false;
					marked= true;
				}
			}
	}

	/**
	 * @param mode 0 = aim freely, otherwise slide along the segment between the first two path points
	 */
	public void setPath(Point[] path, int mode)
	{
		this.path = path;

		posX = path[0].x;
		posY = path[0].y;
		this.mode = mode;

		switch (mode)
		{
			case 0:
				break;

		case 1:
			// Takes the segment's direction in degrees, normalized to 0 to 359. The angle is
			// flipped by 180 depending on whether both ends lie right of x 180, left of it, or
			// above y 290; otherwise degr alone decides.
			int degr = (int)(Math.atan2(path[1].y - path[0].y, path[1].x - path[0].x) * 180/Math.PI);
			degr= (degr + 360) % 360;

			if (
				path[0].x > 180 && path[1].x > 180? degr > 180 :
				path[0].x < 180 && path[1].x < 180? degr < 180 :
				path[0].y < 290 && path[1].y < 290? degr > 90 && degr < 270 :
				degr < 90 || degr > 270
				)
				degr -= 180;

			angle = degr;
			break;
		}

		// Places the shot 32 pixels from the center at angle+90 degrees, so at angle 0 the offset
		// is (0,32).
		offsetX = (float)(32.0 * Math.cos(angle * Math.PI / 180.0 +Math.PI/2));
		offsetY = (float)(32.0 * Math.sin(angle * Math.PI / 180.0 +Math.PI/2));
		targetX = posX + offsetX;
		targetY = posY + offsetY;

		shot.setPosition(targetX, targetY);
		shot.setAngle(angle);
	}

	/**
	 * Cycles through the path points, wrapping from the last point to index 0; ignored while
	 * already moving.
	 */
	public void nextTarget()
	{
		// only when there is more than one path point
		if (path.length > 1)
		{
			if (!moving)
			{
				targetIndex= (targetIndex + 1) % path.length;
				moving= true;
				marked= false;
			}
		}
	}

	/**
	 * armed is cleared first, so it survives only a press that lands on the launcher in mode 0. In
	 * mode 0, a press on another path point starts a move there; any press that is not on the
	 * launcher aims.
	 */
	public void onPress(int mouseX, int mouseY)
	{
		armed=false;

		if (moving || spinning)
			return;

		// press another path point to move there
		if (mode == 0 && path.length > 1)
		{
			for (int i = 0; i < path.length; i++)
			{
				if (!(targetIndex == i) && withinRadius(mouseX, mouseY, path[i].x, path[i].y, shooterBitmap.getWidth()/2))
				{
					targetIndex= i;
					moving= true;
					marked= false;
					return;
				}
			}
		}

		if (mode==0 && withinRadius(mouseX, mouseY, posX, posY, shooterBitmap.getWidth()/2))
			armed=true;
		else
			aimAt(mouseX, mouseY);
	}

	/**
	 * Re-aims while the drag is off the launcher, dropping any armed swap. In other modes it also
	 * re-aims on the launcher, because armed is never set there.
	 */
	public void onDrag(int mouseX, int mouseY)
	{
			if (moving || spinning)
				return;

			if ( (!withinRadius(mouseX, mouseY, posX, posY, shooterBitmap.getWidth()/2)) || (mode!= 0 && !armed))
			{
				if (armed)
					armed= false;

				aimAt(mouseX, mouseY);
			}

	}

	/**
	 * Indices outside 0..4 set colorIndex but keep the previous marker color.
	 */
	public void setColorIndex(int index)
	{
			colorIndex = index;
			switch (index)
			{
				case 0:
					paint.setColor(0xFFFF0000);
					break;
				case 1:
					paint.setColor(0xFFFFFF00);
					break;
				case 2:
					paint.setColor(0xFF0000FF);
					break;
				case 3:
					paint.setColor(0xFF00FF00);
					break;
				case 4:
					paint.setColor(0xFFFF00FF);
					break;
			}
		}

	/**
	 * The launch animation spans three calls after a shot: the new shot grows from scale 0.4
	 * through 0.6 to 0.8 while sliding from 6/9 to 8/9 of the way out. The call that raises
	 * flashStep to 2 offsets the launcher away from the shot by an eighth of the offset. The call
	 * that raises it to 4 resets the shot's scale and position.
	 */
	public void draw(Canvas g)
	{
		float cx, cy;
		float size;

		cx= posX;
		cy= posY;
		if (flashStep != 0)
		{
			// animate the new shot growing out of the shooter
			size = (float)(.2 + flashStep * .2);
			shot.setScale(size);
			shot.setPosition((cx + (targetX-posX) * (5+flashStep) / 9.0f), (cy + (targetY-posY)  * (5+flashStep) / 9.0f));

			flashStep++;

			// on the second frame, draw the shooter recoiled away from the shot
			if (flashStep == 2)
			{
				cx+= (cx - targetX) / 8;
				cy+= (cy - targetY) / 8;
			}

			// at end of animation
			else
				if (flashStep > 3)
				{
					flashStep= 0;
					showEyes= false;
					shot.resetScale();

					shot.setPosition( targetX, targetY );
				}
		}

		if (marked)
		{
			// Draws the color marker as a 16-pixel square, 3/5 of the offset behind the center,
			// opposite the shot.
			float markX= cx - offsetX * 3 / 5;
			float markY= cy - offsetY * 3 / 5;
			g.drawRect(markX-8,markY-8, markX+8,markY+8, paint);
		}

		float shooterAngle = this.angle;

		if (spinning)
		{
			// Adds 30 degrees per spin tick.
			shooterAngle+= 30*spinTime;
		}

		// The translate puts the bitmap's center at (cx, cy), and the rotation pivots about that
		// center.
		matrix.setTranslate(cx - shooterBitmap.getWidth()/2, cy - shooterBitmap.getHeight()/2);
		matrix.postRotate(shooterAngle, cx, cy);
		g.drawBitmap(shooterBitmap, matrix, null);

		// draw the eyes over the shooter
		if (showEyes)
		{
			matrix.setTranslate(cx-24, cy-14);
			matrix.postRotate(shooterAngle, cx, cy);
			g.drawBitmap(eyeBitmap, matrix, null);
			matrix.setTranslate(4+cx, cy-14);
			matrix.postRotate(shooterAngle, cx, cy);
			g.drawBitmap(eyeBitmap, matrix, null);
		}

		// draw the loaded shot
		if (marked)
		{
			shot.draw(g);
		}
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	/**
	 * A request to show the marker is ignored while moving; update sets it on arrival.
	 */
	public void setMarked( boolean marked )
	{
		if (!(marked && moving))
			this.marked= marked;
	}

	public void spin()
	{
		if (!spinning)
		{
			spinning = true;
			marked = false;

			spinTime = 0;
		}
	}

	/**
	 * Picks a random direction at speed 16 for tumble; the byte casts truncate, so angle 0 gives
	 * (16, 0).
	 */
	public void randomizeVelocity()
	{
		marked= false;
		float a= (float)(Utils.randomFloat()*Math.PI*2);
		velX= (byte)(16* Math.cos(a));
		velY= (byte)(16* Math.sin(a));
	}

	/**
	 * Each call increments spinTime. Once its old value exceeds 12, the launcher moves by the
	 * tumble velocity and turns 60 degrees. spin resets spinTime to 0.
	 */
	public void tumble()
	{
		if (spinTime++ > 12)
		{
			posX+= velX;
			posY+= velY;
			angle+= 60;
		}
	}
}
