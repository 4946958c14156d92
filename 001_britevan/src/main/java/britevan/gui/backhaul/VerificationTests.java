/*
 * Runs three instrument self-tests, ROM, RAM and loop, one after another and writes each result
 * into a label. For each test it sends state 0 and then the test's state, and installs a command
 * listener that waits for a completion event. On that event it sends state 1 and registers as a
 * measurement listener; the next measurement supplies the result and starts the following test.
 * The testRequested flags record which tests have finished and decide where a measurement's result
 * goes. startTest begins a run; stopTestSuite lets the current test finish, then skips the rest
 * and notifies the stop listener.
 */
package britevan.gui.backhaul;

import britevan.gui.ELabel;
import britevan.measurement.BackhaulMeasurement;
import britevan.measurement.Command;
import britevan.measurement.CommandListener;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementFactory;
import britevan.measurement.MeasurementListener;
import britevan.util.Text;

import java.awt.Color;

public class VerificationTests
{
  /**
   * Matches the three tests built in initializeTests; getLabels and getValues also assume exactly
   * three.
   */
  public static int NUMBER_OF_TESTS = 3;
  private Test[] testsToPerform;
  /**
   * Status line showing the current test's wait message, then the stopping or completion text.
   */
  protected ELabel waitLabel = new ELabel( "", Color.white, PanelProperties.SUMMARY_FONT );

  /**
   * Cleared by stopTestSuite and checked when a completion event arrives.
   */
  private boolean continueTestSuite = true;

  TestListener testListener;
  TestListener stopTestListener;

  static Class t1MeasurementClass;

  public VerificationTests()
  {
    initializeTests();
  }

  public void stopTestSuite( final TestListener listener )
  {
    // The running test is not interrupted; the flag takes effect at its completion event.
    continueTestSuite = false;
    waitLabel.setChunk( 0, Text.Stopping_Tests );
    stopTestListener = listener;
  }

  public ELabel[] getLabels()
  {
    return new ELabel[]{
      testsToPerform[ 0 ].label,
      testsToPerform[ 1 ].label,
      testsToPerform[ 2 ].label,
    };
  }

  public ELabel[] getValues()
  {
    return new ELabel[]{
      testsToPerform[ 0 ].value,
      testsToPerform[ 1 ].value,
      testsToPerform[ 2 ].value,
    };
  }

  public ELabel getWaitMessage()
  {
    return waitLabel;
  }

  public void startTest( final Class measurementClass, final TestListener listener )
  {
    testListener = listener;
    continueTestSuite = true;
    // Flags left from an earlier run are all true and would send the first measurement straight to
    // the final branch, so they are reset first.
    for ( int index = 0; index < testsToPerform.length; index++ )
      testsToPerform[ index ].testRequested = false;
    // The tester starts the first test from its constructor, so no reference to it is kept here.
    new VerificationTester( measurementClass );
  }

  private void initializeTests()
  {
    // Each test pairs a label, the state value sent to start it (2, 3 or 4) and its wait message.
    testsToPerform = new Test[]{
      new Test( Text.ROM_Test, 2, Text.Performing_ROM_Testdotdotdot ),
      new Test( Text.RAM_Test, 3, Text.Performing_RAM_Testdotdotdot ),
      new Test( Text.Loop_Test, 4, Text.Performing_Loop_Testdotdotdot ),
    };
  }

