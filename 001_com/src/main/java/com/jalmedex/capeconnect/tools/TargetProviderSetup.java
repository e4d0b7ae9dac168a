/*
 * Command-line tool that adds or updates a target provider definition in a CapeConnect
 * configuration file, using a named template from a separate template file. executeCommand parses
 * the options, loads the TargetManager parameters and the template list, and may register an
 * integration. It then looks the provider up by name: an existing definition is updated, otherwise
 * the matching template is taken under the new name. Given property=value options are merged into
 * its properties, and the TargetManager object is saved and written back. main exits with status 0
 * on success and 1 on any exception.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.integration.Integration;
import com.jalmedex.capeconnect.integration.IntegrationRegistryParams;
import com.jalmedex.capeconnect.target.TargetManagerParams;
import com.jalmedex.capeconnect.target.TargetProviderDefinition;
import com.jalmedex.cmdline.ApplicationSettings;
import com.jalmedex.cmdline.StringToken;
import com.jalmedex.utils.ProductInfo;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;

import java.util.Map;

/**
 * Simple tool to put defined target provider templates into cape
 * connect config file
 *
 */
public class TargetProviderSetup {
    /**
     * Key of the TargetManagerParams object in the server configuration store.
     */
    private static final String TARGET_MANAGER_NAME = "TargetManager";
    /**
     * Key of the IntegrationRegistryParams object, read and written only when both integration
     * options are given.
     */
    private static final String INTEGRATION_REGISTRY_NAME = "IntegrationRegistry";
    /**
     * An instance field, so the tokens are added in the constructor rather than in static blocks.
     */
    private ApplicationSettings cmdargs =
            new ToolSettings("TargetProviderSetup");
    private static final String VERSION_INFO =
            "Target Provider Setup Tool v1.0";

    /*
    *
    * Options
    */
   final StringToken arg_conf =
            new StringToken("configFile", "server configuration file", "", 32, null);
    final StringToken arg_template_file =
            new StringToken("templateFile", "target providers template file", "", 32, null);
    final StringToken arg_template_name =
            new StringToken("template", "template name", "", 32, null);
    final StringToken arg_name =
            new StringToken("name", "target provider name", "", 0, null);
    final StringToken arg_integ_name =
            new StringToken("i", "integration name", "", 0, null);
    final StringToken arg_integ_home =
            new StringToken("home", "integration home directory", "", 0, null);
    /**
     * A repeatable option; each value has the form property=value and is read by index in
     * executeCommand.
     */
    final StringToken arg_properties =
            new StringToken("property", "target provider property", "", 8, null);

    /**
     * main method - instantiates the class and fires its
     * executeCommand method.
     * @param args console arguments
     */
    public static void main(String[] args) {
        try
        {
           // The private constructor registers every token, which executeCommand needs before it
           // parses.
           TargetProviderSetup providerSetup = new TargetProviderSetup();
           providerSetup.executeCommand(args);
        }
        catch (Exception exc)
        {
            System.err.println("Error adding target provider: " + exc);
            exc.printStackTrace();
            System.exit(1);
        }
        // Reached only after executeCommand returns normally, since the catch block exits with
        // status 1.
        System.exit(0);
    }

    /**
     * Constructor, adds all of the parameters to the application
     * settings catchall so we can get them from there later
     */
    private TargetProviderSetup()
    {
        cmdargs.addToken(arg_conf);
        cmdargs.addToken(arg_template_file);
        cmdargs.addToken(arg_template_name);
        cmdargs.addToken(arg_name);

        // Integration
        cmdargs.addToken(arg_integ_name);
        cmdargs.addToken(arg_integ_home);

        // Target Provider properties
        cmdargs.addToken(arg_properties);
    }

