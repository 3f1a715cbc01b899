/*
 * Animates one bomb on a tile grid through a fuse, a blast and fading flames, and clears the grid
 * cells the blast reaches. start places the bomb and records the start time, and countNeighbours
 * measures how far the blast runs in each direction. update steps the stage about every 100 ms,
 * and paint draws the frame that the stage selects from segmentTable. After 3 seconds of fuse,
 * update plays a sound, clears cells through explodeCells at stage 4 and calls reset once every
 * row has run. The three images are static, so all instances share one set of sprite sheets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BombBlast
{
    /**
     * Horizontal position of each bomb frame inside bombImage, indexed by column 0 of
     * segmentTable; the matching bombWidth entry is that frame's width in pixels.
     */
    public static final int[] bombShift = {0, 10};
    public static final int[] bombWidth = {9, 11};
    
    /**
     * Spark frames inside sparkImage: shift is the frame's x in the sheet, while offset and drop
     * place it right of and above the 12-pixel bomb top.
     */
    public static final int[] sparkShift = {0, 3};
    public static final int[] sparkWidth = {2, 2};
    public static final int[] sparkOffset = {1, 1};
    public static final int[] sparkDrop = {4, 4};

    /**
     * Center and flame frames inside centerImage, indexed by column 2 of segmentTable; the two
     * offsets place each frame around the blast point.
     */
    public static final int[] centerShift = {0, 9, 20, 31};
    public static final int[] centerWidth = {8, 10, 10, 9};
    public static final int[] centerOffsetX = {3, 5, 5, 4};
    public static final int[] centerOffsetY = {5, 5, 6, 6};

    // per stage: bomb frame, spark frame, center frame, unused, flames flag
    public static final int[][] segmentTable =
    {
        {0, 0, -1, -1, -1}, {1, 1, -1, -1, -1}, {0, -1, 0, -1, -1},
        {0, -1, 1, -1,  0}, {0, -1, 1, -1,  1}, {0, -1, 2, -1,  1},
        {-1, -1, 3, -1, 1}
    };

    /**
     * Row of segmentTable in use: 0 and 1 alternate during the fuse, 2 to 6 are the blast, and
     * reaching 7 ends it.
     */
    public int stage = 0;

    /**
     * Horizontal center of the bomb without the board scroll, which paint adds and then takes away
     * each frame; posY is the bottom edge the bomb is drawn up from.
     */
    public int posX;
    public int posY;

    /**
     * Blast reach counting the bomb's own cell, so 2 lets countNeighbours look one cell each way.
     */
    public int range = 2;
    public int row;
    public int col;

    /**
     * Cells the blast covers beyond the bomb in each direction; countNeighbours sets them, and
     * explodeCells, drawFlames and collides read them.
     */
    public int upCount;
    public int downCount;
    public int leftCount;
    public int rightCount;

    public static Image bombImage;
    public static Image sparkImage;
    public static Image centerImage;

    /**
     * Millisecond times: stageStart is when start ran and times the 3000 ms fuse, and lastTick is
     * the last 100 ms step; zero means not set.
     */
    public long stageStart;
    public long lastTick;

    public boolean active;
    /**
     * Set once the flame frames are drawn; nothing in this class reads it.
     */
    public boolean centerDrawn;

    public Board board;

    public BombBlast(final Board boardRef)
    {
        
        // The field is still null during construction, so the reference is always stored.
        if(board == null)
        {
            board = boardRef;
        }
    }
    
    /**
     * Returns to an idle fuse state; stageStart and the position are left alone because start sets
     * them again.
     */
    public final void reset()
    {
        stage = 0;
        lastTick = 0L;
        active = false;
        centerDrawn = false;
        upCount = 0;
        downCount = 0;
        leftCount = 0;
        rightCount = 0;
    }

    /**
     * Clears the shared sprite sheets for every instance at once.
     */
    public static final void releaseImages()
    {
        bombImage = null;
        sparkImage = null;
        centerImage = null;
    }

    /**
     * Pushes both timestamps forward by time spent outside the game loop, so the fuse does not
     * count it; zero values stay zero, so an unset time is not turned into a real one.
     */
    public final void advanceTime(final long addedTime)
    {
        if (stageStart != 0L) {stageStart += addedTime;}
        if (lastTick != 0L) {lastTick += addedTime;}
    }

    
    public final void update()
    {
        // Runs at most one step per 100 ms of wall time, however often update is called.
        if((System.currentTimeMillis() - lastTick) > 100L)
        {
            lastTick = System.currentTimeMillis();

            // Until 3000 ms have passed, or while stage is 0, the else branch toggles stage
            // between 0 and 1. Once the fuse is over and stage is 1 or more, each step advances
            // one row, so stages 2 to 6 last about 100 ms each. Example: a tick at 3050 ms with
            // stage 0 only moves to 1, and the next tick moves to 2 and plays sound 1.
            if(lastTick - stageStart > 3000L && stage >= 1)
            {
                if(stage == 1)
                {
                    SoundManager.stopAll();
                    SoundManager.playSound(1);
                }

                ++stage;

                // Cells are cleared on entering stage 4, using the counts from the last
                // countNeighbours call; with all counts at zero only the bomb's own cell is
                // cleared.
                if(stage == 4)
                {
                    explodeCells();
                }

                // After the last row (stage 7), reset puts the bomb back to idle.
                if(stage >= segmentTable.length)
                {
                    reset();
                    return;
                }
            }
            else
            {
                stage++;

                if(stage > 1)
                {
                    stage = 0;
                }
            }
        }
    }


    public final void paint (final Graphics g)
    {
        if (active)
        {
            // Moves posX into screen space only for drawing; the subtraction below restores it, so
            // the two lines must stay paired.
            posX += board.offsetX;
            
            if(segmentTable[stage][0] != -1)//bomb
            {
                // Clips to one frame, bombWidth wide and 12 pixels above posY, centred on posX,
                // then draws the whole sheet bottom-anchored so that the wanted frame, bombShift
                // pixels in, lands inside the clip. Example: frame 1 clips 11 px wide starting at
                // posX-5 and draws the sheet from posX-15.
                g.setClip(posX - (bombWidth[segmentTable[stage][0]]>>1), posY - 12, bombWidth[segmentTable[stage][0]], 12);
                g.drawImage(bombImage, posX - bombShift[segmentTable[stage][0]] - (bombWidth[segmentTable[stage][0]]>>1), posY, Graphics.BOTTOM | Graphics.LEFT);
            }
            if(segmentTable[stage][1] != -1)//spark
            {
                // The spark clip is sparkWidth wide and 7 tall, placed sparkDrop pixels above the
                // bomb's 12-pixel top.
                g.setClip(posX - sparkWidth[segmentTable[stage][1]] + sparkOffset[segmentTable[stage][1]],
                          posY - 12 - sparkDrop[segmentTable[stage][1]],
                          sparkWidth[segmentTable[stage][1]], 7);
                g.drawImage(sparkImage, posX - sparkShift[segmentTable[stage][1]] - sparkWidth[segmentTable[stage][1]] + sparkOffset[segmentTable[stage][1]],
                                           posY - 12 - sparkDrop[segmentTable[stage][1]],
                                           Graphics.TOP | Graphics.LEFT);
            }
            if (segmentTable[stage][2] != -1)//center
            {
                // Rows with flames flag 1 draw the full cross; other center rows draw only the
                // single frame at the blast point.
                if (segmentTable[stage][4] == 1)
                {
                    centerDrawn = true;
                    drawFlames(g);
                }
                else
                {
                    g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                              posY - 6 - centerOffsetY[segmentTable[stage][2]],
                              centerWidth[segmentTable[stage][2]], 12);
                    g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                             posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                             Graphics.TOP | Graphics.LEFT);
                }
            }

            posX -= board.offsetX;

            // Restores a full 128 by 128 clip so later drawing is not limited to the last frame's
            // rectangle.
            g.setClip(0, 0, 128, 128);
        }
        // Leaves white set on the graphics whether or not anything was drawn.
        g.setColor(255, 255, 255);
    }
    
    public final void start(final int x, final int y, final int tileW, final int range, final int row, final int col)
    {
        // Stores the tile centre. The absolute value of the scroll offset is added here and paint
        // adds offsetX back, so with a zero or negative offset the bomb appears at x plus half a
        // tile and then moves with the scroll.
        this.posX = x + Math.abs(board.offsetX) + (tileW >> 1);
        this.posY = y;

        this.range = range;
        this.row = row;
        this.col = col;

        // Both times come from one reading, so the first step can come 100 ms later and the 3000
        // ms fuse starts now.
        lastTick = stageStart = System.currentTimeMillis();
        active = true;
    }

    public final void countNeighbours()
    {
        upCount = 0;
        downCount = 0;
        leftCount = 0;
        rightCount = 0;

        // Each direction walks out from the bomb for up to range minus 1 cells. It counts cells
        // whose grid value is 2 or 0 and stops at the first other value or at the grid edge (9
        // rows, 16 columns). Example: range 3 at row 1 with grid[0][col] equal to 2 gives upCount
        // 1; at row 0 the loop never runs.
        for(int i=1; i < range && row-i >= 0; i++)
        {
            if(board.grid[row-i][col] == 2 ||
                   board.grid[row-i][col] == 0)
            {
                upCount++;
                continue;
            }
            break;
        }

        for(int i=1; i < range && row+i < 9; i++)
        {
            if(board.grid[row+i][col] == 2 ||
                   board.grid[row+i][col] == 0)
            {
                downCount++;
                continue;
            }
            break;
        }

        for(int i=1; i < range && col-i >= 0; i++)
        {
            if(board.grid[row][col-i] == 2 ||
                   board.grid[row][col-i] == 0)
            {
                leftCount++;
                continue;
            }
            break;
        }

        for(int i=1; i < range && col+i < 16; i++)
        {
            if(board.grid[row][col+i] == 2 ||
                   board.grid[row][col+i] == 0)
            {
                rightCount++;
                continue;
            }
            break;
        }
    }

    public final void explodeCells()
    {
        // Clears the vertical span from row-upCount to row+downCount, bomb cell included, adding
        // 50 to Walker.score for each cell that held 2. The bomb cell is zeroed here, so the
        // horizontal loop finds 0 there and does not score it twice.
        for(int i=0; i<upCount + downCount + 1; ++i)
        {
            if(board.grid[row-upCount+i][col] == 2)
            {
                Walker.score += 50;
            }
            board.grid[row-upCount+i][col] = 0;
        }

        for(int i=0; i<leftCount + rightCount + 1; ++i)
        {
            if(board.grid[row][col-leftCount+i] == 2)
            {
                Walker.score += 50;
            }
            board.grid[row][col-leftCount+i] = 0;
        }
    }

    public final void drawFlames(final Graphics g)
    {
        // Half-tile steps toward each tip: (count+1)*12/6-1 equals 2*count+1, so the loops below
        // draw every 6 pixels out to count*12. Example: upCount 1 gives drawUp 3, with pieces at 6
        // and 12 pixels up; upCount 0 gives 1, so there is no fill.
        int drawUp = (upCount + 1) * 12 / 6 - 1;
        int drawDown = (downCount + 1) * 12 / 6 - 1;
        int drawLeft = (leftCount + 1) * 12 / 6 - 1;
        int drawRight = (rightCount + 1) * 12 / 6 - 1;

        // The four tips are drawn first, each count*12 pixels from the centre along its axis,
        // using the same clip and sheet offset as the single center frame.
        g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                  posY - 6 - centerOffsetY[segmentTable[stage][2]] - upCount * 12,
                  centerWidth[segmentTable[stage][2]], 12);
        g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                 posY - 6 - centerOffsetY[segmentTable[stage][2]] - upCount * 12,
                                 Graphics.TOP | Graphics.LEFT);

        g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                  posY - 6 - centerOffsetY[segmentTable[stage][2]] + downCount * 12,
                  centerWidth[segmentTable[stage][2]], 12);
        g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                 posY - 6 - centerOffsetY[segmentTable[stage][2]] + downCount * 12,
                                 Graphics.TOP | Graphics.LEFT);

        g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] - leftCount * 12,
                  posY - 6 - centerOffsetY[segmentTable[stage][2]],
                  centerWidth[segmentTable[stage][2]], 12);
        g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] - leftCount * 12,
                                 posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                 Graphics.TOP | Graphics.LEFT);

        g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] + rightCount * 12,
                  posY - 6 - centerOffsetY[segmentTable[stage][2]],
                  centerWidth[segmentTable[stage][2]], 12);
        g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] + rightCount * 12,
                                 posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                 Graphics.TOP | Graphics.LEFT);

        // Fill pieces every 6 pixels close the gaps between the centre and each tip.
        for(int i=1; i < drawUp; ++i)
        {
            g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                      posY - 6 - centerOffsetY[segmentTable[stage][2]] - i * 6,
                      centerWidth[segmentTable[stage][2]], 12);
            g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                     posY - 6 - centerOffsetY[segmentTable[stage][2]] - i * 6,
                                     Graphics.TOP | Graphics.LEFT);
        }

        for(int i=1; i < drawDown; ++i)
        {
            g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                      posY - 6 - centerOffsetY[segmentTable[stage][2]] + i * 6,
                      centerWidth[segmentTable[stage][2]], 12);
            g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                     posY - 6 - centerOffsetY[segmentTable[stage][2]] + i * 6,
                                     Graphics.TOP | Graphics.LEFT);
        }

        for(int i=1; i < drawLeft; ++i)
        {
            g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] - i * 6,
                      posY - 6 - centerOffsetY[segmentTable[stage][2]],
                      centerWidth[segmentTable[stage][2]], 12);
            g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] - i * 6,
                                     posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                     Graphics.TOP | Graphics.LEFT);
        }

        for(int i=1; i < drawRight; ++i)
        {
            g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] + i * 6,
                      posY - 6 - centerOffsetY[segmentTable[stage][2]],
                      centerWidth[segmentTable[stage][2]], 12);
            g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]] + i * 6,
                                     posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                     Graphics.TOP | Graphics.LEFT);
        }

        // The centre frame goes last so it covers the inner ends of the four arms.
        g.setClip(posX - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                  posY - 6 - centerOffsetY[segmentTable[stage][2]],
                  centerWidth[segmentTable[stage][2]], 12);
        g.drawImage(centerImage, posX - centerShift[segmentTable[stage][2]] - centerWidth[segmentTable[stage][2]] + centerOffsetX[segmentTable[stage][2]],
                                 posY - 6 - centerOffsetY[segmentTable[stage][2]],
                                 Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Tests a rectangle against the blast cross as two rectangles. The vertical arm is 10 wide
     * from posX-5, with its top at posY-11-12*upCount and a height of (up+down+1)*12-2. The
     * horizontal arm is 9 tall from posY-11, with its left edge at posX-5-12*leftCount and a width
     * of (left+right+1)*12-2. Example: all counts at 0 give a 10 by 10 square from (posX-5,
     * posY-11). This method checks neither active nor stage.
     */
    public final boolean collides(final int x, final int y, final int w, final int h)
    {
        //vertical
        return PlayScreen.rectsOverlap(x, y, w, h, posX - 5, posY - (12 + upCount * 12 - 1), 10, (upCount + downCount + 1) * 12 - 2)
                ||   //horizontal
                (PlayScreen.rectsOverlap(x, y, w, h, posX - (6 + leftCount * 12 - 1), posY - 11, (leftCount + rightCount + 1) * 12 - 2, 9));
    }

    /**
     * True only while active in fuse stages 0 and 1, not during the blast rows.
     */
    public final boolean isExploding()
    {
        if(active && stage < 2)
        {
            return true;
        }
        return false;
    }
}
