package britevan.gui.wheel;

/**
 * Inherits the base constructor, so an event generator thread still runs but never receives turns.
 */
public class NullScrollWheelManager extends ScrollWheelManager
{
    /*
        This class provides a no-op implementation of a manager, for
        situations where no scroll wheel or RPG is connected.
    */
}
