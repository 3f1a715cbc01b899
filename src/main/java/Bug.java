/*
 * Models one enemy bug that crawls cell by cell over the board grid, draws itself rotated to its
 * heading, and reacts to bomb blasts, to other bugs and to the walker and its bomb. update() picks
 * a random free direction whenever phase is 0, which happens with the bug centred in a cell.
 * Otherwise it steps the bug and advances the phase. The collision methods turn the bug or the
 * walker back by stepping it back and mirroring its phase. Sizes, speeds and scores are per-type
 * tables indexed by type, and the static board, images, liveCount and scratch fields are shared by
 * all bugs until resetAll() clears them.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy creature.
 */
public final class Bug {

    // Per-type sprite frame offsets within each bug's image strip.
    public static final int[][] frameOffsets = { {  0, 12},
                                                 {  0, 12},
                                                 { 24, 36},
                                                 { 48, 59} };

    /**
     * Sprite width and height per type in pixels as drawn facing up or down; paint and every
     * collision test swap them for left and right headings, where the art is rotated a quarter
     * turn.
     */
    public static final int[] widths       = { 11, 11, 11, 10};
    public static final int[] heights      = { 12, 11, 11, 12};
    /**
     * Pixels moved by each move() call, per type.
     */
    public static final int[] speeds       = {  1,  1,  1,  1};
    /**
     * Phases per cell: with speed 1 this is 12, matching the 12-pixel cell stride used by the
     * constructor and setCellBounds, so phase returns to 0 exactly when the bug has moved one
     * whole cell.
     */
    public static final int[] frameCounts  = { 12/speeds[0], 12/speeds[1],
                                               12/speeds[2], 12/speeds[3]};
    /**
     * Points added to Walker.score by tryHitBy for every damaging hit, per type, whether or not
     * the hit kills.
     */
    public static final int[] scores = {200,500,150,100};

    // Directions found free by chooseDirection(), indexed by direction
    public boolean free[] = new boolean[4]; 

    /**
     * The same index selects entries in free[] and the sprite orientation in paint().
     */
    public int dir = 2;        // 0 down, 1 left, 2 up, 3 right
    /**
     * Moves since the bug last chose a direction, kept in 0 to frameCounts[type]-1; 0 means
     * update() will choose again.
     */
    public int   phase;        
    /**
     * Index 0 to 3 into every per-type table and into images.
     */
    public int   type;        
    /**
     * Walking animation frame, toggled between 0 and 1 by update(); selects the strip offset from
     * frameOffsets[type].
     */
    public int   frame;
    /**
     * The cell range is recomputed from posX and posY by setCellBounds on every update and is
     * zero-based, unlike the one-based col and row given to the constructor.
     */
    public int   col;        // start cell column
    public int   colEnd;     // end cell column
    public int   row;        // start cell row
    public int   rowEnd;     // end cell row
    /**
     * Decremented by each damaging blast; tryHitBy reports a kill once it reaches 0 or below.
     */
    public int   lives;

    /**
     * Set by updateBlink; paint draws nothing while it is false.
     */
    public boolean visible;
    /**
     * When true the bug can swallow the walker's bomb in handlePlayer and is never bounced by the
     * bomb's box.
     */
    public boolean swallows;
    /**
     * Time of the last damaging hit, or 0 when not invulnerable; update clears it 2000 ms after
     * the hit and updateBlink reads it for flicker.
     */
    public long  hitTime;           

    /**
     * One sprite strip per type shared by all bugs; paint needs an entry for each type it draws,
     * and resetAll drops them.
     */
    public static Image[] images = new Image[4];
    public static Random rng = new Random();

