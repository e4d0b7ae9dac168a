/*
 * Source of text lines; Header.readHeaders reads it until null or an empty line.
 */
package com.jalmedex.capeconnect.message.transport;

import java.io.IOException;

public interface ILineReader {
    public String readLine() throws IOException;
    public void close() throws IOException;
}
