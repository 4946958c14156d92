package com.telvizo.BritevanGuiSetup;

/**
 The entry point for the Britevan controller.
 It delegates to RemoteMain, defaulting the model type to "Britevan."
 */

public class BritevanMain {

  // main
  /**
     Adds a "-model" argument for the Britevan model unless a model
     argument ("-model", "/model", "-m" or "/m") is already given,
     then starts RemoteMain with the arguments.
   */

  public static void main(String args[]) {

    // default model to Britevan
    int newArgSize = args.length;

    // Only the flag itself is matched, case-insensitively; the value after it is not checked.
    boolean foundModelArg = false;

    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("-model") || args[i].equalsIgnoreCase("/model")
      || args[i].equalsIgnoreCase("-m") || args[i].equalsIgnoreCase("/m")) {
        foundModelArg = true;
      }
    }
    if (!foundModelArg) {
      // Two slots for the flag and its value, appended after the caller's arguments.
      newArgSize += 2;
    }

    String[] newArgs = new String[newArgSize];
    for (int j = 0; j < args.length; j++) {
      newArgs[j] = args[j];
    }

    if (!foundModelArg) {
      newArgs[newArgSize-2] = new String("-model");
      // For example {"-s","host"} becomes {"-s","host","-model",BRITEVAN_MODEL_NUMBER}.
      newArgs[newArgSize-1] = RemoteMain.BRITEVAN_MODEL_NUMBER;
    }

    RemoteMain.main(newArgs);
  } // end of main()

 } // end of class
