/*
 * Forwards the command-line arguments to RemoteMain.main, appending a model option with
 * RemoteMain.TORO_MODEL_NUMBER when none of the model flags is present.
 */
package com.telvizo.BritevanGuiSetup;

public class ToroMain {

    public static void main(String[] args) {
        int argsLength = args.length;
        boolean modelFound = false;
        
        for(int i = 0; i < args.length; i++) {
            // Matching ignores case and accepts dash or slash forms, so "/M" or "-Model" both
            // count as a model flag.
            if(args[i].equalsIgnoreCase("-model")  || args[i].equalsIgnoreCase("/model") ||
               args[i].equalsIgnoreCase("-m")      || args[i].equalsIgnoreCase("/m") ) {
                modelFound = true;
            }
            
        }
        
        // Two extra slots hold the appended flag and its value; for example, three arguments
        // become five.
        if(modelFound == false) argsLength += 2;

        String[] newArgs = new String[argsLength];
        
        // Original arguments keep their order at the front, so the appended pair always lands
        // last.
        for(int i = 0; i < args.length; i++) {
            newArgs[i] = args[i];
        }
        
        // No model given on the command line: default to the Toro model
        if(modelFound == false) {
            newArgs[argsLength - 2] = new String("-model");
            newArgs[argsLength - 1] = RemoteMain.TORO_MODEL_NUMBER;
        }
        
        RemoteMain.main(newArgs);
    }

}
