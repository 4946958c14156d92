package britevan.gui.power;

import britevan.gui.DecibelStrategy;
import britevan.gui.DefaultProgressIndicator;
import britevan.gui.DoubleReadingField;
import britevan.gui.FixedPointNumberFieldStrategy;
import britevan.gui.HydroBorderPainter;
import britevan.gui.IntegerReadingField;
import britevan.gui.NumberFieldStrategy;
import britevan.gui.ReadingField;
import britevan.gui.SaveData;
import britevan.gui.Saveable;
import britevan.gui.WattStrategy;
import britevan.gui.analyzer.Analyzer;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.measurement.Measurement;
import britevan.measurement.MeasurementListener;
import britevan.measurement.PowerMeterMeasurement;
import britevan.measurement.PowerMeterMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.FastMath;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Platform;
import britevan.util.Resources;
import britevan.util.Text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.PrintWriter;
import java.net.URL;

import javax.swing.JComponent;

/**
 * Power reading display: a graphic dial meter on the top portion and a reading panel
 * on the bottom portion.
 */
public class PowerMeter extends JComponent implements Analyzer, 
                                                     MeasurementListener,
                                                     ValueListener,
                                                     Saveable {
    
    // ----------------- Access to resources ----------------------------
    private static final Resources res = 
        Resources.getResources(loadClass("britevan.gui.power.PowerMeter").getName());

    private static final HydroBorderPainterConfig BORDER_DIAL = res.getBorderConfig("dialBorder");
    private static final HydroBorderPainterConfig 
            BORDER_READING = res.getBorderConfig("readingBorder");
    
    private static final Color COLOR_BACKGROUND = res.getColor("bgcolor");
    private static final Color COLOR_DIAL_NOLIMITS = res.getColor("dialNolimitColor");
    private static final Color COLOR_DIAL_PASS = res.getColor("dialPassColor");
    private static final Color COLOR_DIAL_FAIL = res.getColor("dialFailColor");
    private static final Color COLOR_NEEDLE = res.getColor("needleColor");
    private static final Color COLOR_NEEDLE_PEGGED = res.getColor("needleColor.pegged");
    private static final Color COLOR_TICK10 = res.getColor("tick10Color");
    private static final Color COLOR_TICK5 = res.getColor("tick5Color");
    private static final Color COLOR_TICK1 = res.getColor("tick1Color");
    private static final Color COLOR_TICK_TEXT = res.getColor("tickTextColor");
    private static final Color COLOR_READING = res.getColor("readingColor");
    private static final Color COLOR_LOSS = res.getColor("readingLossColor");
    private static final Color COLOR_CALZERO = res.getColor("calZeroColor");
    private static final Color COLOR_TITLE = res.getColor("titleColor");

    private static final int SIDE_SPACE   = 46;     // space on one side of meter
    private static final int TOP_SPACE    = 70;     // space above meter
    
    private static final int DIAL_VISIBLE_AMOUNT = 142;
    private static final int DIAL_MINOR_RADIUS = 7;
    
    private static final int NEEDLE_LEN_ADD   = 13;   // Needle length = radius + 13
    private static final int TICK_LENGTH_MINOR = 12;
    private static final int TICK_LENGTH_MAJOR = 18;  
    /**
     * 0x1555 is about one sixth of a full turn, so the dial sweeps about 60 degrees. valueToAngle
     * maps the range from lowEnd to highEnd onto -CUTOUT_EXTENT/2 through +CUTOUT_EXTENT/2.
     */
    private static final int CUTOUT_EXTENT = 0x1555;  // units: full circle is 2^16
    private static final int CALZERO_MARGIN = 16;     // left and right padding for Cal/Zero
    
    private static final Font tickFont = res.getFont("tickFont");
    private static FontMetrics tickFontMetrics;
    
    private static final Font readingFont = res.getFont("readingFont");
    private static FontMetrics readingFontMetrics;
    
    private static final Font readingUnitsFont = res.getFont("readingUnitsFont");
    private static FontMetrics readingUnitsFontMetrics;
    
    private static final Font readingLossFont = res.getFont("readingLossFont");
    private static FontMetrics readingLossFontMetrics;
    
    private static final Font calZeroFont = res.getFont("calZeroFont");
    private static FontMetrics calZeroFontMetrics;
    
    private static final Font dialTitleFont = res.getFont("dialTitleFont");
    private static FontMetrics dialTitleFontMetrics;
    
    private static final Font dialUnitsFont = res.getFont("dialUnitsFont");
    private static FontMetrics dialUnitsFontMetrics;
    
    private static final String dialTitle = Text.Power;
    private static final String dialUnitsAbsolute = "dBm";
    private static final String dialUnitsRelative = "dB";
    
    private static final NumberFieldStrategy dbStrategy = new DecibelStrategy(1);

    /** The format of the tick labels on the dial */
    private NumberFieldStrategy dialReadingStrategy;
    
    /**
     * NA marks an unset limit or end. Drawing the limit arcs is skipped when either limit is NA.
     */
    protected static final int NA = Integer.MIN_VALUE;
  

    
    private final DialPainter dialPainter;
    
    private Image limitsWarningImage    ;
    private Image limitsWarningArrowL   ;
    private Image limitsWarningArrowR   ;
    private Image cautionImage;
    
    // -------- power meter dial settings --------------
    private PowerMeterMeasurementSettings settings;
    
    // current dial low end. May be NA
    private int lowEnd = NA;

    // current dial high end. May be NA
    private int highEnd = NA;
    
    // upper and lower yellow limits can be manually turned on/off
    private boolean limitEnabled = false;
    
    /** lower yellow limit. May be NA */
    private int limitLow = NA;

    /** upper yellow limit. May be NA */
    private int limitHigh = NA;
    
    // ------------- Screen components --------------------------
    /** last measurement data */
    private PowerMeterMeasurement measurement;
    
    /** left/right center point of dial */
    private int pivotX;
    
    /** top/bottom center point of dial */
    private int pivotY;
    
    /** radius of the dial */
    private int dialRadius;
    
    private boolean dialDirty = true;
    
    /** The saved bitmap of the dial face, minus the needle */
    private Image dialFace;
    
    /** The format of the numbers in the reading panel when showing "Log" power */
    private NumberFieldStrategy logPowerFormat;
    
    /** The format of the numbers in the reading panel when showing "Linear" power */
    private NumberFieldStrategy linearPowerFormat;
    
    ReadingField[] readingFields;
    
    private DefaultProgressIndicator progressIndicator;
    
    // ---------------------- temporaries ------------------------------
    private final StringBuffer drawMeterErrorBuf = new StringBuffer(60);
    private final int[] drawNeedleXs = new int[4];
    private final int[] drawNeedleYs = new int[4];
    private final int[] drawTickXs = new int[4];
    private final int[] drawTickYs = new int[4];   
    private final String[] formatResult = new String[2];
    
    // ----------------------- Methods ------------------------------------

    PowerMeter() {

        settings = PowerMeterMeasurementSettings.instance();
        
        setLayout(new BorderLayout());
        
        setBackground(COLOR_BACKGROUND);
        
        dialPainter = new DialPainter();
        dialPainter.setMinorRadius(DIAL_MINOR_RADIUS);
        
        // display the loading indicator until the first measurement arrives
        progressIndicator = new DefaultProgressIndicator(Text.MEASUREMENT_LOADING);
        add(progressIndicator, BorderLayout.CENTER);
        startProgressTimer();
        
        
       
        limitsWarningImage      = getImageByKey("limitsFail.warningImage");
        limitsWarningArrowL     = getImageByKey("limitsFail.warningArrowImageL");
        limitsWarningArrowR     = getImageByKey("limitsFail.warningArrowImageR");
        cautionImage            = getImageByKey("AttenuatorWarningCautionImage");
        
        
        
        // The images are registered with distinct IDs and waited on for up to 4 seconds. The
        // widths read during painting depend on the images having loaded.
        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(limitsWarningImage, 0);
        mediaTracker.addImage(limitsWarningArrowL, 1);
        mediaTracker.addImage(limitsWarningArrowR, 2);
        mediaTracker.addImage(cautionImage, 3);
        try {
            // blocks until loaded, but should be loaded immediately    
            mediaTracker.waitForAll(4000L);
        } catch (InterruptedException e) {
            // ignore;
        }
        

        
        // Listen for model changes
        settings.getLoLimit().addValueListener(this);
        settings.getHiLimit().addValueListener(this);
        settings.getLoEnd().addValueListener(this);
        settings.getHiEnd().addValueListener(this);
        settings.getRangeLimitEnabled().addValueListener(this);
        // The cached limits and ends are filled once here. After that, valueChanged refreshes them
        // and marks the dial for rebuilding.
        updateModels();
    }

    // ----------- ValueListener ------------------
    public void valueChanged(ValueInterface value) {
        updateModels();
        dialDirty = true;
        repaint();
    }

    // ------------ private --------------

    private Image getImageByKey(String key) {
        // The resource value is treated as a classpath path from the root. A missing image fails
        // construction immediately.
        URL url = getClass().getResource("/" + res.getString(key));
        if (url == null) {
            throw new RuntimeException("Couldn't find image for key " + key);
        }
        return getToolkit().getImage(url);
    }
    
    private void updateModels() {
        lowEnd          = settings.getLoEnd().intValue();
        highEnd         = settings.getHiEnd().intValue();
        limitLow        = settings.getLoLimit().intValue();
        limitHigh       = settings.getHiLimit().intValue();
        limitEnabled    = settings.getRangeLimitEnabled().booleanValue();
    }

    
    // ------------------ Analyzer -------------------

    /**
     * Frees any resources (threads, listeners, etc) held by this analyzer.
     * Callers may assume that if they invoke this method,
     * this analyzer has dis-connected itself from any event sources.
     */
    public void dispose() {
        
        // This is checked first because the indicator is null once a measurement has been painted.
        if (progressIndicatorActive()) {
            stopProgressTimer();
        }
        settings.getLoLimit().removeValueListener(this);
        settings.getHiLimit().removeValueListener(this);
        settings.getLoEnd().removeValueListener(this);
        settings.getHiEnd().removeValueListener(this);
        settings.getRangeLimitEnabled().removeValueListener(this);
    }
    
    // ------------------ JComponent -------------------

    /**
     * Paint 
     *
     * @param g
     */
    protected void paintComponent(Graphics g) {
        checkFontMetrics(g);
        Dimension size = getSize();
        
        // Nothing but the progress indicator appears until the first measurement has been stored.
        if (measurement != null) {
            // remove the progress indicator
            if (progressIndicatorActive()) {
                // The indicator is removed on the first paint that has a measurement.
                // stopProgressTimer nulls the indicator, so this happens only once.
                removeAll();
                stopProgressTimer();
            }
          
            setupPowerFormats();
            
            Rectangle r = calculateUpperRectangle(size);
            drawMeter(r, g);

            // now draw reading portion in remaining area
            r = new Rectangle (0, r.y + r.height, size.width, size.height - r.height);
            drawReading( g, r.x, r.y, r.width, r.height);
        }
    }


    /**
     * Calculate the meter number format strategies to be used.
     */
    void setupPowerFormats() {
        logPowerFormat    = getLogPowerFormat();
        linearPowerFormat = getLinearPowerFormat();
    }

    private NumberFieldStrategy getLogPowerFormat() {
        NumberFieldStrategy result;
        if (measurement.isRelativeMode()) {
            // Fractional digits are one less than the measurement's resolution. Absolute mode uses
            // the second DecibelStrategy form, which is shown in dBm on the dial.
            result = new DecibelStrategy(measurement.getResolution() - 1);
        } else {
            result = new DecibelStrategy(measurement.getResolution() - 1,
                                         true);
        }
        return result;
    }

    private NumberFieldStrategy getLinearPowerFormat() {
        NumberFieldStrategy result;
        if (measurement.isRelativeMode()) {
            result = new FixedPointNumberFieldStrategy(measurement.getResolution() - 1, "%");
        } else {
            result = new WattStrategy(measurement.getResolution() - 1,
                                      measurement.getLinearPowerExp());
        }
        return result;
    }
    
    /**
     * Check that the bounds limits can be accomodated within the
     * dial band.
     *
     * @return true if things are ok; false if limits don't allow
     * pegged drawing to work right.
     */
    public boolean checkMeterInvariants(StringBuffer msg) {
        
        if (limitEnabled && limitLow >= limitHigh) {
            msg.append(Text.SCREEN_POWER_INVALID_LIMITS);
            return false;
        }
        if (lowEnd >= highEnd) {
            msg.append(Text.SCREEN_POWER_INVALID_ENDS);
            return false;
        }
        return true;
    }
    
    
    /**
     * Draw the meter - the part with the dial, needle, etc.
     * top of rect to bottom of rect is for meter extent. 
     * Meter will be centered horizontally between left of rect and right of rect.
     *
     * @param r
     * @param g
     */
    private void drawMeter(Rectangle r, Graphics g) {

        // Invalid limits or ends would make the arc and tick math meaningless, or divide by zero
        // when the ends are equal. An error is drawn instead, and the buffer is cleared so
        // messages do not build up across repaints.
        if (!checkMeterInvariants(drawMeterErrorBuf)) {
            // invalid settings, let user know and back out.
            drawError(g, r, drawMeterErrorBuf.toString());
            drawMeterErrorBuf.setLength(0);
            return;
        }

        // Clip to our own area
        Shape originalClip = g.getClip();
        g.setClip(r);
        pivotX = r.x + r.width/2;
        // The pivot lies below the top of the dial area by the radius plus TOP_SPACE, so the arc's
        // crown sits TOP_SPACE pixels down from the top.
        pivotY = r.y + dialRadius + TOP_SPACE;
        drawDial(g, r);
        g.setClip(originalClip);
    }
    

    /**
     * A dull error in a box in the dial area.
     * @param g
     * @param r
     * @param msg
     */
    private void drawError(Graphics g, Rectangle r, String msg) {
        g.setColor(BORDER_DIAL.getBackgroundColor());
        g.fillRect(r.x, r.y, r.width, r.height);
        
        g.setColor(Color.white);
        g.setFont(dialUnitsFont);
        g.drawString(msg, (r.width - dialUnitsFontMetrics.stringWidth(msg)) /2, r.height/2);
    }

    
    private Rectangle calculateUpperRectangle(Dimension size) {
        // Radius R is chosen so that R times the sine of the 0x0AAA angle (half of CUTOUT_EXTENT)
        // equals half the width minus SIDE_SPACE, so the arc ends reach the side margins. The sine
        // is a 16.16 value, hence the << 16 before dividing.
        dialRadius = ((size.width/2 - SIDE_SPACE) << 16) / FastMath.sin(0x0AAA);
        Rectangle result = new Rectangle(0,  // code assumes no left/right scrolling
                                         0, 
                                         size.width, 
                                         (DIAL_VISIBLE_AMOUNT * dialRadius) >> 8 /* /256*/); 
        return result;
    }
    
    
    /**
     * Paint the dial face, the cal/zero indicators, the range fail indicator and the needle.
     *
     * @param g - graphics
     * @param r - rect covering the displayed portion of the dial
     */
    private void drawDial(Graphics g, Rectangle r) {               
        drawDialFace(g, r);
        
        int reading = measurement.getLogPower();

        drawCalAndZeroIndicators(g, r);

        // Should the yellow "over range" and "below range" images be shown?
        if (limitEnabled) {
            // failRange is -1 below limitLow and +1 above limitHigh. It selects which arrow is
            // drawn beside the warning image.
            int failRange = 0;
            if (reading < limitLow) {
                failRange = -1;
            } else if (reading > limitHigh) {
                failRange = +1;
            }
            if (failRange != 0) {
                drawRangeFailIndicator(g, r, failRange);
            }
        }
        
        // Clip reading to high/low end. Is the needle "pegged" outside the range?
        // Status code 3: no power sensor installed
        boolean isPegged = true;       
        // While status code 3 is reported, the needle is always forced to the low end and drawn as
        // pegged, whatever the reading.
        if (reading < lowEnd || measurement.getStatusCode() == 3) {
            reading = lowEnd;
        } else if (reading > highEnd) {
            reading = highEnd;
        } else {
            isPegged = false;
        }
        
        // draw the needle
        drawNeedle(g, valueToAngle(reading), isPegged);
    }


    private void drawCalAndZeroIndicators(Graphics g, Rectangle r) {
        g.setColor(COLOR_CALZERO);
        g.setFont(calZeroFont);
        
        // Cal/Zero on top
        int y = r.y + CALZERO_MARGIN + calZeroFontMetrics.getAscent();
        
        g.drawString(measurement.isValidCal()? Text.Calibrated : Text.Uncalibrated,
                     r.x + CALZERO_MARGIN, 
                     y);

        if (!measurement.isValidZero()) {
            String str = Text.Zero_Recommended;
            g.drawString(str,
                         r.x + r.width - calZeroFontMetrics.stringWidth(str) - CALZERO_MARGIN,
                         y);
        }
    }

    private void drawRangeFailIndicator(Graphics g, Rectangle r, int sign) {
        int y = pivotY - (dialRadius - dialRadius/18);
        int x = r.x + (r.width - limitsWarningImage.getWidth(null))/2;
        g.drawImage(limitsWarningImage, x, y, this);
        if (sign < 0) {
            g.drawImage(limitsWarningArrowL, x - limitsWarningArrowL.getWidth(null) - 10, y, this);
        } else if (sign > 0) {
            int dx = x + limitsWarningImage.getWidth(null) + 10;
            g.drawImage(limitsWarningArrowR, dx, y, this);
        }
    }

    /**
     * Draw the dial part - the controls (tic marks, etc) and the red and green arcs,
     * but not the needle. Based on previous meter settings.
     * Postcondition: dialFace -> bitmap of dialFace
     *
     * @param g 
     * @param r rect of the displayed part of the dial. 
     */
    private void drawDialFace(Graphics g, Rectangle r) {
        boolean needMakeDialImage = dialFace == null        || 
                                    dialFace.getWidth(null) != r.width ||
                                    dialFace.getHeight(null) != r.height;
        
        // The cached face is rebuilt when the size changes or the settings change. Otherwise only
        // the bitmap is copied, and the needle and text are drawn over it each paint.
        if (needMakeDialImage || dialDirty) {
            dialDirty = false;
            
            if (needMakeDialImage) {
                dialFace = createImage(r.width, r.height);
            }
            
            Graphics gc = dialFace.getGraphics();
            // border around the whole dial (dark gray area)
            HydroBorderPainter.paintBorder(this, 
                                           gc, 
                                           0,
                                           0, 
                                           r.width, 
                                           r.height, 
                                           false, 
                                           BORDER_DIAL);
            
            // Antialias for the Arc drawing
            Platform.setAntialias(gc, true);
            
            int[] arcAngles;
            if (!limitEnabled || limitLow == NA || limitHigh == NA) {
                // The dial painter's angles are offset by -0x2000, a quarter turn, so that angle 0
                // in valueToAngle points straight up. With no usable limits, the whole sweep is
                // one arc in one color.
                arcAngles =  new int[]{-0x2000 - CUTOUT_EXTENT / 2, -0x2000 + CUTOUT_EXTENT / 2};
                dialPainter.setArcColors(new Color[]{COLOR_DIAL_NOLIMITS});
            } else {
                // The four boundaries form three arcs: low fail, pass, high fail. They must stay
                // in ascending order, which relies on limitLow < limitHigh as checked by
                // checkMeterInvariants.
                arcAngles =  new int[]{-0x2000 - CUTOUT_EXTENT / 2, valueToAngle(limitLow) - 0x2000,
                                       valueToAngle(limitHigh) - 0x2000, -0x2000 + CUTOUT_EXTENT / 2};
                dialPainter.setArcColors(new Color[]{COLOR_DIAL_FAIL, 
                                                     COLOR_DIAL_PASS, 
                                                     COLOR_DIAL_FAIL});
            }
            dialPainter.setArcAngles(arcAngles);
            dialPainter.setCenter(pivotX, pivotY);
            dialPainter.setMajorRadius(dialRadius);

            dialPainter.paint(gc, r.width, r.height, this);

            // draw the tick marks and their labels
            drawTicks(gc);
        }
        
        g.drawImage(dialFace, r.x, r.y, null);

        // Show title and unit name at bottom middle of dial
        int pivotX = r.width / 2;
        
        String str = dialTitle;
        g.setColor(COLOR_TITLE);
        g.setFont(dialTitleFont);
        g.drawString(str, pivotX - dialTitleFontMetrics.stringWidth(str)/2, r.height - 50);

        str = measurement.isRelativeMode()? dialUnitsRelative : dialUnitsAbsolute;
        g.setColor(Color.white);
        g.setFont(dialUnitsFont);
        g.drawString(str, pivotX - dialUnitsFontMetrics.stringWidth(str)/2, r.height - 28);

    }

    /**
     * The needle is a thin tip at radius + NEEDLE_LEN_ADD that widens to 12 pixels at the pivot.
     * It is rotated about the origin and then translated to the pivot.
     */
    private void drawNeedle(Graphics g, int angle, boolean isRed) {

        // vector from pivot center to where needle should be drawn
        int y = - dialRadius - NEEDLE_LEN_ADD;
        drawNeedleXs[0] = -1; drawNeedleYs[0] = y;
        drawNeedleXs[1] =  1; drawNeedleYs[1] = y;
        drawNeedleXs[2] =  6; drawNeedleYs[2] = 0;
        drawNeedleXs[3] = -6; drawNeedleYs[3] = 0;
        rotatePoints(drawNeedleXs, drawNeedleYs, angle);
        
        // The translation is undone right after drawing, so later drawing on g uses untranslated
        // coordinates.
        g.translate(pivotX, pivotY);
        g.setColor(isRed? COLOR_NEEDLE_PEGGED : COLOR_NEEDLE);
        g.fillPolygon(drawNeedleXs, drawNeedleYs, 4);
        g.translate(-pivotX, -pivotY);
    }

    private void drawTicks(Graphics gc) {
        gc.setFont(tickFont);
        boolean drawTenths=false; 
        boolean drawHalfTens=false;
        int interval =  highEnd - lowEnd;
        // tenths is the power of ten one order below the interval's magnitude. number is how many
        // such steps fit in the interval. For example, an interval of 6000 gives tenths = 100 and
        // number = 60.
        int tenths = FastMath.pow10(FastMath.log10(interval) - 1);
        int number = interval / tenths;
        
        // With fewer than 15 steps, use a finer tick unit and skip
        // the finest ticks.
       
        int decimalPlace=0;
        // With 15 or more steps the finest ticks are drawn. Otherwise every tick unit is shifted
        // down one decade. For example, an interval of 1200 gives tenths 100 and number 12, so
        // tenths becomes 10 and tens 100.
        if (number >= 15){
            drawTenths=true;
        } else {
            tenths /= 10; 
        }
        int tens = tenths * 10;
       
        
        if (tens >= 1000){
            decimalPlace=0;
        } else {
            // Values are treated as thousandths, so a tick unit of 1000 needs no decimals. A tick
            // unit of 100 needs one decimal and a tick unit of 10 needs two.
            decimalPlace+=(3 - FastMath.log10(tens));
        }

        //if there are less then 5 major ticks, we need more decimal places
        //then what we get above.
        
        if (interval/tens <5){
            drawHalfTens=true;
            if(tens<10000){
                decimalPlace++;
            }
        }
        dialReadingStrategy = new FixedPointNumberFieldStrategy(decimalPlace);
            
            
        
        // Tick sets are drawn from fine to coarse, so the coarser and wider ticks paint over the
        // finer ones at shared values.
        if (drawTenths) drawTicks1(gc, false, tenths, tenths,  TICK_LENGTH_MINOR, 1, COLOR_TICK1);
        drawTicks1(gc, drawHalfTens, tenths*5, tenths*10, TICK_LENGTH_MINOR, 2, COLOR_TICK5);
        drawTicks1(gc, true,                0, tens,      TICK_LENGTH_MAJOR, 3, COLOR_TICK10);
        
    }
    
    private void drawTicks1(Graphics gc, 
                            boolean drawNumbers, 
                            int additionalOffset,
                            int tickInterval,
                            int length,
                            int tickWidth,
                            Color color){
        int last = highEnd;
        // The first tick is the smallest multiple of tickInterval at or above lowEnd, plus an
        // offset. For the half-decade set, the offset of 5*tenths places those ticks midway
        // between the major ticks.
        for(int tick = FastMath.ceil(lowEnd, tickInterval) + additionalOffset;
            tick <= last;
            tick += tickInterval) {
            drawTick(gc, drawNumbers, tick,  length, tickWidth, color);
        }    
        
        
    }

    private void drawTick(Graphics g, boolean needTic, int tickValue, int length, int width, Color color) {
        int x0 = - width/2;
        int x1 = x0 + width;
        int y0 = - dialRadius;
        // Labelled ticks start just inside the arc band and unlabelled ones start just outside it.
        // All ticks extend outward to radius plus length.
        if (needTic) {
            y0 += DIAL_MINOR_RADIUS;
        } else {
            y0 -= DIAL_MINOR_RADIUS;
        }
        int y1 = - dialRadius - length;
        drawTickXs[0] = x0; drawTickYs[0] = y1;
        drawTickXs[1] = x1; drawTickYs[1] = y1;
        drawTickXs[2] = x1; drawTickYs[2] = y0;
        drawTickXs[3] = x0; drawTickYs[3] = y0;

        int angle = valueToAngle(tickValue);
        rotatePoints(drawTickXs, drawTickYs, angle);

        g.translate(pivotX, pivotY);
        g.setColor(color);
        g.fillPolygon(drawTickXs, drawTickYs, 4);
        
        // now draw the number label
        if (needTic) {
            String tickStr;
            
            dialReadingStrategy.formatWithUnits(tickValue, formatResult);
            tickStr = formatResult[0];

        
            Point pTick = new Point(0, y1 -3);
            rotatePoint(pTick, angle);
            g.setColor(COLOR_TICK_TEXT);
            g.drawString(tickStr, pTick.x - tickFontMetrics.stringWidth(tickStr)/2, pTick.y);
        }
        
        g.translate(-pivotX, -pivotY);
    }

    /**
     * Return angle for given value. Angle is measured in units of full circle = 2^16
     * @param value
     * @return
     */
    final int valueToAngle( int value) {
        // Fixed point math; a long intermediate keeps enough precision
        // since there is no native operator for int*int->long in Java.
        return (int)(((((long)value - lowEnd) << 32) / (highEnd - lowEnd) * CUTOUT_EXTENT >> 32) // /2^32
                     - (CUTOUT_EXTENT / 2));
    }
    
    
    private void checkFontMetrics(Graphics graphics) {
        // All metrics are filled together the first time any paint runs, and they are shared by
        // every instance. Each one is needed by the drawing helpers before they are used.
        if (tickFontMetrics == null) {
            tickFontMetrics = getFontMetrics(tickFont);
            readingFontMetrics = graphics.getFontMetrics(readingFont);
            readingUnitsFontMetrics = graphics.getFontMetrics(readingUnitsFont);
            readingLossFontMetrics = graphics.getFontMetrics(readingLossFont);
            calZeroFontMetrics = graphics.getFontMetrics(calZeroFont);
            dialTitleFontMetrics = graphics.getFontMetrics(dialTitleFont);
            dialUnitsFontMetrics = graphics.getFontMetrics(dialUnitsFont);
        }
    }

    private void drawReading(Graphics g,  int x, int y, int width, int height) {
        // The reading baseline is placed at 10/32 of the panel height. The two readings are
        // centred at 12/32 and 28/32 of the width.
        int readingBaselineY = y + (height *10 >> 5);
        int lossBaselineY    = y + height /6 ;
    
        HydroBorderPainter.paintBorder(   this, 
                                          g, 
                                          x, 
                                          y, 
                                          width, 
                                          height, 
                                          true, 
                                          BORDER_READING);
        
        // Display warning in the reading area
        drawAttenuatorWarningInReadingArea(g, x, y, width, height);
        
        
        String unitsIndicator;
        // Status code 3: no power sensor installed
        if (measurement.getStatusCode() == 3) {
            g.setColor(Color.red);
            unitsIndicator = Text.No_Power_Sensor_Installed;
            g.setFont(readingUnitsFont);
            g.drawString(unitsIndicator, 
                         (width - readingUnitsFontMetrics.stringWidth(unitsIndicator))/2, 
                         readingBaselineY);
        } else {
            g.setColor(COLOR_READING);

            // Draw log power reading
            logPowerFormat.formatWithUnits(measurement.getLogPower(), formatResult);
            // The log reading's number ends at this x position, and its units start just to the
            // right of it.
            draw1Reading(g, x + (width*12 >> 5), readingBaselineY, formatResult[0], formatResult[1]);
            // Draw linear power reading
            formatLinearPower(formatResult);
            draw1Reading(g, x + (width*28 >> 5), readingBaselineY, formatResult[0], formatResult[1]);
        }
        // Display loss indicator in reading area
        int loss = measurement.getOffset();
        if (loss != 0) {
            StringBuffer sb = new StringBuffer(60);
            sb.append(Text.Power_Meter_Loss);
            sb.append(' ');
            sb.append(dbStrategy.format(loss));
            g.setFont(readingLossFont);
            g.setColor(COLOR_LOSS);
            String s = sb.toString();
            g.drawString(s, x + (width - readingLossFontMetrics.stringWidth(s))/2, lossBaselineY);
        }
    }

    

    private void drawAttenuatorWarningInReadingArea(Graphics g,  int x, int y, int width, int height) {
        int  marginX=14;
        int  myHeight=65;
        Rectangle yellowPanelRect = new Rectangle (x+marginX,
                                                   y+height - myHeight - marginX,
                                                   width-2*marginX,
                                                   myHeight
                                                  );
        g.setColor(res.getColor("AttenuatorWarningBackground"));
        g.fillRect(yellowPanelRect.x,  yellowPanelRect.y, yellowPanelRect.width, yellowPanelRect.height);
        
       int cautionHeight = cautionImage.getHeight(null);
       int cautionWidth  = cautionImage.getWidth(null);
       
       int titleMarginX      = 20;
       
       int cautionIconMargin = titleMarginX;
       
        // Find the dimensions of the elements:
       Font titleFont = res.getFont("AttenuatorWarningTitleFont");
      FontMetrics titleFontMetrics = g.getFontMetrics(titleFont);
      Color titleFontColor = res.getColor("AttenuatorWarningTitleColor");
      
      
      Font messageFont = res.getFont("AttenuatorWarningMessageFont");
      FontMetrics messageFontMetrics = g.getFontMetrics(messageFont);
      Color messageFontColor = res.getColor("AttenuatorWarningMessageColor");
      
      
      int titleY = 0;
      int msgHeight = 2;
      int messageSpacing = 0;

      int textHeight    = titleFontMetrics.getHeight()
                        + (messageFontMetrics.getHeight() * msgHeight);
      
      // Text starts to the right of the warning icon
      int titleX = x + cautionWidth + marginX + cautionIconMargin + titleMarginX;
      
      int titleTop = yellowPanelRect.y + 
                    (yellowPanelRect.height - textHeight) / 2 - titleY;


      
        // draw warning icon
        // drawImage origin is at upper left corner of icon
        g.drawImage(cautionImage,
                    yellowPanelRect.x + cautionIconMargin,  yellowPanelRect.y + (yellowPanelRect.height - cautionHeight)/2, 
                    null);



      
        // Draw the title text
        g.setFont(titleFont);
        g.setColor(titleFontColor);
        int titleBaselineY = titleTop + titleFontMetrics.getAscent();
        g.drawString(Text.SCREEN_POWER_ATTENWARN_TITLE, titleX, titleBaselineY);


      
        // draw the first message line
        g.setFont(messageFont);
        g.setColor(messageFontColor);
        int message1BaselineY = titleBaselineY 
                            + messageFontMetrics.getHeight()
                            + messageSpacing;
        g.drawString(Text.SCREEN_POWER_ATTENWARN_MSG1, titleX, message1BaselineY);

      
      
      // draw the second message line
      int message2BaselineY = message1BaselineY 
                            + messageFontMetrics.getHeight();
      g.drawString(Text.SCREEN_POWER_ATTENWARN_MSG2, titleX, message2BaselineY);
        
    }

    /**
     * Format the linear power reading. In relative mode, out-of-range
     * exponents are shown as "<" or ">" bounds.
     *
     * @param targetArray receives the formatted number and units
     */
    void formatLinearPower(String[] targetArray) {
        int linPower = measurement.getLinearPower();
        if (measurement.isRelativeMode()) {
            int exp = measurement.getLinearPowerExp();
            if (exp == 0) {
                linearPowerFormat.formatWithUnits(linPower,targetArray);
            } else if (exp == -3) {
                // An exponent of -3 means the value is in thousandths and is divided down. Other
                // negative exponents show as "<" the smallest value, and positive ones show as ">"
                // the largest.
                linearPowerFormat.formatWithUnits((linPower  /1000),targetArray);
            } else if (exp < 0) {
                linearPowerFormat.formatWithUnits(1L,targetArray);
                targetArray[0] = "<"+targetArray[0];
            } else {
                linearPowerFormat.formatWithUnits(1000000L,targetArray);
                targetArray[0] = ">"+targetArray[0];
            }
        } else {
            linearPowerFormat.formatWithUnits(linPower,targetArray);
        }
        
    }
    
    
    private void draw1Reading(Graphics g,  int pivotX, int y, String number, String units) {
        g.setFont(readingFont);
        
        int baselineY = y +  readingFontMetrics.getAscent()/2;
        
        g.drawString(number, pivotX - readingFontMetrics.stringWidth(number), baselineY);
        
        g.setFont(readingUnitsFont);
        g.drawString(units, pivotX + readingUnitsFontMetrics.stringWidth(" "), baselineY);
    }

    
//  ----------------- MeasurementListener ---------------------
    
    public void measurementReceived(Measurement m) {
    
        final PowerMeterMeasurement measurement = (PowerMeterMeasurement)m;
        
        // Execute on event dispatch thread
        EventDispatchThread.invokeLater(new Runnable() {
            // The measurement is stored on the event dispatch thread, so painting never sees it
            // change mid-paint. The repaint below may run before this assignment, and a later
            // paint picks up the value.
            public void run() {
                PowerMeter.this.measurement = measurement;
            }
        }, "PowerMeter.measurementReceived");

        repaint();
    }
    
    /**
     * Rotate around origin the given 2d point
     *
     * @param pnt
     * @param angle 2^16 means full rotation = 360 degrees
     */
    static void rotatePoint( Point pnt, int angle) {
        int x = pnt.x;
        int y = pnt.y;
        int cosAngle = FastMath.cos(angle);
        int sinAngle = FastMath.sin(angle);
        // Sine and cosine are 16.16 fixed-point values, so each product is shifted right by 16.
        // Coordinates must stay small enough that the int products do not overflow.
        pnt.x = (cosAngle * x - sinAngle * y) >> 16;
        pnt.y = (sinAngle * x + cosAngle * y) >> 16;
    }
    
    /**
     * Rotate around origin the given 2d points
     *
     * @param x
     * @param y
     * @param angle
     */
    static void rotatePoints( int[] x, int[] y, int angle) {
        int cosAngle = FastMath.cos(angle);
        int sinAngle = FastMath.sin(angle);
        for (int i = 0; i < x.length; i++) {
            int cx = x[i];
            int cy = y[i];
            x[i] = (cosAngle * cx - sinAngle * cy) >> 16;
            y[i] = (sinAngle * cx + cosAngle * cy) >> 16;
        }
    }
    
    /**
     * Test if progress indicator is still in use
     *
     * @return true if no measurement has been painted yet
     */
    private boolean progressIndicatorActive() {
        return null != progressIndicator;
    }
    
    private void startProgressTimer() {
        progressIndicator.start();
    }

    private void stopProgressTimer() {
        progressIndicator.stop();
        progressIndicator = null;
    }
    
    
    // Saveable method
    
    // @see britevan.gui.Saveable#getSaveableFields()
    public ReadingField[] getSaveableFields() {
        // This assumes a measurement has already arrived. With none, the call to isRelativeMode
        // throws.
        PowerMeterMeasurement measurement = (PowerMeterMeasurement)getMeasurement();
            if (measurement.isRelativeMode()) {
                return new ReadingField[] {new IntegerReadingField(this, "Relative Power in dB", "dB", 0, 1000.0, 2),
                                           new MyDoubleReadingField(this, "Relative Power in %", "%", 1, 3)
                };
            } else {
                return new ReadingField[] {new IntegerReadingField(this, "Power in dBm", "dBm", 0, 1000.0, 2),
                                           new DoubleReadingField(this, "Power in Watts", "Watts", 1, 3)
                };
            }
    }
    static class MyDoubleReadingField extends DoubleReadingField {
        public MyDoubleReadingField(
                                  Analyzer analyzer,
                                  String fieldName, 
                                  String units, 
                                  int readingIndex, 
                                  int decimalPlace) { 
        super(analyzer, fieldName, units, readingIndex, decimalPlace);
        }
        public String getValue() {
            String value;
            if (analyzer.getMeasurement() == null) {
                value = "";
            } else {
                double rawValue = analyzer.getMeasurement().getDoubleReadingValue(getReadingIndex());
                // Don't let value read out as less than 0.001 or greater than 1000
                if (rawValue < 0.001) {
                    value = "<0.001";
                } else if (rawValue > 1000.0) {
                    value = ">1000";
                } else {
                    value = formatValue(rawValue, decimalPlace);
                }
            }
            return value;
        }
    }
    
    // @see britevan.gui.Saveable#saveData(java.io.PrintWriter)
    public void saveData(PrintWriter outWriter) {
        // A measurement must be present here too, since its title is read.
        SaveData.saveData(getSaveableFields(), outWriter, getMeasurement().getMeasurementTitle() + " Data");
    }
    public Measurement getMeasurement() {
        return measurement;
    }
    
    
    static Class powerMeterClass;
    static Class loadClass(String className) {
        try {
            // The loaded class is also kept in powerMeterClass, and failure becomes an Error
            // during static initialisation.
            return (powerMeterClass = Class.forName(className));
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
