/*
 * Holds the grid cell, not pixels, where the apple sits.
 */
package britevan.manufacturing.snake;

import java.awt.Point;

class Apple {
    private Point location;

    public Apple(Point location) { this.location = location; }
    public Point getLocation() { return location; }
}
