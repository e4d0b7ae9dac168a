/*
 * Builds an ApplicationDescriptor and writes it into a FileConfigStore at a given location. The
 * descriptor comes either from a factory class named at run time or from a caller. Both
 * constructors only record the descriptor and target path. Nothing touches the store until
 * write(), which opens the store, saves the descriptor, flushes it and stops the store. main
 * passes its two command-line arguments to the factory constructor.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.net.NetUtils;

/**
 * Generic utility for storing an ApplicationDescriptor in a FileConfigStore. 
 * Factory classes implementing com.jalmedex.capeconnect.tools.ApplicationDescriptorFactory 
 * can be used to generate the descriptor.
 *
 * @see  com.jalmedex.capeconnect.tools.ApplicationDescriptorFactory
 */
public class ApplicationDescriptorWriter
{
    private static final I18NHelper resources = I18NHelper.getInstance(ApplicationDescriptorWriter.class);

    private String descFile;
    private ApplicationDescriptor descriptor;

    public ApplicationDescriptorWriter(String factoryClassName, String descriptorFile)
        throws Exception
    {
        this.descFile = descriptorFile;
        // The named class needs a public no-argument constructor. A class that is not an
        // ApplicationDescriptorFactory fails here with ClassCastException, before any file is
        // touched.
        ApplicationDescriptorFactory _factory = (ApplicationDescriptorFactory) Class.forName(factoryClassName).newInstance();
        this.descriptor = _factory.create();
    }

    public ApplicationDescriptorWriter(ApplicationDescriptor descriptor, String descriptorFile)
    {
        this.descFile = descriptorFile;
        this.descriptor = descriptor;
    }

    public void write()
        throws Exception
    {
        FileConfigStore store = null;
        try
        {
            /*
             * Write out the application config file with the contents of
             * the application descriptor
             */
            store = new FileConfigStore(NetUtils.getURL(null, descFile), 
                    ApplicationDescriptor.STORE_ROOT);
            // The descriptor goes under the fixed key "ws-application", and write() then flushes
            // it to the file.
            store.saveObject("ws-application", descriptor);
            store.write();
        }
        finally
        {
            if (store != null)
                try
                {
                    // A ConfigStoreException from stop() is swallowed so that it cannot replace an
                    // exception already leaving the try block.
                    store.stop();
                }
                catch (ConfigStoreException e)
                {
                }
        }
    }
    
    public static void main(String[] args)
    {
        // Check command line args
        if (args.length != 2)
        {
            System.out.println(resources.msg("appdescwriter.usage", ApplicationDescriptorWriter.class.getName()));
            // A wrong argument count prints usage and exits with status 0.
            System.exit(0);
        }

        // Create and write the application descriptor
        try
        {
            ApplicationDescriptorWriter _writer = new ApplicationDescriptorWriter(args[0], args[1]);
            _writer.write();
        }
        catch(Exception e)
        {
            System.err.println(resources.msg("appdescwriter.error.write", args[0], e.getLocalizedMessage()));
            e.printStackTrace();
        }
    }

}
