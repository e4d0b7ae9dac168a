package com.jalmedex.xml.dom;

import java.io.IOException;
import java.io.Writer;

/**
 * The role of a CCNodeWriter is to write an XML
 * document or a node in a document to output.
 * With this interface one can customize the write()
 * method to modify the nature of the generated
 * xml functionally.
 */

public interface CCNodeWriter
{
    /**
     * Writes node to out. Implementations decide how much of node, if any, they emit.
     */
    public void write(CCNode node, Writer out) throws IOException;
}
