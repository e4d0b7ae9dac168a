/*
 * Holds the settings that CallbackWSContainer.start reads. These are the module references for the
 * correlation table manager, the application container and the target manager, the correlation
 * table key, the adapter category and type name used to pick applications, and the global
 * interceptor configuration. equals and hashCode cover all seven fields and treat two null fields
 * as equal.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.config.InterceptorConfigs;

/**
 * Configuration bean for the callback container.
 */
public class CallbackWSContainerParameters 
    {
    /**
     * Together with adapterTypeName, this must match a target provider's category for an
     * application to be loaded. start compares the two with equals.
     */
    private String adapterCategory;
    private String adapterTypeName;
    /**
     * Module name of the IApplicationsContainer whose application contexts are scanned.
     */
    private String wsContainerRef;
    /**
     * Module name of the TargetManager that resolves each application's target provider.
     */
    private String targetManagerRef;
    private InterceptorConfigs interceptors;
    /**
     * Module name of the CorrelationTableManager. start rejects a null or empty value.
     */
    private String correlationTableManagerRef;
    /**
     * Key of the table within that manager. start also rejects a null or empty key.
     */
    private String correlationTableRef;
    
	public CallbackWSContainerParameters() {
        // interceptors starts as a new InterceptorConfigs rather than null, so a configuration
        // without interceptors still gives start something to build its loader from.
        this.interceptors = new InterceptorConfigs();
		}
	
	public InterceptorConfigs getInterceptors() { return interceptors; }
	public void setInterceptors(InterceptorConfigs interceptors) {
        this.interceptors = interceptors;
        }

    public String getTargetManagerRef() { return targetManagerRef; }
    public void setTargetManagerRef(String targetManagerRef) {
        this.targetManagerRef = targetManagerRef;
    }

    public String getWsContainerRef() { return wsContainerRef; }
    public void setWsContainerRef(String wsContainerRef) {
        this.wsContainerRef = wsContainerRef;
    }
    
    

    public String getAdapterCategory() { return adapterCategory; }
    public void setAdapterCategory(String adapterCategory) {
        this.adapterCategory = adapterCategory;
    }

    public String getAdapterTypeName() { return adapterTypeName; }
    public void setAdapterTypeName(String adapterTypeName) {
        this.adapterTypeName = adapterTypeName;
    }
    
    
	public String getCorrelationTableManagerRef() { return correlationTableManagerRef; }
	public void setCorrelationTableManagerRef(String correlationTableManagerRef) {
        this.correlationTableManagerRef = correlationTableManagerRef;
        }
    
    public String getCorrelationTableRef() { return correlationTableRef; }
    public void setCorrelationTableRef(String correlationTableRef) {
        this.correlationTableRef = correlationTableRef;
        }
    
	public int hashCode() {
		// XORs the hash of each field, using 0 for null, so equal objects hash alike. Equal
		// strings in two fields cancel out: adapterCategory and adapterTypeName both "A" together
		// add 0.
		return ((this.adapterCategory != null ? this.adapterCategory.hashCode() : 0)
			^ (this.adapterTypeName  != null ? this.adapterTypeName.hashCode() : 0)
			^ (this.wsContainerRef  != null ? this.wsContainerRef.hashCode() : 0)
			^ (this.targetManagerRef  != null ? this.targetManagerRef.hashCode() : 0)
			^ (this.correlationTableManagerRef  != null ? this.correlationTableManagerRef.hashCode() : 0)
			^ (this.correlationTableRef  != null ? this.correlationTableRef.hashCode() : 0)
			^ (this.interceptors  != null ? this.interceptors.hashCode() : 0));
	}

	public boolean equals(Object obj) {
		// The instanceof test also returns false for null.
		if (!(obj instanceof CallbackWSContainerParameters))
			return false;
		CallbackWSContainerParameters testParams = (CallbackWSContainerParameters) obj;

        // Each field compares as equal when both values are null, or when equals holds.
        if (this.adapterCategory == null ? 
            testParams.adapterCategory != null : 
            !this.adapterCategory.equals(testParams.adapterCategory))
			return false;
		if (this.adapterTypeName == null ? 
                testParams.adapterTypeName != null : 
                !this.adapterTypeName.equals(testParams.adapterTypeName))
			return false;
		if (this.wsContainerRef == null ? 
	                testParams.wsContainerRef != null : 
	                !this.wsContainerRef.equals(testParams.wsContainerRef))
				return false;
		if (this.targetManagerRef == null ? 
	                testParams.targetManagerRef != null : 
	                !this.targetManagerRef.equals(testParams.targetManagerRef))
				return false;
		if (this.interceptors == null ? 
                testParams.interceptors != null : 
                !this.interceptors.equals(testParams.interceptors))
			return false;
		if (this.correlationTableManagerRef == null ?
            testParams.correlationTableManagerRef != null :
            !this.correlationTableManagerRef.equals(testParams.correlationTableManagerRef))
			return false;
		if (this.correlationTableRef == null ?
                testParams.correlationTableRef != null :
                !this.correlationTableRef.equals(testParams.correlationTableRef))
			return false;
		return true;
	}
}