    /**
     * Scratch values shared by every bug and overwritten by each call of resolveCollisions,
     * handlePlayer or bounceWalker; they only mean something right after the call that set them.
     */
    public static int probeW, probeH;
    /**
     * handlePlayer clears hitFlag and bounceFlag at its start, and each heading branch of
     * bounceWalker sets collided.
     */
    public static boolean hitFlag, bounceFlag, collided;
    /**
     * Level shared by all bugs; only a constructor call made while it is null assigns it, so
     * resetAll must run before bugs of a new level are built or they keep the old board.
     */
    public static Board board;
    /**
     * Centre of the sprite in board pixels; paint adds board.offsetX only while drawing.
     */
    public int posX, posY;
    /**
     * Number of constructed bugs minus decLiveCount calls since the last resetAll; anyLive tests
     * it.
     */
    public static int liveCount;

    /**
     * Spawn a bug.
     */
    public Bug(Board parent, int type, int dir, int col, int row, int lives, boolean swallows) { 
        if (board == null) {
            board = parent;
        }
        this.type = type;
        this.dir       = dir;
        this.lives     = lives;
        this.swallows = swallows;
        // col and row here are one-based and name a cell whose centre becomes the position: col 1,
        // row 1 gives posX 6 and posY 26, the extra 20 matching the 20 that setCellBounds
        // subtracts.
        posX = 12 * (col - 1) + 6;
        posY = ((20 + 12 * (row - 1)) + 6);
        liveCount++;
    }
 
    /**
     * Release all shared class state (sprites, level reference, counter).
     */
    public static final void resetAll() {

        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }

