package dalvaRex;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Each block holds blockLength ints, an optional long timestamp and an inWidth x inHeight image.
 * The image is resampled to outWidth x outHeight.
 */
class FrameReader {
	public long timestamp=0;
	  // Initialized in constructor:
	  DataInputStream input;
	  int framesPerBlock;
	  int blockLength;
	  int outWidth, outHeight;
	  int inWidth, inHeight;
	  double startTime=0.0;
	  double millisPerUnit;
	  int tileSize, tileWidth, sampleCount, frameCount, tileRows;
	  int outputSize, inputSize;
	  boolean hasTimestamps;

	  int framesRead=0;
	  boolean failed=false;
	  double rate;
	  int rateHigh=0;
	  int rateLow=0;
	  long samplesDelivered=0;
	  long frameIndex;
	  int[] outputPixels=null;
	  int[] block=null;
	  int[] inputPixels=null;
	  boolean eof;
	  long bytesRead=0;
	  double[][] mics;  // x and y of each microphone in metres, from the header

	  public FrameReader(DataInputStream in, double millisPerUnit, int outWidth, int outHeight, int inWidth, int inHeight, 
			  boolean hasTimestamps, int blockSize,double rate, int frameCount, int sampleCount, int tileWidth, int tileRows)
	  {
	    input=in;
	    this.outWidth=outWidth;
	    this.outHeight=outHeight;
	    this.inWidth=inWidth;
	    this.inHeight=inHeight;
	    this.millisPerUnit=millisPerUnit;
	    outputSize=outWidth*outHeight;
	    inputSize=inWidth*inHeight;
	    outputPixels=new int[outputSize];
	    inputPixels=new int[inputSize];
	    this.hasTimestamps=hasTimestamps;
	    this.rate=rate;
	    this.blockLength=blockSize;
	    this.frameCount=frameCount;
	    this.tileWidth=tileWidth;
	    this.sampleCount=sampleCount;
	    this.tileRows=tileRows;
	    block=new int[blockSize];
	    // For example, tileWidth 4, sampleCount 3 and tileRows 2 give tileSize 12 and
	    // framesPerBlock 8.
	    tileSize=tileWidth*sampleCount;
	    framesPerBlock = tileRows*tileWidth;
	    startTimer();
	  }
	  
	  /**
	   * Opens a .bin recording: a header of 7 big-endian ints (sample rate, channels, tileWidth,
	   * tileRows, imageWidth, imageHeight, hasTimestamps) and the x, y floats of each microphone.
	   * Each readFrames call delivers frameCount frames; the camera image is resampled to
	   * outWidth pixels wide.
	   */
	  static FrameReader open(String path, int frameCount, int outWidth) throws IOException
	  {
	    DataInputStream in=new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
	    int rate=in.readInt(), channels=in.readInt(), tileWidth=in.readInt(), tileRows=in.readInt();
	    int inWidth=in.readInt(), inHeight=in.readInt();
	    boolean hasTimestamps=in.readInt()!=0;
	    double[][] mics=new double[channels][2];
	    for (int c=0; c<channels; c++)
	    {
	      mics[c][0]=in.readFloat();
	      mics[c][1]=in.readFloat();
	    }
	    if (inWidth==0) outWidth=0;
	    int outHeight=outWidth==0 ? 0 : inHeight*outWidth/inWidth;
	    FrameReader reader=new FrameReader(in, 1000.0*frameCount/rate, outWidth, outHeight, inWidth, inHeight,
	        hasTimestamps, tileRows*tileWidth*channels, rate, frameCount, channels, tileWidth, tileRows);
	    reader.mics=mics;
	    return reader;
	  }

	  void startTimer()
	  {
	    // startTime is kept in units of millisPerUnit, not in milliseconds.
	    startTime=(System.currentTimeMillis()/millisPerUnit);
	  } 
	  
	  void advanceTimer()
	  {
		startTime+=1.0;
	  }
	  
