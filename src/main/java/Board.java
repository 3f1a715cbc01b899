/*
 * Draws and scrolls a 16-column, 9-row grid of 12-pixel tiles starting at y=20. The constructor
 * cuts tiles from the static sourceImage. setGrid installs a level, and scrollWith moves offsetX
 * by a walker's step within 0..-64. paint draws only the visible columns and stores firstCol and
 * lastCol.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board
{
	public int[][] grid;
	public int offsetX;
	public int firstCol, lastCol;
	public int drawX, drawY;
	public static Image sourceImage;
	
	public Image[] tiles = new Image[4];
	
	public Board()
	{
		buildTiles();
	}

	public void setGrid(int[][] n)
	{
		grid = n;
		
		offsetX = 0;
		firstCol = lastCol = 0;
		drawX = drawY = 0;
	}
	
	public void paint(Graphics g)
	{
		// offsetX is 0 or below, so -30 gives firstCol 2 and lastCol 14; lastCol never passes 16,
		// the grid width.
		firstCol = Math.abs(-offsetX / 12);
		lastCol = firstCol + 12 >= 16 ? 16 : firstCol + 12;

		drawY = 20;

		for (int i = 0; i < 9; i++)
		{
			drawX = offsetX + firstCol * 12;

			g.drawImage(tiles[0], i * 12, 20, Graphics.BOTTOM | Graphics.LEFT);

			for (int j = firstCol; j < lastCol; j++)
			{
				g.drawImage(tiles[grid[i][j]], drawX, drawY, Graphics.TOP | Graphics.LEFT);
				drawX += 12;
			}
			drawY += 12;
		}

		g.setClip(0, 0, 128, 128);
	}

	public void scrollWith(Walker w)
	{
		switch (w.direction)
		{
			case 1:
				offsetX += w.speed;
				w.advancePhase();
				break;

			case 3:
				offsetX -= w.speed;
				w.advancePhase();
				break;
		}

		// Whatever part of the step the board cannot scroll past its left or right edge is handed
		// back to the walker; the 192-pixel board stops with its right edge at the screen's (-64).
		if (offsetX > 0)
		{
			w.originX -= offsetX;

			offsetX = 0;
		}
		else if (offsetX < -64)
		{
			w.originX += Math.abs(offsetX) - 64;
			offsetX = -64;
		}
	}
	
	public void buildTiles()
	{
		for (int i = 0; i < 4; i++)
		{
			tiles[i] = Image.createImage(12, 12);
			final Graphics g = tiles[i].getGraphics();
			// Tile i is the 12-pixel slice at x=i*12 of the source, so sourceImage must be set
			// before construction.
			g.drawImage(sourceImage, i * -12, 0, Graphics.TOP|Graphics.LEFT);
		}
		
		sourceImage = null;
	}
	
	public static final void releaseSource()
	{
		sourceImage = null;
	}
}
