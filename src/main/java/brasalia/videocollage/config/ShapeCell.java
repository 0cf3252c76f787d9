/*
 * Immutable geometry for one clip cell, set once through the constructor and only read afterwards.
 * Because x, y, width and height are fractions, the same cell scales to any content size: for
 * example, x 0.5 on 1080 px content places the cell at 540 px. The flags are independent, so a
 * cell can have the slider move any combination of its sides.
 */
package brasalia.videocollage.config;

/**
 * One clip cell of a frame. Position and size are fractions of the square content width, size is
 * the border the cell is laid out with, and the four flags mark the sides the border slider moves.
 */
public class ShapeCell {
    private float size;
    private boolean left;
    private boolean top;
    private boolean right;
    private boolean bottom;
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Arguments follow the field order: border size, the four side flags, then x, y, width and
     * height.
     */
    public ShapeCell(float size, boolean left, boolean top, boolean right, boolean bottom, float x, float y, float width, float height) {
        this.size = size;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getSize() {
        return size;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isRight() {
        return right;
    }

    public boolean isBottom() {
        return bottom;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
