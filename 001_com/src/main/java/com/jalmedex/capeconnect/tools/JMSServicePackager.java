/*
 * Builds the files for a CapeConnect web-service application that reaches a JMS queue or topic,
 * and can also pack them into one archive. The setters validate and keep the target name,
 * destination type and destination name. writeFilesFromTemplateTo copies the ws-application.xml
 * template into a working directory and fills it in through a ConfigStore. addServiceToWsdl then
 * writes JmsApp.wsdl there with one added service, and createWSAR runs both steps before storing
 * the two working files as jar entries. The destination fields must be set before writing, because
 * the descriptor text and the JMS endpoint are both made from them.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.application.config.AdapterInstanceParams;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.transport.jms.JmsEndpoint;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.assertion.Assert;
import com.ibm.wsdl.ServiceImpl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

/**
 * Tool to create a proxied service using the JMS transport
 * implementation within CapeConnect.
 *
 */
public class JMSServicePackager {

    /**
     * Message source for the usage text and for the IllegalArgumentException messages below.
     */
    private static final I18NHelper resources =
            I18NHelper.getInstance(JMSServicePackager.class);
    /**
     * Printed with the product version when main gets a wrong argument count.
     */
    private static final String VERSION_INFO =
            "JMSServicePackager v1.0";

    /**
     * File name of the WSDL, used for the template read from templateDir, for the output in the
     * working directory and for the jar entry.
     */
    public static final String JMSAPP_WSDL = "JmsApp.wsdl";
    /**
     * Directory holding the templates used to produce the files for the target application
     */
    private String templateDir;
    /**
     * Defaults to empty and is not validated; it goes as given into the descriptor description and
     * the adapter target name.
     */
    private String targetName = "";

    /**
     * Empty by default, which validateDestinationName rejects, so setDestinationName must be
     * called before the descriptor is written.
     */
    private String destinationName = "";
    /**
     * The default is already in the lower-case form that validateDestinationType returns.
     */
    private String destinationType = "queue";

    /**
     * Console invocation point
     * @param args the command line arguments
     * @throws Exception any fatal error
     */
    public static void main(String[] args)
            throws Exception {
        // Six arguments are template dir, target name, destination type, destination name, working
        // dir and application name; a seventh names the WSAR file. Any other count prints the
        // version and usage and exits with status 1.
        if ((args.length!=6) && (args.length!=7)) {
            ProductInfo _info =
                    ProductInfo.loadProductIdent();
            System.out.println(_info.getFullVersionInfo());

            System.out.println(VERSION_INFO);
            System.out.println(resources.msg("jmsservicepackager.error.usage"));
            System.exit(1);
        }

        JMSServicePackager _packager = new JMSServicePackager();
        _packager.setTemplateDir(args[0]);
        _packager.setTargetName(args[1]);
        _packager.setDestinationType(args[2]);
        _packager.setDestinationName(args[3]);
        // The working directory, with any missing parents, is created before anything is written
        // into it.
        File _workingDir = new File(args[4]);
        _workingDir.mkdirs();
        String appName = args[5];
        // With six arguments only the working-directory files are produced; with seven, createWSAR
        // produces the same files and then packs them.
        if (args.length==6) {
            _packager.writeFilesFromTemplateTo(_workingDir);
            _packager.addServiceToWsdl(_workingDir, appName);
        } else if (args.length==7) {
            File _wsarFile = new File(args[6]);
            _packager.createWSAR(_wsarFile, _workingDir, appName);
        } else {
            // Not reached, because the count check above has already exited for every other
            // length.
            Assert.ShouldNotReachHere("wrong args handling");
        }
    }

    public void setTemplateDir(String aTemplateDir) {
        templateDir = aTemplateDir;
    }

