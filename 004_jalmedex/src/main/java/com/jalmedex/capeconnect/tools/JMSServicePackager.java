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
 * A command line tool for create JMS services.
 */
public class JMSServicePackager {

	/**
	 * Resources: i18n support for messages.
	 */
	private static final I18NHelper resources = 
	    I18NHelper.getInstance((JMSServicePackager.jmsServicePackagerClass == null) ? (JMSServicePackager.jmsServicePackagerClass = loadClass("com.jalmedex.capeconnect.tools.JMSServicePackager")) : JMSServicePackager.jmsServicePackagerClass);

	/** Version information. */
	private static final String VERSION_INFO = "JMSServicePackager v1.0"; 
	
    /**
     * Used as entry names in the wsar and as file names in both the template and working
     * directories, so the template directory must hold files with exactly these names.
     */
    public static final String JMSAPP_WSDL = "JmsApp.wsdl";
    public static final String WS_APPLICATION = "ws-application.xml";
    
    /** location of the app and wsdl files. */
    private String templateDir;
	
    /** Broker/adapter name */
    private String targetName = "";
    
    /** JMS Destination name */
    private String destinationName = "";
    
    /** JMS Destination type */
    private String destinationType = "queue";
	
	/**
	 * Takes six arguments, or seven when a wsar path is given; any other count prints the usage
	 * and exits with status 1.
	 */
	public static void main(String[] args) throws Exception {
		
	    // Handle JMS service creation
		
		if ((args.length != 6) && (args.length != 7)) {
		    ProductInfo _info = ProductInfo.loadProductIdent();
			System.out.println(_info.getFullVersionInfo());
			System.out.println(VERSION_INFO);
			System.out.println(resources.msg("jmsservicepackager.error.usage"));
			System.exit(1);
		}
		
		// JMSServicePackager <template dir (e.g. .../jms)> <target>, <Queue | Topic>, <destination name>, <output directory>, <app name> [, <wsar file>]
        JMSServicePackager _packager = new JMSServicePackager();
        
        // The setters validate as they go, so a bad type or name throws IllegalArgumentException
        // before the output directory is created.
        _packager.setTemplateDir(args[0]);
        _packager.setTargetName(args[1]);
        _packager.setDestinationType(args[2]);
        _packager.setDestinationName(args[3]);
        
        // Missing parent directories are created too; the result is not checked, so a failure
        // shows up later, when the files are written.
        File _workingDir = new File(args[4]);
        _workingDir.mkdirs();
        
        String appName = args[5];

        // no wsar file given: only write the files to the working directory
        if (args.length == 6) {
            _packager.writeFilesFromTemplateTo(_workingDir);
            _packager.addServiceToWsdl(_workingDir, appName);
        } else if (args.length == 7) {
            File _wsarFile = new File(args[6]);
            _packager.createWSAR(_wsarFile, _workingDir, appName);
        } else {
            // Unreachable, because the argument count was checked above.
            Assert.ShouldNotReachHere("wrong args handling");
        }
	}

    /**
	 * @param aTemplateDir Template dir;
	 */
	public void setTemplateDir(String aTemplateDir) {
	    templateDir = aTemplateDir;
	}

	public String getTemplateDir() {
	    return templateDir;
	}
	
    /**
     * @return String
     */
    public String getTargetName() {
        return targetName;
    }
    
    /**
     * @param targetName
     */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
    
    /**
     * @return String
     */
    public String getDestinationType() {
        return destinationType;
    }
    
    /**
     * @param destinationType
     */
    public void setDestinationType(String destinationType) {
        // Stores the trimmed, lower-cased form, so " Queue " is kept as "queue".
        destinationType = validateDestinationType(destinationType);
        this.destinationType = destinationType;
    }
    
    /**
     * @return String
     */
    public String getDestinationName() {
        return destinationName;
    }
    
    /**
     * @param destinationName
     */
    public void setDestinationName(String destinationName) {
        // Blank names and names containing ':' are rejected before anything is stored.
        validateDestinationName(destinationName);
        this.destinationName = destinationName;
    }
    
	
	/**
	 * Create a wsar file containing the generated app and wsdl files.
	 */
	public void createWSAR(File wsarFile, File workingDir, String appName) throws Exception {

		// The archive is built from the files read back from workingDir, so they must be
		// regenerated first.
		writeFilesFromTemplateTo(workingDir);
		addServiceToWsdl(workingDir, appName);
		
		JarOutputStream _jos = null;
		try {
			// An existing file at wsarFile is overwritten.
			_jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(wsarFile)));
			
			_jos.putNextEntry(new JarEntry(WS_APPLICATION));
			// Each file is read whole into memory and encoded with String.getBytes().
			_jos.write(FileUtils.readText(getAppDescrFile(workingDir)).getBytes());
			_jos.flush();
			