	  /** Reads FRAMECOUNT frames from stream.
	   */
	  int readFrames(int[] tf)
	  {
		// Fills tf with frameCount frames, one group per sample: tf[k + c*frameCount]. Returns -1
		// on a read error, 0 after an earlier failure, and otherwise the count of successful
		// calls.
		startTime+=1.0;
	    if (failed) return 0;  // called already after failure
	    int s,p;
	    int I,J;
	    for (int k=0; k<frameCount; k++)
	    {
	      I = (int)(frameIndex/framesPerBlock);  // Block count
	      J=(int)(frameIndex++ - I*framesPerBlock);  // frame index within block
	      // A new block, along with its image, is read only when the frame index wraps to the
	      // start of a block.
	      if (J==0) 
	      {
	        try 
	        {
	          for (int n=0; n<blockLength; n++) block[n]=input.readInt();
	          timestamp=0;
	          if (hasTimestamps)  timestamp=input.readLong();
	          for (int n=0; n<inputSize; n++)
	            inputPixels[n]=input.readInt();
	          resample(inWidth, inHeight, inputPixels, outWidth, outHeight, outputPixels);
	          //Now in outputPixels
	        } catch (Exception e) 
	        {
	          System.out.println("Reading exception: "+e);
	          failed=true;
	          return -1;
	        }
	      }
	      // Sample c comes from block[s + c*tileWidth + p*tileSize]. With tileWidth 4 and tileSize
	      // 12, J=5 and c=2 read index 21.
	      p = J/tileWidth;
	      s = J%tileWidth;
	      for (int c=0; c<sampleCount; c++)
	      {
	        tf[k+c*frameCount]=block[s+c*tileWidth+p*tileSize];
	      }
	      samplesDelivered+=sampleCount;
	    }
	    // The 64-bit rate value is split into two ints for writeState. It is updated only when the
	    // timestamp is positive.
	    if (hasTimestamps && timestamp>0) 
	    {
	      long tm=(long)((samplesDelivered*rate*1000)/blockLength);
	      rateHigh=(int)(tm>>32);
	      rateLow=(int)tm;
	    }
	    framesRead++;
	    return framesRead;
	  }

	    /** Nearest-pixel resampling of inPixels into the preallocated outPixels. */
	    void resample(int inWidth, int inHeight, int[] inPixels, int outWidth, int outHeight, int[] outPixels)
	    {
	      int ix, iy, ox, oy;
	      double sx, sy;
	      int inSize=inWidth*inHeight;
	      int outSize=outWidth*outHeight;
	      // When the sizes match, the pixels are copied unchanged.
	      if (outWidth==inWidth && outHeight==inHeight)
	      {
	        for (iy=0; iy<inSize; iy++) // Just use iy as loop counter
	          outPixels[iy]=inPixels[iy];
	      }
	      else  // resample through nearest-pixel
	      {
	        sx=(1.0*outWidth)/(1.0*inWidth);
	        sy=(1.0*outHeight)/(1.0*inHeight);
	        for (oy=0; oy<outHeight; oy++) for (ox=0; ox<outWidth; ox++)
	        {
	          // Rounds to the nearest input pixel and clamps to the last one. With 4 pixels in and
	          // 8 out, ox=7 gives 4, which is clamped to 3.
	          ix=(int)(ox/sx+0.5);  // round to nearest
	          if (ix>=inWidth) ix=inWidth-1;
	          iy=(int)(oy/sy+0.5);  // round to nearest
	          if (iy>=inHeight) iy=inHeight-1;
	          outPixels[ox+outWidth*oy]=inPixels[ix+inWidth*iy];
	        }
	      }
	    }
	  
	  /** Write current state to argument, beginning at offset.
	   *  Returns index valid for next write.  
	   */
	  int writeState(int offset, int[] tf)
	  {
	    // Writes two rate ints (zeros without timestamps) followed by outputPixels. tf needs room
	    // for offset + 2 + outputSize values.
	    if (hasTimestamps) 
	    {
	      tf[offset++]=rateHigh;
	      tf[offset++]=rateLow;
	    }
	    else
	    {
	      tf[offset++]=0;
	      tf[offset++]=0;
	    }
	    for (int k=0; k<outputPixels.length; k++)
	    {
	      tf[offset++]=outputPixels[k];
	    }
	    return offset;
	  }
	  
	  /**
	   * Each iteration skips one whole block. Read errors are printed and the loop continues.
	   * Returns false only after an earlier failure.
	   */
	  boolean skipFrames(int blockCount)
	  {
	    if (failed) return false;
	    for (int k=0; k<blockCount; k++)
	    {
	      try
	      {
	        for (int n=0; n<blockLength; n++) input.readInt();
	        if (hasTimestamps) input.readLong();
	        for (int n=0; n<inputSize; n++)
	          input.readInt();
	      } catch (Exception e) { System.out.println("In skipFrames exception: "+e);}
	    }
	    return true;
	  }
	  
	  double elapsed()
	  {
		return (System.currentTimeMillis()/millisPerUnit-startTime);
	  }
	
 
}
