/*
 * Keeps a center-frequency actuator in step with a units list. On construction, and whenever the
 * units, channel standard, channel step or frequency step changes, it reconfigures the actuator
 * for channels or frequency and resets its increment.
 */
package britevan.measurement;

import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.Text;
import britevan.util.chanstd.Band;
import britevan.util.chanstd.BandSelector;

/**
 * Configures a frequency actuator to show either a frequency
 * or a channel depending on the state of the unitsActuator
 * value.
 */
class FreqChanActuatorConfigurator { 
  private FrequencyActuator centerFreq;
  private ListActuator freqChanUnits;
  private ListActuator chanStd;
  private LongActuator channelStep;
  private FrequencyActuator frequencyStep;
  private BandSelector bandSelector;

  public FreqChanActuatorConfigurator(FrequencyActuator centerFreq,
      ListActuator unitsActuator,
      ListActuator chanStd,
      LongActuator channelStep,
      FrequencyActuator frequencyStep,
      BandSelector bandSelector) {
    this.centerFreq = centerFreq;
    this.freqChanUnits = unitsActuator;
    this.chanStd = chanStd;
    this.channelStep = channelStep;
    this.frequencyStep = frequencyStep;
    this.bandSelector = bandSelector;
    // Runs last so every field is set before the listeners are added and the first configuration
    // is applied.
    configure();
  }
  
  private void configure() {
    // One shared listener: a change to any of the four actuators rebuilds the whole configuration
    // rather than a single part.
    ValueListener listener = new ValueListener() {
      public void valueChanged(ValueInterface value) {
        configureCenterFrequency();
      }
    };
    
    freqChanUnits.addValueListener(listener);
    chanStd.addValueListener(listener);
    channelStep.addValueListener(listener);
    frequencyStep.addValueListener(listener);
    
    configureCenterFrequency();
  }
  
  private void configureCenterFrequency() {
    // index 1 of the units list selects channels
    if(freqChanUnits.intValue() == 1) {
      centerFreq.configureForChannels(Text.Channel, bandSelector, channelStep);
      setChannelIncrement(channelStep);
    }
    else {
      centerFreq.configureForFreq(Text.Frequency);
      // In frequency mode the step comes straight from the frequency-step actuator.
      centerFreq.setIncrement(frequencyStep.intValue());
    }
  }
  
  private void setChannelIncrement(LongActuator channelStep) {
    double channelBandWidth = Band.getCurrentBand(chanStd.intValue()).getBandSegments()[0].getChannelBandWidth();
    // Increment is step times the channel bandwidth of the current band's first segment, truncated
    // to int: a step of 2 and a bandwidth of 6000000 gives 12000000.
    centerFreq.setIncrement((int)(channelStep.intValue()*channelBandWidth));
  }
}
