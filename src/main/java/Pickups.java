/*
 * Places, animates and awards collectable items on the Board's grid. setup takes a kind and a
 * {column, row} cell for each item. paint draws each untaken item whose cell holds tile 0 and lies
 * in the column range the board last painted. collect gives a Walker the effect of items on its
 * cell when it is aligned. Animation runs from two static clocks that updateTimers samples once
 * per paint, because paint clears the ticked flags; advance shifts the clocks past a time gap, and
 * releaseAll drops all static state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pickups
{
	/**
	 * Frame widths in the collectableImage strip; the constructor lays frames left to right with a
	 * 1-pixel gap, giving offsets 0, 13, 26, 34, 40.
	 */
	public static final int[] widths = {12, 12, 7, 5, 3};
	private int[] offsets;
	private byte[] kinds;
	private byte[][] cells;
	
	public static long blinkStart;
	public static long moveStart;
	public static long blinkElapsed;
	public static long moveElapsed;
	
	public boolean[] taken;
	private int frame;
	public boolean blinkTicked;
	public boolean moveTicked;
	
	public static Image collectableImage;
	public static Image healthImage;
	public static Image shieldImage;
	public static Image speedImage;
	
	private static Board board;
	
	public void advance(long delta)
	{
		// A zero start means the clocks were released, and it stays zero.
		if (blinkStart != 0)
			blinkStart += delta;
		
		if (moveStart != 0)
			moveStart += delta;
	}
	
	public Pickups(Board b)
	{
		offsets = new int[widths.length];
		offsets[0] = 0;
		for (int i = 1; i < offsets.length; i++) offsets[i] = offsets[i - 1] + widths[i - 1] + 1;
		
		board = b;
		
		blinkStart = System.currentTimeMillis();
		moveStart = System.currentTimeMillis();
	}
	
	public void setup(byte[] k, byte[][] c)
	{
		kinds = k;
		cells = c;
		taken = new boolean[kinds.length];
		
		blinkTicked = false;
		moveTicked = false;
		
		blinkStart = System.currentTimeMillis();
		moveStart = System.currentTimeMillis();
		blinkElapsed = 0;
		moveElapsed = 0;
		frame = 0;
	}
	
	public static final void releaseAll()
	{
		blinkStart = moveStart = 0;
		blinkElapsed = moveElapsed = 0;
		collectableImage = healthImage = shieldImage = speedImage = null;
		board = null;
	}
	
	public void updateTimers()
	{
		if (!blinkTicked)
		{
			blinkElapsed = System.currentTimeMillis() - blinkStart;
			// Blink repeats every 400 ms and movement every 600 ms; the elapsed value kept is the
			// one read before the restart.
			if (blinkElapsed >= 400) blinkStart = System.currentTimeMillis();
			blinkTicked = true;
		}
		
		if (!moveTicked)
		{
			moveElapsed = System.currentTimeMillis() - moveStart;
			if (moveElapsed >= 600)  moveStart = System.currentTimeMillis();
			moveTicked = true;
		}
	}
	
	public boolean isVisible(int i)
	{
		// Only the column is tested, against the inclusive range firstCol..lastCol that
		// Board.paint last stored.
		if (!taken[i] && 
			(((board.firstCol <= cells[i][0]) && (board.lastCol >= cells[i][0]))))
			return true;
		else return false;
	}
	
	public void paint(Graphics g)
	{
		// Items under a non-zero tile stay hidden.
		for (int i = 0; i < kinds.length; i++)
			if (board.grid[cells[i][1]][cells[i][0]] == 0)
				switch (kinds[i])
				{
					case 0: //range
						if (isVisible(i))
						{
							// offsetX + col*12 + 6 and 20 + row*12 + 6 are the cell's centre on
							// screen; the clip shows one frame of the strip.
							g.setClip(board.offsetX + cells[i][0] * 12 + 6 - widths[0] / 2, 20 + cells[i][1] * 12 + 6 - widths[0] / 2, widths[0], 12);
							g.drawImage(collectableImage, board.offsetX + cells[i][0] * 12 + 6 - offsets[0] - widths[0] / 2, 20 + cells[i][1] * 12 + 6 - widths[0] / 2, Graphics.TOP|Graphics.LEFT);
							
							// The second frame is drawn over the first only when more than 300 ms
							// of the 400 ms blink cycle have passed.
							if (blinkElapsed > 300)
							{
								g.setClip(board.offsetX + cells[i][0] * 12 + 6 - widths[1] / 2, 20 + cells[i][1] * 12 + 6 - widths[0] / 2, widths[1], 12);
								g.drawImage(collectableImage, board.offsetX + cells[i][0] * 12 + 6 - offsets[1] - widths[0] / 2, 20 + cells[i][1] * 12 + 6 - widths[0] / 2, Graphics.TOP|Graphics.LEFT);
							}
						}
						break;
									
					case 1: //life
						if (isVisible(i))
							g.drawImage(healthImage, board.offsetX + cells[i][0] * 12 + 6 - 2, 20 + cells[i][1] * 12 + 6 - 5, Graphics.TOP|Graphics.LEFT);
						break;
							
					case 2: //speed
						if (isVisible(i))
							g.drawImage(speedImage, board.offsetX + cells[i][0] * 12 + 6 - 4, 20 + cells[i][1] * 12 + 6 - 6, Graphics.TOP|Graphics.LEFT);
						break;
					
					case 3: //coin
						if (isVisible(i))
						{
							// moveElapsed 0..599 maps to frames 2, 3 and 4, e.g. 450 ms gives
							// 2+2=4; anything outside the strip falls back to frame 2.
							frame = (int)(2 + moveElapsed / 200);
							frame = (frame < widths.length && frame >= 0) ? frame : 2;
							
							g.setClip(board.offsetX + cells[i][0] * 12 + 6 - widths[frame] / 2, 20 + cells[i][1] * 12 + 6 - 4, widths[frame], 9);
							g.drawImage(collectableImage, board.offsetX + cells[i][0] * 12 + 6 - offsets[frame] - widths[frame] / 2, 20 + cells[i][1] * 12 + 6 - 4, Graphics.TOP | Graphics.LEFT);
						}
						break;
							
					case 4: //shield
						if (isVisible(i))
							g.drawImage(shieldImage, board.offsetX + cells[i][0] * 12 + 6 - 3, 20 + cells[i][1] * 12 + 6 - 4, Graphics.TOP|Graphics.LEFT);
						break;
				}
	
		// Resetting the flags lets the next updateTimers read the clocks again.
		g.setClip(0, 0, 128, 128);
		moveTicked = false;
		blinkTicked = false;
	}
	
	public void collect(Walker w)
	{
		// Items are only taken when the walker sits exactly on a cell, at phase 0.
		if (w.isAligned())
		for (int i = 0; i < kinds.length; i++)
		{
			// An item whose condition below fails stays untaken and can be collected later.
			if (!taken[i] && w.currentRow == cells[i][1] && w.currentCol == cells[i][0])
			{
				switch (kinds[i])
				{
					case 0:
						// Taken only at range 2. Range 3 lasts until expireTimers sets it back to
						// 2 after 10000 ms.
						if (w.bombRange == 2)
						{
							taken[i] = true;
							w.bombRange = 3;
							w.rangeStart = System.currentTimeMillis();
							SoundManager.stopAll();
							SoundManager.playSound(0);
						}
						break;
						
					case 1:
						if (w.lives < 3)
						{
							taken[i] = true;
							w.lives++;
							SoundManager.stopAll();
							SoundManager.playSound(0);
						}
						break;
		
					case 2:
						if (w.speedStart == 0)
						{
							taken[i] = true;
							w.speedStart = System.currentTimeMillis();
							w.speedUp();
							SoundManager.stopAll();
							SoundManager.playSound(0);
						}
						break;
						
					case 3:
						taken[i] = true;
						// score is static on Walker, so coins add to one total shared by all
						// walkers.
						w.score += 1000;
						SoundManager.stopAll();
						SoundManager.playSound(0);
						break;
					case 4:
						if (w.shieldStart == 0)
						{
							taken[i] = true;
							w.shieldStart = System.currentTimeMillis();
							SoundManager.stopAll();
							SoundManager.playSound(0);
						}
							break;
				}
			}
		}
	}
	
	public void paintRangeIcon(Graphics g, int x, int y)
	{
		// y is the icon's vertical centre and x its left edge; the clip is reset afterwards.
		g.setClip(x, y - 6, widths[0], 12);
		g.drawImage(collectableImage, x, y - 6, Graphics.TOP|Graphics.LEFT);
		
		if (blinkElapsed > 300)
		{
			g.setClip(x, y - 6, widths[1], 12);
			g.drawImage(collectableImage, x - offsets[1], y - 6, Graphics.TOP|Graphics.LEFT);
		}
		
		g.setClip(0, 0, 128, 128);
	}
	
	public void paintSpeedIcon(Graphics g, int x, int y)
	{
		g.drawImage(speedImage, x, y - 6, Graphics.TOP|Graphics.LEFT);
	}
	
	public void paintCoinIcon(Graphics g, int x, int y)
	{
		frame = (int)(2 + moveElapsed / 200);
		frame = (frame < widths.length && frame >= 0) ? frame : 2;
		
		// Here x is the horizontal centre, so narrower coin frames stay centred.
		g.setClip(x - widths[frame] / 2, y - 4, widths[frame], 9);
		g.drawImage(collectableImage, x - offsets[frame] - widths[frame] / 2, y - 4, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
	}
}
