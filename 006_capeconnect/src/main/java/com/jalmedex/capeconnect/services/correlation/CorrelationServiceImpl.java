package com.jalmedex.capeconnect.services.correlation;

import com.jalmedex.capeconnect.application.correlation.CorrelationTableManager;
import com.jalmedex.capeconnect.application.correlation.CorrelationTableParameters;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.wscontainer.callback.CorrelationRecord;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.StringUtils;

import java.util.Collection;

import javax.xml.rpc.server.ServiceLifecycle;

/**
 * Exposes the tables of one CorrelationTableManager. init must run before any table method, since
 * correlationMgr stays null until then.
 */
public class CorrelationServiceImpl implements ICorrelationService, ServiceLifecycle {
  /**
   * The logger and message bundle are keyed on ICorrelationService, not this class.
   */
  private static final Logger logger = LogControl.getLogger(ICorrelationService.class);
  private static final I18NHelper resources = I18NHelper.getInstance(ICorrelationService.class);
  private final static String CORRELATION_TABLE_MANAGER_PROPERTY = "corrmgr.module.name";

  ModuleRegistry registry;
  CorrelationTableManager correlationMgr;

  // default constructor
  public CorrelationServiceImpl() {
  }

  // ICorrelationService method
  public CorrelationTableParameters[] getTableParameters() {
    return correlationMgr.getTableParameters();
  }

  // ICorrelationService method
  public CorrelationRecord[] getCorrelationRecordsFromTable(String tableKey)
      throws CorrelationServiceException, java.rmi.RemoteException {
    ICorrelationTable table = getTable(tableKey);
    // extract the collection of entries from the table 
    // and convert to an array of CorrelationRecord
    Collection values = table.getAllEntries();
    // The array is sized to values.size() so toArray fills it in place. An empty table gives an
    // empty array, not null.
    return (CorrelationRecord[])values.toArray(new CorrelationRecord[values.size()]);
  }

  // ICorrelationService method
  public void removeCorrelationRecord(String tableKey, String correlationId)
      throws CorrelationServiceException {
    ICorrelationTable table = getTable(tableKey);
    // remove the entry with the correlation ID
    Object removedEntry = table.removeEntry(correlationId);
    // A null result from removeEntry means no entry had that ID, so removing the same ID twice
    // fails the second time.
    if (removedEntry == null) {
      throw new CorrelationServiceException(resources.msg("corrsvc.error.no_table_entry", tableKey, correlationId));
    }
  }

  // ICorrelationService method
  public int clearCorrelationTable(String tableKey)
      throws CorrelationServiceException {
    ICorrelationTable table = getTable(tableKey);
    // The count is taken before clear(), so the return value is the number of entries removed. An
    // empty table returns 0.
    int entryCount = table.size();
    // clear the entire table
    table.clear();
    return entryCount;
  }

  // ServiceLifecycle methods
  public void init(Object obj) throws javax.xml.rpc.ServiceException {
    // The lifecycle object must be a ServerApplicationContext. Any other type fails here with
    // ClassCastException.
    com.jalmedex.capeconnect.application.ServerApplicationContext context = (com.jalmedex.capeconnect.application.ServerApplicationContext)obj;
    java.util.Map params = context.getInitParams();

    // get the registry and the correlation table manager
    registry = context.getModuleRegistry();
    String correlationMgrName = (String)params.get(CORRELATION_TABLE_MANAGER_PROPERTY);
    // A missing or empty manager name is logged and rejected, so the service never starts without
    // a table manager.
    if (StringUtils.isNullOrEmpty(correlationMgrName, true)) {
      logger.warning(resources.msg("corrsvc.error.init.property", CORRELATION_TABLE_MANAGER_PROPERTY));
      throw new javax.xml.rpc.ServiceException(resources.msg("corrsvc.error.init.property", CORRELATION_TABLE_MANAGER_PROPERTY));
    }

    // The name must refer to a registered CorrelationTableManager module. An unregistered name
    // fails init, and a module of another type throws ClassCastException.
    correlationMgr = (CorrelationTableManager)registry.getModule(correlationMgrName);
    if (correlationMgr == null) {
      logger.warning(resources.msg("corrsvc.error.init.mgrname", correlationMgrName, CORRELATION_TABLE_MANAGER_PROPERTY));
      throw new javax.xml.rpc.ServiceException(resources.msg("corrsvc.error.init.mgrname", correlationMgrName, CORRELATION_TABLE_MANAGER_PROPERTY));
    }
  }

  public void destroy() {
  }

  // Private method to get the table with given key from the table manager.
  // If not found, throw an appropriate exception.
  private ICorrelationTable getTable(String tableKey) throws CorrelationServiceException {
    // first obtain the correlation table from the correlation table manager
    ICorrelationTable table = correlationMgr.getTable(tableKey);
    // An unknown key becomes a checked exception naming the key, instead of a NullPointerException
    // in the caller.
    if (table == null) {
      throw new CorrelationServiceException(resources.msg("corrsrvc.error.no.table", tableKey));
    }
    return table;
  }
}
