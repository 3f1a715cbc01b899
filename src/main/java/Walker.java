/*
 * Moves, animates and times a player sprite over the scrolling Board. Position is kept in screen
 * pixels: originX is the sprite's left edge and originY its feet. computeCell turns that position
 * into grid cells, and phase counts speed-sized steps within a 12-pixel cell, with 0 meaning
 * aligned. Direction codes are 0 down, 1 left, 2 up, 3 right. Effect timers store a start time,
 * with 0 meaning off.
 */
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Walker
{
	public int originX = 14;
	public int originY = 32;
	
	/**
	 * Height of each direction's row in walkerImage; the constructor stacks rows with a 1-pixel
	 * gap, giving offsets 0, 13, 26.
	 */
	public static final int[] rowHeights = {12, 12, 12};
	public int[] offsets;
	public static final int[] walkFrames = {0, 1, 2, 1};
	public static final int[] stepDelays = {100, 100, 100, 100};

	public int direction = 3;
	public int frame = 1;
	
	public int mode = 1;
	public int step = -1;
	
	public int currentRow = 0;
	public int currentCol = 1;
	public int targetRow = 0;
	public int rightCol = 1;
	
	public int phase = 0;
	
	public boolean moving;
	
	public static int score = 0;

	public boolean visible;
	public int lives = 3;	
	public int bombRange = 2;
	
	public BombBlast bomb;
	
	public static Image walkerImage;
	public static Image shieldImage;
	
	public int speed = 3;
	/**
	 * Steps per 12-pixel cell: 4 at speed 3, 2 at speed 6; speed must divide 12 for phase 0 to
	 * land on cell edges.
	 */
	public int cycle = 12 / speed;
	
	public long modeStart;
	public long modeElapsed;
	public long hitStart;
	public long rangeStart;
	public long shieldStart;
	public long speedStart;
	
	private Board board;
	
	public void advance(long delta)
	{
		// Start times move forward by delta ms so the gap isn't counted; zero starts are left
		// alone because 0 means off.
		modeStart += delta;
		
		if (hitStart != 0)
			hitStart += delta;
		
		if (rangeStart != 0)
			rangeStart += delta;
		
		if (shieldStart != 0)
			shieldStart += delta;
		
		if (speedStart != 0)
			speedStart += delta;
	}
	
	public Walker(Board b)
	{
		if (board == null) board = b;
		
		offsets = new int[rowHeights.length];
		offsets[0] = 0;
		for (int i = 1; i < offsets.length; i++) offsets[i] = offsets[i - 1] + rowHeights[i] + 1;
	
		modeStart = System.currentTimeMillis();
		bomb = new BombBlast(b);
		speedNormal();
		// score is static and is zeroed here but not in reset.
		score = 0;
	}

	public void reset()
	{
		originX = 14;
		originY = 32;
		direction = 0;
		frame = 1;
		mode = 1;
		step = -1;
		currentRow = 0;
		currentCol = 1;
		rightCol = 1;
		targetRow = 0;
		lives = 3;
		phase = 0;
		bombRange = 2;
		speed = 3;
		cycle = 12 / speed;
		modeStart = System.currentTimeMillis();
		modeElapsed = 0;
		hitStart = 0;
		rangeStart = 0;
		shieldStart = 0;
		speedStart = 0;
		moving = false;
		bomb  = new BombBlast(board);
	}
	
	public final static void releaseImages()
	{
		walkerImage = shieldImage = null;
		BombBlast.releaseImages();
	}
	
	public boolean isOpposite(int button)
	{
		if ((((direction == 3) && (button == 1)) || ((direction == 1) && (button == 3))) ||
			(((direction == 0) && (button == 2)) || ((direction == 2) && (button == 0))))
			return true;
		else return false;
	}
	
	public void turn(int button)
	{
		if (isAligned())
		{
			moving = false;
			direction = button;
		}
		else
		{
			if (!moving)
			{
				if (isOpposite(button))
				{
					direction = button;
					// Reversing mid-cell mirrors the progress: with cycle 4 and phase 1, phase
					// becomes 3, so one step back reaches phase 0 at the cell just left.
					phase = (cycle - phase) % cycle;
				}
			}
		}
	}
	
	public void update(int action)
	{
		modeElapsed = System.currentTimeMillis() - modeStart;
		// The mode only changes once the current frame's delay has run out and the sprite is
		// aligned.
		if (modeElapsed > stepDelays[frame])
		{
			if (mode != action && isAligned())
			{
				mode = action;
				modeStart = System.currentTimeMillis();
				step = -1;
			}
		}
		
		switch (mode)
		{
			case 0:
				if (modeElapsed > stepDelays[frame])
				{
					modeStart = System.currentTimeMillis();
					step = ++step % 4;
					frame = walkFrames[step];
				}
				break;
			case 1:
				frame = mode;
				break;
			case 2:
				frame = 1;
				// Only one bomb exists at a time; a new one goes at the current cell with the
				// current range.
				if (!bomb.active)
				{
					bomb.start(originX, originY, 8, bombRange, currentRow, currentCol);
					bomb.countNeighbours();
					
					SoundManager.stopAll();
					SoundManager.playSound(2);
				}
				break;
		}
		
		if (hitStart != 0)
		{
			long difference = System.currentTimeMillis() - hitStart;
			if (difference > 2000)
				hitStart = 0;
		}
	
		if (bomb.active) bomb.update();
	}
	
	public void updateVisibility()
	{
		// blinks while the recovery after a hit is running
		if (hitStart != 0 && (hitStart == 0 || (System.currentTimeMillis() - hitStart) % 300 <= 100))
		{
			// Hidden for the first 100 ms of every 300 ms since the hit.
			visible = false;
		}
		else
		{
			visible = true;
		}
	}
	
	public void paint(Graphics g, DirectGraphics d)
	{		
		if (visible)
		{
			switch (direction)
			{
				case 0:
					g.setClip(originX, originY - rowHeights[direction], 8, rowHeights[direction]);
					g.drawImage(walkerImage, originX - 8 * frame, originY - rowHeights[direction] - offsets[direction], Graphics.TOP|Graphics.LEFT);
				break;
				
				case 2:
					g.setClip(originX, originY - rowHeights[direction], 8, rowHeights[direction]);
					g.drawImage(walkerImage, originX - 8 * frame, originY - rowHeights[direction] - offsets[direction], Graphics.TOP|Graphics.LEFT);
					break;
				
				case 1:
					g.setClip(originX, originY - rowHeights[direction], 8, rowHeights[direction]);
					g.drawImage(walkerImage, originX - 8 * frame, originY - rowHeights[direction] - offsets[direction], Graphics.TOP|Graphics.LEFT);
					break;
					
				case 3:
					// Facing right reuses the left-facing row mirrored, so the frame column is
					// mirrored too: frame 0 uses column 2.
					g.setClip(originX, originY - rowHeights[1], 8, rowHeights[1]);
					d.drawImage(walkerImage, originX - 8 * (3 - frame - 1), originY - rowHeights[1] - offsets[1], Graphics.TOP|Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					break;
			}
			
			g.setClip(0, 0, 128, 128);
			
			if (shieldStart != 0)
			{
				g.drawImage(shieldImage, originX + 4, originY - 6, Graphics.HCENTER|Graphics.VCENTER);
			}
		}
		
		if (bomb.active) bomb.paint(g);
	}
	
	public void move()
	{
		switch (direction)
		{
		case 0:
			// Each direction is clamped to the screen box x 14..106, y 32..128; a clamped step
			// does not advance phase.
			originY += speed;
			
			if (originY > 128)
			{
				originY = 128;
				return;
			}
			advancePhase();
			break;
			
		case 1:
			originX -= speed;
			
			if (originX < 14)
			{
				originX = 14;
				return;
			}
			advancePhase();
			break;
			
		case 2:
			originY -= speed;
			
			if (originY < 32)
			{
				originY = 32;
				return;
			}
			advancePhase();
			break;
			
		case 3:
			originX += speed;
			
			if (originX > 106)
			{
				originX = 106;
				return;
			}
			advancePhase();
			break;
		}
	}
	public void advancePhase()
	{
		phase = (phase + 1) % cycle;
	}
	
	public boolean isBlocked()
	{
		switch (direction)
		{
			case 0:
				if (currentRow < 8)
				{
					// Moving down is blocked by a filled cell below either covered column, but
					// only when not straddling two rows.
					if ((board.grid[currentRow + 1][currentCol] != 0 || board.grid[currentRow + 1][rightCol] != 0) && targetRow == currentRow)
					{
						return true;
					}
				}
				break;

			case 1:
				if (currentCol > 0)
				{
					// Blocks when a cell left of currentCol is filled and the step leaves under 2
					// pixels to that column's left edge: offsetX 0, originX 26, speed 3, column 2
					// gives 26-3-24=-1.
					if ((board.grid[targetRow][currentCol - 1] != 0 || board.grid[currentRow][currentCol - 1] != 0) && Math.abs(board.offsetX) + originX - speed - currentCol * 12 < 2)
						return true;
				}
				break;

			case 2:
				if (targetRow > 0)
				{
					if ((board.grid[targetRow-1][currentCol] != 0 || board.grid[targetRow-1][rightCol] != 0) && targetRow == currentRow)
					{
						return true;
					}
				}
				break;

			case 3:
				if (rightCol < 15)
				{
					// Mirror test on the right: the right edge (originX+8) plus the step must stay
					// at least 2 pixels short of column rightCol+1.
					if ((board.grid[targetRow][rightCol + 1] != 0 || board.grid[currentRow][rightCol + 1] != 0) && ((rightCol + 1) * 12) - (Math.abs(board.offsetX) + originX + 8 + speed) < 2)
						return true;
				}
				break;
		}
		
		return false;
	}

	public boolean facesBomb()
	{
		if (phase == 0 && bomb.active)
		{
			switch (direction)
			{
			case 0:
				if ((bomb.col == currentCol && bomb.row - currentRow == 1))
					return true;
				break;

			case 1:
				if ((targetRow == bomb.row && currentCol - bomb.col == 1))
					return true;
				break;

			case 2:
				if ((bomb.col == currentCol && targetRow - bomb.row == 1))
					return true;
				break;

			case 3:
				if ((targetRow == bomb.row && bomb.col - rightCol == 1))
					return true;
				break;
			}
		}
		return false;
	}
	
	public void computeCell()
	{
		// Board space adds the scrolled-away |offsetX|; e.g. offsetX -24 and originX 14 give
		// currentCol 38/12=3 and rightCol 46/12=3.
		currentCol = (Math.abs(board.offsetX) + originX) / 12;
		targetRow = (originY - 12 - 20) / 12;
		// While straddling rows, targetRow is the upper and currentRow the lower: originY 44 gives
		// both 1, 47 gives 1 and 2.
		currentRow = ((((originY - 12 - 20) % 12) == 0) ? targetRow : targetRow + 1);
		rightCol = (Math.abs(board.offsetX) + originX + 8) / 12;
	}
	
	public boolean canShift()
	{
		switch (direction)
		{
			case 1:
				// false means the step would cross x=60 while the board can still scroll that way.
				if (originX - speed < 60 && board.offsetX < 0) return false;
				break;
				
			case 3:
				if (originX + speed > 60 && board.offsetX + 192 > 128) return false;
				break;
		}
		
		return true;
	}
	
	public boolean isAligned()
	{
		if (phase == 0) return true;
		else 			return false;
	}

	public boolean isInBlast()
	{
		if (shieldStart == 0 && hitStart == 0 && bomb.active && bomb.centerDrawn)
		{
			// The 8 by 11 box above the feet, shifted into board space by subtracting the
			// non-positive offsetX.
			if (bomb.collides(originX - board.offsetX, originY - 11, 8, 11))
				return true;
		}
		
		return false;
	}
	
	public void expireTimers()
	{
		if (rangeStart != 0 &&
			System.currentTimeMillis() - rangeStart > 10000)
		{
			rangeStart = 0;

			bombRange = 2;
		}

		if (shieldStart != 0 && System.currentTimeMillis() - shieldStart > 10000)
		{
			shieldStart = 0;
		}

		// Speed is restored only when aligned, since changing cycle mid-cell would put phase out
		// of step with the pixel position.
		if (speedStart != 0 && System.currentTimeMillis() - speedStart > 10000 && isAligned())
		{
			speedNormal();

			speedStart = 0;
		}
	}
	
	public void takeHit()
	{
		// A hit costs one life and never takes lives below 0. Hits during a running recovery or
		// shield cost nothing.
		if (shieldStart == 0 && hitStart == 0)
		{
			hitStart = System.currentTimeMillis();
			if (lives > 0) lives--;
		}
	}
	
	public void speedUp()
	{
		speed = 6;
		cycle = 12 / speed;
	}
	
	public void speedNormal()
	{
		speed = 3;
		cycle = 12 / speed;
	}

	/**
	 * Kinds follow the pickup numbering; only range (0) and speed (2) are tracked here.
	 */
	public boolean hasEffect(int kind)
	{
		switch (kind)
		{
			case 0:
				if (rangeStart != 0) return true;
				break;
							
			case 2:
				if (speedStart != 0) return true;
				break;
		}
		
		return false;
	}

	public boolean effectNearlyOver(int kind)
	{
		switch (kind)
		{
			case 0:
				// True in the last 2000 ms of the 10000 ms effect, e.g. 8500 ms elapsed leaves
				// 1500.
				if (10000 - (System.currentTimeMillis() - rangeStart) < 2000) return true;
				break;
					
			case 2:
				if (10000 - (System.currentTimeMillis() - speedStart) < 2000) return true;
				break;
		}
		
		return false;
	}
}
