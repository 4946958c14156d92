/*
 * Saves content to a file on a device or in a local directory, with subclasses doing the actual
 * write in commitAction. determineFilename picks the destination from settings: it may ask the
 * user for a name, build a timestamped name, reuse a stored name, or resolve a clash with an
 * existing file. Saves run on background threads that carry the target path in the thread name,
 * which run() strips off before calling commitAction. Confirmation and overwrite prompts are
 * pushed as separate screens, and their answers lead either to a save thread or to
 * setExitMessageScreen. setExitMessageScreen turns the outcome into an ABORTED, SUCCESS or FAILURE
 * message with an OK button.
 */
package britevan.gui;

import britevan.gui.menu.AlphaEditScreen;
import britevan.gui.menu.FileSelectButton;
import britevan.measurement.SystemMeasurementSettings;
import britevan.util.EventDispatchThread;
import britevan.util.FileSystemHelper;
import britevan.util.RuntimeConfiguration;
import britevan.util.SystemProcess;
import britevan.util.TextMessage;

import java.io.File;

public abstract class MediaMessageScreen extends MessageScreen
				implements Runnable, AlphaEditScreen.AlphaEditScreenExitListener {
    public static final int MODE_PENDING = 0;
    public static final int MODE_PROMPT = 1;
    public static final int MODE_ABORT = 2;
    public static final int MODE_END = 3;
    public static final int MODE_APPEND = 4;

    public static final int MODE_PROMPT_FOR_FILENAME = 5;
    public static final int MODE_FAILURE = 6;

    /** Operational mode */
    private int mode = MODE_PENDING;

    /** Prompt to show */
    private String promptMessage = "";

    /**
     * Set only in installScreen; prompt() pushes its screen through this field, so it must run
     * after installation.
     */
    private ScreenManager sm = null;
    private String pendingMessage = "";
    /**
     * Stored by determineFilename so that alphaEditScreenExit can later look up the typed name and
     * rebuild the full path.
     */
    private String promptedFilenameKey;
    private String determineFilenameDir = "";
    public MediaMessageScreen(String pendingMessage,
			      boolean htmlMessage,
			      int type,
			      String promptMessage) {
	super(pendingMessage, htmlMessage, type);
	this.pendingMessage = pendingMessage;
	this.promptMessage = promptMessage;
    }
    
    public abstract void commitAction(String name);

    /** Helper method for converting qualified filenames to simple filenames */
    public String getUnqualifiedFilename(String fileName) {
	try {
	    int idx = fileName.lastIndexOf(File.separator);
	    if (idx == -1) {
		return fileName;
	    } else {
		return fileName.substring(idx + 1);
	    }
	} catch (Exception e) {
	    return fileName;
	}
    }

    /**
     * Helper method for checking if the given filename
     * exists on the device
     */    
    protected boolean fileExists(String name) {
	// Matches exact names only; getFileList never returns null, so an empty listing just gives
	// false.
	String[] list = getFileList();
	for (int i = 0; i < list.length; i++) {
	    if (list[i].equals(name)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * An id of 0 accepts the name entry: the name is read back from the settings key recorded by
     * determineFilename. If a file with that bare name is already listed, a confirmation is asked
     * first; otherwise the save starts at once. Any other id aborts.
     */
    public void alphaEditScreenExit(int id, String string) {
        if (id == 0) {
	    String filename = 
		SystemMeasurementSettings.instance().getFilename(promptedFilenameKey);
	    final String dirAndFileName = 
	   	determineFilenameDir + File.separator + filename;
	    if (fileExists(filename)) {
		getScreenManager().pushScreen(createConfirmationScreen(filename, dirAndFileName));
	    } else {
		saveToMedia(dirAndFileName);
	    }
	} else {
	    abortSave();
	}
    }
    
    
    private void abortSave() {
	// Mode is set to ABORT first so that setExitMessageScreen reports ABORTED.
	setMode(MODE_ABORT);
	this.setExitMessageScreen(null);
    }
    
    
    /**
     * YES starts the save; NO and CANCEL both abort; any other code is only printed and leaves the
     * mode unchanged.
     */
    protected MessageScreen createConfirmationScreen(String filename, final String dirAndFileName) {
	MessageScreen confirmationMessage = 
		new MessageScreen(getConfirmationText(), true, MessageScreen.TYPE_YES_NO_CANCEL);
	confirmationMessage.getHTMLRenderer().addVariableReplacment("$SETTINGS$", filename);
	confirmationMessage.addListener(new MessageScreenListener() {
		public void messageScreenExit(int exitCode) {
		    if (exitCode == MessageScreen.EXIT_YES) {
			saveToMedia(dirAndFileName);
		    } else if (exitCode == MessageScreen.EXIT_CANCEL) {
			abortSave();
		    } else if (exitCode == MessageScreen.EXIT_NO) {
			abortSave();
		    } else {
			System.out.println("exitCode: " + exitCode);
		    }
		}
	    });
	return confirmationMessage;
    }

    protected abstract String getConfirmationText();
    
    private void saveToMedia(String filePath) {
	// The ":" prefix in the thread name is what makes run() pass the path to commitAction.
	new Thread(this, ":" + filePath).start();
    }
    
    public int getMode() {
	return mode;
    }

    public void setMode(int i) {
	mode = i;
    }
    
    public void installScreen(ScreenManager sm) {
	super.installScreen(sm);
	this.sm = sm;
	// The "firstAttempt" name has no ":" prefix, so this first pass calls commitAction(null).
	new Thread(this, "firstAttempt").start();
    }

    /**
     * Filename mode 2 returns exit code 0 and no "filename" entry, and the real name arrives later
     * through alphaEditScreenExit. Mode 1 yields dir/defaultName_timestamp+extension. Any other
     * mode uses the stored name, falling back to defaultName and then "file". A clash is settled
     * by existingFileActionKey: 0 prompts, 2 adds a unique ID, 3 adds "_" and a timestamp, and 4
     * copies the file. For example, dir "/d", stored name "run", ".csv" present and action 3 gives
     * "/d" + separator + "run_" + timestamp, without the extension.
     */
    public SystemProcess determineFilename(String filenameDir,
					   String filenameModeKey,
					   String promptedFilenameKey,
					   String existingFileActionKey,
					   String defaultName,
					   String extension,
					   int deviceType){
	SystemProcess process = new SystemProcess("determineFilename()");
	boolean promptUser = false;
	determineFilenameDir = filenameDir;
	this.promptedFilenameKey = promptedFilenameKey;
	// 2: ask the user for a filename
	if (SystemMeasurementSettings.instance().getInt(filenameModeKey) == 2) {
	    process.put("promptForFilename", "");
	    promptForFilename("");
	    final FileSelectButton fileSelectButton = createFilenameButton(this);
	    EventDispatchThread.invokeLater(new Runnable() {
		    public void run() {
                        // The button press is queued on the event thread instead of being run on
                        // the caller's thread.
                        fileSelectButton.press();
                    }
		}, "MediaMessageScreen.determineFilename"); 
	    
	    process.setExitCode(0);
	    return process;
	} else {
	    // 1: generate a timestamped filename
	    promptUser =
		(SystemMeasurementSettings.instance().getInt(filenameModeKey) == 1);
	}
	if (promptUser) {
	    if (defaultName == null) defaultName = "file";
	    process.setExitCode(0);
	    process.put("filename",
			filenameDir+File.separator +
			defaultName + "_" +
			FileSystemHelper.getTimestamp()+extension);
	    return process;
	} else {
	    String promptedFilename =
		SystemMeasurementSettings.instance().
		getString(promptedFilenameKey);
	    if (promptedFilename == null) {
		if (defaultName == null) {
		    promptedFilename = "file";
		} else {
		    promptedFilename = defaultName;
		}
	    }
	    String destination =
		filenameDir + File.separator +
		promptedFilename;
	    // Handle any file-system conflicts
	    if (FileSystemHelper.fileExists(destination+extension,
					    deviceType)) {
		switch(SystemMeasurementSettings.instance().getInt(existingFileActionKey)) {
		case 0 :
		    prompt(destination+extension);
		    promptUser=true;
		    break;
		case 2 :
		    destination = destination + FileSystemHelper.getUniqueID();
		    break;
		case 3 :
		    destination = destination + "_"
			+ FileSystemHelper.getTimestamp();
		    break;
		case 4 :
		    SystemProcess ap =
			append(destination+extension, deviceType);
		    ap.put("filename", destination+extension);
		    return ap;
		default :
		    break;
		}
	    }
	    process.setExitCode(0);
	    // After a prompt no "filename" is returned; the save continues from PromptMessageScreen.
	    if (promptUser) return process;
	    process.put("filename", destination);
	}
	return process;
    }

    private void overwriteExistingFile(String fileName) {
	// Restores the pending text, since the prompt path may have changed the message, and then
	// saves on a new thread.
	setMessage(pendingMessage);
	new Thread(this, ":" + fileName).start();
    }

    public void prompt(String fileName) {
	MessageScreen ms = new PromptMessageScreen(this, fileName, promptMessage,
						   MessageScreen.TYPE_YES_NO_CANCEL, 30);
	ms.setAttribute("filename", fileName);
	sm.pushScreen(ms);
	setMode(MODE_PROMPT);

    }
    
    public void promptForFilename(String defaultName) {
	setMode(MODE_PROMPT_FOR_FILENAME);
    }
    
    private SystemProcess append(String fileName, int deviceType) {
	return FileSystemHelper.
	    copyFile(fileName, fileName + ".tmp", deviceType);
    }
    
    protected abstract int getDeviceType();
    protected abstract String getFileExtension();
    
    /** 
     * Sets the message string with the result of the saveToMedia
     * methods in screen context.
     */
    public void setExitMessageScreen(SystemProcess value){
	String resultMessageScreen;
	// A null result counts as an abort even when the mode is not ABORT.
	if (getMode() == MODE_ABORT || value == null){
	    resultMessageScreen = TextMessage.ABORTED;
	    
	} else if (value.getExitCode() == 0){
	    resultMessageScreen = TextMessage.SUCCESS;
	} else {
	    resultMessageScreen = TextMessage.FAILURE;
	}
	// Every outcome ends in MODE_END with a single OK button.
	setMode(MODE_END);
	setType(MessageScreen.TYPE_OK);
	setMessage(resultMessageScreen);
    }
    
    public void run() {
	String name = Thread.currentThread().getName();
	if (name.startsWith(":")) {
	    commitAction(name.substring(1));
	} else {
	    commitAction(null);
	}
    }

    protected String[] getFileList() {
	String[] list = null;
	if (RuntimeConfiguration.isEmbedded()) {
	    // Embedded builds list files on the device of the subclass's type; other builds list the
	    // local directory. Both are filtered by the subclass's extension.
	    list = FileSystemHelper.
		getDeviceFileList(getDeviceType(),
				  getFileExtension(), 
				  false);

	} else {
	    list = 
		FileSystemHelper.
		getFileList(FileSystemHelper.getLocalDirectory(),
			    getFileExtension(), false);
	}
	if (list == null) {
	    // An empty array stands in for a null listing so callers can loop without a null check.
	    list = new String[0];
	}
	return list;
    }

    /**
     * Create a file select button.
     */
    public abstract FileSelectButton 
	createFilenameButton(AlphaEditScreen.AlphaEditScreenExitListener listener);
    
    /**
     * A <code>MessageScreen</code> for prompting user for action when the
     * save-to-file operation would over write an existing file.
     *
     */
    static class PromptMessageScreen extends MessageScreen
	implements MessageScreenListener {
	
	String filename;
	String prompt;
	
	/** My owner */
	private final MediaMessageScreen owner;
	
	public PromptMessageScreen(MediaMessageScreen owner, String filename,
				   String prompt,
				   int type,
				   int timeout) {
	    super("", true, type, timeout);
	    this.owner = owner;
	    this.filename = filename;
	    this.prompt = prompt;
	    addListener(this);
	}
	    
	public void messageScreenExit(int exitCode) {
	    // Writes the owner's mode field directly. YES moves it back to PENDING before the
	    // overwrite; any other exit code aborts.
	    if (exitCode == EXIT_YES){
		owner.mode = MODE_PENDING;
		owner.overwriteExistingFile(filename); 		
	    } else {
		owner.mode = MODE_ABORT;
		owner.setExitMessageScreen(null);
	    }
	}
	
	/**
	 * Installs this screen and shows the prompt.
	 */
	public void installScreen(ScreenManager sm) {
	    super.installScreen(sm);
	    // The $FILENAME$ replacement is registered after the base installation and before the
	    // prompt text is set.
	    getHTMLRenderer().addVariableReplacment("$FILENAME$", filename);
	    setMessage(prompt);
	}
    };


}
