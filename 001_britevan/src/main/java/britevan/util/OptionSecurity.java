package britevan.util;

/**
 * Interface that can be implemented by instrument options that
 * have controlled access.
 * 
 * 
 */
public interface OptionSecurity {

    /**
     * Returns the name of the option that this object restricts
     * access to.
     */
    String optionName();

}
