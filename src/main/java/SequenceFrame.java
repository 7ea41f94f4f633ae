/*
 * Collects the region, x, y and alpha of each frame of one animated sequence in four parallel
 * lists. GlyphParser appends to all four once per frame, so index i across the returned arrays
 * describes frame i. Each getter builds a fresh array, so later appends do not change arrays
 * already returned.
 */
import java.util.ArrayList;

class SequenceFrame {
    
    private ArrayList xs; 
    private ArrayList ys; 
    private ArrayList alphas; 
    private ArrayList regions;
    private final GlyphParser parent;
    
    public SequenceFrame(GlyphParser parser) {
        parent = parser;
        xs = new ArrayList();
        ys = new ArrayList();
        alphas = new ArrayList();
        regions = new ArrayList();
    }

    public void addX(int x) {
        xs.add(new Integer(x));
    }
    
    public void addY(int y) {
        ys.add(new Integer(y));
    }
    
    public void addAlpha(int a) {
        alphas.add(new Integer(a));
    }
    
    public void addRegion(SpriteFrame r) {
        regions.add(r);
    }
    
    public int[] getXs() {
        return GlyphParser.toIntArray(xs);
    } 
    
    public int[] getYs() {
        return GlyphParser.toIntArray(ys);
    } 
    
    public int[] getAlphas() {
        return GlyphParser.toIntArray(alphas);
    } 

    
    public SpriteFrame[] getRegions() {
        return (SpriteFrame[]) regions.toArray(new SpriteFrame[regions.size()]);
    } 
}
