package dalvaRex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SmiAccess extends Thread {
	
// 	Variables
	int readPosition=0;									// current position read from ring buffer. This is in number of samples (not floats)
	int mode=0;
	int timeDomainBlockSize;							// size of time domain block. Set by setTimeDomainBlockSize
	int packetSize;										// size of data packets (bytes). Received in the packet header
	int channelCount=96;								// number of channels we deal with
    public int nPacketsPerRing = 200;					// number of packets per ring buffer
	String ipAddress= System.getProperty("array.address", "192.168.0.10");	// array address, a setting
	boolean bigEndian= true;
	public boolean connected = false;							// global connection indicator
    volatile int sampleCounter=0;								// sample counter
	public int nSamplesPerRing;							// ring buffer size (samples = frames)
	public int nSamplesPerPacket;						// number of frames per packet
    public int nFloatsPerRing;							// ring buffer size (floats)
    int pendingCount;
	float floatRing[]=null;								// ring buffer
	byte packetBuffer[]=null;							// buffer for individual packet
	
	Socket socket=null;									// socket for com
	InputStream inputStream=null;						// input stream from socket
	
    byte headerBuffer[]=new byte[4];

	final Spectrogram owner;

// 	Constructor
    public SmiAccess(Spectrogram owner, int channels) {
    	super();
    	
    	this.owner = owner;
    	channelCount = channels;
    	try {
    		owner.log("Trying to create a socket for array. ip = " + ipAddress);
			socket = new Socket( ipAddress, 55555);
			System.out.println("Sam trying to get input stream for array");
			owner.log("Sam trying to get input stream for array");
			inputStream = socket.getInputStream();
			System.out.println("Sam got input stream for array");
			owner.log("got input stream for array");
			connected=true;
		} catch (IOException e) {
			System.out.println("Exception starting communication " + e);
		}
    }
    
    // run method. This is the 
    // 	a) reading in the data from the socket connection
    //	b) decoding the packets
    //	c) storing the data in the ring buffer
    public void run() {
    	int bytesRead;
    	int nBytesActual;
    	boolean packetComplete;
    	try {
			while(true) {								// continuous loop
				// read in the next packet header, which may come in pieces. At end of stream the packet read below meets the end too and reopens
				int headerRead = 0, nHeaderRead = 0;
				while (headerRead < 4 && (nHeaderRead = inputStream.read(headerBuffer, headerRead, 4 - headerRead)) != -1) {
					headerRead += nHeaderRead;
				}
				int nBytes = nHeaderRead == -1 ? packetSize : owner.bytesToInt(0, bigEndian, headerBuffer);	// decode packet header
				if (nBytes <= 0) {
					System.out.println("Error: invalid packet size " + nBytes);
	    			connected=false;
	    			break;
				}
				if (packetSize==0) {					// if this is the first set packet size and packet buffer
					packetSize = nBytes;
					
		    		// calculate sizes
		    		nSamplesPerPacket = nBytes/(channelCount*4);		// calculate number of samples per packet
		    		if (nSamplesPerPacket*channelCount*4 != packetSize) {		// make sure there are no partial floats etc.
		    			System.out.println("Error packet size bytes " + packetSize + " not a multiple of 4*nCh. nCh = " + channelCount);
		    			connected=false;
		    			break;
		    		}	
		    		long ringFloats = (long)nSamplesPerPacket*nPacketsPerRing*4L*channelCount;
		    		if (ringFloats > Integer.MAX_VALUE) {
		    			System.out.println("Error packet size bytes " + packetSize + " too large for ring buffer");
		    			connected=false;
		    			break;
		    		}
					packetBuffer = new byte[packetSize];
		    		// set ring buffer size in samples, and in floats
		    		nSamplesPerRing = nSamplesPerPacket*nPacketsPerRing;			// total buffer size in samples
		    		nFloatsPerRing = nSamplesPerRing*4*channelCount;				// total buffer size in floats
		    		floatRing = new float[nFloatsPerRing];		// set up single precision float ring buffer
				}
				else {
					if (nBytes != packetSize) {
						System.out.println("Error: packet size changed " + packetSize + " -> "+ nBytes);
		    			connected=false;
		    			break;						
					}
				}
				int bytesLeft = packetSize;
				packetComplete=true;
				
				// repeat read to packet buffer until a full packet has been read in or socket has gone down
				while(bytesLeft > 0) {
					bytesRead = packetSize-bytesLeft;
					nBytesActual = inputStream.read(packetBuffer, bytesRead, bytesLeft);	// try to read the rest of the packet
					
					if (nBytesActual == -1) {			// end of file reached (socket lost)
						socket.close();
						packetComplete=false;
						try {
							System.out.println("Array end of file. Trying to reopen socket.");
							socket = new Socket( ipAddress, 55555);
							System.out.println("Did reopen.");
							inputStream = socket.getInputStream();
							connected=true;
						} catch (IOException e) {
							System.out.println("Exception starting communication " + e);
						}
						bytesLeft=0;
						continue;
					}
					bytesLeft -= nBytesActual;
				}
				if (packetComplete) {					// decode the packet
			        synchronized (floatRing) {
		                int byte1, byte2, byte3, byte4;				// 8 bit words for conversion
		                int intWord;								// decoded 32 bit word	
	                // copy to ringBuffer. convert bytes to single precision float. Incorporate transpose in this mapping
	                int index= (sampleCounter%nSamplesPerRing)*channelCount;		// initial output index in ring buffer
		                if (bigEndian) {
			                for (int i = 0; i < nSamplesPerPacket; i += 1) {		// sample
			                	for (int j = 0; j <channelCount; j++) {				// channel
			                		// position of sample in packet
			                		int k = i + nSamplesPerPacket * j;								// index to packet buffer
			                		byte1 = packetBuffer[4 * k];
			                		byte2 = packetBuffer[4 * k + 1];
			                		byte3 = packetBuffer[4 * k + 2];
			                		byte4 = packetBuffer[4 * k + 3];
				                    intWord = ((byte1 & 0xFF) << 24) | ((byte2 & 0xFF) << 16) | ((byte3 & 0xFF) << 8) | (byte4 & 0xFF);
				                    floatRing[index++]=Float.intBitsToFloat(intWord);
			                	}
	
			                    sampleCounter++;				// inc total sample counter
			                }
		                }
		                else {
			                for (int i = 0; i < nSamplesPerPacket; i += 1) {
			                	for (int j = 0; j <channelCount; j++) {
			                		// position of sample in packet
			                		int k = i + nSamplesPerPacket * j;
			                		byte1 = packetBuffer[4 * k];
			                		byte2 = packetBuffer[4 * k + 1];
			                		byte3 = packetBuffer[4 * k + 2];
			                		byte4 = packetBuffer[4 * k + 3];
				                    intWord = ((byte4 & 0xFF) << 24) | ((byte3 & 0xFF) << 16) | ((byte2 & 0xFF) << 8) | (byte1 & 0xFF);
				                    floatRing[index++]=Float.intBitsToFloat(intWord);
			                	}
			                    sampleCounter++;				// inc total sample counter
			                }
		                }
			        }
				}
			}
    	}
    	catch (IOException e) {
    		System.out.println("Exception reading data from array " + e);
			connected=false;
    	} 	
    	stopCom();
    }

    public void close() {
    	stopCom();
    }
    public void stopInput() {
    	stopCom();
    }
	public void setTimeDomainEnabled(boolean enable) {
	}
	public void setFrequencyDomainEnabled(boolean enable) {
	}
	public void setTimeDomainBlockSize(int blockSize) {
		timeDomainBlockSize = blockSize;
	}
	public void open() {
	}
	public int getTimeDomainFramesAvailable() {
		return ((sampleCounter+nSamplesPerRing*10-readPosition)%nSamplesPerRing)/timeDomainBlockSize;
	}
	public void readFrames(int[] buffer, boolean bufferOnly) {
        int index_i, index_o;

        synchronized (floatRing) {
            index_o = readPosition % nSamplesPerRing;           // index in our ring buffer
            index_o *= channelCount;
            for (int i = 0; i < timeDomainBlockSize; i++) {
            	for (int j=0; j<channelCount; j++) {
            		index_i=j + channelCount*i;
                	buffer[i + timeDomainBlockSize * j] = (int) (1e8 * floatRing[(index_o + index_i) % (nSamplesPerRing*channelCount)]);  //convert to integer; a block may cross the ring's end
            	}
            	readPosition++;
            }
        }
	}

	public void startInput() {
		readPosition=0;
		sampleCounter=0;
	}
	String getDeviceId() {
		return "123070";
	}
	public void stopCom() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			System.out.println("Exception closing communication " + e);
		}
		connected=false;
	}
	
	void setMode(int mode) {
		this.mode=mode;
	}
}
