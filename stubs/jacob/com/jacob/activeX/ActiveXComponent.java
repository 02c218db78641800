/*
 * Stand-in for JACOB's ActiveXComponent (no Windows COM, no Microsoft Word here): only the members that
 * Word2PDFController calls. "Word.Application" is played by LibreOffice, see com.jacob.com.Dispatch.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {
    public ActiveXComponent(String programId) {
        super(programId);
    }

    /**
     * "Documents" gives the collection whose Open keeps a file.
     */
    public Variant getProperty(String name) {
        return new Variant(new Dispatch(name));
    }

    /**
     * "Quit": nothing runs between calls, so there is nothing to end.
     */
    public Variant invoke(String name, Object... args) {
        return new Variant(null);
    }
}
