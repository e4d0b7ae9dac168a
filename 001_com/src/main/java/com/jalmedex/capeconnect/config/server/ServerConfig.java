/*
 * Mutable holder for a server's settings: two directory paths, a shutdown-hook flag and eight
 * nested settings objects covering library and request-handler registries, session, target and
 * transport managers, containers, modules and hooks. It is filled either all at once through the
 * eleven-argument constructor or field by field through the no-argument constructor and setters.
 * It does no validation or defaulting of its own. Its equals and hashCode read the same eleven
 * fields, so two configs built from equal parts compare and hash alike.
 */
package com.jalmedex.capeconnect.config.server;

import com.jalmedex.capeconnect.config.server.container.ContainersType;
import com.jalmedex.capeconnect.config.server.hook.HooksType;
import com.jalmedex.capeconnect.config.server.library.LibraryRegistryType;
import com.jalmedex.capeconnect.config.server.module.ModulesType;
import com.jalmedex.capeconnect.config.server.requesthandler.RequestHandlerRegistryType;
import com.jalmedex.capeconnect.config.server.sessionmanager.SessionManagerType;
import com.jalmedex.capeconnect.config.server.targetmanager.TargetManagerType;
import com.jalmedex.capeconnect.config.server.transportmanager.TransportManagerType;

public class ServerConfig {

    private String licensesDir;
    private String tempDir;
    /**
     * Primitive, so it is false under the no-argument constructor and, unlike the other fields,
     * can never be null.
     */
    private boolean addShutdownHook ;

    /**
     * This and the seven settings objects below stay null until a constructor argument or setter
     * supplies them; no getter in this class substitutes a default.
     */
    private LibraryRegistryType libraryRegistry;
    private RequestHandlerRegistryType requestHandlerRegistry;

    private SessionManagerType sessionManager;
    private TargetManagerType targetManager;
    private TransportManagerType transportManager;

    private ContainersType containers;
    private ModulesType modules;
    private HooksType hooks;

    /**
     * Leaves every reference field null and addShutdownHook false, so the setters are needed to
     * fill anything in.
     */
    public ServerConfig(){
    };
    /**
     * Stores each argument as given, with no null check and no copy, so the caller still shares
     * the nested objects it passed in.
     */
    public ServerConfig( String licensesDir, String tempDir, boolean addShutdownHook, LibraryRegistryType libraryRegistry, RequestHandlerRegistryType requestHandlerRegistry, SessionManagerType sessionManager, TargetManagerType targetManager, TransportManagerType transportManager, ContainersType containers, ModulesType modules, HooksType hooks){
        this.licensesDir = licensesDir;
        this.tempDir = tempDir;
        this.addShutdownHook = addShutdownHook;
        this.libraryRegistry = libraryRegistry;
        this.requestHandlerRegistry = requestHandlerRegistry;
        this.sessionManager = sessionManager;
        this.targetManager = targetManager;
        this.transportManager = transportManager;
        this.containers = containers;
        this.modules = modules;
        this.hooks = hooks;
    }

    public String getLicensesDir() {
        return licensesDir;
    }

    public void setLicensesDir( String licensesDir ) {
        this.licensesDir = licensesDir;
    }

    public String getTempDir() {
        return tempDir;
    }

    public void setTempDir( String tempDir ) {
        this.tempDir = tempDir;
    }

    public boolean isAddShutdownHook() {
        return addShutdownHook;
    }

    public void setAddShutdownHook( boolean addShutdownHook ) {
        this.addShutdownHook = addShutdownHook;
    }

    public LibraryRegistryType getLibraryRegistry() {
        return libraryRegistry;
    }

    public void setLibraryRegistry( LibraryRegistryType libraryRegistry ) {
        this.libraryRegistry = libraryRegistry;
    }

    public RequestHandlerRegistryType getRequestHandlerRegistry() {
        return requestHandlerRegistry;
    }

    public void setRequestHandlerRegistry( RequestHandlerRegistryType requestHandlerRegistry ) {
        this.requestHandlerRegistry = requestHandlerRegistry;
    }