			_jos.putNextEntry(new JarEntry(JMSAPP_WSDL));
			_jos.write(FileUtils.readText(getWsdlFile(workingDir)).getBytes());
			_jos.flush();
		}
		finally {
			// Closing the stream also finishes the last entry and the jar directory.
			if (_jos != null) _jos.close();
		}
	}

	/**
	 * Add a service with name <code>serviceName</code> to the template wsdl file and
	 * write the result to <code>workingDir</code>.
	 */
	private void addServiceToWsdl(File workingDir, String serviceName) throws Exception {
		
        // parse definition
        Definition def = WSDLUtils.parseWSDL(new File(templateDir, JMSAPP_WSDL).toURL());
        
        // add service
        Service _service = new ServiceImpl();
        // The new service takes the template's target namespace, with the application name as its
        // local part.
        QName _svcQName = new QName(def.getTargetNamespace(), serviceName);
        _service.setQName(_svcQName);

        // The map is keyed by QName, so a service of the same name already in the template is
        // replaced.
        def.getServices().put(_service.getQName(), _service);
		
        // write the updated definition to the working directory
        WSDLFactory fact = WSDLFactory.newInstance();
        WSDLWriter writer = fact.newWSDLWriter();
        // Output goes to the working directory; the template WSDL is only read.
        FileWriter _fw = new FileWriter(new File(workingDir, JMSAPP_WSDL));
        try {
            writer.writeWSDL(def, _fw);
        }
        finally {
            _fw.close();
        }
	}
	
	/**
	 * Copy the application descriptor template to workingDir and process it using the values that have been set.
	 * 
	 * @param workingDir
	 * @throws Exception
	 */
	public void writeFilesFromTemplateTo(File workingDir) throws Exception {
		
		File _appDescrFile = getAppDescrFile(workingDir);
		// The template is copied and then edited in place, so the template file itself stays
		// unchanged.
		FileUtils.copyFile(new File(templateDir, WS_APPLICATION), _appDescrFile);
		writeAppDescr(_appDescrFile);
	}

	/**
	 * Get the application descriptor file in the working directory.
	 * @param workingDir
	 */
	private File getAppDescrFile(File workingDir) {
		File _appDescrFile = new File(workingDir, WS_APPLICATION);
		return _appDescrFile;
	}

	/**
	 * Get the wsdl file in the working directory.
	 * @param workingDir
	 */
	private File getWsdlFile(File workingDir) {
		File _wsdlFile = new File(workingDir, JMSAPP_WSDL);
		return _wsdlFile;
	}

    /**
     * install the targetName in the application params block, then the JMS endpoint for the destination goes into
     * the adapter properties
     * @param anAppDescriptorFile
     */
    private void writeAppDescr(File anAppDescriptorFile) throws MalformedURLException, ConfigStoreException {
        
        // load descriptor
        ConfigStore _configStore = ConfigStore.getConfigStore(anAppDescriptorFile.toURL(), false);
        // The descriptor is read under the "ws-application" key and saved back under the same key
        // below.
        ApplicationDescriptor _appDescr = (ApplicationDescriptor)_configStore.getObject("ws-application", (applicationDescriptorClass == null) ? (applicationDescriptorClass = loadClass("com.jalmedex.capeconnect.application.config.ApplicationDescriptor")) : applicationDescriptorClass);
        // For example, target "broker1", type "queue" and name "orders" give "JMS Service for
        // broker1 queue:orders".
        _appDescr.setDescription("JMS Service for " + targetName + " " + destinationType + ":" + destinationName);
        
        // get the adapter params from the descriptor
        AdapterInstanceParams _params = _appDescr.getAdapterParams();
        
        // make a new one if needed
        if (_params == null) {
            // The template may have no adapter block; a new one is created and attached below.
            _params = new AdapterInstanceParams();
        }
        
        // add the target name into the params block
        _params.setTargetName(targetName);
        // Later property changes are made on this same params object.
        _appDescr.setAdapterParams(_params);

        // get adapter properties from params block
        Map _adapterProps = _params.getProperties();
        if (_adapterProps == null) {
            _adapterProps = new HashMap(3);
        }

        // validate type and name
        validateDestinationName(destinationName);
        // destinationName defaults to "", so calling writeFilesFromTemplateTo without
        // setDestinationName fails here.
        validateDestinationType(destinationType);
        
        // construct a JMS endpoint from the type and name
        JmsEndpoint _jmsEndpoint = JmsEndpoint.create(destinationType, destinationName);

        // write the endpoint into properties
        _adapterProps.put("capeconnect.jms.target.endpoint", _jmsEndpoint.toString());
        
        // put the updated properties back into the adapter params
        _params.setProperties(_adapterProps);
        
        // finally, replace the updated app descriptor
        _configStore.saveObject("ws-application", _appDescr);
        // Changes are persisted only after saveObject; the store is stopped last.
        _configStore.write();
        _configStore.stop();
    }

    /**
     * checks and canonicalizes the value of destinationType 
     * @param destinationType
     */
    private String validateDestinationType(String destinationType) {
        // Checked before trimming, so null never reaches trim().
        if (StringUtils.isNullOrEmpty(destinationType, true)) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.desttype", destinationType));
        }
        
        destinationType = destinationType.trim().toLowerCase();
        // Only "queue" or "topic" pass after trimming and lower-casing, so "TOPIC" is accepted;
        // the single | evaluates both comparisons.
        if (!("queue".equals(destinationType) | "topic".equals(destinationType))) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.desttype", destinationType));
        }
        return destinationType;
    }
    
    /**
     * @param destinationName
     */
    private void validateDestinationName(String destinationName) {
        if (StringUtils.isNullOrEmpty(destinationName, true)) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.destname", destinationName));
        } else if (destinationName.indexOf(':') != -1) {
            throw new IllegalArgumentException(resources.msg("jmsservicepackager.error.invalid.destname", destinationName));
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    // Class loading
    //----------------------------------------------------------------------------------------------------------------

    static Class jmsServicePackagerClass, applicationDescriptorClass;

    /**
     * Resolves a class by name for the cached static Class fields; a missing class is rethrown as
     * NoClassDefFoundError, which callers need not declare.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
