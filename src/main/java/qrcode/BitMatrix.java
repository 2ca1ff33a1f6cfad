/*
 * Holds a width-by-height grid of byte cells stored as grid[y][x], while the methods take x first.
 * New cells start at 0, and clear sets every cell to -1, which toString prints as a blank beside "
 * 0" and " 1". getGrid hands out the live array, so writes through it change the matrix.
 */
package qrcode;

import java.util.Arrays;

public final class BitMatrix
{
	final private byte[][] grid;
	final private int width;
	final private int height;
	
	public BitMatrix(int x,int y) {
		grid=new byte[y][x];
		width=x;
		height=y;
		}
	public final void clear() {
		for(byte[] arr : grid) {
			Arrays.fill(arr,(byte)-1);
			}
		}
	@Override
	public final String toString()
	{
	 final StringBuilder builder=new StringBuilder(width*2*height+2);
	 for(int y=0; y < height;y++)
	 {
	  final byte[] bitArray=grid[y];
	  for(int x=0;x<width;x++)
	  {
	   switch(bitArray[x])
	   {
	    case 0:
	     builder.append(" 0");
	     break;
	    case 1:
	     builder.append(" 1");
	     break;
	    default:
	     builder.append("  ");
	   }
	  }
	  builder.append('\n');
	 }
	 return builder.toString();
	}
	
	//***************************************************************************************************
	//getter	
	
	/**
	 * index by [y][x]
	 */
	public final byte[][] getGrid() {
		return grid;
		}
	public final int getHeight() {
		return height;
		}	
	public final int getWidth() {
		return width;
		}
	//grid[y][x]
	public final byte get(int x,int y) {
		return grid[y][x];
		}	
	
	//***************************************************************************************************
	//setter
	
	public final void set(int x,int y,int b) {
		// The int is narrowed to a byte, so only values from -128 to 127 survive unchanged.
		grid[y][x]=(byte)b;
		}
	
	public final void setBoolean(int x,int y,boolean b) {
		grid[y][x]=(byte)(b?1:0);
		}
	}
