package com.evtenia.ga.core.icap.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for an ICAP file stream.
 * 
 *
 */
public abstract class IcapFileStream extends OutputStream {

    /**
     * Allows the stream to defer the closing operation.<br>
     * {@link #close(boolean)} finalizes any write operation after {@link #close()} is called.<br>
     *
     * @param abort if true do not perform normal {@link #close()} , instead abort any write operation
     * @throws IOException
     */
    public abstract void close(boolean abort) throws IOException;

}
