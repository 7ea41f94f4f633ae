/**
 * Mutable rectangle kept as left and top plus right and bottom edges. intersects uses strict
 * comparisons, so (0,0,10,10) and a rectangle starting at x 10 only touch and do not intersect.
 * toString prints x, y, width and height.
 */
class Rect
{
  int x;
  int y;
  int right;
  int bottom;

  Rect(int x, int y, int right, int bottom)
  {
    this.x = x;
    this.y = y;
    this.right = right;
    this.bottom = bottom;
  }

  boolean intersects(int rectX, int rectY, int rectX2, int rectY2)
  {
    return (x < rectX2) && (right > rectX) && (y < rectY2) && (bottom > rectY);
  }

  void expandToInclude(int rectX, int rectY, int rectX2, int rectY2)
  {
    // Grows this rectangle to the union of both.
    x = Math.min(x, rectX);
    y = Math.min(y, rectY);
    right = Math.max(right, rectX2);
    bottom = Math.max(bottom, rectY2);
  }

  public String toString()
  {
    return x + " " + y + " " + (right - x) + " " + (bottom - y);
  }
}
