/*
 * A menu button that steps a list-valued actuator through its values and paints every value's
 * label, with the current one highlighted. A click reaches actionPerformed, which focuses the
 * button through the menu panel, moves to the next value with wrap-around, sends it and repaints.
 * setCurrentState selects a value by its integer instead. A value listener on the actuator
 * repaints when the selection changes from elsewhere. Layout metrics are computed on the first
 * paint and then reused.
 */
package britevan.gui;

import britevan.gui.menu.ActionButton;
import britevan.gui.menu.MultiStateLayoutMetrics;
import britevan.gui.valueobject.ValueInterface;
import britevan.gui.valueobject.ValueListInterface;
import britevan.gui.valueobject.ValueListener;
import britevan.util.HydroBorderPainterConfig;
import britevan.util.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MultiStateActuatorButton extends ActionButton implements ActionListener
{
	private static final Resources res = Resources.getResources(MultiStateActuatorButton.class.getName());
	private static final Font STATE_FONT = res.getFont("toggleOption.font");
	private static final Color STATE_SELECTED_COLOR = res.getColor("toggleOption.color.selected");
	private static final Color STATE_NORMAL_COLOR = res.getColor("toggleOption.color");
	private static final HydroBorderPainterConfig STATE_SELECTED_BORDER = res.getBorderConfig("toggleBorder");

	private final ValueListInterface listValue;
	private MultiStateLayoutMetrics layoutMetrics;
	private ValueListener multistateListener;

	public MultiStateActuatorButton(ValueListInterface list, String momentaryAction)
	{
		// use the list's label first
		super(list.getLabel(), momentaryAction);

		listValue = list;

		// The button listens to its own action events, so every click runs actionPerformed below.
		addActionListener(this);

		// Kept in a field so the same listener instance stays registered on the actuator; it only
		// triggers a repaint.
		multistateListener = new ValueListener() {
			public void valueChanged(ValueInterface value)
			{
				repaint();
			}
		};
		getActuator().addValueListener(multistateListener);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!isFocused())
			getMenuPanel().focusButton(this);

		// update the display
		// move to the next valueObject
		ValueInterface[] list = listValue.getValueList();
		// Wraps around: with three values and index 2 selected, (2 + 1) % 3 = 0 selects the first
		// again. The list must not be empty, since a zero length makes the modulo throw
		// ArithmeticException.
		listValue.setValueObject(list[(listValue.getSelectedValueIndex() + 1) % list.length]);

		// update measurement
		listValue.send();

		repaint();
	}

	public String getSelectedString()
	{
		return listValue.getSelectedValue().getLabel();
	}

	protected void drawExtras(Graphics g, int x, int y, int width, int height)
	{
		super.drawExtras(g, x, y, width, height);

		// show current state
		g.setFont(STATE_FONT);
		MultiStateLayoutMetrics layout = getLayoutMetricsInstance(g, width, height);
		ValueInterface[] list = listValue.getValueList();
		for (int i = 0; i < list.length; i++)
		{
			g.setColor(STATE_NORMAL_COLOR);
			// The selected entry gets a box filled in the normal color, and its label is then
			// drawn in the selected color on top of it. Every other label is drawn in the normal
			// color with no box.
			if (list[i].equals(listValue.getSelectedValue()))
			{
				g.fillRect(x + layout.getStateBoxX(i), y + layout.getStateBoxY(),
					layout.getStateBoxWidth(i), layout.getStateBoxHeight());
				g.setColor(STATE_SELECTED_COLOR);
			}
			g.drawString(list[i].getLabel(), x + layout.getTextX(i), y + layout.getTextY());
		}
	}

	private MultiStateLayoutMetrics getLayoutMetricsInstance(Graphics g, int width, int height)
	{
		// Built only once, from the width, height and labels of the first paint. Later changes to
		// size or labels do not rebuild it.
		if (layoutMetrics == null)
			layoutMetrics = createLayoutMetrics(g, width, height);
		return layoutMetrics;
	}

	MultiStateLayoutMetrics createLayoutMetrics(Graphics g, int width, int height)
	{
		// The selected border's width is passed along with the labels and the size, so the metrics
		// can size the state boxes around each label.
		return new MultiStateLayoutMetrics(g.getFontMetrics(),
			getValueStrings(), width, STATE_SELECTED_BORDER.getBorderWidth(), height);
	}

	private String[] getValueStrings()
	{
		ValueInterface[] valueList = listValue.getValueList();
		String[] valueStrings = new String[valueList.length];
		for (int i = 0; i < valueStrings.length; i++)
			valueStrings[i] = valueList[i].getLabel();
		return valueStrings;
	}

	public void setCurrentState(int state)
	{
		// find the value matching the state
		ValueInterface[] list = listValue.getValueList();
		// Searches linearly for the first value whose intValue equals state. If none matches, the
		// selection stays unchanged, but send still runs.
		for (int i = 0; i < list.length; i++)
		{
			ValueInterface v = list[i];
			if (v.intValue() == state)
			{
				// set it in the Actuator
				listValue.setValueObject(v);
				break;
			}
		}

		// update measurement
		listValue.send();
	}

	/**
	 * The constructor also calls this to register the repaint listener.
	 */
	public ValueListInterface getActuator()
	{
		return listValue;
	}
}
