package britevan.manufacturing.snake;

import java.awt.Point;
import java.util.Vector;

/**
 * The body is ordered tail first and head last, so index 0 is the tail.
 */
class Snake {
    private Vector body;
    private int lengthenAmount;

    private Point direction; // (0,1) means south, for example.

    public Snake(int length, Point direction, Point head) {
        body = new Vector();

        this.direction = direction;

        // Build the snake up, starting with the tail and moving down its length toward the head.
        while (--length >= 0) {
            // For example, length 5, direction (1,0) and head (12,8) give x from 8 up to 12, with
            // the head added last.
            body.addElement(new Point(head.x - direction.x * length, head.y - direction.y * length));
        }
    }

    public int   length()    { return body.size(); }
    public Point getDirection()      { return direction; }
    public void  setDirection(Point newDir) { direction = newDir; }

    public Point getBodyPoint(int offset) { return (Point) body.elementAt(offset); }
    public Point getHead()       { return (Point) body.elementAt(length() - 1); }

    /**
     * Appends the new head and drops the tail unless growth is pending, so each lengthen() adds
     * exactly one cell over the next move.
     */
    public void move(Point p) {
        body.addElement(p);

        if (lengthenAmount == 0) body.removeElementAt(0); // Remove the tail, since there's one less block.
        else                     --lengthenAmount;
    }

    public void lengthen()               { ++lengthenAmount; }
    public boolean bodyContainsPoint(Point p) { return body.contains(p); }
}
