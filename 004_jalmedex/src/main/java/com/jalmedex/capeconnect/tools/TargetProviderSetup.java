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

/**
 * This command line program is used to configure new Target Providers in a CapeConnect instance.  The program accepts as input a configuration store file for the CapeConnect instance to modify, and a configuration store file which contains target provider definitions.  It will copy the definition of the specified template from the latter into the former, and optionally register a specified integration.<br>
 * <br>
 * 
The tool's arguments are as follows:
<p><ul>
<li>configFile: The configuration store file of a CapeConnect instance.
<li>templateFile: The configuration store file containing a set of target templates.
<li>template: The name of the target template to use.
<li>name: The name that this new target will be called in the CapeConnect instance.  It does not need to be the same as the name the template has.
<li>i, home: The name and home directory of an integration to add to the CapeConnect instance.
</ul>
<p>An example configuration file will look like this:
<code><pre>&lt;config>
  &lt;targetProviders>
    &lt;target targetName="yomamma">
      ...
    &lt;/target>
        ...
  &lt;/targetProviders>
&lt;/config>
</pre></code>
 */
public class TargetProviderSetup
{
	/**
	 * Usage output is prefixed with product and tool version lines by ToolSettings.
	 */
	private static final ApplicationSettings cmdargs = new ToolSettings("TargetProviderSetup");
	private static final String VERSION_INFO = "Target Provider Setup Tool v1.0";
	static final StringToken arg_conf          = new StringToken("configFile","server configuration file","",32,null);
	static final StringToken arg_template_file = new StringToken("templateFile", "target providers template file", "", 32, null);
	static final StringToken arg_template_name = new StringToken("template", "template name", "", 32, null);
	static final StringToken arg_name          = new StringToken("name", "target provider name", "", 0, null);
	static final StringToken arg_integ_name    = new StringToken("i", "integration name", "", 0, null);
	static final StringToken arg_integ_home    = new StringToken("home", "integration home directory", "", 0, null);
    static {
	    cmdargs.addToken(arg_conf);
	    cmdargs.addToken(arg_template_file);
	    cmdargs.addToken(arg_template_name);
	    cmdargs.addToken(arg_name);
	    cmdargs.addToken(arg_integ_name);
	    cmdargs.addToken(arg_integ_home);
    }
	
	/**
	 * Loaded by its binary name string below, so renaming or moving this class means updating that
	 * string.
	 */
	public static class TargetProviderDefWrapper
	{
		TargetProviderDefinition[] target;
	}

	public static void main(String[] args)
	{
        try {
            cmdargs.parseArgs(args);
		
	        FileConfigStore _ccconfig = new FileConfigStore(NetUtils.getURL(null, arg_conf.getValue()));
	        // The TargetManager params are read before any change and saved back only when a
	        // template matches.
	        TargetManagerParams _defParams = (TargetManagerParams)_ccconfig.getObject("TargetManager", (targetManagerParamsClass == null) ? (targetManagerParamsClass = loadClass("com.jalmedex.capeconnect.target.TargetManagerParams")) : targetManagerParamsClass);
		
	        FileConfigStore _templates = new FileConfigStore(NetUtils.getURL(null, arg_template_file.getValue()));
	        TargetProviderDefWrapper _wrapper = (TargetProviderDefWrapper)_templates.getObject("targetProviders", (targetProviderDefWrapperClass == null) ? (targetProviderDefWrapperClass = loadClass("com.jalmedex.capeconnect.tools.TargetProviderSetup$TargetProviderDefWrapper")) : targetProviderDefWrapperClass);

		    // create integration.
	        String _integName = arg_integ_name.getValue();
	        String _integHome = arg_integ_home.getValue();
	        // An integration is registered only when both name and home are given, and it is
	        // written at once, even if the template is not found later.
	        if (!StringUtils.isNullOrEmpty(_integName, true)
	            && !StringUtils.isNullOrEmpty(_integHome, true))
	        {
		        IntegrationRegistryParams _integParams = (IntegrationRegistryParams)_ccconfig.getObject("IntegrationRegistry", (integrationRegistryParamsClass == null) ? (integrationRegistryParamsClass = loadClass("com.jalmedex.capeconnect.integration.IntegrationRegistryParams")) : integrationRegistryParamsClass);
				_integParams.add(new Integration(_integName, "", _integHome, new String[0]));
				_ccconfig.saveObject("IntegrationRegistry", _integParams);
		        _ccconfig.write();
	        }
		
	        // find target provider definition
	        String _name = arg_template_name.getValue();
	        // The first template with a matching name is used; the program exits there, so later
	        // duplicates are ignored.
	        for (int i = 0; i < _wrapper.target.length; i++)
	        {
		        TargetProviderDefinition _def = _wrapper.target[i];
		        if (_name.equals(_def.getTargetName()))
		        {
			        System.out.println("## Adding target provider definition : " + _name);
			
			        // save target provider definition, under the given name if any
			        String _targetName = arg_name.getValue();
			        // The loaded definition is renamed in place; the template's own name is kept
			        // when no new name is given.
			        _def.setTargetName(StringUtils.isNullOrEmpty(_targetName, true) ? _name : _targetName);
			        _defParams.storeTargetProviderDef(_def);
			        _ccconfig.saveObject("TargetManager", _defParams);
			        _ccconfig.write();
			        // The store is written before it is stopped, and stopped before the JVM exits.
			        _ccconfig.stop();
			        System.exit(0);
		        }
	        }
	
	        System.err.println("Template " + _name + " not found.");
	        // Exit status 1 means no template with that name was found.
	        System.exit(1);
		} catch (Exception e) {
            // Any failure, argument parsing included, prints the exception and exits with status 1.
            System.err.println("TargetProviderSetup failed: " + e);
            System.exit(1);
		}
	}

	//----------------------------------------------------------------------------------------------------------------
    // Interface: Command-line tool
    //----------------------------------------------------------------------------------------------------------------
	
    private static class ToolSettings extends ApplicationSettings {
        public ToolSettings(String name) {
            super(name);
        }
        /**
         * Prints product and tool version lines before the standard usage text.
         */
        public void printUsage(String reason) throws Exception {
            ProductInfo _info = ProductInfo.loadProductIdent();
        	System.err.println(_info.getFullVersionInfo());
        	                System.err.println(VERSION_INFO);
        	                super.printUsage(reason);
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    // Class loading
    //----------------------------------------------------------------------------------------------------------------

    static Class targetManagerParamsClass, targetProviderDefWrapperClass, integrationRegistryParamsClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
