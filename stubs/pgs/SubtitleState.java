// Stand-in for media3's PgsParser.CueBuilder: the display set the PGS decoder is assembling
// (plane and object size and place, the RLE bitmap bytes and the 256-entry ARGB palette).
package pgs;

import util.ByteReader;

public final class SubtitleState {
    public final ByteReader bitmapData = new ByteReader();
    public final int[] palette = new int[256];
    public boolean paletteSet;
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
}
