package dalvaRex;

import ij.plugin.LutLoader;

import java.awt.image.IndexColorModel;

//-----------------------------------------------------------------------------
// Creates the colour scales of the spectrogram from ImageJ's built-in LUTs
//-----------------------------------------------------------------------------
public class LutCreator
{
  final Spectrogram owner;

  public LutCreator(Spectrogram owner)
  {
    this.owner = owner;
  }

  // name is one of Spectrogram.lutNames, e.g. "Fire"
  public IndexColorModel create(String name)
  {
    return LutLoader.getLut(name);
  }
}
