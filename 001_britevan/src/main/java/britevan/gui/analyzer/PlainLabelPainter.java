/*
 * Paints labels as plain horizontal text centred in their cells, and sizes rows by the tallest
 * font among the labels.
 */
package britevan.gui.analyzer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws labels horizontally
 */
public class PlainLabelPainter extends AbstractLabelPainter {

    protected Label createLabel(String text, Color color, Font font) {
        return new Label(text, color, font);
    }

    public int getMaximumHeight() {
        int maxHeight = 0;
        for (int i = 0; i < labels.size(); i++) {
            Label label = (Label)labels.elementAt(i);
            FontMetrics metrics = BarChart.getFontMetricsForFont(label.font);
            // Unrotated text needs the full font height, which is ascent plus descent plus
            // leading, whatever the string is.
            int height = metrics.getHeight();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        return maxHeight;
    }

    public void paintLabel(int labelIndex, Component component, Graphics graphics, int left, int top, int width, int height) {
        Label label = (Label)labels.elementAt(labelIndex);
        graphics.setFont(label.font);
        graphics.setColor(label.color);
        String text = label.text;
        FontMetrics metrics = graphics.getFontMetrics();
        // The baseline sits one ascent below the top so the glyphs start at the cell's top edge;
        // the horizontal centring uses the measured string width.
        graphics.drawString(text, left + (width - metrics.stringWidth(text)) / 2, top + metrics.getAscent());
    }

}
