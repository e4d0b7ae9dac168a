/*
 * Builds a WSDL DOM document from a Config and writes it to disk as formatted XML. It also emits
 * the web-service application file through WsApplicationWriter. write creates one Definition from
 * the factory, assembles it with DefinitionWriter, and hands the resulting document to
 * writeDomToFile. writeDomToFile copies any existing target to a ".bak" sibling before rewriting
 * it, and tries to restore that copy when writing fails. All methods share the logger built in the
 * static block.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.model.Definition;
import com.jalmedex.capeconnect.wsdl.generator.model.DefinitionFactory;
import com.jalmedex.capeconnect.wsdl.generator.writers.DefinitionWriter;
import com.jalmedex.capeconnect.wsdl.generator.writers.WsApplicationWriter;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.xml.utils.XmlFormatter;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Document;

/**
 * This class is responsible for assembling the wsdl file on disk.
 */
public class WsdlAssembler implements WsdlGenConfig {

    public static boolean write(Config config)
            throws WsdlGenException {
        // A single Definition feeds both the WSDL document and the application writer, so both
        // outputs come from one factory call.
        Definition definition = DefinitionFactory.createDefinition(config);
        File outputfile = new File(config.getOutputDirectory(), config.getFileName());
        // The returned flag covers only the WSDL file; the application writer below still runs
        // when this write returns false.
        boolean success = writeDomToFile(WsdlAssembler.assemble(config, definition), outputfile);
		WsApplicationWriter.toXml(config, definition);
        logger.info("Wrote to file: " + config.getWsApplication());
        definition = null;
        System.gc();
        return success;
    }

    public static Document assemble(Config config)
            throws WsdlGenException {
		// Builds a fresh Definition on each call and returns the document without touching disk.
		return assemble(config, DefinitionFactory.createDefinition(config));
    }

    private static Document assemble(Config config, Definition definition)
            throws WsdlGenException {
        return DefinitionWriter.toXml(config, definition, config.getProperties());
    }

    public static boolean writeDomToFile(Document doc, String filename) {
        return writeDomToFile(doc, new File(filename));
    }

    public static boolean writeDomToFile(Document doc, File origFile) {

        // back up the original file
        File backupFile = null;
        Writer out = null;
        try {
            if (origFile.exists()) {
                // For example, /out/svc.wsdl is backed up to /out/svc.wsdl.bak, and an older .bak
                // is deleted first.
                String backupName = origFile.getCanonicalPath() + ".bak";
                backupFile = new File(backupName);
                if (backupFile.exists()) {
                    backupFile.delete();
                }
                try {
                    FileUtils.copyFile(origFile, backupFile);
                } catch (Exception e) {
                    // If the copy fails, the original is kept and the failure reported.
                    logger.error("could not back up existing file '" + origFile + "': " + e.getMessage());
                    return false;
                }
                try {
                    origFile.delete();
                } catch (Exception ioe) {
                    logger.error("could not overwrite existing file '" + origFile + "': " + ioe.getMessage());
                    return false;
                }
            }

            // FileWriter creates origFile, or truncates it if it still exists.
            out = new BufferedWriter(new FileWriter(origFile));
            Dom2Writer xmlWriter = new Dom2Writer();
            StringWriter strWriter = new StringWriter();
            // The DOM is serialized into memory first, so the formatter can reformat the whole
            // text before anything is written.
            xmlWriter.print(doc, strWriter);

            // Format it a bit nicer
            String formattedStr = new XmlFormatter().formatXmlText(strWriter.toString());

            out.write(formattedStr);
            out.close();

            logger.info("Wrote to file: " + origFile.getCanonicalPath());
            return true;

        } catch (Exception e) {
            logger.error("writing DOM to file", e);

            if (out != null) {
                try {
                    out.close();
                } catch (Exception ce) {
                    logger.error("closing file '" + origFile + "': " + ce.getMessage());
                }
            }

            // restore the original file
            if (backupFile != null) {
                try {
                    origFile.delete();
                    backupFile.renameTo(origFile);
                } catch (Exception ioe) {
                }
            }

            return false;
        }
    }

    private static String MODULE = "WsdlAssembler";

    private static final Logger logger;

    static {
        // MODULE's initializer comes earlier in the class text, so it is already set when
        // getLogger runs.
        logger = LogControl.getLogger(MODULE);
    }

	private static String _productVersion;
}  // WsdlAssembler
