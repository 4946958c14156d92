package britevan.gui.backhaul;

import java.util.Hashtable;

/**
 * Named mode values that are compared by name. nullModel has a null name, which equals and
 * hashCode treat as a valid value.
 */
public class T1TestModeModel
{
  private String _name;

  public final static T1TestModeModel nullModel = new T1TestModeModel( null );
  private static T1TestModeModel _instance = nullModel;

  public final static T1TestModeModel fullT1BERT = new T1TestModeModel( "Full T1 BERT" );
  public final static T1TestModeModel channelBERT = new T1TestModeModel( "Channel BERT" );

  private T1TestModeModel( final String name )
  {
    _name = name;
  }

  public static void registerInstance( final T1TestModeModel model )
  {
    _instance = model;
  }

  public boolean equals( Object obj )
  {
    if ( obj == this ) return true;

    if ( !(obj instanceof T1TestModeModel) )
      return false;

    T1TestModeModel model = ( T1TestModeModel )obj;
    // nullModel has a null _name, so compare names null-safely.
    if ( _name == null ? model._name != null : !_name.equals( model._name ) ) return false;

    return true;
  }

  public int hashCode()
  {
    return _name == null ? 0 : _name.hashCode();
  }

  private static class ControlMenuFactory
  {
    private Hashtable _menus;
    private static ControlMenuFactory _instance;
    public static ControlMenuFactory instance()
    {
      if ( _instance == null )
        _instance = new ControlMenuFactory();
      return _instance;
    }

  }
}
