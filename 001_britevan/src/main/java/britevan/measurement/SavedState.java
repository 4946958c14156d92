package britevan.measurement;

/**
 * A saved instrument configuration, known by name. Only writable states can be saved over.
 */
public class SavedState
{
    /**
     * Both fields are final, so a state's name and writability are fixed at construction.
     */
    private final  String   name     ;
    private final  boolean  writable ;

    public SavedState(String name, boolean writable)
    {
        this.name     = name    ;
        this.writable = writable;
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isWritable()
    {
        return this.writable;
    }
}
