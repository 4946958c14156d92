/*
 * Draws centred message lines with a bar below them in which a block slides back and forth, one
 * sweep per second. A timer fires every DELAY milliseconds and repaints only the bar's last
 * painted rectangle. Each paint recomputes the block position from the time elapsed since the
 * first paint. The timer starts when the component is shown, or added while visible, and stops
 * when it is hidden, removed, or painted without a parent.
 */
package britevan.gui;

import britevan.util.LogManager;
import britevan.util.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;

/**
 * A progress indicator showing messages above a bar with a sliding block.
 */
public class DefaultProgressIndicator
    extends JComponent
    implements ProgressIndicator {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    final static Logger logger = LogManager.getLogger(DefaultProgressIndicator.class);
    private static final Color OUTLINE_COLOR = new Color(32, 32, 255),
        FILL_COLOR = new Color(140, 140, 255),
        SLIDER_COLOR = new Color(0, 0, 255);
    /**
     * Sizes are pixels; ONE_CYCLE is the length of one sweep in milliseconds, and DELAY is both
     * the timer period and the window near each sweep's ends where the block snaps to the edge.
     */
    private static final int SLIDER_WIDTH = 40,
        BAR_WIDTH = 2 * 70,
        BAR_HEIGHT = 22,
        GAP = 8,
        ONE_CYCLE = 1000,
        DELAY = 80;

    /**
     * Zero means no paint has happened yet; the first getDuration call records the time, and stop
     * does not reset it, so a restarted animation carries on in phase.
     */
    private long beginTime;
    private String[] messages;
    private WrappedTimer timer;
    /**
     * Bar rectangle from the last paint, used by the timer to repaint just that area.
     */
    private Rectangle lastBarBounds;

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public DefaultProgressIndicator(String[] messages) {
        this.messages = messages;
        setBackground(Color.black);
        timer = new WrappedTimer(DELAY, new ActionListener() {
                                 public void actionPerformed(ActionEvent evt) {
                                     // Before the first paint there is no bar rectangle, so the
                                     // whole component area is repainted.
                                     if (lastBarBounds == null) {
                                         lastBarBounds = new Rectangle(getSize());
                                     }
                                     paintImmediately(lastBarBounds);
                                 }
                             });
        addComponentListener(new ComponentAdapter() {
                                  public void componentShown(ComponentEvent evt) {
                                      if (logger.isDebugEnabled())
                                          logger.debug("componentShown()");

                                      start();
                                  }

                                  public void componentHidden(ComponentEvent evt) {
                                      if (logger.isDebugEnabled())
                                          logger.debug("componentHidden()");

                                      stop();
                                  }
                              });

    }

    public DefaultProgressIndicator(String message) {
        this(new String[] {message});
    }

    //////////////////////////////////////////////////////////////////////////////
    // WrappedTimer methods
    //////////////////////////////////////////////////////////////////////////////
    public void start() {
        if (logger.isDebugEnabled())
            logger.debug("start()");

        timer.start();
    }

    public void stop() {
        if (logger.isDebugEnabled())
            logger.debug("stop()");

        timer.stop();
    }

    /**
     * A removed indicator receives no componentHidden event and is never painted, so its timer
     * stops here, and runs again when the indicator is added back while shown.
     */
    public void removeNotify() {
        stop();
        super.removeNotify();
    }

    public void addNotify() {
        super.addNotify();
        if (isVisible())
            start();
    }

    protected void paintComponent(Graphics g) {
        // A component painted while detached stops its own timer.
        if (getParent() == null)
            stop();
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        drawBar(g, d, drawMessages(g, d));
    }

    private int drawMessages(Graphics g, Dimension d) {
        // The message font and colour are looked up again on every paint.
        g.setFont(res.getFont("message.font"));
        g.setColor(res.getColor("message.color"));
        FontMetrics fm = g.getFontMetrics();
        int lineSpacing = fm.getHeight() + GAP;
        int nLines = messages.length;
        int totalTextHeight = nLines * lineSpacing + BAR_HEIGHT;
        // The text block and bar are centred vertically and y is the first baseline; with a 16 px
        // font height, a 12 px ascent, two lines and a 200 px height, lineSpacing is 24, the block
        // is 70 high and y starts at 77.
        int y = (d.height - totalTextHeight) / 2 + fm.getAscent();
        for (int i = 0; i < nLines; i++) {
            final int x = (d.width - fm.stringWidth(messages[i])) / 2;
            g.drawString(messages[i], x, y);
            y += lineSpacing;
        }
        // Continuing that example, the lines sit at 77 and 101, y ends at 125, and the bar's top
        // is placed at 149.
        return y + lineSpacing;
    }

    private void drawBar(Graphics g, Dimension d, int y) {
        final int x = (d.width - BAR_WIDTH) / 2;
        drawProgressBar(g, x, y, BAR_WIDTH, BAR_HEIGHT);
    }

    /**
     * Returns the block's left x: the offset within the range of barWidth minus SLIDER_WIDTH (100
     * px for the default bar) follows the time within the current sweep, and the sweep's direction
     * decides which end it is measured from. At 1250 ms the offset is 100*250/1000 = 25 and the
     * sweep is forward, giving x+26; at 250 ms the offset is also 25 but measured from the right,
     * giving x+74.
     */
    private int getSliderPosition(int x, int barWidth) {
        final int sliderRange = barWidth - SLIDER_WIDTH;
        int position;
        long duration = getDuration();
        if (duration > 0) {
            long positionInCyle = positionInCycle(duration);
            // Within DELAY ms of a sweep's end the offset is the whole range, and within DELAY ms
            // of its start it is 1.
            if (nearEnd(positionInCyle)) {
                position = sliderRange;
            }
            else if (nearBegin(positionInCyle)) {
                position = 1;
            }
            else {
                position = absolutePosition(sliderRange, positionInCyle);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("position "
                             + position
                             +
                             " range "
                             +
                             sliderRange);
            }
        }
        else {
            position = 1;
        }
        if (isForward(duration)) {
            return positionFromBegin(x, position);
        }
        return positionFromEnd(x, barWidth, position);
    }

    private long positionInCycle(long duration) {
        return duration % ONE_CYCLE;
    }

    private int absolutePosition(final int sliderRange, long positionInCycle) {
        return (int) (sliderRange * positionInCycle / 1000);
    }

    private int positionFromEnd(int x, int barWidth, int position) {
        return x + barWidth - position - SLIDER_WIDTH - 1;
    }

    private int positionFromBegin(int x, int position) {
        return x + position + 1;
    }

    private boolean isForward(long duration) {
        // Even-numbered sweeps (0 to 999 ms, 2000 to 2999 ms, and so on) return false and run
        // right to left; odd ones run left to right.
        return duration % (2 * ONE_CYCLE)
            >= ONE_CYCLE;
    }

    private boolean nearBegin(long positionInCyle) {
        return positionInCyle < DELAY;
    }

    private boolean nearEnd(long positionInCyle) {
        return ONE_CYCLE - positionInCyle < DELAY;
    }

    private int getDuration() {
        long currentTimeMillis = System.currentTimeMillis();
        if (beginTime == 0) {
            beginTime = currentTimeMillis;
            return 0;
        }
        return (int) (currentTimeMillis - beginTime);
    }

    private void drawProgressBar(Graphics g, int x, int y, int width, int height) {
        drawOutline(g, x, y, width, height);
        drawBarBackground(g, x, y, width, height);
        drawSlider(g, x, y, height, width);
        lastBarBounds = new Rectangle(x, y, width, height);
    }

    private void drawSlider(Graphics g, int x, int y, int height, int barWidth) {
        g.setColor(SLIDER_COLOR);
        g.fillRect(getSliderPosition(x, barWidth),
                   y + 1,
                   SLIDER_WIDTH,
                   height - 2);
    }

    private void drawBarBackground(Graphics g, int x, int y, int width, int height) {
        g.setColor(FILL_COLOR);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    private void drawOutline(Graphics g, int x, int y, int width, int height) {
        g.setColor(OUTLINE_COLOR);
        g.drawRect(x, y, width - 1, height - 1);
    }
}
