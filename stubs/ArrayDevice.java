// Stand-in for the microphone-array device, which is not rebuilt: a plain TCP server on port 55555
// of this machine that sends a computed tone, so that the Spectrogram's CCM and SMI sources run.
// Start: java stubs/ArrayDevice.java [ccm|smi] [channels] [sample rate] [tone Hz]

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

public class ArrayDevice
{
   public static void main(String[] args) throws IOException, InterruptedException
   {  boolean ccm = args.length < 1 || !args[0].equalsIgnoreCase("smi");   // sample-major, else channel-major
      int channels = args.length > 1 ? Integer.parseInt(args[1]) : 40;
      int rate = args.length > 2 ? Integer.parseInt(args[2]) : 51200;
      double tone = args.length > 3 ? Double.parseDouble(args[3]) : 3000.0;
      int samplesPerPacket = 256;
      double phaseStep = Math.PI/8;   // phase added from one channel to the next
      Random noise = new Random();
      ServerSocket server = new ServerSocket(55555, 1, InetAddress.getLoopbackAddress());
      System.out.println("Array stand-in on port 55555: " + (ccm ? "CCM" : "SMI") + ", " + channels + " channels, " + rate + " Hz, tone " + tone + " Hz");
      while (true)
      {  try (Socket client = server.accept())
         {  DataOutputStream out = new DataOutputStream(new BufferedOutputStream(client.getOutputStream()));
            long start = System.currentTimeMillis();
            for (long sample = 0; ; sample += samplesPerPacket)
            {  out.writeInt(4*samplesPerPacket*channels);
               for (int i = 0; i < samplesPerPacket*channels; i++)
               {  int s = ccm ? i/channels : i%samplesPerPacket;
                  int c = ccm ? i%channels : i/samplesPerPacket;
                  double t = (sample + s)/(double)rate;
                  out.writeFloat((float)(1e-5*Math.sin(2*Math.PI*tone*t + c*phaseStep) + 1e-7*noise.nextGaussian()));
               }
               out.flush();
               long due = start + (sample + samplesPerPacket)*1000L/rate;
               long wait = due - System.currentTimeMillis();
               if (wait > 0) Thread.sleep(wait);
            }
         }
         catch (IOException e)
         {  System.out.println("Client left: " + e.getMessage());
         }
      }
   }
}
