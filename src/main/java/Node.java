import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An item that holds children, drawn and ticked after its own Graphic; its box
 * is the one set by setBounds, else the union of its own frame and its children.
 */
public class Node
    extends Item
{
    protected Vector children = new Vector();
    private int[] box;
    private int[] nodeBounds = new int[4];

    public Node() {
    }

    public Node(Graphic sprite) {
        super(sprite);
    }

    public Node(int x, int y, Graphic sprite) {
        super(sprite);
        pos[0] = x;
        pos[1] = y;
    }

    /** Adds a child in front of the siblings of its depth or greater; a child already here stays. */
    public void add(Item item) {
        if (item.parent == this) {
            return;
        }
        int index = children.size();
        while (index > 0 && ((Item) children.elementAt(index - 1)).depth < item.depth) {
            index--;
        }
        children.insertElementAt(item, index);
        item.parent = this;
    }

    public void remove(Item item) {
        if (children.removeElement(item)) {
            item.parent = null;
        }
    }

    public void clear() {
        for (int i = 0; i < children.size(); i++) {
            ((Item) children.elementAt(i)).parent = null;
        }
        children.removeAllElements();
    }

    /** Drops a set box: the bounds follow the children again. */
    public void pack() {
        box = null;
    }

    public void setBounds(int x, int y, int w, int h) {
        box = new int[] {x, y, w, h};
    }

    public int[] getBounds() {
        int[] b = box;
        if (b == null) {
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = -1; i < children.size(); i++) {
                int[] c = i >= 0 ? ((Item) children.elementAt(i)).getBounds()
                    : sprite != null ? sprite.getFrameBounds() : null;
                if (c != null) {
                    left = Math.min(left, c[0]);
                    top = Math.min(top, c[1]);
                    right = Math.max(right, c[0] + c[2]);
                    bottom = Math.max(bottom, c[1] + c[3]);
                }
            }
            b = left > right ? new int[4] : new int[] {left, top, right - left, bottom - top};
        }
        nodeBounds[0] = pos[0] + b[0];
        nodeBounds[1] = pos[1] + b[1];
        nodeBounds[2] = b[2];
        nodeBounds[3] = b[3];
        return nodeBounds;
    }

    public boolean paint(int x, int y, Graphics g) {
        super.paint(x, y, g);
        for (int i = 0; i < children.size(); i++) {
            ((Item) children.elementAt(i)).draw(x, y, g);
        }
        return true;
    }

    void tick() {
        super.tick();
        Item[] snapshot = new Item[children.size()];
        children.copyInto(snapshot);
        for (int i = 0; i < snapshot.length; i++) {
            if (snapshot[i].parent == this && snapshot[i].hasFlag(1024)) {
                snapshot[i].tick();
            }
        }
    }
}
