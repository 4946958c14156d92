/*
 * Builds the top-level mode menu. On install it puts a menu tree into the left menu panel, clears
 * the right menu panel and shows the splash component. Antenna/cable, tools, backhaul, TX analyzer
 * and over-air each open a submenu, while the power meter is a direct button at the top level.
 * Leaf buttons are made by ScreenButton.newLoadingButton from a text label and a short key string
 * such as "spectrum" or "pwrMeter". One static SplashScreen is shared by every ModeScreen instance
 * and is also handed out by getSplashScreen.
 */
package britevan.gui.mode;

import britevan.gui.Screen;
import britevan.gui.ScreenManager;
import britevan.gui.SplashScreen;
import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.ScreenButton;
import britevan.gui.menu.SimpleMenuButton;
import britevan.manufacturing.DisplayTestScreen;
import britevan.util.Text;

import java.awt.Component;

/**
 * Keeps no per-instance state, so each install rebuilds the whole menu tree from scratch.
 */
public class ModeScreen extends Screen
{
  // ----- private static final --------------
  private static final SplashScreen splashScreen = new SplashScreen();

  // ----- public static --------
  public static Component getSplashScreen()
  { return splashScreen; }

  // ----- public void --------------
  public void installScreen( ScreenManager manager )
  {
    // Lets the base Screen handle the manager before the panels and display are replaced below.
    super.installScreen( manager );

    // Top-level order in this array is the button order: antenna/cable, tools, power meter,
    // backhaul, TX analyzer, over-air. In the tools submenu the two null entries leave indexes 4
    // and 5 empty, so the extras button from DisplayTestScreen sits at index 6.
    manager.getLeftMenuPanel().installMenu(
      new Menu( Text.Mode, new MenuItem[] {
        new SimpleMenuButton(
          Text.Antenna_slash_n_Cable,
          getContextString( "antennaCable" ),
          createAntennaMenu() ),

        new SimpleMenuButton(
          Text.Spectrum_n_Analyzer_slash_n_Tools,
          getContextString( "tools" ),
          new Menu( Text.Tools, new MenuItem[] {
            ScreenButton.newLoadingButton(
              Text.Spectrum_n_Analyzer,
              "spectrum" ),
            ScreenButton.newLoadingButton(
              Text.Channel_n_Scanner,
              "chScan" ),
            ScreenButton.newLoadingButton(
              Text.Adjacent_n_Channel_n_Power,
              "adjChan" ),
            ScreenButton.newLoadingButton(
              Text.Signal_n_Generator,
              "source" ),
            null,
            null,
            DisplayTestScreen.createExtrasButton( getContextId() ) } ) ),

        ScreenButton.newLoadingButton(
          Text.Power_n_Meter,
          "pwrMeter" ),

        new SimpleMenuButton(
          Text.Backhaul,
          getContextString( "backhaul" ),
          new Menu( 
            Text.Backhaul, new MenuItem[] {
              ScreenButton.newLoadingButton(
                Text.T1_n_Analyzer,
                "t1Analyzer" ),
              ScreenButton.newLoadingButton(             
                Text.E1_n_Analyzer,
                "e1Analyzer" )} ) ),
   
        new SimpleMenuButton(
          Text.TX_n_Analyzer,
          getContextString( "txAnalyzer" ),
          new Menu(
            Text.TX_Analyzer, new MenuItem[] {
              ScreenButton.newLoadingButton(
                Text.CDMA_n_Analyzer ,
                "cdmaAn" ),
              ScreenButton.newLoadingButton(
                Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Analyzer,
                "umtsAn" )} ) ),

        new SimpleMenuButton(
          Text.Over_n_Air,
          getContextString( "overAir" ),
          new Menu(
            Text.Over_Air, new MenuItem[] {
              ScreenButton.newLoadingButton(
                Text.CDMA_n_Over_Air,
                "cdmaOa" ),
              ScreenButton.newLoadingButton(
                Text.W_dash_CDMA__n__leftBanana_UMTS_rightBanana__n_Over_Air,
                "umtsOa" ) } ) )
      } ) );

    // Empties the right panel, so the mode screen shows no right-hand menu.
    manager.getRightMenuPanel().clear();
    // Installs the same static splash instance on every install rather than creating a new one.
    manager.installDisplay( getSplashScreen() );
  }

  // ----- package --------------
  Menu createAntennaMenu()
  {
    // Package-visible so the antenna submenu can be built apart from installScreen. The trailing
    // comma in the initializer is legal Java and adds no element, so the array holds four buttons.
    return new Menu( 
      Text.Antenna_slash_Cable, new MenuItem[] {
        ScreenButton.newLoadingButton(
          Text.Two_Port_n_Insertion_n_Loss,
          "antInsLoss" ),
          ScreenButton.newLoadingButton(
        Text.One_Port_n_Insertion_n_Loss,
            "antSpInsLoss" ),
          ScreenButton.newLoadingButton(
        Text.Return_n_Loss,
        "antRetLoss" ),
          ScreenButton.newLoadingButton(
        Text.Distance_To_n_Fault,
        "antDtf" ),
      }                                               
    );
  }
}
