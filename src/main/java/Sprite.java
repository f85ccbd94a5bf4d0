/*
 * Base drawable with a frame array, a position, a current frame index and a depth that SpriteList
 * orders by. draw paints frames[frameIndex] at x, y unless hidden is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    
    public Image[] frames;
    public int x, y, frameIndex, width, height, depth, scale;
    public boolean hidden = false;

    public Sprite() {
    }
    
    /**
     * Of the arguments, only frameIndex, x, y and depth are stored.
     */
    public Sprite(int frameIndex, int nodeId, int action, int param, int x, int y, int cellW, int cellH, int depth, int offsetX, int offsetY, int animWait) {
        this.x = x;
        this.y = y;
        this.frameIndex = frameIndex;
        this.depth = depth;
        this.scale = 1;
    }
    
    /**
     * Width and height come from frame 0, so the array must be non-empty with its first entry
     * loaded.
     */
    public final void setFrames(Image[] frames) {
        this.frames = frames;
        this.width = frames[0].getWidth();
        this.height = frames[0].getHeight();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // dummy method
    public int update() {
        return 0;
    }

    public final void draw(Graphics g) {
        if (!hidden)
        	g.drawImage(this.frames[this.frameIndex], x, y, 20);
    }
}
