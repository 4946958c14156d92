/*
 * Counts paint calls to show frames per second for the latest half-second interval and an average
 * since the first paint, as black text on a yellow box. Each paint counts one frame through tick,
 * which rebuilds the message once the interval ends.
 */
package britevan.gui;

import britevan.util.UIHelper;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Measures frame rate.
 */
public class FrameRateMonitor
{
	private static final int PAD = 3;
	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 10);
	/**
	 * Metrics are taken from the first Graphics painted on and then shared by all instances.
	 */
	private static FontMetrics FONT_M;

	private long interval = 500L; // update every 1/2 second
	private long started;
	/**
	 * stopAt starts at 0, so the first tick always builds a message.
	 */
	private long stopAt;
	private int frames;
	private long totalStart = -1L;
	private int totalFrames;

	private StringBuffer msgBuf = new StringBuffer(80);
	private String msg;
	private int msgWidth;
	private int msgHeight;

	/**
	 * Paint fps display at (x,y)
	 */
	public void paint(Graphics gfx, int x, int y)
	{
		gfx.setFont(FONT);

		if(FONT_M == null)
			FONT_M = gfx.getFontMetrics();

		tick();

		gfx.setColor(Color.yellow);
		gfx.fillRect(x, y, msgWidth + 2 * PAD, msgHeight + 2 * PAD);

		gfx.setColor(Color.black);
		gfx.drawString(msgBuf.toString(), x + PAD, y + PAD + FONT_M.getAscent());
	}

	private void tick()
	{
		long now = System.currentTimeMillis();
		if(totalStart < 0L)
			totalStart = now;

		if(now >= stopAt)
		{
			long dt = now - started; // elapsed time in milliseconds
			long tdt = now - totalStart;
			// On the very first tick tdt is 0. Using Integer.MAX_VALUE instead makes the average 0
			// rather than dividing by zero.
			if(tdt == 0L) // avoid division by zero
				tdt = Integer.MAX_VALUE;

			// Scaled integer arithmetic to avoid floating point.
			int fps = (int)(frames * 1000000 / dt);
			// Both results are frames per second scaled by 1000: 30 frames in 500 ms gives
			// 30*1000000/500 = 60000. The average is first truncated to a multiple of 100.
			int totalFps = (int)(totalFrames * 10000L / tdt) * 100;

			setFps(fps, totalFps);
			start();
		}

		// Frames are counted after the check, so the frame that triggers a refresh counts toward
		// the new interval.
		totalFrames++;
		frames++;

	}

    private void setFps(int fps, int total)
    {
        msgBuf.setLength(0);
        msgBuf.append("fps: ");
        msgBuf.append(UIHelper.formatFixed(fps, 2));
        msgBuf.append("  avg: ");
        msgBuf.append(UIHelper.formatFixed(total, 1));
        msg = msgBuf.toString();
        msgWidth = FONT_M.stringWidth(msg);
        msgHeight = FONT_M.getHeight();
    }

	private void start()
	{
		started = System.currentTimeMillis();
		stopAt = started + interval;
		frames = 0;
	}
}
