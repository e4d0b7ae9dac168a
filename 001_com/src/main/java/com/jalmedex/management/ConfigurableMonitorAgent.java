package com.jalmedex.management;

import com.jalmedex.licensing.LicensingException;
import com.jalmedex.management.config.MonitorAgentConfig;

/**
 * This interface represents the required internal functionality which
 * must be adhered to by monitor agents, but is not available from the
 * MonitorAgent interface.
 */
public interface ConfigurableMonitorAgent extends MonitorAgent {

	/**
	 * Provides implementations a chance to perform any internal state
	 * creation or initialization which follow the launch of a ConfigurableMonitorAgent.
	 * 
	 * @param homeDir The CAPESTUDIO_HOME directory if set, if not set this will be an empty or null String.
	 * @param config The MonitorAgentConfig instance which was passed in to the MonitorAgentFactory method to
	 * create the monitor agent.
	 * @throws MonitoringException Closed instances of this exception may be thrown when some data
	 * related to this activity is determined to be valid but unacceptable so that the Monitor
	 * object construction should halt.
	 * @throws LicensingException Any problems encountered when checking our license file 
	 * will be thrown.
	 */
    void configure(String homeDir, MonitorAgentConfig config)
            throws MonitoringException,LicensingException;
	
	/**
	 * Load the components for all the known services, clients,
	 *  and static components.
	 * 
	 * @throws MonitoringException Closed instances of this exception may be thrown for severe error conditions.
	 */
	public void loadComponents() throws MonitoringException;
	
	/**
	 * Remove the components for all the known services, clients,
	 *  and static components.
	 * 
	 * @throws MonitoringException Closed instances of this exception may be thrown for severe error conditions.
	 */
	public void unloadComponents()  throws MonitoringException ;
}
