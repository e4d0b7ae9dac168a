package com.jalmedex.xml.sax;

import org.xml.sax.SAXException;

/**
 * A handler that takes back the prefix mappings a ParserContext stored for the current element
 * (see ParserContext.replayPrefixMappings).
 */
public interface PrefixMappingReplayable
{
    /**
     * Receives one stored mapping, in the order the mappings were declared.
     *
     * @param prefix the prefix; empty or null for the default namespace.
     * @param uri the namespace URI.
     */
    void replayPrefixMapping(String prefix, String uri) throws SAXException;
}
