/*
 * Shows a caution screen carrying a caller-supplied message and one button that reboots the device
 * through the shell helper. On install it clears the left menu panel and puts a single-item menu
 * holding the Reboot button in the right menu panel. It then builds a gray panel with a red
 * caution heading across the top, a warning image on the left and the message in white text on the
 * right. The panel is wrapped in a configured border and handed to the screen manager as its
 * display.
 */
package britevan.gui;

import britevan.gui.menu.Menu;
import britevan.gui.menu.MenuItem;
import britevan.gui.menu.PushButton;
import britevan.gui.tablelayout.TableLayout;
import britevan.gui.tablelayout.TableLayoutConstraints;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;
import britevan.util.ShellExecutioner;
import britevan.util.Text;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CautionErrorMessageScreen extends Screen {
    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////
    private String text;
    /**
     * Resources are looked up by this class's name, and the border and both fonts are read once
     * when the class loads, then shared by every instance.
     */
    private static final Resources res =
        Resources.getResources(CautionErrorMessageScreen.class.getName());
    private static final HydroBorderPainterConfig BORDER_CONFIG =
        res.getBorderConfig("border");
    private static final Font CAUTION_FONT=res.getFont("cautionfont");
    private static final Font FONT=res.getFont("font");

    //////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////
    public CautionErrorMessageScreen(String text) {
        this.text = text;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Abstract method overrides
    //////////////////////////////////////////////////////////////////////////////
    public void installScreen(ScreenManager manager) {
        super.installScreen(manager);

        manager.getLeftMenuPanel().clear();

        manager.getRightMenuPanel().installMenu(new Menu("",new MenuItem[]{createOkButton()}));

        // The outer three-by-three grid keeps small margins around its middle cell, "1,1", which
        // is where the panel goes.
        Container container = new JPanel(new TableLayout(new float[][]{{.03f, -1.0f, .03f}, {.09f, -1.0f,.09f}}));
        JPanel panel=new JPanel();
        panel.setLayout(new TableLayout(new float[][]{{52,-1.0f}, {.15f,-1.0f}}));
        panel.setBackground(Color.gray);
        // The heading spans both columns of the first row, while the image and the message share
        // the second row, image in the first column and text in the second.
        panel.add(new ELabel(Text.Caution,Color.red,CAUTION_FONT,2, 2),TableLayoutConstraints.newSpan(0,0,1,0));
        ImageIcon image=new ImageIcon(res.getString("AttenuatorWarningCautionImage"));
        image.setCenter(true);
        panel.add(image,TableLayoutConstraints.newCell(0,1),1);
        JComponent label=new JLabel(text);
        label.setFont(FONT);
        label.setForeground(Color.white);
        panel.add(label,TableLayoutConstraints.newCell(1,1));
        container.add(panel,"1,1");
        manager.installDisplay(new BorderWrapper(container,BORDER_CONFIG,true));
    }

    private MenuItem createOkButton() {
        return new PushButton(Text.Reboot, "", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ShellExecutioner.reboot();
            }
        });
    }
}