        board = null;
        liveCount = 0;
    }

    public static final void decLiveCount() {
        liveCount--;
    }

    /**
     * Adding delta to a pending hit time makes the 2000 ms window in update and the blink timing
     * run delta milliseconds later; 0 stays 0, so a bug that is not invulnerable is unaffected.
     */
    public final void shiftHitTime(long delta) {
        if (hitTime != 0) {
           hitTime += delta;
        }
    }

    /**
     * Hides the bug in the first 100 ms of every 300 ms period after a hit: at 350 ms, 350 % 300
     * is 50, so it is hidden; at 250 ms it is shown. With hitTime 0 it is always visible.
     */
    public final void updateBlink() {
        if (hitTime != 0 && ((hitTime == 0) || (((System.currentTimeMillis() - hitTime) % 300) <= 100))) {
            visible = false;
        }
        else {
            visible = true;
        }   
    }

    // Paint the bug at its current position and direction
    public final void paint(Graphics g, DirectGraphics dg) {

        if (!visible) {
            return;
        }
        // posX is kept in board pixels; the scroll offset is added only for drawing and taken off
        // again at the end, so paint leaves the position unchanged.
        posX += board.offsetX;
        switch (dir) {
            case 0:   // down
                // Clip to the sprite box so that only one frame shows, chosen by shifting the
                // strip left by frameOffsets[type][frame]; down flips the up-facing art
                // vertically.
                g.setClip(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type]);
                dg.drawImage(images[type], posX - (widths[type] >> 1) - frameOffsets[type][frame], posY - (heights[type] >> 1), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
                break;
            case 1:   // left
                // Sideways headings rotate the art, so width and height swap in the clip and the
                // strip is shifted vertically instead of horizontally.
                g.setClip(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type]);
                dg.drawImage(images[type], posX - (heights[type] >> 1), posY -(widths[type] >> 1) - frameOffsets[type][frame], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270); 
                break;
            case 2:   // up
                g.setClip(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type]);
                g.drawImage(images[type], posX - (widths[type] >> 1) - frameOffsets[type][frame], posY - (heights[type] >> 1), Graphics.TOP | Graphics.LEFT); 
                break;
            case 3:   // right
                g.setClip(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type]);
                dg.drawImage(images[type], posX - (heights[type] >> 1), posY - (widths[type] >> 1) - frameOffsets[type][frame], Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_270);
                break;
        }
        posX -= board.offsetX;
        // Restore a full 128 by 128 clip so later drawing is not confined to this sprite box.
        g.setClip(0, 0, 128, 128);
    }

    public final void update() {

        long curTime;

        // Ends invulnerability once 2000 ms have passed since the hit; until then tryHitBy ignores
        // blasts.
        if (hitTime != 0 && ((curTime = System.currentTimeMillis() - hitTime) > 2000L)) { 
            hitTime = 0;
        }
         
        // Recompute the covered cells from the on-screen box, with width and height swapped when
        // moving sideways, so that chooseDirection tests the neighbours of the cells actually
        // covered.
        if ((dir == 0) || (dir == 2)) {
            setCellBounds(posX - (widths[type] >> 1), posY -(heights[type] >> 1), widths[type], heights[type]);
        }
        else {
            setCellBounds(posX - (heights[type] >> 1), posY -(widths[type] >> 1), heights[type], widths[type]);
        }

        // At phase 0 the bug is centred in a cell; if no direction is free it neither moves nor
        // advances, keeps phase 0 and retries on the next update.
        if (isReady()) {   // change direction and move
            if (chooseDirection()) {    
                frame = 0;
                move();
                advancePhase();
            }
        }
        else {             // run animation
            // frame runs 0, 1, 0, 1 on successive walking updates.
            if (++frame == 2) {
                frame = 0;
            }
            // Type 3 moves only on updates where frame has wrapped to 0, that is every second
            // update, so it needs about twice as many updates to cross a cell while still counting
            // 12 phases.
            if ((type == 3) && (frame == 0)) {    // type 3 moves at half rate
                move();
                advancePhase();
            }
            else if (type != 3) {
                move();
                advancePhase();
            }
        }
        // chooseDirection only ever sets flags, so they must be cleared here or flags from this
        // cell would carry into the next choice.
        clearFree();            
    }

    // Check availability of free direction cells and choose one.
    // On curve cells:
    //   if current dir is LEFT, skip RIGHT even if free;
    //   if current dir is RIGHT, skip LEFT even if free;
    //   if current dir is DOWN, skip UP even if free;
    //   if current dir is UP, skip DOWN even if free;
    public final boolean chooseDirection() { 

        int i, count;

        count = 0;
        // A neighbour cell is free when its board.grid[row][col] entry is 0; the left test needs
        // col - 1 above 0, so column 0 is never entered, and the right and down neighbours must
        // stay below 15 and 9.
        if (((col - 1) > 0) && (board.grid[row][col - 1] == 0)) {
            free[1]  = true;
            count++;
        }
        if (((colEnd + 1) < 15) && (board.grid[row][colEnd + 1] == 0)) {
            free[3] = true;
            count++;
        }
        if (((row - 1) >= 0) && (board.grid[row - 1][col] == 0)) {
            free[2]    = true;
            count++;
        }
        if (((rowEnd + 1) < 9) && (board.grid[rowEnd + 1][col] == 0)) {
            free[0]  = true;
            count++;
        }
             
        // The reverse heading is dropped only when the way straight ahead is also free, so at a
        // dead end the bug can still turn back.
        if ((dir == 1) && (free[1]) && (free[3])) {
            free[3] = false;
            count--;
        } 
        if ((dir == 3) && (free[3]) && (free[1])) {
            free[1] = false;
            count--;
        } 
        if ((dir == 2) && (free[2]) && (free[0])) {
            free[0] = false;
            count--;
        } 
        if ((dir == 0) && (free[0]) && (free[2])) {
            free[2] = false;
            count--;
        } 

        // Pick k in 0..count-1 and take the k-th free direction in index order: heading left with
        // left, up and right free, right is dropped, count is 2, and k = 1 skips left and picks
        // up.
        if (count != 0) {
            count = randomRange(0, count);
            for (i = 0; i < 4; i++) {
                if (free[i]) {
                    if (count == 0) {
                        dir = i; 
                        return true;
                    }
                    count--;
                }
            }
        }
        // No free neighbour: dir is left unchanged.
        return false;
    }
 
    // Reset all free flags to false
    public final void clearFree() { 

        for (int i = 0; i < 4; i++) {
            free[i] = false;
        }
    }

    /**
     * Returns from plus a value in 0..to-1; to must be positive, which chooseDirection ensures by
     * calling it only when count is above 0.
     */
    public static final int randomRange(int from, int to) {
        return from + (Math.abs(rng.nextInt()) % to);
    }

    /**
     * Maps a pixel box to the inclusive zero-based cell range it covers, 12 pixels per cell after
     * taking 20 off y: a box at x 1, y 20, 11 wide and 12 high gives col, colEnd, row and rowEnd
     * all 0.
     */
    public final void setCellBounds(int x, int y, int xSize, int ySize) {

        col = x / 12;
        row = (y - 20) / 12;        
        rowEnd = (y + ySize - 1 - 20) / 12;
        colEnd = (x + xSize - 1) / 12;
    }

    // Advance the bug's position by its speed in the current direction.
    public final void move() { 

        switch (dir) {
            case 0:
                posY += speeds[type];
                break;
            case 1:
                posX -= speeds[type];
                break;
            case 2:
                posY -= speeds[type];
                break;
            case 3:                 
                posX += speeds[type];
                break;
       }
    }

    // Advance the animation phase one step (0 to frameCount-1,
    // wrapping). At phase 0 the bug is "ready" and may change
    // direction on the next update().
    public final void advancePhase() {

        // Wraps at frameCounts[type]: phase 11 with 12 phases becomes 0.
        phase = ++phase % frameCounts[type];
    }

    // Test whether this bug intersects the given blast and, if so, apply a hit:
    //   set hitTime = now (starts the 2-second invulnerability window)
    //   decrement lives
    //   award type-specific points to the score
    // Returns true if the bug was killed (lives <= 0).
    // Has no effect if the bug is currently invulnerable (hitTime != 0).
    public final boolean tryHitBy(BombBlast blast) {

        // Besides the invulnerability check, the blast must be active and have its centre drawn
        // before it can hurt.
        if (hitTime != 0 || ((!blast.active) || (!blast.centerDrawn))) {
            return false;
        }
        // The tested box is the sprite box shrunk by one pixel at each end along the heading, with
        // width and height swapped for sideways headings.
        if ((dir == 0) || (dir == 2)) {
            if (blast.collides(posX - (widths[type] >> 1), posY - (heights[type] >> 1 ) + 1, widths[type], heights[type] - 2)) {
                hitTime = System.currentTimeMillis();
                lives--;
                Walker.score += scores[type];
                // A hit that does not kill still sets hitTime and scores, but returns false.
                if (lives <= 0) {
                    return true;
                }
            }
        }
        else if (blast.collides(posX - (heights[type] >> 1) + 1, posY - (widths[type] >> 1), heights[type] - 2, widths[type])) {
                hitTime = System.currentTimeMillis();
                lives--;
                Walker.score += scores[type];
                if (lives <= 0) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Turns this bug back when another bug lies ahead along its heading and their boxes meet; the
     * other bug is not changed here.
     */
    public final void resolveCollisions(Bug bugs[]) {

        for (int i = 0; i < bugs.length; i++) {
            if (bugs[i] != this && bugs[i] != null) {
                switch (bugs[i].dir) {
                    case 2:
                    case 0:
                        // probeW and probeH are the other bug's on-screen box, swapped when that
                        // bug moves sideways.
                        probeW = widths[bugs[i].type];
                        probeH = heights[bugs[i].type];
                        break;
                    case 1:
                    case 3:
                        probeW = heights[bugs[i].type];
                        probeH = widths[bugs[i].type];
                        break;
                }
                switch (dir) {
                    case 0:
                        // Ahead means the other centre is level with or beyond this one along the
                        // heading, closer than the sum of half lengths along it and the sum of
                        // half widths across it.
                        if (((bugs[i].posY - posY) >= 0) 
                            && Math.abs(posX - bugs[i].posX) < (probeW >> 1) + (widths[type] >> 1)
                            && ((bugs[i].posY - posY) < (probeH >> 1) + (heights[type] >> 1))
                           ) {
                            // Mirroring phase makes it hit 0 exactly back at the centre of the
                            // cell just left: with 12 phases, phase 4 means 4 pixels out, the step
                            // back leaves 3, and the new phase 9 wraps to 0 after 3 more moves.
                            phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                            posY -= speeds[type];
                            dir = 2;
                        }
                        break;
                    case 1:
                        if (((posX - bugs[i].posX) >= 0) 
                            && Math.abs(posY - bugs[i].posY) < (probeH >> 1) + (widths[type] >> 1)
                            && ((posX - bugs[i].posX) < (probeW >> 1) + (heights[type] >> 1))
                           ) {
                            phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                            posX += speeds[type];
                            dir = 3;
                        }
                        break;
                    case 2:
                        if (((posY - bugs[i].posY) >= 0) 
                            && Math.abs(posX - bugs[i].posX) < (probeW >> 1) + (widths[type] >> 1)
                            && ((posY - bugs[i].posY) < (probeH >> 1) + (heights[type] >> 1))
                           ) {
                            phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                            posY += speeds[type];
                            dir = 0;
                        }
                        break;
                    case 3:
                        if (((bugs[i].posX - posX) >= 0) 
                            && Math.abs(posY - bugs[i].posY) < (probeH >> 1) + (widths[type] >> 1)
                            && ((bugs[i].posX - posX) < (probeW >> 1) + (heights[type] >> 1))
                           ) {
                            phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                            posX -= speeds[type];
                            dir = 1;
                        }
                        break;
                }
            }
        }
    }


    public final void handlePlayer(Walker walker) {

        // These static flags are shared, so they must be cleared for each bug before it is tested.
        hitFlag    = false;
        bounceFlag = false;
        // A swallowing bug at phase 0 swallows the bomb when its cell matches bomb.row and
        // bomb.col while the bomb still blinks.
        if (swallows && walker.bomb.isExploding() && (row == walker.bomb.row) && (col == walker.bomb.col) && (phase == 0)) {
            walker.bomb.reset();
        }
        switch (dir) {
            case 0:
                // Walker box: originX plus the size of board.offsetX puts it in the same board
                // frame as posX, and its top is 11 above originY. overlapsAbove needs that box's
                // top edge inside this bug, which is ahead of a bug moving down.
                if (overlapsAbove(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type], walker.originX + Math.abs(board.offsetX), walker.originY - 11, 6, 10)) {
                    hitFlag = true;
                }
                // Only bugs that do not swallow bombs can bounce off the bomb's box.
                if (overlapsAbove(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type], walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)
                    && !swallows) {
                    bounceFlag = true;
                }
                // A bounce reverses the bug only while the bomb is out; a walker hit always
                // does.
                if (hitFlag || (walker.bomb.active && bounceFlag)) {
                    // Same reversal as in resolveCollisions: mirror phase, step back, flip the
                    // heading.
                    phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                    posY -= speeds[type];
                    dir = 2;
                }
                break;
            case 1:
                // Moving left uses overlapsLeft, which needs this bug's left edge inside the other
                // box; the walker box is 8 wide here and 6 wide in the other headings.
                if (overlapsLeft(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type], walker.originX + Math.abs(board.offsetX), walker.originY - 11, 8, 10)) {
                    hitFlag = true;
                }
                if (overlapsLeft(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type], walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)
                    && !swallows) {
                    bounceFlag = true;
                }
                if (hitFlag || (walker.bomb.active && bounceFlag)) {
                    phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                    posX += speeds[type];
                    dir = 3;
                }
                break;
            case 2:
                // Moving up uses overlapsBelow, which is true when this bug's top edge lies inside
                // the other box.
                if (overlapsBelow(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type], walker.originX + Math.abs(board.offsetX), walker.originY - 11, 6, 10)) { 
                    hitFlag = true;
                }
                if (overlapsBelow(posX - (widths[type] >> 1), posY - (heights[type] >> 1), widths[type], heights[type], walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)
                    && !swallows) {
                    bounceFlag = true;
                }
                if (hitFlag || (walker.bomb.active && bounceFlag)) {
                    phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                    posY += speeds[type];
                    dir = 0;
                }
                break;
            case 3:
                // Moving right uses overlapsRight, which is true when the other box's left edge
                // lies inside this bug.
                if (overlapsRight(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type], walker.originX + Math.abs(board.offsetX), walker.originY - 11, 6, 10)) {
                    hitFlag = true;
                }
                if (overlapsRight(posX - (heights[type] >> 1), posY - (widths[type] >> 1), heights[type], widths[type], walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)
                    && !swallows) {
                    bounceFlag = true;
                }
                if (hitFlag || (walker.bomb.active && bounceFlag)) {
                    phase = (frameCounts[type] - phase + 1) % frameCounts[type];
                    posX -= speeds[type];
                    dir = 1;
                }
                break;
        }

        // Only a walker hit, not a bounce, counts against the walker.
        if (hitFlag) {
            walker.takeHit();
        }
    }

    /**
     * Tests the walker, as the moving box, against this bug and, while the bomb is active and the
     * walker faces it, against the bomb box. On contact it turns the walker back, stepping it by
     * walker.speed and mirroring its phase over walker.cycle, and returns true.
     */
    public final boolean bounceWalker(Walker walker) {

        switch (dir) {
            case 0:
            case 2:
                // probeW and probeH are this bug's on-screen box; the guard box below is inset one
                // pixel on the left and top: probeW 11 gives x at posX - 4 and width 10, still
                // ending at posX + 5.
                probeW = widths[type];
                probeH = heights[type];
                break;
            case 1:
            case 3:
                probeW = heights[type];
                probeH = widths[type];
                break;
        }

        switch (walker.direction) {
            case 0:
                // A touching bug hurts the walker, and collided then forces the reversal below.
                if (overlapsAbove(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, posX - ((probeW >> 1) - 1), posY - ((probeH >> 1) - 1), probeW - 1, probeH - 1)) {
                    walker.takeHit();
                    collided = true;
                }
                else {
                    collided = false;
                }
                // Without contact the walker is still turned back by the bomb box, but only while
                // the bomb is active and the walker faces it.
                if ((collided 
                     || (walker.bomb.active && walker.facesBomb() && overlapsAbove(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)))
                    ) {
                    walker.direction = 2;
                    walker.originY -= walker.speed;
                    walker.phase = (walker.cycle - walker.phase + 1) % walker.cycle;
                    return true;
                }
                break;
            case 1:
                if (overlapsLeft(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, posX - ((probeW >> 1) - 1), posY - ((probeH >> 1) - 1), probeW - 1, probeH - 1)) {
                    walker.takeHit();
                    collided = true;
                }
                else {
                    collided = false;
                }
                if ((collided 
                     || (walker.bomb.active && walker.facesBomb() && overlapsLeft(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)))
                    ) {
                    walker.direction = 3;
                    // When the walker cannot shift, board.offsetX changes by the speed with the
                    // opposite sign instead of originX.
                    if (walker.canShift()) {
                        walker.originX += walker.speed;
                    }
                    else {
                        board.offsetX -= walker.speed;
                    }
                    walker.phase = (walker.cycle - walker.phase + 1) % walker.cycle;
                    return true;
                }
                break;
            case 2:
                if (overlapsBelow(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, posX - ((probeW >> 1) - 1), posY - ((probeH >> 1) - 1), probeW - 1, probeH - 1)) {
                    walker.takeHit();
                    collided = true;
                }
                else {
                    collided = false;
                }
                if ((collided 
                     || (walker.bomb.active && walker.facesBomb()
                    && overlapsBelow(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)))
                    ) {
                    walker.direction = 0;
                    walker.originY += walker.speed;
                    walker.phase = (walker.cycle - walker.phase + 1) % walker.cycle;
                    return true;
                }
                break;
            case 3:
                if (overlapsRight(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, posX - ((probeW >> 1) - 1), posY - ((probeH >> 1) - 1), probeW - 1, probeH - 1)) {
                    walker.takeHit();
                    collided = true;
                }
                else {
                    collided = false;
                }
                if ((collided 
                     || (walker.bomb.active && walker.facesBomb() && overlapsRight(walker.originX + Math.abs(board.offsetX), walker.originY - 11, 7, 11, walker.bomb.posX - (BombBlast.bombWidth[0] >> 1), walker.bomb.posY - 11, BombBlast.bombWidth[0] - 1, 11)))
                    ) {
                    walker.direction = 1;
                    if (walker.canShift()) {
                        walker.originX -= walker.speed;
                    }
                    else {
                        board.offsetX += walker.speed;
                    }
                    walker.phase = (walker.cycle - walker.phase + 1) % walker.cycle;
                    return true;
                }
                break;
        }
        // Returns false when there was neither a hit nor a reversal.
        return false;
    }

    /**
     * True when the boxes overlap vertically, one top edge lying within the other box's height,
     * and this box's left edge lies strictly inside the guard: bug y 20 height 12 against guard y
     * 25 overlaps vertically, since 5 is under 12.
     */
    public final boolean overlapsLeft(int bugX, int bugY, int bugWidth, int bugHeight, int guardX, int guardY, int guardWidth, int guardHeight) {

        if (
            (((((bugY - guardY) >= 0)) && ((bugY - guardY) < guardHeight))
             || (((guardY - bugY) > 0) && ((guardY - bugY) < bugHeight))) 

            && (((bugX - guardX) > 0) && ((bugX - guardX) < guardWidth))
           ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same vertical test; horizontally the guard's left edge must lie strictly inside this box,
     * which places the guard to its right.
     */
    public final boolean overlapsRight(int bugX, int bugY, int bugWidth, int bugHeight, int guardX, int guardY, int guardWidth, int guardHeight) {

        if (
            ((((((bugY - guardY) >= 0) && ((bugY - guardY) < guardHeight)))
             || (((guardY - bugY) > 0) && ((guardY - bugY) < bugHeight))) 

            && (((guardX - bugX) > 0) && ((guardX - bugX) < bugWidth))) 
           ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Horizontal overlap by the same edge rule; vertically this box's top edge must lie strictly
     * inside the guard, which places the guard above it.
     */
    public final boolean overlapsBelow(int bugX, int bugY, int bugWidth, int bugHeight, int guardX, int guardY, int guardWidth, int guardHeight) {

        if (((((((bugX - guardX) >= 0) && ((bugX - guardX) < guardWidth)))
              || (((guardX - bugX) > 0) && ((guardX - bugX) < bugWidth)))
            && ((bugY - guardY) > 0) && ((bugY - guardY) < guardHeight))
           ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Vertically the guard's top edge must lie strictly inside this box, which places the guard
     * below it; equal top edges do not count.
     */
    public final boolean overlapsAbove(int bugX, int bugY, int bugWidth, int bugHeight, int guardX, int guardY, int guardWidth, int guardHeight) {

        if (((((((bugX - guardX) >= 0) && ((bugX - guardX) < guardWidth)))
             || (((guardX - bugX) > 0) && ((guardX - bugX) < bugWidth))) 
            && ((guardY - bugY) > 0) && ((guardY - bugY) < bugHeight))
           ) {
            return true;
        }
        else {
            return false; 
        }
    }

    /**
     * Phase 0 is the cell-centred state in which update picks a direction.
     */
    public final boolean isReady() {

        if (phase == 0) {
            return true;
        }
        return false;
    }

    /**
     * True while more bugs have been built than decLiveCount has been called since resetAll.
     */
    public static final boolean anyLive() {

        if (liveCount > 0) {
            return true;
        }
        return false;
    }
}
