package com.evtenia.ga.core.icap.io;

import java.io.IOException;
import java.io.OutputStream;

@FunctionalInterface
public interface IcapOnCloseHandler {

    /**
     * Perform any additional operation on {@link OutputStream} when {@link #close()} or {@link #close(boolean)} is invoked.
     *
     * @param stream stream being closed
     * @param abort  was close called with abort==true ?
     * @throws IOException
     */
    void onClose(OutputStream stream, boolean abort) throws IOException;

}
