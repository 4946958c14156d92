/*
 * Holds saved states with the names of the current and power-up states, and filters them into
 * writable and deletable subsets. The states array is kept as passed in, not copied.
 */
package britevan.measurement;

public class SavedStateList
{
    private final  String          currentState ;
    private final  String          powerUpState ;
    private final  SavedState[]    states       ;

    public SavedStateList(String currentState, String powerUpState, SavedState[] states)
    {
        this.currentState = currentState;
        this.powerUpState = powerUpState;
        this.states       = states      ;
    }

    public String getCurrentState()
    {
        return this.currentState;
    }

    public String getPowerUpState()
    {
        return this.powerUpState;
    }

    /**
     *
     * @return clone of full list of readable and writable states
     */
    public SavedState[] getReadableStates()
    {
        // The array clone copies only references, so callers can reorder the result but still
        // share the SavedState objects.
        return this.states.clone();
    }

    /**
     *
     * @return new array holding only the writable states
     */
    public SavedState[] getWritableStates()
    {
        // Two passes: counting first gives the result array exactly the matching length, and no
        // matches give an empty array.
        int count = 0;
        for(int i = 0; i < states.length; i++)
            if(states[i].isWritable())
                count++;

        SavedState result[] = new SavedState[count];
        count = 0;
        for(int i = 0; i < states.length; i++)
            if(states[i].isWritable())
                result[count++] = states[i];

        return result;
    }

    public SavedState[] getDeletableStates()
    {
        int count = 0;
        for(int i = 0; i < states.length; i++)
            if(isDeletable(i))
                count++;

        SavedState result[] = new SavedState[count];
        count = 0;
        for(int i = 0; i < states.length; i++)
            if(isDeletable(i))
                result[count++] = states[i];

        return result;
    }

    private boolean isDeletable(int stateIndex)
    {
        // Example: writable A, writable B named as the power-up state, and read-only C give
        // deletable {A} only.
        return this.states[stateIndex].isWritable() && !this.states[stateIndex].getName().equals(this.powerUpState);
    }
}
