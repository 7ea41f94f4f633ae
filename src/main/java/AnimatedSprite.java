/**
 * Shows one of several frames through the SpriteWidget it extends, each frame with its own image,
 * offset, size and alpha, held in parallel arrays indexed by frame. The superclass starts on frame
 * 0's values. Offsets are stored relative to frame 0, so switching frames shifts the widget by the
 * difference in offset while the shared base position stays put.
 */
public class AnimatedSprite extends SpriteWidget
  implements SceneLayer
{
  private SpriteFrame[] frames;
  private int[] xOffsets;
  private int[] yOffsets;
  private int[] widths;
  private int[] heights;
  private int[] alphas;
  private int currentFrame;

  /**
   * Every array needs at least one element, because index 0 seeds the superclass, and at least
   * frames.length elements for setFrame to reach every frame.
   */
  public AnimatedSprite(RegionSink sink, SpriteFrame[] frames, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, int[] alphas, int defaultAlpha)
  {
    super(sink, frames[0], xOffsets[0], yOffsets[0], widths[0], heights[0], alphas[0], defaultAlpha);

    this.frames = frames;
    this.xOffsets = offsetsFrom(xOffsets);
    this.yOffsets = offsetsFrom(yOffsets);
    this.widths = widths;
    this.heights = heights;
    this.alphas = alphas;
    this.currentFrame = 0;
  }

  public AnimatedSprite(RegionSink sink, SpriteFrame[] frames, int[] xOffsets, int[] yOffsets, int[] alphas, int defaultAlpha) {
    // Widths and heights become -1 for every frame, frame 0 included.
    this(sink, frames, xOffsets, yOffsets, createArray(-1, frames.length), createArray(-1, frames.length), alphas, defaultAlpha);
  }

  /**
   * The index must lie in 0..getFrameCount()-1, or the array reads in showFrame throw.
   */
  public void setFrame(int index)
  {
    if (this.currentFrame == index) {
      return;
    }
    showFrame(index);
  }

  public int getFrameCount()
  {
    return this.frames.length;
  }

  public void setAlpha(int newAlpha)
  {
    // Overwrites every frame's alpha in the array given to the constructor, so later frame
    // switches keep the new value.
    int count = this.alphas.length;
    for (int i = 0; i < count; i++) {
      this.alphas[i] = newAlpha;
    }
    super.setAlpha(newAlpha);
  }

  private void showFrame(int index) {
    // The current frame's offset is removed before currentFrame changes. With relative x offsets
    // {0, 4, -2}, frame 1 at left 104 gives a base of 100, and switching to frame 2 passes 98 to
    // setBounds.
    int left = getLeft() - this.xOffsets[this.currentFrame];
    int top = getTop() - this.yOffsets[this.currentFrame];
    this.currentFrame = index;
    setImage(this.frames[index]);
    setBounds(left + this.xOffsets[index], top + this.yOffsets[index], this.widths[index], this.heights[index]);

    // super.setAlpha is used so the per-frame alphas stay as they are; this.setAlpha would
    // overwrite all of them.
    super.setAlpha(this.alphas[index]);
  }

  protected static int[] createArray(int value, int length)
  {
    int[] result = new int[length];
    for (int i = 0; i < length; i++) {
      result[i] = value;
    }
    return result;
  }

  private static int[] offsetsFrom(int[] input) {
    int[] output = new int[input.length];
    // Example: {10, 14, 8} becomes {0, 4, -2}. An empty array throws here.
    int base = input[0];
    for (int i = 0; i < output.length; i++) {
      output[i] = (input[i] - base);
    }
    return output;
  }
}
