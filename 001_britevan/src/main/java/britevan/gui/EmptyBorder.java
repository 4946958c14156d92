/*
 * Places a component in the center of a BorderLayout container and surrounds it with four Glue
 * components in the fill color. The top and bottom ones use preferredHeight, and the left and
 * right ones use preferredWidth.
 */
package britevan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

public class EmptyBorder extends Container
{

	public EmptyBorder(Component component, int preferredWidth, int preferredHeight, Color fillColor)
	{
		setLayout(new BorderLayout());
		add(new Glue(1, preferredHeight, fillColor), "North");
		add(new Glue(1, preferredHeight, fillColor), "South");
		add(new Glue(preferredWidth, 1, fillColor), "West");
		add(new Glue(preferredWidth, 1, fillColor), "East");
		add(component, "Center");
	}
}
