/*
 * Moves the hero between numbered spots and applies each spot's effect on arrival, using state
 * shared through static GameCanvas fields. A spot number n is treated as column n % 3 and row n /
 * 3, and its pixel position is GameCanvas.spotPositions[n]. GameCanvas.activity holds the spot
 * last reached. Each update call reads the first digit of GameCanvas.spotQueue: if the hero is not
 * there yet, it steps heroSpeed pixels along one axis and flips the walking frame. Once there, it
 * pops the digit and sets pose, held item, fatigue and the action flag. loadImages must fill the
 * static frame table before any Hero is constructed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Hero extends Sprite {

    // 1 -- up
    // 2 -- down
    // 3 -- left
    // 4 -- right
    // -1 -- none
    public int facing;
    
    public Hero() {
    }
    
    /**
     * Hands Sprite frame 0 and depth 12 together with the position. setFrames reads images[0] for
     * the size, so loadImages must have run first or this throws.
     */
    public Hero(int x, int y, int offsetX, int offsetY, int param) {
        super(0, 1, 5, param, x, y ,0 ,0, 12, offsetX, offsetY, 0);
        setFrames(images);
    }

    /**
     * Shared by every Hero and matched to facing in update. Frame 0 stands with facing 2, and 1
     * and 2 walk that way. Frame 3 stands with facing 1, and 4 and 5 walk that way. Frame 6 stands
     * with facing 4, and 7 and 8 walk that way. Frame 9 stands with facing 3, and 10 and 11 walk
     * that way. Frame 12 is the pose set at spot 5.
     */
    public static Image[] images;
    /**
     * Reads both sheets, then decodes six 30x101 frames from the front sheet with frame numbers 0
     * to 5, and six 37x97 frames from the side sheet. Entries 9 to 11 reuse frame numbers 0 to 2
     * but pass 4 instead of 0 in the preceding argument.
     */
    public static void loadImages() throws IOException {
        byte[] sideSheet = ImageDecoder.readBytes("/hero1.d");
        byte[] frontSheet = ImageDecoder.readBytes("/hero2.d");
        images = new Image[13]; 
        if (images[0] == null) images[0] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 0, 0);
        if (images[1] == null) images[1] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 1, 0);
        if (images[2] == null) images[2] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 2, 0);
        if (images[3] == null) images[3] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 3, 0);
        if (images[4] == null) images[4] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 4, 0);
        if (images[5] == null) images[5] = ImageDecoder.decodeFrame(30, 101, 256, frontSheet, GameCanvas.palette, 0, 0, 5, 0);
        // Entries 6-11, the side poses, come from hero1.d with the 37x97 size.
        if (images[6] == null) images[6] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 0, 0, 0);
        if (images[7] == null) images[7] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 0, 1, 0);
        if (images[8] == null) images[8] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 0, 2, 0);
        if (images[9] == null) images[9] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 4, 0, 0);
        if (images[10] == null) images[10] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 4, 1, 0);
        if (images[11] == null) images[11] = ImageDecoder.decodeFrame(37, 97, 256, sideSheet, GameCanvas.palette, 0, 4, 2, 0);
        // Loaded whole rather than decoded from a sheet. If Image.createImage fails, its
        // IOException propagates with entries 0 to 11 already set.
        if (images[12] == null) images[12] = Image.createImage("/heroSit.i");
    }
    
    /**
     * Drops all thirteen frame references. images must already be allocated by loadImages, and a
     * Hero constructed afterwards fails in setFrames until loadImages runs again.
     */
    public static void clearImages() {
        for (int i = 0; i < 13; i++)
            images[i] = null;
    }

    /**
     * Always returns 0, so SpriteList.updateAll never removes the hero. While an action runs or
     * the queue is empty, nothing moves and setPosition is not called.
     */
    public final int update() {
        int nextX = this.x;
        int nextY = this.y;

        if (!GameCanvas.actionActive && GameCanvas.spotQueue != "") {
            // The first queued character is the digit of the target spot, so "3..." gives spot 3.
            GameCanvas.targetSpot = GameCanvas.spotQueue.charAt(0) - '0';

            // activity is set to the target only when both coordinates match it, so arrival is
            // handled on the call after the final step.
            if (GameCanvas.activity == GameCanvas.targetSpot) {                
                // arrived at the target spot: perform its action
                GameCanvas.spotQueue = GameCanvas.spotQueue.length() == 1 ? "" : GameCanvas.spotQueue.substring(1);
                // Spot 0: with nothing held, the action starts and fatigue drops by 2 in a new
                // game or 4 otherwise, clamped at 0 (fatigue 3 in an old game becomes 0). Holding
                // item 0 puts it down and turns the hero to face down.
                if (GameCanvas.activity == 0) {
                    frameIndex = 3;
                    facing = 1;
                    if (GameCanvas.selectedItem == -1) {
                        GameCanvas.actionActive = true;
                        GameCanvas.fatigue -= (GameCanvas.isNewGame) ? 2 : 4;
                        if (GameCanvas.fatigue < 0)
                            GameCanvas.fatigue = 0;
                    } else if (GameCanvas.selectedItem == 0) {
                        GameCanvas.selectedItem = -1;
                        frameIndex = 0;
                        facing = 2;
                    }

                } else if (GameCanvas.activity < 3) {
                    // Spots 1 and 2 toggle the item of the same number. Empty hands take it, at a
                    // fatigue cost of 1 or 2 for spot 1 and 3 or 6 for spot 2, and holding that
                    // item puts it back. Holding any other item changes no state.
                    frameIndex = 3;
                    facing = 1;
                    if (GameCanvas.selectedItem == -1) {
                        GameCanvas.selectedItem = GameCanvas.targetSpot;

                        if (GameCanvas.selectedItem == 1) {
                            GameCanvas.fatigue -= (GameCanvas.isNewGame) ? 1 : 2;
                            if (GameCanvas.fatigue < 0)
                                GameCanvas.fatigue = 0;
                        } else {
                            GameCanvas.fatigue -= (GameCanvas.isNewGame) ? 3 : 6;
                            if (GameCanvas.fatigue < 0)
                                GameCanvas.fatigue = 0;
                        }
                        
                        if (GameCanvas.tutorialMode)
                        	GameCanvas.hintPending = true;

                    } else if (GameCanvas.selectedItem == GameCanvas.targetSpot) {
                        GameCanvas.selectedItem = -1;
                        if (GameCanvas.tutorialMode && GameCanvas.diaperNeeded)
                        	GameCanvas.tick = 339;
                    }
                    // This overrides the facing-up pose set above, so after spots 1 and 2 the hero
                    // always ends facing down.
                    frameIndex = 0;
                    facing = 2;

                } else if (GameCanvas.activity == 3) {
                    // Spot 3 takes or returns item 3 like spots 1 and 2, but costs no fatigue and
                    // leaves the hero facing left.
                    frameIndex = 9;
                    facing = 3;
                    if (GameCanvas.selectedItem == -1) {
                        GameCanvas.selectedItem = GameCanvas.targetSpot;
                    } else if (GameCanvas.selectedItem == GameCanvas.targetSpot) {
                        GameCanvas.selectedItem = -1;
                    }

                } else if (GameCanvas.activity == 4) {
                    // Spot 4 starts the action only while item 0, 1, 2 or 3 is held; otherwise
                    // only the pose changes.
                    frameIndex = 0;
                    facing = 2;
                    if (GameCanvas.selectedItem == 0 || GameCanvas.selectedItem == 1
                        || GameCanvas.selectedItem == 2 || GameCanvas.selectedItem == 3) {

                        GameCanvas.actionActive = true;
                        
                        if (GameCanvas.tutorialMode && GameCanvas.selectedItem == 2)
                        	GameCanvas.hintPending = true;

                    }

                } else if (GameCanvas.activity == 5) {
                    // Empty-handed, the whole queue is cleared and the hero is placed 18 right and
                    // 7 down from spot 5, so a spot at 100,50 gives 118,57. Frame 12 is shown and
                    // facing -1 matches no walking direction. Holding an item only turns the hero
                    // to face right.
                    if (GameCanvas.selectedItem == -1) {
                        frameIndex = 12;
                        GameCanvas.spotQueue = "";
                        nextY = GameCanvas.spotPositions[5][1] + 7;
                        nextX = GameCanvas.spotPositions[5][0] + 18;
                        GameCanvas.actionActive = true;
                        facing = -1;
                    } else {
                        frameIndex = 6;
                        facing = 4;
                    }

                } else {
                    // Spots 6 and above start the action facing down. At spot 8, empty hands also
                    // clear the queue, while holding an item cancels the action so later queued
                    // spots still run.
                    frameIndex = 0;
                    facing = 2;
                    GameCanvas.actionActive = true;
                    if (GameCanvas.targetSpot == 8) {
                    	if (GameCanvas.selectedItem == -1)
                    		GameCanvas.spotQueue = "";
                    	else
                    		GameCanvas.actionActive = false;
                    }
                }
                // Checked after every arrival: once hunger reaches 0, the queue becomes spot 5 and
                // the held item is dropped, so reaching spot 5 takes its empty-handed branch.
                if (GameCanvas.hunger <= 0) {
                	GameCanvas.spotQueue = "5";
                	GameCanvas.selectedItem = -1;
                }
            } else {
                // walk towards the target spot, one axis at a time
                if (GameCanvas.activity != 6 && GameCanvas.activity != 8
                    || GameCanvas.targetSpot != 4 && GameCanvas.targetSpot != 1) {
                    // horizontal first, then vertical
                    if (GameCanvas.activity % 3 > GameCanvas.targetSpot % 3) {
                        // The enclosing test is true for every route except from spot 6 or 8 to
                        // spot 1 or 4. A step that would reach or pass the target snaps onto it:
                        // with x 100, target 90 and speed 8, x becomes 92, then 90 on the next
                        // call.
                        if (nextX - GameCanvas.heroSpeed > GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                            nextX -= GameCanvas.heroSpeed;
                            facing = 3;
                        } else {
                            nextX = GameCanvas.spotPositions[GameCanvas.targetSpot][0];
                        }
                    } else if (GameCanvas.activity % 3 < GameCanvas.targetSpot % 3) {
                        if (nextX + GameCanvas.heroSpeed < GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                            nextX += GameCanvas.heroSpeed;
                            facing = 4;
                        } else {
                            nextX = GameCanvas.spotPositions[GameCanvas.targetSpot][0];
                        }
                    }
                    // Vertical movement waits until x equals the target x exactly. When both spots
                    // share a column, x is not changed above, so their spotPositions x values must
                    // already match for the hero to move.
                    if (nextX == GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                        if (GameCanvas.activity / 3 > GameCanvas.targetSpot / 3) {
                            if (nextY - GameCanvas.heroSpeed > GameCanvas.spotPositions[GameCanvas.targetSpot][1]) {
                                nextY -= GameCanvas.heroSpeed;
                                facing = 1;
                            } else {
                                nextY = GameCanvas.spotPositions[GameCanvas.targetSpot][1];
                            }
                        } else if (GameCanvas.activity / 3 < GameCanvas.targetSpot / 3) {
                            if (nextY + GameCanvas.heroSpeed < GameCanvas.spotPositions[GameCanvas.targetSpot][1]) {
                                nextY += GameCanvas.heroSpeed;
                                facing = 2;
                            } else {
                                nextY = GameCanvas.spotPositions[GameCanvas.targetSpot][1];
                            }
                        }
                        if (nextY == GameCanvas.spotPositions[GameCanvas.targetSpot][1]) {
                            GameCanvas.activity = GameCanvas.targetSpot;
                        }
                    }
                } else {
                    // from spot 6 or 8 to spot 1 or 4: go up first, then horizontally
                    if (nextY - GameCanvas.heroSpeed > GameCanvas.spotPositions[GameCanvas.targetSpot][1]) {
                        // Only upward steps exist here, since spots 6 and 8 lie in row 2 and spots
                        // 1 and 4 in rows 0 and 1.
                        nextY -= GameCanvas.heroSpeed;
                        facing = 1;
                    } else {
                        nextY = GameCanvas.spotPositions[GameCanvas.targetSpot][1];
                    }
                    if (nextY == GameCanvas.spotPositions[GameCanvas.targetSpot][1]) {
                        if (GameCanvas.activity % 3 > GameCanvas.targetSpot % 3) {
                            if (nextX - GameCanvas.heroSpeed > GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                                nextX -= GameCanvas.heroSpeed;
                                facing = 3;
                            } else {
                                nextX = GameCanvas.spotPositions[GameCanvas.targetSpot][0];
                            }
                        } else if (GameCanvas.activity % 3 < GameCanvas.targetSpot % 3) {
                            if (nextX + GameCanvas.heroSpeed < GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                                nextX += GameCanvas.heroSpeed;
                                facing = 4;
                            } else {
                                nextX = GameCanvas.spotPositions[GameCanvas.targetSpot][0];
                            }
                        }
                        if (nextX == GameCanvas.spotPositions[GameCanvas.targetSpot][0]) {
                            GameCanvas.activity = GameCanvas.targetSpot;
                        }
                    }
                }
                // walking animation: alternate the two frames of the current direction
                if (facing == 2) {
                    // Runs on every walking call, including the one that snaps onto the target,
                    // using whatever facing the last step left.
                    frameIndex = frameIndex == 1 ? 2 : 1;
                } else if (facing == 1) {
                    frameIndex = frameIndex == 4 ? 5 : 4;
                } else if (facing == 4) {
                    frameIndex = frameIndex == 7 ? 8 : 7;
                } else if (facing == 3) {
                    frameIndex = frameIndex == 10 ? 11 : 10;
                }
            }
            // Also runs on arrival calls, where nextX and nextY are unchanged except for the spot
            // 5 seat.
            setPosition(nextX, nextY);
        }
        return 0;
    }
}