    /**
     * Executes the command to write the config into the config
     * file. The arguments must have been passed in first.
     * @param args the arguments as passed via the console
     * @throws Exception General exception
     */
    public void executeCommand(String[] args) throws Exception {
        // Must run first, because every token value read below comes from this call.
        cmdargs.parseArgs(args);

        FileConfigStore ccconfig = new FileConfigStore(NetUtils.getURL(null, arg_conf.getValue()));
        TargetManagerParams defParams = (TargetManagerParams)
                ccconfig.getObject(TARGET_MANAGER_NAME, TargetManagerParams.class);

        // The template file is a separate store whose "targetProviders" object fills the wrapper's
        // target array.
        FileConfigStore templates = new FileConfigStore(NetUtils.getURL(null, arg_template_file.getValue()));
        TargetProviderDefWrapper wrapper =
                (TargetProviderDefWrapper) templates.getObject(
                        "targetProviders", TargetProviderDefWrapper.class);

        String _integName = arg_integ_name.getValue();
        String _integHome = arg_integ_home.getValue();

        // The integration is registered only when both its name and home are non-blank, and it is
        // written at once, so it stays even if the template lookup below fails.
        if (!StringUtils.isNullOrEmpty(_integName, true) &&
                !StringUtils.isNullOrEmpty(_integHome, true)) {
            IntegrationRegistryParams _integParams =
                     (IntegrationRegistryParams) ccconfig.getObject(INTEGRATION_REGISTRY_NAME, IntegrationRegistryParams.class);
            _integParams.add(new Integration(_integName, "", _integHome, new String[0]));
            ccconfig.saveObject(INTEGRATION_REGISTRY_NAME, _integParams);
            ccconfig.write();
        }

        String templateName = arg_template_name.getValue();
        String providerName;
		// A blank name falls back to the template name: template "sql" with no name gives provider
		// "sql", while name " prod " gives "prod".
		if (StringUtils.isNullOrEmpty(arg_name.getValue(), true)) {
            providerName = templateName;
        }
        else {
            providerName = arg_name.getValue().trim();
        }

        // An existing definition under the provider name takes priority over the template, so
        // running the tool again updates the provider rather than adding a second one.
        TargetProviderDefinition def = defParams.getTargetProviderDefByName(providerName);

        if (def==null) {
            for (int i = 0; i < wrapper.target.length; i++) {
                TargetProviderDefinition tmpDef = wrapper.target[i];
                // Template names are compared exactly; the first match is taken and renamed to
                // providerName.
                if (templateName.equals(tmpDef.getTargetName())) {
                    def = tmpDef;
                    def.setTargetName(providerName);
                    System.out.println("## Adding target provider definition : "+providerName);
                    break;
                }
            }

            if (def==null) {
                // Thrown when neither an existing definition nor a template was found; no provider
                // data has been written at this point.
                throw new RuntimeException("Template " + templateName + " not found.");
            }
        } else {
            System.out.println("## Updating target provider definition : "+providerName);
        }

        // Process properties
        int count = arg_properties.numberOfValues();
        if (count > 0) {
            // New values are merged into the existing map, so properties not named on the command
            // line keep their values.
            Map properties = def.getProperties();
            for (int j = 0; j < count; j++) {
                String propSetting = arg_properties.getValue(j);
                if (propSetting!=null) {
                    int equalsIndex = propSetting.indexOf('=');
                    // Splits at the first '=', so "url=a=b" sets "url" to "a=b".
                    if (equalsIndex < 0) {
                        throw new RuntimeException("Invalid property " + propSetting + "; expected property=value.");
                    }
                    String property = propSetting.substring(0, equalsIndex);
                    String value = propSetting.substring(equalsIndex+1);
                    properties.put(property, value);
                }
            }
            def.setProperties(properties);
        }
        
        // The definition is stored in the parameters before they are saved; for a new provider
        // this is what adds it.
        defParams.storeTargetProviderDef(def);

        // Store it in the config store
        ccconfig.saveObject(TARGET_MANAGER_NAME, defParams);
        ccconfig.write();
        ccconfig.stop();
    }

    /**
     * Holder for the template file content, filled from the "targetProviders" object read above.
     */
    public static class TargetProviderDefWrapper {
        TargetProviderDefinition[] target;
    }

    /**
     * Private subclass so we can put some information out in front when
     * printUsage is invoked.
     */
    private static class ToolSettings extends ApplicationSettings {

        public ToolSettings(String name) {
            super(name);
        }

        /**
         * Prints the product and tool versions to stderr before the standard usage text.
         */
        public void printUsage(String reason) throws Exception {
            ProductInfo _info = ProductInfo.loadProductIdent();
            System.err.println(_info.getFullVersionInfo());
            System.err.println(VERSION_INFO);
            super.printUsage(reason);
        }
    }
}
