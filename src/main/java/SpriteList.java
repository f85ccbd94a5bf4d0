/*
 * Keeps sprites in ascending depth order, so drawAll, painting from index 0 upward, puts higher
 * depths on top. updateAll removes sprites whose update result has bit 0 set. Both loops catch
 * exceptions per element, so one failing sprite does not stop the others.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpriteList extends Vector {
    
    public SpriteList() {
        super(20, 5);
    }

    public final void drawAll(Graphics g) {
        final int L = size();
        for (int i = 0; i < L; i++) {
        	try {
        		((Sprite) this.elementAt(i)).draw(g);
        	} catch (Exception e) {}
        }
    }

    /**
     * With depths 2,5,9, inserting 7 probes 5 then 9 and returns index 2. Inserting 5 stops at the
     * equal element and goes right after it. On an empty list, depth_m stays above depth, giving
     * index 0.
     */
    public final int addSorted(Sprite theSprite) {
    	int index_l = 0;
        int L = size();
        int index_m = 0;
        int depth = theSprite.depth;
        int depth_m = depth + 1;

        // binary search for the insertion point by depth
        while (L > index_l) {
            index_m = (index_l + L) / 2;
            depth_m = ((Sprite) this.elementAt(index_m)).depth;

            if (depth < depth_m) {
                L = index_m;
            } else {
                index_l = index_m + 1;
            }
            if (depth == depth_m) break;
        }

        if (depth >= depth_m) index_m += 1;
        
        this.insertElementAt(theSprite, index_m);

        return index_m;
    }

    /**
     * After a removal the next sprite shifts into slot i, so i is not advanced. An exception still
     * advances i so the loop ends.
     */
    public final void updateAll() {
        final int L = size();
        int i = 0;
    	while (i < L) {
        	try {
                if((((Sprite) elementAt(i)).update() & 0x01) ==  0x01) {
                    removeElementAt(i);
                    continue;
                }
                i++;
        	} catch (Exception e) {
        	    i++;
        	}
        }
    }
}
