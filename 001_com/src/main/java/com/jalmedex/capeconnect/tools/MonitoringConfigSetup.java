/*
 * Command-line tool that sets the monitoring agent configuration inside the ServerConfig object of
 * a server configuration file. Static initialisers register the StringToken options with one
 * shared ToolSettings parser. main parses the arguments, loads ServerConfig, and builds a
 * MonitorParams holding a MonitorAgentConfig and its MBeanServerFinderConfig from the option
 * values. It then sets that on ServerConfig and writes the store back. Any exception prints its
 * stack trace and exits with status 1.
 */
package com.jalmedex.capeconnect.tools;

import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;
import com.jalmedex.capeconnect.server.ServerConfig;
import com.jalmedex.cmdline.ApplicationSettings;
import com.jalmedex.cmdline.StringToken;
import com.jalmedex.management.config.MBeanServerFinderConfig;
import com.jalmedex.management.config.MonitorAgentConfig;
import com.jalmedex.management.config.MonitorParams;
import com.jalmedex.utils.StringUtils;
import com.jalmedex.utils.net.NetUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class MonitoringConfigSetup {
    /**
     * Shared parser; each token must be added to it in a static block before main calls parseArgs.
     */
    private static final ApplicationSettings cmdargs =
            new ToolSettings("MonitoringConfigSetup");
    private static final String VERSION_INFO = "Monitoring Config Setup Tool v1.0";

    /*
    * ServerConfig arguments
    */
    static final StringToken arg_conf =
            new StringToken("configFile", "server configuration file", "", 32, null);

    static {
        cmdargs.addToken(arg_conf);
    }

    /*
    * MonitorAgentConfig arguments
    */
    static final StringToken arg_agentName =
            new StringToken("agentName", "monitoring agent name", "", 32, null);
    static final StringToken arg_agentMetaDataFile =
            new StringToken("agentMetaDataFile", "agent meta-data file", "", 32, null);
     static final StringToken arg_agentComponentLoaderFile =
            new StringToken("agentComponentLoaderFile", "agent component loader config file", "", 32, null);
    static final StringToken arg_agentImplClass =
            new StringToken("agentImplClass", "Agent Implementation Class", "", 0, null);

    static {
        cmdargs.addToken(arg_agentName);
        cmdargs.addToken(arg_agentMetaDataFile);
        cmdargs.addToken(arg_agentComponentLoaderFile);
        cmdargs.addToken(arg_agentImplClass);
    }

    /*
    * MBeanServerFinderConfig arguments
    */
    static final StringToken arg_agentMBeanServerFinderImpl =
            new StringToken("agentMBeanServerFinderImplClass", "Agent MBeanServer Finder Implementation Class", "", 0, null);
    static final StringToken arg_agentMBeanServerFinderProps =
            new StringToken("agentMBeanServerFinderImplProps", "Agent MBeanServer Finder Implementation Class Properties", "", 0, null);

    static {
        cmdargs.addToken(arg_agentMBeanServerFinderImpl);
        cmdargs.addToken(arg_agentMBeanServerFinderProps);
    }

    public static void main(String[] args) {

        try {
            cmdargs.parseArgs(args);

            // The config file argument is turned into a URL with no base and opened as a
            // file-backed store.
            FileConfigStore configStore = new FileConfigStore(NetUtils.getURL(null, arg_conf.getValue()));
            // Read under the "ServerConfig" key and saved back under the same key below.
            ServerConfig serverConfig = (ServerConfig) configStore.getObject("ServerConfig", ServerConfig.class);

            // A new MonitorParams is built on each run, so any earlier monitoring configuration in
            // ServerConfig is replaced, not merged.
            MonitorParams monitorConfig = new MonitorParams();
            MonitorAgentConfig agentConfig = new MonitorAgentConfig();

            agentConfig.setName(arg_agentName.getValue());
            agentConfig.setRegistryMetaDataFile(arg_agentMetaDataFile.getValue());
            agentConfig.setComponentLoaderConfigFile(arg_agentComponentLoaderFile.getValue());
            agentConfig.setImplClass(arg_agentImplClass.getValue());

            MBeanServerFinderConfig mbsFinderConfig = new MBeanServerFinderConfig();

            mbsFinderConfig.setImplClass(arg_agentMBeanServerFinderImpl.getValue());
            // Finder properties arrive as one option string of name=value pairs separated by ';'.
            Map props = parseFinderProps(arg_agentMBeanServerFinderProps.getValue());
            mbsFinderConfig.setProperties(props);

            agentConfig.setMbeanServerFinder(mbsFinderConfig);

            monitorConfig.setAgentConfig(agentConfig);
            serverConfig.setMonitoringConfig(monitorConfig);

            configStore.saveObject("ServerConfig", serverConfig);
            // Nothing reaches the file until this write, so a failure earlier in main leaves the
            // file unchanged.
            configStore.write();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Splits on ';' and then at the first '=' in each pair, so "host=a;url=x=y" gives host "a" and
     * url "x=y". Null or blank input gives an empty map, and StringTokenizer skips empty pieces
     * such as those in ";;".
     */
    private static Map parseFinderProps(String finderProps) {
        HashMap props = new HashMap();
        if (!StringUtils.isNullOrEmpty(finderProps, true)) {
            StringTokenizer st = new StringTokenizer(finderProps, ";");
            while (st.hasMoreTokens()) {
                String nvPair = st.nextToken();
                String name = nvPair.substring(0, nvPair.indexOf('='));
                String value = nvPair.substring(nvPair.indexOf('=') + 1);

                props.put(name, value);
            }
        }

        return props;
    }

    /**
     * Passes the tool name and usage printing straight through to ApplicationSettings.
     */
    private static class ToolSettings extends ApplicationSettings {

        public ToolSettings(String name) {
            super(name);
        }

        public void printUsage(String reason)
                throws Exception {
            super.printUsage(reason);
        }

    }
}