    public SessionManagerType getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager( SessionManagerType sessionManager ) {
        this.sessionManager = sessionManager;
    }

    public TargetManagerType getTargetManager() {
        return targetManager;
    }

    public void setTargetManager( TargetManagerType targetManager ) {
        this.targetManager = targetManager;
    }

    public TransportManagerType getTransportManager() {
        return transportManager;
    }

    public void setTransportManager( TransportManagerType transportManager ) {
        this.transportManager = transportManager;
    }

    public ContainersType getContainers() {
        return containers;
    }

    public void setContainers( ContainersType containers ) {
        this.containers = containers;
    }

    public ModulesType getModules() {
        return modules;
    }

    public void setModules( ModulesType modules ) {
        this.modules = modules;
    }

    public HooksType getHooks() {
        return hooks;
    }

    public void setHooks( HooksType hooks ) {
        this.hooks = hooks;
    }

    /**
     * Two configs are equal only when the flag matches and each of the ten reference fields is
     * either null on both sides or equal by that field's own equals; the checks return false at
     * the first difference.
     */
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof ServerConfig)) return false;
        ServerConfig serverConfig = (ServerConfig) object;
        if (addShutdownHook != serverConfig.addShutdownHook) return false;
        // Pattern used for every reference field: if this side is non-null, delegate to its
        // equals, otherwise require the other side to be null too, which avoids a
        // NullPointerException.
        if (containers != null ? !containers.equals(serverConfig.containers) : serverConfig.containers != null)
            return false;
        if (hooks != null ? !hooks.equals(serverConfig.hooks) : serverConfig.hooks != null) return false;
        if (libraryRegistry != null ? !libraryRegistry.equals(serverConfig.libraryRegistry) : serverConfig.libraryRegistry != null)
            return false;
        if (licensesDir != null ? !licensesDir.equals(serverConfig.licensesDir) : serverConfig.licensesDir != null)
            return false;
        if (modules != null ? !modules.equals(serverConfig.modules) : serverConfig.modules != null) return false;
        if (requestHandlerRegistry != null ? !requestHandlerRegistry.equals(serverConfig.requestHandlerRegistry) : serverConfig.requestHandlerRegistry != null)
            return false;
        if (sessionManager != null ? !sessionManager.equals(serverConfig.sessionManager) : serverConfig.sessionManager != null)
            return false;
        if (targetManager != null ? !targetManager.equals(serverConfig.targetManager) : serverConfig.targetManager != null)
            return false;
        if (tempDir != null ? !tempDir.equals(serverConfig.tempDir) : serverConfig.tempDir != null) return false;
        if (transportManager != null ? !transportManager.equals(serverConfig.transportManager) : serverConfig.transportManager != null)
            return false;
        return true;
    }

    /**
     * Folds the same eleven fields that equals compares, so equal configs hash alike; each step
     * multiplies the running value by 29 and adds the next field's hash, using 0 for a null field.
     */
    public int hashCode() {
        int result;
        result = (licensesDir != null ? licensesDir.hashCode() : 0);
        result = 29 * result + (tempDir != null ? tempDir.hashCode() : 0);
        // The flag contributes 1 or 0; for example, with every reference null and addShutdownHook
        // true the value is 0 until here, becomes 1, and is then multiplied by 29 eight more
        // times, 29^8 = 500246412961, which wraps in int arithmetic to 2030206625.
        result = 29 * result + (addShutdownHook ? 1 : 0);
        result = 29 * result + (libraryRegistry != null ? libraryRegistry.hashCode() : 0);
        result = 29 * result + (requestHandlerRegistry != null ? requestHandlerRegistry.hashCode() : 0);
        result = 29 * result + (sessionManager != null ? sessionManager.hashCode() : 0);
        result = 29 * result + (targetManager != null ? targetManager.hashCode() : 0);
        result = 29 * result + (transportManager != null ? transportManager.hashCode() : 0);
        result = 29 * result + (containers != null ? containers.hashCode() : 0);
        result = 29 * result + (modules != null ? modules.hashCode() : 0);
        result = 29 * result + (hooks != null ? hooks.hashCode() : 0);
        return result;
    }

}
