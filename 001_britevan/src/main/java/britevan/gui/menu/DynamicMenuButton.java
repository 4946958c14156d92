/*
 * Menu button whose menu is picked at each getMenu call from a fixed array by an index from a
 * MenuSelector. The list-actuator constructor wraps the actuator, so its current int value becomes
 * that index.
 */
package britevan.gui.menu;

import britevan.measurement.ListActuator;

public class DynamicMenuButton extends MenuButton
{

	private Menu[] _menus;
	private MenuSelector _propertyMap;

	public DynamicMenuButton(ListActuator action, String helpId, Menu[] menus)
	{
		this(action.getLabel(), helpId, menus, new ActuatorMenuSelector(action));
	}

	public DynamicMenuButton(String label, String helpId, Menu[] menus, MenuSelector propertyMap)
	{
		super(label, helpId);
		_menus = menus;
		_propertyMap = propertyMap;
	}

	public Menu getMenu()
	{
		// The selector's index must lie within the menus array, or Java throws
		// ArrayIndexOutOfBoundsException.
		return _menus[_propertyMap.getCurrentMenuIndex()];
	}


	private static class ActuatorMenuSelector implements MenuSelector
	{
		private ListActuator _actuator;

		public ActuatorMenuSelector(ListActuator actuator)
		{
			_actuator = actuator;
		}

		public int getCurrentMenuIndex()
		{
			return _actuator.intValue();
		}
	}

	public static interface MenuSelector
	{
		public int getCurrentMenuIndex();
	}
}
