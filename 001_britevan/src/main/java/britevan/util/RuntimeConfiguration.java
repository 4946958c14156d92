package britevan.util;

/**
 * Describes the runtime configuration of the running VM.
 * 
 */
public class RuntimeConfiguration {
    /**
     * Is this running on the embedded processor?
     */
    public static boolean isEmbedded() {
        // Any architecture name without "86" or "amd64" in it counts as embedded.
        String arch = System.getProperty("os.arch");
        return arch.indexOf("86") == -1 && arch.indexOf("amd64") == -1;
    }
    
    /**
     * Is the vm in Linux?
     */
    public static boolean isLinux() {
        return System.getProperty("os.name").equals("Linux");
    }
    
    /**
     * Is the vm in stub mode?
     */
    public static boolean runningInStubMode() {
        return "true".equals(System.getProperty("stub"));
    }
    
    /**
     * Is the VM in test mode?
     */
    public static boolean isUnitTestMode() {
        return "true".equals(System.getProperty("test"));
    }

    /**
     * Returns the linebreak character for the vm.
     */
    public static int getEndOfLine() {
        // Returns a character widened to int: LF on Linux, CR elsewhere.
        return RuntimeConfiguration.isLinux() ? '\n' : '\r';
    }

    public static boolean showMessagesOnError() { 
        return true;
    }
}
