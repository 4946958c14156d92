package britevan.gui.backhaul;

import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;

/**
 * Shared colors, fonts and border configs for the backhaul panels, loaded once from the resources
 * of T1Analyzer when the class initializes.
 */
public class PanelProperties
{
/**
The Resources object to use
**/
protected static Resources res = Resources.getResources(T1Analyzer.class.getName());

/**
The color of the measurement panel tab.
**/
protected static final Color MEASUREMENT_PANEL_TAB_COLOR = res.getColor("measurementPanelTabColor");

/**
The color of the rule.
**/
protected static final Color RULE_COLOR = res.getColor("ruleColor");

/**
The color for the text.
**/
protected static final Color TEXT_COLOR = res.getColor("textColor");

/**
 * A missing resource key shows up here, during class initialization, the first time any constant
 * is used.
 */
protected static final Font SUMMARY_FONT = res.getFont("summaryFont");
protected static final Font TITLE_FONT = res.getFont("titleFont");
protected static final Font HISTORY_FONT = res.getFont("historyFont");
protected static final Font TEST_MODE_CONFIG_FONT = res.getFont("testModeConfigFont");
protected static final Font TEST_MODE_FONT = res.getFont("testModeTitleFont");
/**
 * Background color of the backhaul panels.
 */
protected static final Color BG_COLOR = res.getColor("bgcolor");

/**
The border config for the measurement tab
**/
protected static final HydroBorderPainterConfig MEASUREMENT_PANEL_TAB_BORDER = res.getBorderConfig("measurementPanelTabBorder");

/**
The border config for the measurement panel
**/
protected static final HydroBorderPainterConfig MEASUREMENT_PANEL_BORDER = res.getBorderConfig("measurementPanelBorder");

/**
The border config for the status panel.
**/
protected static final HydroBorderPainterConfig STATUS_PANEL_BORDER = res.getBorderConfig("statusPanelBorder");

/**
The border config for the border around the test mode info and, for T1, the loop status
**/
protected static final HydroBorderPainterConfig TEST_MODE_BORDER = res.getBorderConfig("testModeBorder");

/**
The size of the rule.
**/
protected static final int RULE_SIZE = res.getInt("ruleSize");

/**
The amount of space (in pixels) between a rule and the component below.
**/
protected static final int SPACE_BELOW_RULE = 5;

/**
 * Holds only constants, so it is never instantiated.
 */
private PanelProperties()
{
}
}
