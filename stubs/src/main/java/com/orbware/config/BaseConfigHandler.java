/*
 * Stand-in for com.orbware.config.BaseConfigHandler, the maker's older in-house configuration
 * library (not served by any registry). Written from its callers in 002_com.
 */
package com.orbware.config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Configuration held in memory, read from an XML file: each element that has no child elements
 * gives one value, its text, under the key made of the element names from the root down joined
 * by "/". &lt;capeconnect&gt;&lt;ccx&gt;&lt;soapserver&gt;&lt;http-listener&gt;&lt;port&gt;8189...
 * gives "capeconnect/ccx/soapserver/http-listener/port" = "8189". A key whose element is repeated
 * has a list of values, in document order; a single value lookup gives the first.
 */
public class BaseConfigHandler extends Config {

    private final Map<String, List<String>> values = new HashMap<String, List<String>>();

    /** Reads the file; a file that does not parse leaves the configuration as it was. */
    public void load(File file) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
            collect(root, root.getTagName());
        } catch (Exception e) {
            System.err.println("Config: cannot read " + file + ": " + e);
        }
    }

    private void collect(Element element, String path) {
        boolean hasChild = false;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                hasChild = true;
                collect((Element) n, path + "/" + ((Element) n).getTagName());
            }
        }
        if (!hasChild) {
            List<String> list = values.get(path);
            if (list == null) {
                list = new ArrayList<String>();
                values.put(path, list);
            }
            list.add(element.getTextContent().trim());
        }
    }

    public synchronized String getString(String key) {
        List<String> list = values.get(key);
        return (list == null) ? null : list.get(0);
    }

    public synchronized String[] getStringList(String key) {
        List<String> list = values.get(key);
        return (list == null) ? new String[0] : list.toArray(new String[list.size()]);
    }
}