    public String getTemplateDir() {
        return templateDir;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getDestinationType() {
        return destinationType;
    }

    public void setDestinationType(String destinationType) {
        // Stores the trimmed lower-case form, so " Topic " is kept as "topic"; an invalid value
        // throws before the field changes.
        destinationType = validateDestinationType(destinationType);
        this.destinationType = destinationType;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        // Throws IllegalArgumentException for a blank name or one containing ':' and leaves the
        // field unchanged; a valid name is stored untrimmed.
        validateDestinationName(destinationName);
        this.destinationName = destinationName;
    }

    /**
     * Creates WSAR file after using template to create the files
     * @param wsarFile WSAR file to create
     * @param workingDir working directory to use during creation of files
     * @param appName name of WS application (service) to add to WSAR file
     * @throws Exception any error
     */
    public void createWSAR(File wsarFile, File workingDir, String appName)
            throws Exception {
        // Both files must exist in workingDir before the archive is opened, since the entries are
        // read back from there.
        writeFilesFromTemplateTo(workingDir);
        addServiceToWsdl(workingDir, appName);

        JarOutputStream _jos = null;
        try {
            // The finally block closes the stream, which also finishes the jar, even if a write
            // fails.
            _jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(wsarFile)));
            // The archive holds exactly two entries under fixed names: the descriptor, then the
            // WSDL.
            _jos.putNextEntry(new JarEntry("ws-application.xml"));
            _jos.write(FileUtils.readText(getAppDescrFile(workingDir)).getBytes());
            _jos.flush();
            _jos.putNextEntry(new JarEntry(JMSAPP_WSDL));
            _jos.write(FileUtils.readText(getWsdlFile(workingDir)).getBytes());
            _jos.flush();
        } finally {
            if (_jos != null) {
                _jos.close();
            }
        }
    }

    private void addServiceToWsdl(File workingDir, String serviceName)
            throws Exception {
        // Reads the WSDL from templateDir, so each run starts from the template and overwrites the
        // working copy.
        Definition def = WSDLUtils.parseWSDL(
                new File(templateDir, JMSAPP_WSDL).toURL());

        Service _service = new ServiceImpl();
        // The new service takes the definition's target namespace and the application name; for
        // example, namespace "urn:x" and name "Orders" give {urn:x}Orders.
        QName _svcQName = new QName(def.getTargetNamespace(), serviceName);
        _service.setQName(_svcQName);

        // Keyed by its QName, so a template service with the same QName is replaced in the map.
        def.getServices().put(_service.getQName(), _service);

        WSDLFactory fact = WSDLFactory.newInstance();

        WSDLWriter writer = fact.newWSDLWriter();

        // Overwrites JmsApp.wsdl in workingDir; the writer is closed in finally even if writing
        // fails.
        FileWriter _fw = new FileWriter(new File(workingDir, JMSAPP_WSDL));
        try {
            writer.writeWSDL(def, _fw);
        } finally {
            _fw.close();
        }
    }

    /**
     * Copies the application descriptor from the template directory
     * into another directory (workingDir) and fills it in
     * @param workingDir the directory to write into
     * @throws Exception any error
     */
    public void writeFilesFromTemplateTo(File workingDir)
            throws Exception {
        // The template descriptor is copied first and then edited in place, so the edits go to the
        // copy in workingDir.
        File _appDescrFile = getAppDescrFile(workingDir);
        FileUtils.copyFile(new File(templateDir, "ws-application.xml"),
                _appDescrFile);
        writeAppDescr(_appDescrFile);
    }

    private File getAppDescrFile(File workingDir) {
        return new File(workingDir, "ws-application.xml");
    }

    private File getWsdlFile(File workingDir) {
        return new File(workingDir, JMSAPP_WSDL);
    }

    /**
     * Fills in the application descriptor supplied by the template using
     * the parameters passed to the packager (description, target name and
     * JMS target endpoint)
     * @param anAppDescriptorFile file supplied by template that needs filling in
     * @throws java.net.MalformedURLException if failed to process the application descriptor file URL
     * @throws ConfigStoreException Error updating config item
     */
    private void writeAppDescr(File anAppDescriptorFile)
            throws MalformedURLException, ConfigStoreException {

        // Opens the copied descriptor as a config store; the finally block stops it whether or not
        // the save succeeds.
        ConfigStore _configStore = ConfigStore.getConfigStore(anAppDescriptorFile.toURL(), false);
        try {
            ApplicationDescriptor _appDescr;
            // Reads the "ws-application" object, which is saved back under the same key below.
            _appDescr = (ApplicationDescriptor) _configStore.getObject("ws-application", ApplicationDescriptor.class);

            // For example, target "Billing", type "queue" and name "orders" give "JMS Service for
            // Billing queue:orders".
            _appDescr.setDescription("JMS Service for " + targetName + " " +
                    destinationType + ":"+destinationName);
            // A template without adapter parameters gets a fresh set, so the target name is always
            // recorded.
            AdapterInstanceParams _params = _appDescr.getAdapterParams();
            if (_params == null) {
                _params = new AdapterInstanceParams();
            }
            _params.setTargetName(targetName);
            _appDescr.setAdapterParams(_params);

            // Existing adapter properties are kept; only the endpoint key is added or replaced.
            Map _adapterProps = _params.getProperties();
            if (_adapterProps == null) {
                _adapterProps = new HashMap(3);
            }

            // Checked again here because the fields keep their defaults if the setters were never
            // called, and an empty destination name fails at this point.
            validateDestinationName(destinationName);
            validateDestinationType(destinationType);
            JmsEndpoint _jmsEndpoint = JmsEndpoint.create(destinationType,
                    destinationName);

            // The endpoint built from the type and name is stored as text under this property key.
            _adapterProps.put("capeconnect.jms.target.endpoint", _jmsEndpoint.toString());
            _params.setProperties(_adapterProps);

            // The descriptor is saved under its key and then the store is written, both before
            // stop runs in the finally block.
            _configStore.saveObject("ws-application", _appDescr);
            _configStore.write();
        } finally {
            _configStore.stop();
        }
    }

    private String validateDestinationType(String destinationType) {
        if (StringUtils.isNullOrEmpty(destinationType, true)) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.desttype", destinationType));
        }
        // Null or blank input has already been rejected, so trim is safe here; case is ignored, so
        // "QUEUE" becomes "queue", while anything else, such as "topics", throws.
        destinationType = destinationType.trim().toLowerCase();
        if (!"queue".equals(destinationType) &&
                !"topic".equals(destinationType)) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.desttype", destinationType));
        }
        return destinationType;
    }

    private void validateDestinationName(String destinationName) {
        if (StringUtils.isNullOrEmpty(destinationName, true)) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.destname", destinationName));
        }

        // For example, "orders" passes but "jms:orders" throws.
        if (destinationName.indexOf(':')!=-1) {
            // Does not support full prefix & endpoints at the moment
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.destname", destinationName));
        }
    }

}