  // Loads a class by name, rethrowing a missing class as NoClassDefFoundError
  static Class classForName( final String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

  private class VerificationTester implements MeasurementListener
  {
    private CommandListener verificationCommandListener;
    private Class measurementType;

    public VerificationTester( final Class measurementType )
    {
      this.measurementType = measurementType;
      performTest( testsToPerform[ 0 ].stateValue, this, 0 );
    }

    private void performTest( final int state, final MeasurementListener listener, final int indexTest )
    {
      {
        // Removing the measurement listener first keeps measurements that arrive while the test
        // runs from being taken as its result.
        MeasurementFactory.instance().getMeasurementReader().
          removeMeasurementListener(listener, measurementType );
      }
      // State 0 is sent before every test state.
      sendSetStateCommand( 0 );
      sendSetStateCommand( state );
      waitLabel.setChunk( 0, testsToPerform[ indexTest ].waitMessage );

      verificationCommandListener = new CommandListener()
      {
        public void commandReceived( final Command command )
        {
          // Any of the three completion events ends whichever test is running; the event name is
          // not matched to the test index.
          if ( command.getProperty( "event" ).equals( "bhRomTestComplete" ) ||
            command.getProperty( "event" ).equals( "bhRamTestComplete" ) ||
            command.getProperty( "event" ).equals( "bhLoopTestComplete" ) )
          {
            // State 1 is sent on completion whether or not the suite continues.
            sendSetStateCommand( 1 );
            if ( continueTestSuite )
            {
              // Marking the test done and then listening for measurements makes the next
              // measurement carry this test's result.
              testsToPerform[ indexTest ].testRequested = true;
              MeasurementFactory.instance().getMeasurementReader().
                addMeasurementListener(listener, measurementType );
            }
            else
            {
              // When stopped, all flags are set true and no measurement listener is added, so
              // measurementReceived does not run again for this run.
              for ( int index = 0; index < testsToPerform.length; index++ )
                testsToPerform[ index ].testRequested = true;
              if ( stopTestListener != null )
                stopTestListener.testsDone();
            }
            // The notify listener is cleared after a completion event, so later events are ignored
            // until the next performTest installs one.
            MeasurementFactory.instance().getCommandProcessor().
              setNotifyEventListener( null );
          }
        }
      };

      MeasurementFactory.instance().getCommandProcessor().
        setNotifyEventListener( verificationCommandListener );
    }

    public void measurementReceived( final Measurement measurement )
    {
      // Flags tell which test just finished: after ROM they are true, false, false, so the ROM
      // result is stored and RAM starts; after RAM, true, true, false stores RAM and starts loop;
      // after loop all are true, the self-test result is stored and the run ends.
      if ( testsToPerform[ 0 ].testRequested &&
        !testsToPerform[ 1 ].testRequested )
      {
        testsToPerform[ 0 ].value.setChunk(
          0, (( BackhaulMeasurement )measurement).getRomTestResult() );
        performTest( testsToPerform[ 1 ].stateValue, this, 1 );
      }
      else if ( testsToPerform[ 1 ].testRequested &&
        !testsToPerform[ 2 ].testRequested )
      {
        testsToPerform[ 1 ].value.setChunk(
          0, (( BackhaulMeasurement )measurement).getRamTestResult() );
        performTest( testsToPerform[ 2 ].stateValue, this, 2 );
      }
      else if ( testsToPerform[ 2 ].testRequested )
      {
        testsToPerform[ 2 ].value.setChunk(
          0, (( BackhaulMeasurement )measurement).getSelfTestResult() );
        waitLabel.setChunk( 0, Text.Tests_Complete );
        testListener.testsDone();
        // Unregistering ends the run, so further measurements are ignored.
        MeasurementFactory.instance().getMeasurementReader().
          removeMeasurementListener(this, measurementType );
      }
    }

    private void sendSetStateCommand( final int state )
    {
      Command command;

      // Measurements of the T1 measurement class drive t1Analyzer with t1State, and any other
      // class gets e1Analyzer with e1State; the class is resolved once and cached in the static
      // field.
      if ( measurementType.getName().
        equals( 
          ((t1MeasurementClass == null) ?
            (t1MeasurementClass = classForName("britevan.measurement.T1Measurement")) :
            t1MeasurementClass).getName()) )
      {
        command = Command.makeSetCommand( "t1Analyzer" );
        command.addProperty( "t1State", state );
      }
      else
      {
        command = Command.makeSetCommand( "e1Analyzer" );
        command.addProperty( "e1State", state );
      }
      MeasurementFactory.instance().getCommandProcessor().send( command );
    }
  }
  private class Test
  {
    protected boolean testRequested = false;
    protected int stateValue;
    protected ELabel label;
    protected ELabel value;
    private String waitMessage;

    public Test( final String name, final int stateValue, final String waitMessage )
    {
      this.stateValue = stateValue;
      this.waitMessage = waitMessage;
      label = new ELabel( name, Color.white, PanelProperties.SUMMARY_FONT );
      // Dashes are shown until a result is written into this label.
      value = new ELabel( "--------", Color.white, PanelProperties.SUMMARY_FONT );
    }
  }
}
