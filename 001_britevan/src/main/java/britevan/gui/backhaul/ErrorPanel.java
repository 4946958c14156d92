/*
 * Shows a fixed message as read-only, word-wrapped text inside a bordered measurement panel, and
 * keeps the string for getMessage.
 */
package britevan.gui.backhaul;

import britevan.gui.BorderWrapper;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ErrorPanel
        extends JPanel {

    private String _message;

    public ErrorPanel(String message) {

        super(new BorderLayout());
        this._message = message;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(PanelProperties.MEASUREMENT_PANEL_BORDER.getBackgroundColor());

        // The text area takes the border's background so it blends with the panel, and it wraps
        // long messages at word boundaries.
        JTextArea ta = new JTextArea(message);
        ta.setForeground(PanelProperties.TEXT_COLOR);
        ta.setFont(PanelProperties.SUMMARY_FONT);
        ta.setBackground(PanelProperties.MEASUREMENT_PANEL_BORDER.getBackgroundColor());
        ta.setEditable(false);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        panel.add(ta, BorderLayout.CENTER);

        add(new BorderWrapper(panel, PanelProperties.MEASUREMENT_PANEL_BORDER, true), BorderLayout.CENTER);
    }

    public String getMessage() {
        return _message;
    }

}
