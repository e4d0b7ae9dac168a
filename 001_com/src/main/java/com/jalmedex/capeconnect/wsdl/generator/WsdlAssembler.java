/*
 * Builds a WSDL model from a Config, renders it as a DOM document, writes it to the configured
 * output file, and then writes the web-service application descriptor from the same model. write
 * drives this sequence through generateDefinition, generateWsdl and writeDocument before calling
 * WsApplicationWriter. writeDocument keeps a ".bak" copy of any existing target file and tries to
 * put it back if writing fails.
 */
package com.jalmedex.capeconnect.wsdl.generator;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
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

import org.w3c.dom.Document;

/**
  * Entry point to the generator architecture
  */
public class WsdlAssembler implements WsdlGenConfig {

    private static String MODULE = "WsdlAssembler";
    private static final  Logger logger = LogControl.getLogger(MODULE);
    /**
     * Writes the file to system
     * @return true if successfully written file(s), false otherwise
     */
    public static boolean write(Config config) throws WsdlGenException {
        Definition wsdlDef = WsdlAssembler.generateDefinition(config);
        File outputfile = new File(config.getOutputDirectory(), config.getFileName());
        // The target is the configured output directory joined with the configured file name, and
        // the Definition built once above feeds both the WSDL and the descriptor written next.
        boolean success = WsdlAssembler.writeDocument(WsdlAssembler.generateWsdl(config, wsdlDef), outputfile);
        // Runs whether or not the WSDL write succeeded, so the returned flag reflects only the
        // WSDL file.
        WsApplicationWriter.toXml(config, wsdlDef);
        logger.info("Wrote to file: " + config.getWsApplication());
        System.gc();
        return success;
    }

    public static Definition generateDefinition(Config config) throws WsdlGenException {
        return DefinitionFactory.createDefinition(config);
    }

    public static Document generateWsdl(Config config, Definition def) throws WsdlGenException {
        return DefinitionWriter.toXml(config, def, config.getProperties());
    }

    public static ApplicationDescriptor generateDescriptor(Config config, Definition def) throws WsdlGenException {
        return WsApplicationWriter.generateDescriptor(config, def);
    }

    /**
     * Returns false if backing up or replacing an existing file fails, or if any exception occurs
     * while serializing, formatting or writing; otherwise returns true.
     */
    public static boolean writeDocument(Document docToWrite, File fileToWriteTo) {

        File backupFile = null;
        BufferedWriter out = null;

        try {
            // If the file already exists, back up the original
            if (fileToWriteTo.exists()) {
                String backupname = fileToWriteTo.getCanonicalPath() + ".bak";
                backupFile = new File(backupname);

                // delete old backup
                if (backupFile.exists()) {
                    // An earlier backup is removed so the copy below makes a fresh one from the
                    // current file.
                    backupFile.delete();
                }
                // copy file to backup location
                try {
                    FileUtils.copyFile(fileToWriteTo, backupFile);
                }
                catch (Exception e) {
                    // if the copy fails, keep the original and report the failure
                    logger.error("could not back up existing file '" + fileToWriteTo + "': " + e.getMessage());
                    // Returning here leaves the original file as it was, since nothing has been
                    // deleted yet.
                    return false;
                }

                // delete the original
                try {
                    fileToWriteTo.delete();
                }
                catch (Exception ioe) {
                    logger.error("could not overwrite existing file '" + fileToWriteTo + "': " + ioe.getMessage());
                    return false;
                }
            }

            // FileWriter uses the platform default character encoding.
            out = new BufferedWriter(new FileWriter(fileToWriteTo));
            // print the raw xml to a String buffer
            Dom2Writer xmlWriter = new Dom2Writer();
            // The DOM is serialized into memory first so the formatter can re-indent the whole
            // text before anything reaches the file.
            StringWriter strWriter = new StringWriter();
            xmlWriter.print(docToWrite, strWriter);

            // format the xml
            XmlFormatter formatter = new XmlFormatter("    ");
            String formattedStr = formatter.formatXmlText(strWriter.toString());

            out.write(formattedStr);
            out.close();

            logger.info("Wrote to file: " +
                        fileToWriteTo.getCanonicalPath());
        }
        catch (Exception e) {
            logger.error("writing DOM to file", e);

            // out is still null if the exception happened before or while the FileWriter was
            // opened.
            if (out != null) {
                try {
                    out.close();
                }
                catch (Exception ce) {
                    logger.error("closing file '" + fileToWriteTo + "': " + ce.getMessage());
                }
            }

            // backupFile is set only when a file existed beforehand; the partial output is deleted
            // and the backup renamed into place, while a new file with no earlier version has
            // nothing to restore.
            if (backupFile != null) {
                // Replace the original file with the backup
                try {
                    fileToWriteTo.delete();
                    backupFile.renameTo(fileToWriteTo);
                }
                catch (Exception ioe) {
                    // super problems here if cant restore file
                }
            }
            return false;
        }

        return true;
    }
}
