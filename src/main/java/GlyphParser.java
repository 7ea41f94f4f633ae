/*
 * Turns a glyph layout description into widgets. attribute stores each value in a field, sending
 * x, y, width and height to the region fields while the current element is region, and loads
 * images into a map. text is called with an element name and builds an object from the fields set
 * so far: a SpriteFrame for region, a SpriteWidget or ColoredRect for imageGlyph or
 * rectangleGlyph, a frame entry in the open SequenceFrame, or an AnimatedSprite for sequenceGlyph.
 * Each built glyph takes the next glyphIndex. Callers read the getters, and releaseImages frees
 * every loaded image through ImageLoader.
 */
import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class GlyphParser extends StatusHandler {

    private RegionSink parent;

    /**
     * Loaded images are keyed by the image element's name attribute, and region lookups use their
     * image attribute as the key.
     */
    private HashMap images;

    private String name;

    private String imagePath;

    private int x;

    private int y;

    private int width;

    private int height;

    private int alpha;

    /**
     * Image, rectangle and sequence glyphs share one counter, so their indices follow document
     * order; for example, imageGlyph, sequenceGlyph and rectangleGlyph get 0, 1 and 2.
     */
    private int glyphIndex;

    private int regionX;

    private int regionY;

    private int regionHeight;

    private int regionWidth;

    private int colorR;
    private int colorG;
    private int colorB;
    private int colorA;

    private SpriteFrame region;

    private SequenceFrame sequenceFrame;

    private ArrayList glyphs;

    private ArrayList sequences;

    private ArrayList divideFrames;
    
    /**
     * Holds one entry per sequence, parallel to sequences; loop holds the value for the sequence
     * being parsed and is reset to true after each one.
     */
    private ArrayList loops;
    private boolean loop; 
    
    public GlyphParser(RegionSink parent) {
        this.parent = parent;
        images = new HashMap();
        glyphIndex = 0;
        glyphs = new ArrayList();
        sequences = new ArrayList();
        divideFrames = new ArrayList();
        loops = new ArrayList();
        loop = true;
    }

    @Override public void startElement(String name) {
        super.startElement(name);

        if (name.equals("sequenceGlyph")) {
            // A new frame collector starts at each sequenceGlyph, and frame texts append to it
            // until the sequenceGlyph text turns it into an AnimatedSprite.
            sequenceFrame = new SequenceFrame(this);
        }
        
    }

    @Override public void text(String value) {
        
        if (value.equals("region")) {
            // Looks up the image named by the latest image attribute; the SpriteFrame takes the
            // latest name and region bounds.
            Image image = getImage(imagePath);
            
            region = new SpriteFrame(image, 
                            name, 
                            regionX, 
                            regionY, regionWidth, regionHeight);
        }
        else if (value.equals("imageGlyph")) {
            // Uses whichever region was built last, together with the glyph's own x, y, width,
            // height and alpha.
            glyphs.add(new SpriteWidget(parent, 
                            region, 
                            x, y, 
                            width, height, 
                            alpha, 
                            glyphIndex));
            glyphIndex++;
        }
        else if (value.equals("rectangleGlyph")) {

            // java.awt.Color needs each component in 0..255 and throws IllegalArgumentException
            // otherwise.
            Color color = new Color(colorR, colorG, colorB, colorA);
            glyphs.add(new ColoredRect(parent, x, y, width, height, color, alpha, glyphIndex));

            glyphIndex++;
        }
        else if (value.equals("frame")) {

            // Each frame adds one entry to all four lists, which keeps them index-aligned; fields
            // not set on this frame keep their earlier values.
            sequenceFrame.addRegion(region);
            sequenceFrame.addX(x);
            sequenceFrame.addY(y);
            sequenceFrame.addAlpha(alpha);

        }
        else if (value.equals("sequenceGlyph")) {
            sequences.add(new AnimatedSprite(parent, 
                            sequenceFrame.getRegions(), 
                            sequenceFrame.getXs(), 
                            sequenceFrame.getYs(), 
                            sequenceFrame.getAlphas(), 
                            glyphIndex));
            loops.add(loop? Boolean.TRUE : Boolean.FALSE);
            loop = true;
            glyphIndex++;
        }
    }

    @Override public void attribute(String name, String value) {
        super.attribute(name, value);

        // Sequence-only attributes are tested first, so divideFrame and loop on a sequenceGlyph
        // never reach the generic branches below.
        if (currentElement.equals("sequenceGlyph") && (name.equals("divideFrame"))) {
            // Integer.parseInt throws NumberFormatException on a non-numeric value, as it does for
            // every numeric attribute here.
            divideFrames.add(new Integer(Integer.parseInt(value)));
        }
        else if (currentElement.equals("sequenceGlyph") && (name.equals("loop"))) {
            // Any value other than the exact string false turns looping on, e.g. FALSE or no leave
            // it enabled.
            loop = !value.equals("false"); 
        }
        else if (currentElement.equals("image") && name.equals("location")) {
            // The location is either a vfs:// path or a regular URL.
            URL url = resolveUrl(value);
            Log.log("image url = " + url, Log.INFO);
            // Stored under the name attribute last seen, so an image's name must arrive before its
            // location.
            images.put(this.name, ImageLoader.loadImageFromUrlSafe(url));
        }

        else if (name.equals("name")) {
            this.name = value;
        }
        else if (name.equals("image")) {
            imagePath = value;
        }
        else if (name.equals("x")) {

            // Inside a region element these values describe the source rectangle; elsewhere they
            // position the glyph or frame.
            if (!currentElement.equals("region")) {
                x = Integer.parseInt(value);
            }
            else {
                regionX = Integer.parseInt(value);
            }

        }
        else if (name.equals("y")) {

            if (!currentElement.equals("region")) {
                y = Integer.parseInt(value);
            }
            else {
                regionY = Integer.parseInt(value);
            }

        }
        else if (name.equals("width")) {

            if (!currentElement.equals("region")) {
                width = Integer.parseInt(value);
            }
            else {
                regionWidth = Integer.parseInt(value);
            }

        }
        else if (name.equals("height")) {

            if (!currentElement.equals("region")) {
                height = Integer.parseInt(value);
            }
            else {
                regionHeight = Integer.parseInt(value);
            }

        }
        else if (name.equals("alpha")) {
            alpha = Integer.parseInt(value);
        }
        else if (name.equals("colorR")) {
            colorR = Integer.parseInt(value);
        }
        else if (name.equals("colorG")) {
            colorG = Integer.parseInt(value);
        }
        else if (name.equals("colorB")) {
            colorB = Integer.parseInt(value);
        }
        else if (name.equals("colorA")) {
            colorA = Integer.parseInt(value);
        }
        
    }

    private URL resolveUrl(String location) {
        URL url;
        try {
            if (location.startsWith("vfs://")) {
                url = new File(System.getProperty("bluray.vfs.root") + File.separator + toVfsPath(location.substring("vfs://".length()))).toURL();
            }
            else {
                url = new URL(location);
            }
            return url;
        }
        catch (Exception e) {
            Log.logException(e, false);
            return null;
        }
    }

    /**
     * Appends File.separator after every segment; empty segments from doubled slashes are dropped
     * by the tokenizer.
     */
    private String toVfsPath(String path) {
      StringTokenizer t = new StringTokenizer(path, "/");
      String result = "";
      while( t.hasMoreTokens() )
        result += t.nextToken() + File.separator;
      return result;
    }

    public int[] getDivideFrames() {
        return toIntArray(divideFrames);
    }

    /**
     * Unboxes loops into an array that is index-aligned with getSequences.
     */
    public boolean[] getLoops() {
        Boolean [] boxedLoops = (Boolean[])loops.toArray(new Boolean[loops.size()]);
        boolean [] unboxedLoops = new boolean[boxedLoops.length];
        for( int i=0; i < boxedLoops.length; i++ )
          unboxedLoops[i] = boxedLoops[i].booleanValue(); 
        return unboxedLoops;
    }

    public AnimatedSprite[] getSequences() {
        return (AnimatedSprite[]) sequences.toArray(new AnimatedSprite[sequences.size()]);
    }

    public Widget[] getGlyphs() {
        return (Widget[]) glyphs.toArray(new Widget[glyphs.size()]);
    }

    private Image getImage(String imagePath) {
        return (Image) images.get(imagePath);
    }

    /**
     * Releases every stored image through ImageLoader; the map keeps its entries.
     */
    public void releaseImages() {
        if (images != null) {
            Collection values = images.values();
            Image[] list = (Image[]) values.toArray(new Image[values.size()]);
            for (int i = 0; i < list.length; i++) {
              ImageLoader.releaseImage(list[i]);
            }
        }
    }
    
    /**
     * Unboxes Integer values in order, e.g. [3, 7] gives {3, 7}, and an empty list gives an empty
     * array.
     */
    public static int[] toIntArray(ArrayList intArray) {
        Integer[] list = (Integer[]) intArray.toArray(new Integer[intArray.size()]);
        int[] ints = new int[list.length];

        for (int i = 0; i < list.length; i++) {
            ints[i] = list[i].intValue();
        }

        return ints;
    }

}
