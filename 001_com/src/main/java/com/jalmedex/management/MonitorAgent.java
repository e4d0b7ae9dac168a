package com.jalmedex.management;

/**
 * Callbacks made as components are created and removed; only registration may fail with an
 * exception.
 */
public interface MonitorAgent {
	/**
	 * Notifies implemented agent that a new component is being created. The instance which is provided
	 * will be the new instance of the component.
	 * 
	 * @param component The component being registered.
	 * @param name The name under which the component is registered.
	 * @param failGracefully Whether a failed registration may be reported without throwing.
	 * @throws MonitoringException Closed instances of this exception may be thrown for severe error conditions.
	 */
	public void registerComponent( Object component, String name, boolean failGracefully )
        throws MonitoringException;
    
	/**
	 * Notifies the implemented agent that a component is being removed.
	 * 
	 * @param component The Object which is being removed.
	 */	
	public void unregisterComponent( Object component );
}
