/*
 * Alignment codes shared across axes (LEFT equals TOP, BOTTOM equals RIGHT); negative floats mark
 * special size modes.
 */
package britevan.gui.tablelayout;

public interface TableLayoutConstants {
	int LEFT = 0;
	int TOP = 0;
	int CENTER = 1;
	int FULL = 2;
	int BOTTOM = 3;
	int RIGHT = 3;
	float FILL = -1.0f;
	float PREFERRED = -2.0f;
	float MINIMUM = -3.0f;
	int MIN_ALIGN = 0;
	int MAX_ALIGN = 3;
}
