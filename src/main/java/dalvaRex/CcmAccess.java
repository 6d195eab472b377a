package dalvaRex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

//-----------------------------------------------------------------------------
// Encapsulates the CCM socket connection for live data input

public class CcmAccess extends Thread
{
  // nSamplesPerRing is the number of time samples per channel in the ring buffer.

  int timeDomainBlockSize;     // number of time samples read by readFrames()
  int readPosition = 0;    // ring buffer read position
  int channelIndex = 0;
  int packetSize;          // number of data bytes in each TCP packet
  int channelCount = 96;   // nch = number of channels
  public int nPacketsPerRing = 200;// number of TCP packets in ring buffer

  String ipAddress = System.getProperty("array.address", "192.168.0.10");

  boolean bigEndian = true;   // true: floats are big-endian, false: little-endian
  public boolean connected = false;
  volatile int writePosition = 0;   // ring buffer write position
  public int nSamplesPerRing;  // ringBuffer size entry per channel
  public int nSamplesPerPacket;
  public int nFloatsPerRing;   // total ringBuffer size
  int packetCounter;
  float[] ringBuffer = null;
  byte[] packetBuffer = null;
  Socket socket = null;
  InputStream inputStream = null;
  byte[] headerBytes = new byte[4];   // raw bytes of first 4 bytes of TCP packet
  final Spectrogram owner;

  public void stopCom()
  {
    try
    {
      if (socket != null) socket.close();
    }
    catch (IOException Ex)
    {
      System.out.println("Exception closing communication " + Ex);
    }
    connected = false;
  }


  /**
   * Opens a TCP connection to ipAddress on port 55555. If it fails, connected stays false and
   * inputStream stays null. channels replaces the default of 96 channels.
   */
  public CcmAccess(Spectrogram owner, int channels)
  {
    super();
    this.owner = owner;
    channelCount = channels;

    try
    {
      System.out.println("Sam trying to create a socket for array. ip = " + ipAddress);
      socket = new Socket(ipAddress, 55555);
      System.out.println("Sam trying to get input stream for array");
      inputStream = socket.getInputStream();
      System.out.println("Sam got input stream for array");
      // This only means the socket and stream were obtained. No data has been checked yet.
      connected = true;  // just assume he is
    }
    catch (IOException Ex)
    {
      System.out.println("Exception starting communication " + Ex);
    }

  }


