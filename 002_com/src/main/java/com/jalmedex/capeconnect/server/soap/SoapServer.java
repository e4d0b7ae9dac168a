/*
 * Starts up to two socket processor pools, one for HTTP and one for SMTP, from the system
 * configuration, and stops them together. The constructor reads the configuration and calls
 * startPool for HTTP and then for SMTP. startPool returns null when a listener's "active" key is
 * false or missing. If building the SMTP pool throws IOException, the HTTP pool already built is
 * stopped before the exception is rethrown. Processor classes are looked up by name once and kept
 * in static fields for later instances, and stop() stops whichever pools exist.
 */
package com.jalmedex.capeconnect.server.soap;

import com.jalmedex.logger.Logger;
import com.jalmedex.processor.socket.SocketProcessorPool;
import com.orbware.config.Config;

import java.io.IOException;

/**
 * This class manages socket processor pools for the SOAP Server.
 * It reads configuration from the 'soapserver' section - one pool for HTTP, 
 * and one for SMTP.
 */

public class SoapServer {

    private Logger logger = null;
        
    private SocketProcessorPool httpProcessorPool;
    private SocketProcessorPool smtpProcessorPool;
    
    /**
     * Shared by all instances: the constructor only calls classForName while the field is still
     * null, so each class is looked up once per class loader.
     */
    static Class httpProcessorClass;
    static Class smtpProcessorClass;
    
    public SoapServer(Logger logger) throws IOException {
        this.logger = logger;
        logger.info("SoapServer is starting...");
        Config cfg = Config.getSystemConfig(2);
        
        httpProcessorPool = startPool(cfg,
                "capeconnect/ccx/soapserver/http-listener/", 
                8189, 
                httpProcessorClass==null?
                        (httpProcessorClass = classForName("com.jalmedex.capeconnect.socket.SOAPHTTPSocketProcessor"))
                    : httpProcessorClass);

        try {
        smtpProcessorPool = startPool(cfg,
                "capeconnect/ccx/soapserver/smtp-listener/", 
                8125, 
                smtpProcessorClass==null?
                        (smtpProcessorClass = classForName("com.jalmedex.capeconnect.socket.SOAPSMTPSocketProcessor"))
                    : smtpProcessorClass);
        } catch (IOException e) {
            if (httpProcessorPool != null) {
                httpProcessorPool.stop();
            }
            throw e;
        }
    }

    private SocketProcessorPool startPool(Config cfg, String aPrefix,
            int aPortDefault, Class aProcClass) throws IOException {

        // An inactive listener yields null, which both stop() and the constructor's catch block
        // check for before stopping.
        if (!cfg.getBoolean(aPrefix + "active", false)) {
            return null;
        }

        // Each setting is read under the listener prefix, so the HTTP port key is
        // "capeconnect/ccx/soapserver/http-listener/port" and defaults to 8189.
        int serverPort = cfg.getInteger(aPrefix + "port", aPortDefault);
        int socketLinger = cfg.getInteger(aPrefix + "linger", -1);
        int soTimeout = cfg.getInteger(aPrefix + "sotimeout", 0);
        int poolSize = cfg.getInteger(aPrefix + "poolsize", 20);
        // Values of zero or below are raised to 1 with a warning, so poolsize=0 runs a single
        // processor.
        if (poolSize < 1) {
            poolSize = 1;
            logger.warning(aPrefix + " Processor Pool size set to " + poolSize);
        }

        logger.info(aPrefix + " SocketProcessorPool Starting : size=" + poolSize
                + ",port=" + serverPort
                + ",linger=" + socketLinger
                + ",soTimeout=" + soTimeout);

        SocketProcessorPool _result = new SocketProcessorPool(aProcClass, serverPort, poolSize);
        _result.setSocketLinger(socketLinger);
        _result.setSocketTimeout(soTimeout);
        
        return _result;
    }
        
    public void stop() {
        logger.info("Stopping SOAP Server");
        if (httpProcessorPool != null) {
            httpProcessorPool.stop();
        }
        if (smtpProcessorPool != null) {
            smtpProcessorPool.stop();
        }
    }
    
    /**
     * A missing class becomes NoClassDefFoundError, an Error, so the constructor's IOException
     * handler does not catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
