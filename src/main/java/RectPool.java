/**
 * Reusable list of Rect objects: add overwrites the next pooled Rect instead of allocating one,
 * and clear only resets the count. A Rect returned by get is therefore rewritten by later adds
 * after a clear.
 */
class RectPool
{
  private int count = 0;
  private Rect[] pool;

  RectPool()
  {
    this.pool = new Rect[20];
    for (int i = 0; i < this.pool.length; i++) {
      this.pool[i] = new Rect(0, 0, 0, 0);
    }
  }

  public void add(int x, int y, int right, int bottom) {
    ensureCapacity(this.count + 1);
    Rect rect = this.pool[this.count];
    rect.x = x;
    rect.y = y;
    rect.right = right;
    rect.bottom = bottom;
    this.count += 1;
  }

  public void clear() {
    this.count = 0;
  }

  public Rect get(int index) {
    if ((index < 0) || (index >= size())) {
      throw new IndexOutOfBoundsException();
    }
    return this.pool[index];
  }

  public int size() {
    return this.count;
  }

  public boolean isEmpty() {
    return this.count == 0;
  }

  private void ensureCapacity(int reqCapacity) {
    // The array always keeps a spare slot: adding the 20th rect asks for 20, which is not below
    // 20, so the pool grows to 25 with fresh Rects in the new slots.
    if (this.pool.length > reqCapacity) {
      return;
    }
    Rect[] tmp = new Rect[reqCapacity + 5];
    System.arraycopy(this.pool, 0, tmp, 0, this.pool.length);
    for (int i = this.pool.length; i < tmp.length; i++) {
      tmp[i] = new Rect(0, 0, 0, 0);
    }
    this.pool = tmp;
  }
}
