/*
 * Answers remote information queries: whether a licensed feature is enabled, and the product's
 * identity and version details. init takes the server context, keeps its module registry and looks
 * up the transport manager under a name given by an init parameter; neither query method reads
 * those fields. checkFeature delegates to the license manager singleton. getProductInfo copies a
 * product identity into the serializable ProductInfo. Both wrap any failure in
 * InformationServiceException with a localized message and the original cause.
 */
package com.jalmedex.capeconnect.services.info;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.licensing.LicenseManager;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Map;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Implementation of the {@link InformationService}
 */
public class InformationServiceImpl implements InformationService, ServiceLifecycle {
    // constants
    private static final Logger logger = LogControl.getLogger(InformationService.class);
    private static final I18NHelper resources = I18NHelper.getInstance(InformationService.class);
    /**
     * Init parameter whose value names the registry module to use as transport manager.
     */
    private static final String PROP_TRANSPORTMGR_NAME = "transportmgr.module.name";
    // instance members
    private ModuleRegistry registry;
    private TransportManager transportMgr;

    /*
     * Lifecycle methods
     */
    public void init(Object ctx) throws ServiceException {
        // The cast assumes the container passes a ServerApplicationContext; any other context type
        // fails here with ClassCastException.
        ServerApplicationContext aCtx = (ServerApplicationContext) ctx;
        Map params = aCtx.getInitParams();
        this.registry = aCtx.getModuleRegistry();

        // Retrieve values for transport manager
        String transportMgrName = (String) params.get(PROP_TRANSPORTMGR_NAME);
        this.transportMgr = (TransportManager) registry.getModule(transportMgrName);
        // When the registry returns no module for that name, transportMgr stays null and init only
        // logs a warning instead of failing.
        if (transportMgr == null)
            logger.warning(resources.msg("informationsvc.error.init.property", transportMgrName, PROP_TRANSPORTMGR_NAME));
    }

    public void destroy() {
    }

    public boolean checkFeature(Long featureId) throws InformationServiceException {
        boolean found = false;
        try {
            found = LicenseManager.getInstance().isEnabled(featureId);
        } catch (Exception e) {
            // Runtime exceptions are caught as well, so callers only ever see
            // InformationServiceException from this method.
            throw new InformationServiceException(resources.msg("informationsvc.error.checkfeature", e.getLocalizedMessage()), e);
        }
        return found;
    }

    public ProductInfo getProductInfo() throws InformationServiceException {
        try {
            // loadProductIdent is called on every request, and each field is copied into the local
            // bean through its package-private setters.
            com.jalmedex.utils.ProductInfo productIdent = com.jalmedex.utils.ProductInfo.loadProductIdent();
            ProductInfo productInfo = new ProductInfo();
            productInfo.setCredits(productIdent.getProductCredits());
            productInfo.setPatches(productIdent.getPatchList());
            productInfo.setProductBuildNumber(productIdent.getBuildNumber());
            productInfo.setProductCopyright(productIdent.getProductCopyrightString());
            productInfo.setProductDesc(productIdent.getProductDescription());
            productInfo.setProductHomepage(productIdent.getProductHomePage());
            productInfo.setProductName(productIdent.getProductName());
            productInfo.setProductPatchLevel(productIdent.getPatchLevel());
            productInfo.setProductVersion(productIdent.getProductVersion());
            productInfo.setShowProductVersion(productIdent.getShowVersionFlag());
            return productInfo;
        } catch (Exception e) {
            throw new InformationServiceException(resources.msg("informationsvc.error.productinfo", e.getLocalizedMessage()), e);
        }
    }
}
