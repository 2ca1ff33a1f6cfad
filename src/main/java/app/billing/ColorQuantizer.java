/*
 * The constructor stores the bit count argument, sets mode to 10 and fills a 256-row table of
 * four-int entries along with the blue and green arrays.
 */
package app.billing;

final class ColorQuantizer {

    protected int bitsPerChannel;
    protected int[][] colorTable;
    
    protected int[] reds = new int[256];
    protected int[] greens = new int[256];
    protected int[] blues = new int[256];
    
    protected int[] indexes = new int[32];

    protected int colorCount;
    
    protected int mode = 0;

    public ColorQuantizer(int _colors, byte[] _buffer) {
    	super();
        this.bitsPerChannel = _colors;
    	mode = 10;
    	
    	colorTable = new int[256][];
    	
    	for (int i=0; i < 256; i++) {
    		colorTable[i] = new int[4];
    		// (i << 12) / 256 equals i * 16, so i = 255 puts 4080 in the first three slots; the
    		// fourth slot stays 0.
    		colorTable[i][2] = colorTable[i][1] = colorTable[i][0] = (i << 12) / 256; // convert color to rgb 12 bit
    		blues[i] = 256; 
    		greens[i] = 0;
    	}


    	
    }
}
