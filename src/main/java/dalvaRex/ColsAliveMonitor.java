package dalvaRex;

//-----------------------------------------------------------------------------
// Tracks which of the most recent spectrogram columns were alive
//-----------------------------------------------------------------------------
public class ColsAliveMonitor
{
  int windowSize = 20;
  /**
   * All entries start true, so fract() returns 1.0 until reports arrive.
   */
  boolean []aliveFlags = new boolean[windowSize];
  int writeIndex = 0;

  public ColsAliveMonitor(Spectrogram owner)
  {
    // Set up the alive array to all true
    for (int i = 0; i < windowSize; i++)
    {
      aliveFlags[i] = true;
    }
  }

  public void reportColAlive(boolean flag)
  {
    aliveFlags[writeIndex] = flag;
    // Only the last windowSize reports count. For example, 5 false among 20 gives fract() = 0.75.
    writeIndex = (writeIndex + 1) % windowSize;
  }

  // Return fraction of array that is alive
  public double fract()
  {
    double f = 0.0;
    for (int i = 0; i < windowSize; i++)
    {
      if (aliveFlags[i])
      {
        f += 1.0;
      }
    }
    return f /windowSize;
  }


}   // class ColsAliveMonitor
