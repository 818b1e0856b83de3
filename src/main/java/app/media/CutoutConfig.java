package app.media;

import java.io.File;

/** The folder one cut-out session writes its files to (input.jpg, mask.jpg, subject.png, ...). */
public class CutoutConfig {
    private final String outPutDir;

    public CutoutConfig(String outPutDir) {
        this.outPutDir = outPutDir;
    }

    /** Enabling a session makes sure its folder exists. */
    public CutoutConfig setEnabled(boolean enabled) {
        if (enabled) new File(outPutDir).mkdirs();
        return this;
    }

    public String getOutPutDir() {
        return outPutDir;
    }
}
