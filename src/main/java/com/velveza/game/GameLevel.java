/*
 * Runs one level of a ball-chain shooter. It reads the level's paths, decorations, hidden ranges,
 * shooter and monster paths and wall from a binary asset, then moves the ball chains along those
 * paths each frame, steps the shots against them and draws everything in layers. The field state
 * drives the flow: 1 plays the star intro, 2 is live play, and 3 marks a pause that keeps the
 * earlier value in savedState. Whenever a dialog is open, onUpdate does nothing and touches go to
 * the dialog. The constructor must fix viewHeight and verticalOffset before loadLevel, because
 * every path coordinate is shifted by verticalOffset.
 */
package com.velveza.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.velveza.base.GameView;
import com.velveza.base.Layer;
import com.velveza.base.MenuButton;
import com.velveza.base.MenuPanel;
import com.velveza.base.Prefs;
import com.velveza.base.SelectionListener;
import com.velveza.base.SoundManager;
import com.velveza.base.TileSet;
import com.velveza.base.Utils;
import com.velveza.zumafrog.R;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public final class GameLevel extends Layer implements SelectionListener {
	private MenuPanel dialog;
	private Destination[] endpoints;
	private int waveCounter;
	private ScoreBoard scoreBoard;
	private List projectiles;
	private boolean finished;
	private int lastShotFrame;
	private boolean touchHandled;
	private double[] tmpPoint;
	private Rect wallRect;
	private MenuButton pauseButton;
	private boolean cleared;
	private byte shotSteps;
	private List effects;
	private Bitmap background;
	private Shooter shooter;
	private int state, savedState, frameCount, spawnStep;
	private boolean gameOver;
	private boolean launched;
	private int soundId;
	private String titleText;
	private int titleOffset;
	private Monster monster;
	private List sprites;
	private BallPath[] paths;
	private Track[] chains;
	private int pendingBalls;
	private Assets assets;
	private Paint paint;
	public static int viewWidth = 360;
	public static int viewHeight;
	public static int levelIndex = 1;
	private int baseSpeed;
	private StaticImage[] decorations;
	private int behindCount, frontCount, specialCount;
	private short[] hiddenRanges;
	private TileSet tileSet;
	private float pathScale;
	static int topOffset;
	private int verticalOffset;
	/**
	 * The id doubles as the region id that onRegionClick receives: 3 opens the pause menu and 5
	 * acts as back. The bitmap is reloaded only when the id actually changes, and any other id
	 * keeps the old bitmap.
	 */
	private void setButtonState(byte i) {
		if (pauseButton.getId() != i) {
			pauseButton.setId(i);
			switch (i) {
			case 3:
				pauseButton.setBitmap(Utils.loadBitmap("ui/pause.png"));
				break;
			case 5:
				pauseButton.setBitmap(Utils.loadBitmap("ui/back2.png"));
				break;
			case 6:
				pauseButton.setBitmap(Utils.loadBitmap("ui/ok.png"));
			}
		}
	}

	/**
	 * Shift binds looser than minus, so the left edge is (viewWidth - 320) >> 1, which is (360 -
	 * 320) / 2 = 20. "yes" reports yesId and "no" reports 8, and 8 reopens the pause menu.
	 */
	private void showConfirm(String title, int yesId) {
		dialog = new MenuPanel(tileSet, viewWidth - 320 >> 1, viewHeight
				- 348 >> 1, 320, 348, assets.fonts[6], assets.fonts[5],
				title, 4);
		dialog.setLines(new String[] { "Are you sure?",
				"You will need to restart", "this level." });
		dialog.setSubOptions(new String[] { "yes", "no" }, new int[] { yesId, 8 });
		dialog.setListener(this);
	}

	/**
	 * Reserves a top bar of 50 scaled pixels and fixes the logical view at 360 wide. Level data is
	 * authored 580 tall, so the usable height in view units is clamped to 500..580 and the excess
	 * is cropped evenly through verticalOffset. Example: if fv is 540, then viewHeight is 540 and
	 * verticalOffset is (580 - 540) >> 1 = 20.
	 */
	public GameLevel(GameView view) {
		super(view);
		state = 1;
		projectiles = new ArrayList();
		assets = new Assets();
		scoreBoard = new ScoreBoard(assets);
		tmpPoint = new double[3];
		shotSteps = 9;
		effects = new ArrayList();
		sprites = new ArrayList(32);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		tileSet = new TileSet();
		topOffset = (int) (50.0F * Utils.scale);
		int height = screenHeight - topOffset;
		zoomed = true;
		scaleX = (float) screenWidth / viewWidth;
		float fv = (float) height / scaleX;
		if (fv < 500F) {
			viewHeight = 500;
			verticalOffset = 580 - viewHeight >> 1;
		} else if (fv > 580) {
			viewHeight = 580;
			verticalOffset = 0;
		} else {
			viewHeight = (int) Math.ceil(fv);
			verticalOffset = 580 - viewHeight >> 1;
		}
		// When fv falls outside the clamp, scaleY differs from scaleX and the view is stretched
		// vertically to fill the screen.
		scaleY = (float) height / viewHeight;
		// The matrix maps view units to screen pixels and pushes everything below the top bar.
		matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		matrix.postTranslate(0, topOffset);
		pauseButton = new MenuButton(999, null, null, 0, viewHeight - 48,
				null);
		setButtonState((byte) 3);
		addRegion(pauseButton);

		// Assets must be loaded before loadLevel, because the tracks and the shooter take them.
		assets.loadAll();
		loadLevel();
	}

	// moves the shot step by step and stops at the first thing it hits
	private boolean moveShot(Shot ball) {
		boolean stopped = false;
		// Moves the shot one sub-step at a time, shotSteps times per frame, and runs every hit
		// test after each sub-step, not once per frame.
		for (int step = 0; step < shotSteps; step++) {
			ball.move();
			if (ball.getX() < -16 || ball.getY() < -16
					|| ball.getX() > viewWidth + 16
					|| ball.getY() > viewHeight + 16) {
				stopped = true;
				break;
			}
			if (monster != null && monster.onHit(ball.getX(), ball.getY())) {
				stopped = true;
				break;
			}
			if (wallRect != null) {
				Rect r = wallRect;
				int x = ball.getX();
				int y = ball.getY();
				// This is a cross-shaped test. Inside the wall's horizontal span, y may overshoot
				// top or bottom by 16; otherwise x may overshoot left or right by 16. Example with
				// r = (100,100,200,150): (150,90) hits, but (90,90) misses because 90 is not
				// between 100 and 150.
				if (x > r.left && x < r.right ? y > r.top - 16
						&& y < r.bottom + 16 : y > r.top && y < r.bottom
						&& x > r.left - 16 && x < r.right + 16) {
					effects.add(new StripAnimation(assets, ball.getX(), ball
							.getY(), ball.getColor()));
					SoundManager.playSound(SoundManager.sndBallClick);
					stopped = true;
					break;
				}
			}
			// Each chains[i] heads a linked list of track segments joined by next. The first
			// segment whose hitBall returns true ends the shot and both loops.
			loop: for (int i = 0; i < chains.length; i++) {
				Track chain2 = chains[i];
				while (true) {
					if (chain2.hitBall(ball)) {
						SoundManager.playSound(SoundManager.sndBallClick);
						stopped = true;
						break loop;
					}
					if ((chain2 = chain2.next) == null)
						break;
				}
			}
			if (stopped)
				break;
		}
		return stopped;
	}

	/**
	 * Resets per-level state, then reads the .sc file strictly in order: one skipped byte,
	 * background id, paths, decoration counts and records, hidden ranges, shooter path, monster
	 * path, wall. Any exception is only printed, so the fields read before it stay set.
	 */
	private void loadLevel() {
		sprites.clear();
		effects.clear();
		scoreBoard.reset();
		paths = null;
		chains = null;
		endpoints = null;
		gameOver = false;
		cleared = false;
		finished = false;
		launched = false;
		spawnStep = 0;
		// Level 10 gives (10 >> 2) + 32 = 34.
		baseSpeed = (levelIndex >> 2) + 32;
		if (background != null) {
			background.recycle();
			background = null;
		}
		try {
			DataInputStream in = new DataInputStream(
					context.getAssets().open("lv/" + levelIndex + ".sc"));
			in.read();
			Bitmap bg = Bitmap.createBitmap(screenWidth, screenHeight
					- topOffset, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bg);
			canvas.setDrawFilter(Utils.drawFilter);
			Bitmap tmp = Utils.loadBitmap("lv/s" + in.readShort() + ".jpg");
			// Takes the centred slice of the background whose height matches viewHeight out of
			// 580. Example: a 1160-high image with viewHeight 540 gives h = 1080 and y = 40.
			// pathScale then maps that slice to the screen height.
			int h = (int) Math
					.ceil((float) viewHeight * tmp.getHeight()
							/ 580);
			h = Math.min(h, tmp.getHeight());
			int y = tmp.getHeight() - h >> 1;
			canvas.drawBitmap(tmp, new Rect(0, y, tmp.getWidth(), y + h),
					new Rect(0, 0, screenWidth, screenHeight - topOffset), null);
			pathScale = (float) (screenHeight - topOffset) / h;
			tmp.recycle();
			background = bg;
			int num = in.readByte();
			paths = new BallPath[num];
			chains = new Track[num];
			endpoints = new Destination[num];
			int plen = 0;
			for (int i = 0; i < num; ++i) {
				int numpoints = in.readShort();
				Point[] path = new Point[numpoints];
				for (int j = 0; j < numpoints; ++j) {
					int px = in.readShort();
					// Shifts y by verticalOffset so authored coordinates line up with the cropped
					// view.
					int py = in.readShort() - verticalOffset;
					path[j] = new Point(px, py);
				}
				paths[i] = new BallPath(path, levelIndex);
				chains[i] = new Track(assets, paths[i], 0);
				// Positions are in path units shifted left by 6, so this samples the path's last
				// point into tmpPoint.
				paths[i].getPoint((int) (paths[i].getLength()) << 6, tmpPoint);
				// Path 0 always gets an endpoint. Any other path gets one only when its end is not
				// near path 0's endpoint, so endpoints entries can be null and onDraw checks for
				// that.
				if (i == 0
						|| !Utils.isNear(endpoints[0].getX(), endpoints[0]
								.getY(), tmpPoint[0], tmpPoint[1]))
					endpoints[i] = new Destination(path[path.length - 1],
							tmpPoint[2]);
				plen += paths[i].getLength();
			}

			// Level 10 with a total length of 1200: 10^1.1 * 10 ≈ 125.9, plus 1200 / 12 = 100
			// (integer division), plus 60 gives 285.
			scoreBoard.goal = (int) (Math.pow(levelIndex, 1.1) * 10 + plen
					/ 12 + 60);
			// Decorations with index below behindCount are drawn under the balls. Indices up to
			// frontCount are drawn between the hidden-ball pass and the chains, and the rest are
			// drawn last.
			behindCount = in.read();
			frontCount = in.read();
			num = in.read();
			decorations = new StaticImage[num];
			for (int i = 0; i < decorations.length; ++i) {
				short type = in.readShort();
				// Decoration positions are converted to screen pixels here, rounded by adding 0.5,
				// so onDraw draws them with no matrix.
				int px = (int) (in.readShort() * scaleX + 0.5d);
				int py = (int) ((in.readShort() - verticalOffset) * scaleY + 0.5d + topOffset);
				decorations[i] = new StaticImage(Utils.loadScaledBitmap("lv/p"
						+ type + ".png", scaleX, pathScale), px, py);
			}

			num = in.read();
			// Each hidden range takes three shorts: path index, then min and max path position.
			specialCount = num * 3;
			hiddenRanges = new short[num * 3];
			int k = 0;
			for (int i = 0; i < num; ++i) {
				hiddenRanges[k++] = (short) in.read();
				hiddenRanges[k++] = in.readShort();
				hiddenRanges[k++] = in.readShort();
			}

			int mark = in.read();
			int numpoints = in.read();
			Point[] path = new Point[numpoints];
			for (int i = 0; i < path.length; ++i) {
				int px = in.readShort();
				int py = in.readShort() - verticalOffset;
				path[i] = new Point(px, py);
			}
			if (shooter == null)
				shooter = new Shooter(assets);
			shooter.setMarked(false);
			shooter.setPath(path, mark);

			// A monster path is present only if its point count is non-zero. In that case the goal
			// is halved.
			num = in.read();
			if (num > 0) {
				monster = new Monster(shooter);
				path = new Point[num];
				for (int i = 0; i < path.length; ++i) {
					int px = in.readShort();
					int py = in.readShort() - verticalOffset;
					path[i] = new Point(px, py);
				}
				monster.setPath(path);
				scoreBoard.goal = scoreBoard.goal >> 1;
			}
			// Each wall record gives x, y, width and height. Each later record replaces wallRect,
			// so only the last one is used.
			wallRect = null;
			num = in.read();
			for (int i = 0; i < num; ++i) {
				short x = in.readShort();
				int y2 = in.readShort() - verticalOffset;
				wallRect = new Rect(x, y2,
						x + in.readShort(),
						y2 + in.readShort());
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SoundManager
				.playMusic(levelIndex < 6 ? R.raw.s0
						: levelIndex < 14 ? R.raw.s1
								: levelIndex < 24 ? R.raw.s2
										: levelIndex < 36 ? R.raw.s3
												: levelIndex < 50 ? R.raw.s4
														: R.raw.s5);
		state = 1;
		titleText = "level " + levelIndex;
	}

	/**
	 * Prepends random balls to every chain until its head position reaches -2048. Before launch, a
	 * ball repeats the chain's dominant colour when Utils.randomIndex(levelIndex + 36) is below
	 * 12.
	 */
	private void fillChains() {
		int maxCount = levelIndex + 36;
		for (int i = 0; i < chains.length; i++) {
			Track chain2 = chains[i];
			while (chain2.position > -2048) {
				int kind = !launched && Utils.randomIndex(maxCount) < 12 ? chain2
						.getDominantColor() : Utils.randomBelow(5);
				chain2.addItem(new Ball(assets, kind));
			}
		}
	}

	private void advanceChains() {
		// Chains move at 2048 once the level is cleared or lost, so the remaining balls run off
		// quickly.
		int speed = cleared || gameOver ? 2048 : baseSpeed;
		pendingBalls = 0;
		for (int i = 0; i < chains.length; ++i) {
			Track chain2 = chains[i];
			chain2.targetSpeed = speed;
			int progress = chain2.getEndPosition() >> 6;
			int plen = (int) (paths[i].getLength());
			if (progress < plen) {
				// Adds a bonus from 0 to 64 that shrinks as the chain advances. Example: plen 1000
				// and progress 250 give (750 << 6) / 1000 = 48.
				int base = ((plen - progress) << 6) / plen;
				chain2.targetSpeed += base;
			}

			chain2.update(null);
			// Clears matches on every segment and sums what is left into pendingBalls. The fill
			// and shooter-colour logic read this total.
			do {
				chain2.removeMatches(effects, scoreBoard);
				pendingBalls += chain2.count();
				chain2 = chain2.next;
			} while (chain2 != null);
			// The level is lost as soon as any chain's end runs more than 8 units past its path
			// length.
			if (!gameOver
					&& (chains[i].getEndPosition() >> 6) > paths[i].getLength() + 8) {
				gameOver = true;
				shooter.randomizeVelocity();
				SoundManager.playSound(SoundManager.sndFail);
			}
		}

		if (gameOver) {
			// The game-over dialog waits until no non-empty segment is still on its path. After
			// that, finished stops the check from running again.
			if (finished)
				return;

			finished = true;
			outer: for (int l = 0; l < paths.length; l++) {
				Track chain2 = chains[l];
				do {
					if (chain2.count() > 0
							&& (chain2.position >> 6) < paths[l].getLength()) {
						finished = false;
						break outer;
					}
				} while ((chain2 = chain2.next) != null);
			}
			if (finished) {
				dialog = new MenuPanel(tileSet, viewWidth - 280 >> 1,
						viewHeight - 296 >> 1, 280, 296, assets.fonts[6],
						assets.fonts[5], "level " + levelIndex, 11);
				dialog.setLines(new String[] { "Game over.", "" });
				dialog.setSubOptions(new String[] { "try again" },
						new int[] { 12 });
				dialog.setListener(this);
				setButtonState((byte) 5);
			}
			return;
		}
		// Launch phase: a chain starts at 2304 and, once its end passes maxShift, slows to 4/5 of
		// its speed each frame. While any chain stays above baseSpeed + 384, launched is reset to
		// false. A chain at or below that limit is set to baseSpeed.
		if (!launched) {
			launched = true;
			Track chain2;
			for (int i = 0; i < chains.length; i++) {
				chain2 = chains[i];
				int speed2 = chains[i].getEndPosition() > paths[i].maxShift ? chains[i]
						.getSpeed() * 4 / 5
						: 2304;
				if (speed2 > baseSpeed + 384)
					launched = false;
				else
					speed2 = baseSpeed;
				do {
					chain2.setSpeed(speed2);
					chain2 = chain2.next;
				} while (chain2 != null);
			}
			fillChains();
			if (launched) {
				titleText = null;
				SoundManager.stopSound(soundId);
			}
		} else if (scoreBoard.progress < scoreBoard.goal) {
			fillChains();
		} else if (pendingBalls == 0) {
			if (cleared)
				return;

			int lv = Prefs.readInt("lv", levelIndex);
			if (levelIndex + 1 > lv) {
				Prefs.writeInt("lv", levelIndex + 1);
			}

			cleared = true;
			finished = false;
			waveCounter = 0;
		}
	}

	/**
	 * The first call lays 28 stars per path, 18 units apart. Each star is pre-stepped ceil((28 -
	 * spawnStep) / 2) times, so nearer stars start further into their animation. Every later call
	 * adds two more stars per path, until one passes its path's end and play switches to state 2.
	 */
	private void spawnIntro() {
		if (spawnStep == 0) {
			while (spawnStep < 28) {
				for (int j = 0; j < paths.length; j++) {
					paths[j].getPoint(spawnStep * 18 << 6, tmpPoint);
					BounceAnimation sprite = new BounceAnimation(
							assets.starEffect, (int) tmpPoint[0],
							(int) tmpPoint[1], 7, true);
					sprites.add(sprite);
					int k = 28;
					while (k > spawnStep) {
						sprite.step();
						k -= 2;
					}
				}
				spawnStep++;
			}
		} else {
			if (spawnStep == 30)
				SoundManager.playSound(SoundManager.sndGemVanishes);
			for (int i = 0; i < 2; i++) {
				int d = spawnStep * 18;
				for (int j = 0; j < paths.length; j++) {
					paths[j].getPoint(d << 6, tmpPoint);
					BounceAnimation sprite = new BounceAnimation(
							assets.starEffect, (int) tmpPoint[0],
							(int) tmpPoint[1], 7, true);
					sprites.add(sprite);
					if (d > paths[j].getLength()) {
						shooter.setMarked(true);
						state = 2;
						// The rolling sound's id is kept so that advanceChains can stop it once
						// launch completes.
						soundId = SoundManager
								.playSoundId(SoundManager.sndRolling);
						return;
					}
				}
				spawnStep++;
			}
		}
	}

	/**
	 * Option ids 100 to 103 come back through onRegionClick. Menu id 3 is what the back button
	 * checks to decide on a plain resume.
	 */
	private void showPauseMenu() {
		dialog = new MenuPanel(tileSet, viewWidth - 306 >> 1, viewHeight
				- 322 >> 1, 306, 322, assets.fonts[6], assets.fonts[5],
				"level " + levelIndex, 3);
		dialog.setOptions(new String[] { "RESUME", "MAIN MENU",
				"SOUND " + (SoundManager.soundEnabled ? "ON" : "OFF"), "QUIT" },
				new int[] { 100, 101, 102, 103 });
		dialog.setListener(this);
		setButtonState((byte) 5);
		SoundManager.pauseSound();
	}

	/**
	 * Only a pause entered through onExit sets state 3, so only that path restores savedState and
	 * the music. A dialog opened from the pause button freezes play by itself.
	 */
	private void resumeGame() {
		dialog = null;
		setButtonState((byte) 3);
		if (state == 3) {
			state = savedState;
			if (SoundManager.soundEnabled)
				SoundManager.resumeMusic();
		}
		if (SoundManager.soundEnabled)
			SoundManager.resumeSound();
	}

	@Override
	public final void onUpdate() {
		if (dialog != null)
			return;
		frameCount++;
		for (int i = 0; i < sprites.size(); ++i) {
			BounceAnimation e = (BounceAnimation) sprites.get(i);
			if (e.step()) {
				// Stepping back the index after a removal keeps the next sprite from being
				// skipped.
				sprites.remove(i);
				i--;
			}
		}
		scoreBoard.tick();
		switch (state) {
		case 1:
			spawnIntro();
			shooter.update();
			shooter.nextTarget();
			break;
		case 2:
			if (gameOver) {
				shooter.tumble();
			} else if (cleared) {
				// Bombs fire on every other frame, when waveCounter was even before the increment.
				// Each wave lands 2048 further along the path, and finished is reused to mean no
				// path had room for another bomb.
				if (!finished && waveCounter++ % 2 == 0) {
					finished = true;
					for (int i = 0; i < paths.length; i++) {
						int d = paths[i].startOffset + (waveCounter << 11) + 384;
						if ((d >> 6) < paths[i].getLength() - 12) {
							paths[i].getPoint(d, tmpPoint);
							BounceAnimation e = new BounceAnimation(
									assets.bombEffect, (int) tmpPoint[0],
									(int) tmpPoint[1], 9, false);
							sprites.add(e);
							scoreBoard.addPoints((int) tmpPoint[0],
									(int) tmpPoint[1] - 20);
							finished = false;
							SoundManager
									.playSound(SoundManager.sndBallsDestroyed1);
						}
					}
					if (finished) {
						scoreBoard.saveScore();
						// The best score is stored per level under "bs" plus the level number and
						// is updated only when the new score is higher.
						int score = Prefs.readInt("bs" + levelIndex, 0);
						if (scoreBoard.points > score) {
							score = scoreBoard.points;
							Prefs.writeInt("bs" + levelIndex, score);
						}
						setButtonState((byte) 5);
						dialog = new MenuPanel(tileSet, viewWidth - 340 >> 1,
								viewHeight - 356 >> 1, 340, 356,
								assets.fonts[6], assets.fonts[5], "level "
										+ levelIndex, 10);
						dialog.setListener(this);
						if (levelIndex < 60)
							dialog.setSubOptions(new String[] { "again", "next" },
									new int[] { 12, 11 });
						else
							dialog.setSubOptions(new String[] { "again", "quit" },
									new int[] { 12, 7 });
						dialog.setLines(new String[] {
								"Score : " + scoreBoard.points,
								"Best Score : " + score,
								"Max Combo : " + scoreBoard.maxCombo,
								"Max Chain : " + scoreBoard.maxHitCount });
					}
				}
			} else {
				if (launched) {
					if (monster != null) {
						// A dead monster spawns an explosion every third frame, at an offset of a
						// multiple of 5 starting from -30 on each axis.
						if (monster.isDead() && frameCount % 3 == 0) {
							int x = monster.getX();
							int y = monster.getY();
							x += Utils.randomRange(0, 12) * 5 - 30;
							y += Utils.randomRange(0, 12) * 5 - 30;
							BounceAnimation e = new BounceAnimation(
									assets.bombEffect, x, y, 9, false);
							sprites.add(e);
							SoundManager.playSound(SoundManager.sndBallsDestroyed1);
						}
						if (monster.updateAndCheckDone())
							monster = null;
					}
				}
				shooter.update();
			}
			advanceChains();
			for (int i = 0; i < projectiles.size(); ++i) {
				Shot projectile = (Shot) projectiles.get(i);
				if (moveShot(projectile)) {
					projectiles.remove(i);
					i--;
				}
			}
			// Iterating backwards lets finished effects be removed without skipping any.
			for (int i = effects.size() - 1; i >= 0; --i) {
				StripAnimation e = (StripAnimation) effects.get(i);
				if (e.advance())
					effects.remove(i);
			}
			break;
		}
	}

	@Override
	public final void onTouchDown(int x, int y) {
		// Removes the top bar's height, converted to view units, from y.
		y = (int) (y - topOffset / scaleY);
		if (dialog != null) {
			handleTouch(x, y, false);
			dialog.onPress(x, y);
		} else {
			if (state == 3 || gameOver || cleared)
				return;
			// Remembers whether the press landed on a button region, so the move and release that
			// follow do not aim or shoot.
			touchHandled = handleTouch(x, y, false);
			if (!touchHandled)
				shooter.onPress(x, y);
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// The background and decorations are already in screen pixels and are drawn without the
		// matrix. Balls, shots and the UI use the view matrix.
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(background, 0, topOffset, null);
		if (behindCount > 0) {
			canvas.setMatrix(null);
			for (int i = 0; i < behindCount; ++i)
				decorations[i].draw(canvas);
		}

		canvas.setMatrix(matrix);
		canvas.setDrawFilter(Utils.drawFilter);

		for (byte c = 0; c < chains.length; ++c) {
			Track chain2 = chains[c];
			if (endpoints[c] != null)
				endpoints[c].draw(canvas, (int) (paths[c].getLength() - (chain2
						.getEndPosition() >> 6)));

			do {
				List items = chain2.getItems();
				for (int i = 0; i < items.size(); ++i) {
					Ball ball = (Ball) items.get(i);
					boolean hidden = false;
					boolean special = false;
					short min = 0, max = 0;
					int p = ball.getPathPosition() >> 6;

					for (int k = 0; k < hiddenRanges.length; k += 3) {// hidden
																		// ranges
						if (hiddenRanges[k] == c) {
							min = hiddenRanges[k + 1];
							max = hiddenRanges[k + 2];
							// Negative positions count as 0, so balls still entering the path are
							// checked against ranges that start at 0.
							int v = p < 0 ? 0 : p;
							if (v >= min && v <= max) {
								special = k < specialCount;
								hidden = true;
								break;
							}
						}
					}
					// Balls just entering the path shrink. At p = 1 the shrink is 3.
					if (p < 4)
						ball.setShrink(4 - p);
					// Balls inside a hidden range are marked invisible for chain2.draw in the
					// later pass.
					ball.setVisible(hidden == false);
					if (hidden && !special) {
						if (p - min <= 2048 || max - p <= 2048)
							ball.draw(canvas);
						if (ball.getTarget() != null)
							ball.getTarget().draw(canvas);
					}
				}
			} while ((chain2 = chain2.next) != null);
		}
		if (frontCount > behindCount) {
			int i = behindCount;
			canvas.setDrawFilter(null);
			canvas.setMatrix(null);
			for (; i < frontCount; ++i)
				decorations[i].draw(canvas);
			canvas.setMatrix(matrix);
			canvas.setDrawFilter(Utils.drawFilter);
		}
		for (byte j = 0; j < chains.length; ++j) {
			Track chain2 = chains[j];
			do {
				chain2.draw(canvas);
			} while ((chain2 = chain2.next) != null);
		}
		if (frontCount < decorations.length) {
			int j = frontCount;
			canvas.setDrawFilter(null);
			canvas.setMatrix(null);
			for (; j < decorations.length; ++j)
				decorations[j].draw(canvas);
			canvas.setMatrix(matrix);
			canvas.setDrawFilter(Utils.drawFilter);
		}
		if (monster != null)
			monster.draw(canvas);

		for (int i = 0; i < projectiles.size(); ++i)
			((Shot) projectiles.get(i)).draw(canvas);
		shooter.draw(canvas);
		for (int i = 0; i < effects.size(); ++i)
			((StripAnimation) effects.get(i)).draw(canvas);
		scoreBoard.draw(canvas);
		for (int i = 0; i < sprites.size(); ++i)
			((BounceAnimation) sprites.get(i)).draw(canvas);
		if (titleText != null) {
			// The title is centred. After the intro it slides right by 21 each frame.
			int s = viewWidth - assets.fonts[6].measureText(titleText, 0) >> 1;
			if (state == 1)
				titleOffset = 0;
			else
				s += (titleOffset += 21);
			assets.fonts[6].drawText(canvas, titleText, s, viewHeight / 3);
		}
		if (dialog != null)
			canvas.drawColor(0xaa000000);
		if (dialog != null)
			dialog.draw(canvas);
		// Paints the top bar black in view units, from -topOffset / scaleY up to 0, covering
		// anything drawn above the view.
		canvas.drawRect(0, -topOffset / scaleY, viewWidth, 0, paint);
	}

	@Override
	public final void onExit() {
		// Pauses only once: repeated exits keep the first savedState instead of overwriting it
		// with 3.
		if (state != 3) {
			savedState = state;
			state = 3;
			SoundManager.pauseMusic();
			SoundManager.pauseSound();
			if (dialog == null)
				showPauseMenu();
		}
	}

	@Override
	public final void onRegionClick(int id) {
		switch (id) {
		case 3:
			showPauseMenu();
			break;
		// The back button's meaning depends on the open dialog. A confirm panel (4) returns to the
		// pause menu, the pause menu (3) resumes, and any other panel leaves through
		// setPendingState(3), the same path as confirming the main menu.
		case 5:
			if (dialog != null) {
				id = dialog.getMenuId();
				if (id == 4) {
					showPauseMenu();
				} else if (id == 3)
					resumeGame();
				else {
					SoundManager.stopLastSound();
					setPendingState(3);
				}
			} else
				resumeGame();
			break;
		case 100:
			resumeGame();
			break;
		case 101:
			showConfirm("main menu?", 9);
			break;
		case 103:
			showConfirm("quit game?", 7);
			break;
		case 102:
			SoundManager.toggleSound();
			// The label is refreshed in place, so the menu shows the new sound setting without
			// being rebuilt.
			dialog.setOptionText(id, "SOUND " + (SoundManager.soundEnabled ? "ON" : "OFF"));
			break;
		case 12:
			dialog = null;
			setButtonState((byte) 3);
			loadLevel();
			break;
		case 9:
			SoundManager.stopLastSound();
			setPendingState(3);
			break;
		case 8:
			showPauseMenu();
			break;
		case 7:
			SoundManager.pauseMusic();
			System.exit(0);
			break;
		case 11:
			// Levels stop at 60, which matches the result dialog offering quit instead of next
			// there.
			levelIndex = Math.min(levelIndex + 1, 60);
			dialog = null;
			setButtonState((byte) 3);
			loadLevel();
			break;
		}
	}

	@Override
	public final void onTouchMove(int x, int y) {
		y = (int) (y - topOffset / scaleY);
		if (dialog != null) {
			handleTouch(x, y, false);
			dialog.onHover(x, y);
		} else {
			// A drag that began on a button region never reaches the shooter.
			if (state == 3 || gameOver || cleared || touchHandled)
				return;
			shooter.onDrag(x, y);
		}
	}

	@Override
	public final void onBack() {
		// With a dialog open, back behaves exactly like pressing button id 5.
		if (dialog == null)
			showPauseMenu();
		else
			onRegionClick(5);
	}

	@Override
	public final void onTouchUp(int x, int y) {
		y = (int) (y - topOffset / scaleY);
		if (dialog != null) {
			if (!handleTouch(x, y, true))
				dialog.onRelease(x, y);
		} else if (touchHandled && handleTouch(x, y, true))
			;
		else {
			if (gameOver || cleared) {
				if (dialog != null && dialog.contains(x, y)) {
					dialog = null;
					if (cleared)
						levelIndex++;
					loadLevel();
				}
				return;
			}
			// Shots are allowed only in live play and at least 4 frames after the previous one.
			if (!gameOver && state == 2 && frameCount - lastShotFrame > 3) {
				Shot proj = shooter.shoot(x, y);
				if (proj != null) {
					SoundManager.playSound(SoundManager.sndFireball);
					lastShotFrame = frameCount;
					projectiles.add(proj);
					// When fewer than 12 balls remain, the next shot colour is copied from a
					// random remaining ball. p walks through all segments in order: with counts 3
					// and 5 and p = 4, it picks index 1 of the second segment.
					if (pendingBalls > 0 && pendingBalls < 12) {
						int p = Utils.randomBelow(pendingBalls);
						loop: for (byte i = 0; i < chains.length; i++) {
							Track chain2 = chains[i];
							do {
								if (p < chain2.count()) {
									int b = chain2.getItemColor(p);
									shooter.setColorIndex(b);
									break loop;
								}
								p -= chain2.count();
							} while ((chain2 = chain2.next) != null);
						}
					}

				}
			}
			// Resets after each release so the next press decides again whether it hit a button.
			touchHandled = false;
		}
	}
}
