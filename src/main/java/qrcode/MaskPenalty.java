package qrcode;

final class MaskPenalty
{
	/**
	 * Counts 1011101 patterns in rows and columns that have no dark module
	 * within four modules on at least one side; 40 points each.
	 */
	static int countFinderPatterns(final BitMatrix matrix)
	{
	
	 final byte[][] grid=matrix.getGrid();
	 
	 int penalty=0;
	 
	 final int dimx=matrix.getWidth();
	 final int dimy=matrix.getHeight();

	 for(int y=0;y < dimy;y++)
	 {
	  for(int x=0;x<dimx;x++)
	  {
		   
		  /**
		   * horizontal
		   */
	    final byte[] bitArray= grid[y];
	
	    // The seven-module pattern must fit inside the row.
	    if((x+6)<dimx)
		  {
			if(bitArray[x]==1 &&
			   bitArray[x+1]==0 &&
			   bitArray[x+2]==1 &&
			   bitArray[x+3]==1 &&
			   bitArray[x+4]==1 &&
			   bitArray[x+5]==0 &&
			   bitArray[x+6]==1)
			{
			 //four modules on the left side
			 boolean left=true;
			 // Checks up to four modules left of the pattern, clipped at the edge; at x=0 nothing
			 // is checked, so that side counts as clear.
			 for(int xx=Math.max(x-4,0),dimxx=Math.min(x,bitArray.length);xx<dimxx;xx++) if(bitArray[xx]==1) {   
			  left=false;   
			  break;
			 }
			 //four modules on the right side
			 boolean right=true;
			 // The right side is checked only when the left is not clear, so each pattern adds at
			 // most one.
			 if(!left)
			 {
			  // Modules x+7 to x+10, clipped at the row end.
			  for(int xx=Math.max(x+7,0),dimxx=Math.min(x+11,bitArray.length);xx<dimxx;xx++) if(bitArray[xx]==1){
			   right=false;
			   break;
			  }
			 }
			 
			 if(left){
			  penalty++;
			 }else if(right){
			  penalty++;
			 }
			}
		   }
		  
		   
		   /**
		    * vertical
		    */
		   if((y+6)<dimy)
		   {
		    if(grid[y][x]==1 &&
		       grid[y+1][x]==0 &&
		       grid[y+2][x]==1 &&
		       grid[y+3][x]==1 &&
		       grid[y+4][x]==1 &&
		       grid[y+5][x]==0 &&
		       grid[y+6][x]==1)
		    {
		     boolean up=true;
		     // Same rule as the horizontal case: up to four modules above, clipped at the top.
		     for(int yy=Math.max(y-4,0),dimyy=Math.min(y,grid.length);yy<dimyy;yy++){
		      if(grid[yy][x]==1){
		       up=false;
		       break;
		      }
		     }
		     
		     boolean down=true;
		     // Checked only when the upper side is not clear, so a pattern is counted once.
		     if(!up){
		      for(int yy=Math.max(y+7,0),dimyy=Math.min(y+11,grid.length);yy<dimyy;yy++){   
		       if(grid[yy][x]==1){
		        down=false;
		        break;
		       }
		      }	
		     }   
		     if(up){
		      penalty++;
		     }else if(down){
		      penalty++;
		     }  
		    }
		   }
		   
	  }//x
	 }//y
	 
	 //40 per finder
	 return penalty*40;
	}
	
	//**************************************************************
	//Score based on Run-Length
	/**
	 * test for a run of at least 5: 3 points, plus one per module beyond 5
	 */
	 private static int countRuns(final BitMatrix matrix,boolean horizontal)
	 {
	  
	  int result=0;
	  
	  /**
	   * horizontal = constant y , run on x
	   * vertical = constant x , run on y
	   */
	  int constantDim=horizontal?matrix.getHeight():matrix.getWidth();
	  int runDim=horizontal?matrix.getWidth():matrix.getHeight();
	  
	  /**
	   * run-length
	   */
	  final byte[][] grid=matrix.getGrid();
	  
	  /**
	   * current run length , current bit
	   */
	  int currentRunLength=0;
	  byte currentRunBit=-1;
	  for(int i=0;i < constantDim;i++)
	  {
	   currentRunLength=0;
	   // Runs never continue from one line into the next.
	   currentRunBit=-1;
	   for(int j=0;j<runDim;j++)
	   {
	    byte nextBit=horizontal?grid[i][j]:grid[j][i];
	    
	    if(nextBit==currentRunBit)
	    {
	     currentRunLength++;
	    }else{
	     // Example: a run of 7 scores 3+(7-5)=5; runs of 4 or fewer score nothing.
	     if(currentRunLength>=5)
	      result+=3+(currentRunLength-5);
	     currentRunLength=1;
	     currentRunBit=nextBit;
	    }
	   }
	   
	   // The last run of a line ends at the edge and is scored here.
	   if(currentRunLength>=5)
	    result+=3+(currentRunLength-5);
	  }
	  
	  return result;
	 }
	
	//**************************************************************
	//Penalty
	static int totalPenalty(BitMatrix matrix)
	{
	 // Sums the run scores of rows and of columns.
	 return (
	   +countRuns(matrix,true)
	   +countRuns(matrix,false)
	  );
	}
}