  @Override
  public void run()
  {
    boolean packetComplete;
    try
    {
      while (true)  // one packet per pass
      {
        // The first 4 bytes of each packet give the number of data bytes to follow. They may come
        // in pieces. At end of stream the packet read below meets the end too and reopens the socket.
        int nHeader = 0, nHeaderRead = 0;
        while (nHeader < 4 && (nHeaderRead = inputStream.read(headerBytes, nHeader, 4 - nHeader)) != -1)
        {
          nHeader += nHeaderRead;
        }
        int bsize = nHeaderRead == -1 ? packetSize : owner.bytesToInt(0, bigEndian, headerBytes);   // bsize is the number of data bytes to follow
        if (bsize <= 0)
        {
          System.out.println("Error: invalid packet size " + bsize);
          connected = false;
          break;  // stop reading
        }
        // The first packet fixes packetSize, the samples per packet and the ring size. Every later
        // packet must have exactly the same size.
        if (packetSize == 0)
        {
          packetSize = bsize;  // set the constant sizes of all subsequent packets
          packetBuffer = new byte[packetSize];
          // For example, with 96 channels a 38400-byte packet gives 38400 / (4*96) = 100 samples
          // per channel.
          nSamplesPerPacket = bsize / (4 * channelCount);
          if (nSamplesPerPacket * 4 * channelCount != packetSize)
          {
            System.out.println("Error packet size bytes " + packetSize + " not a multiple of 4*nCh. nCh = " + channelCount);
            connected = false;
            break;  // stop reading
          }
          // The size is computed in long so an oversized product is rejected before the int fields
          // and array are sized. For example, 100 samples * 200 packets * 4 * 96 = 7,680,000
          // floats.
          long floatsPerRing = (long) nSamplesPerPacket * nPacketsPerRing * 4L * channelCount;
          if (floatsPerRing <= 0 || floatsPerRing > Integer.MAX_VALUE)
          {
            System.out.println("Error: ring buffer size " + floatsPerRing + " out of range for packet size " + packetSize);
            connected = false;
            break;  // stop reading
          }
          nSamplesPerRing = nSamplesPerPacket * nPacketsPerRing;
          nFloatsPerRing = nSamplesPerRing * 4 * channelCount;
          ringBuffer = new float[nFloatsPerRing];
        }
        else if (bsize != packetSize)
        {
          System.out.println("Error: packet size changed " + packetSize + " -> " + bsize);
          connected = false;
          break;  // stop reading
        }

        // A read may return fewer bytes than asked, so keep reading until the whole packet is in
        // packetBuffer.
        int bsizeRemaining = packetSize;
        packetComplete = true;
        while (bsizeRemaining > 0)
        {
          int offset = packetSize - bsizeRemaining;
          int nRead = inputStream.read(packetBuffer, offset, bsizeRemaining);
          // At end of stream the partial packet is dropped and the socket is reopened. The next
          // pass then reads a fresh header from the new stream.
          if (nRead == -1)
          {
            socket.close();
            packetComplete = false;  // don't try to store this frame if there is an EOF
            try
            {
              System.out.println("Array end of file. Trying to reopen socket.");
              socket = new Socket(ipAddress, 55555);
              System.out.println("Did reopen.");
              inputStream = socket.getInputStream();
              connected = true; // assume we connected
            }
            catch (IOException Ex)
            {
              System.out.println("Exception starting communication "+Ex);
            }
            break;  // drop this packet
          }
          bsizeRemaining -= nRead;
        } // end loop through bytes of packet

        if (packetComplete)
        {
          // Writes and readFrames both lock ringBuffer, so a reader never sees a half-copied
          // packet.
          synchronized (ringBuffer)
          {
            // Copy the packet into the circular ringBuffer, starting at (writePosition % nSamplesPerRing) * channelCount.
            // See Spectrogram.bytesToInt(int, boolean, byte[]) for the byte order of the header.
            int i = (writePosition % nSamplesPerRing)*channelCount;
            if (bigEndian)   // big-endian floats
            {
              for (int t = 0; t < nSamplesPerPacket; t++)  // loop over all time samples in the packet
              {
                for (int chan = 0; chan < channelCount; chan++)
                {
                  int j = 4 * (t * channelCount + chan);   // index in bytes
                  if (owner.selectedMic > -1) {
                  	j = 4 * (t * channelCount + owner.selectedMic); // a mic is selected: every channel gets that mic
                  }
                  // Big-endian: the first byte is the most significant.
                  int ii = (packetBuffer[j++] & 0xFF) << 24 |
                           (packetBuffer[j++] & 0xFF) << 16 |
                           (packetBuffer[j++] & 0xFF) << 8  |
                           (packetBuffer[j++] & 0xFF);
                  ringBuffer[i++] = Float.intBitsToFloat(ii);
                }
                // writePosition counts time samples, not floats. It is reduced modulo
                // nSamplesPerRing only when it is used as an index.
                writePosition++;  // point to next position of the ring
              }  // end of loop over time samples in packet
            }  // end if(bigEndian)

            else   // little-endian floats
            {
              for (int t = 0; t < nSamplesPerPacket; t++)  // loop over all time samples in the packet
              {
                for (int chan = 0; chan < channelCount; chan++)
                {
                  int j = 4 * (t * channelCount + chan);   // index in bytes
                  byte b3, b2, b1, b0;
                  b0 = packetBuffer[j++];
                  b1 = packetBuffer[j++];
                  b2 = packetBuffer[j++];
                  b3 = packetBuffer[j++];
                  // Little-endian: b0, the first byte, is the least significant.
                  int ii = (b3 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b1 & 0xFF) << 8 | (b0 & 0xFF);
                  ringBuffer[i++] = Float.intBitsToFloat(ii);
                }
                writePosition++;  // point to next position of the ring
              }  // end of loop over time samples in packet
            }  // end else
          }  // end synchronized

        } // end (if packetComplete)

      }  // end loop, while(true)
    }
    catch (IOException Ex)
    {
      System.out.println("Exception reading data from array " + Ex);
      connected = false;  // lose the connection
    }
    // Every exit from the read loop ends here.
    stopCom();

  }


  public void close()
  {
    stopCom();
  }

  public void stopInput()
  {
    stopCom();
  }


  public void setTimeDomainEnabled(boolean enable)
  {
  }


  public void setFrequencyDomainEnabled(boolean enable)
  {
  }


  public void setTimeDomainBlockSize(int blockSize)
  {
    timeDomainBlockSize = blockSize;
  }


  public void open()
  {
  }

  // How many blocks are available in the ring buffer?
  public int getTimeDomainFramesAvailable()
  {
    // indices written to ring that are not yet read
    int delta = (writePosition + 10* nSamplesPerRing - readPosition) % nSamplesPerRing;
    // Adding 10*nSamplesPerRing keeps the sum positive before %. For example, write 5, read 995
    // and ring 1000 give (5+10000-995)%1000 = 10 samples. timeDomainBlockSize must be set nonzero
    // before this is called.
    System.out.println("Sam delta = " + delta + " blocks avail = " + (delta/timeDomainBlockSize));
    return delta/timeDomainBlockSize;
  }

  /**
   * Copies timeDomainBlockSize samples of every channel into buffer, sample-major, so buffer needs
   * channelCount*timeDomainBlockSize entries. Values are scaled by 1e8 and truncated, e.g. 2.5e-6
   * becomes 250.
   */
  public void readFrames(int[] buffer, boolean bufferOnly)
  {
    synchronized (ringBuffer)
    {
      int i = (readPosition % nSamplesPerRing)*channelCount;
      for (int y = 0; y < timeDomainBlockSize; y++)   // loop over time samples in a buffer
      {
        for (int x = 0; x < channelCount; x++)  // loop over channels
        {
          buffer[x  +  channelCount * y] = (int)(1.0e8 * ringBuffer[i++ % (nSamplesPerRing*channelCount)]);   // a block may cross the ring's end
        }
        readPosition++;
      }
    }
  }

  public void startInput()
  {

    // Resetting both positions together makes the ring read as empty.
    readPosition = 0;
    writePosition = 0;

  }

  String getDeviceId()
  {
    return "123070";
  }

  void setChannelIndex(int i)
  {
    channelIndex = i;
  }


}
