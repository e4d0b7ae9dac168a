package com.jalmedex.capeconnect.services.correlation;

import com.jalmedex.capeconnect.application.correlation.CorrelationTableParameters;
import com.jalmedex.capeconnect.wscontainer.callback.CorrelationRecord;

/**
 * Remote contract for inspecting and purging correlation tables. Every table operation names its
 * table by key, and CorrelationServiceImpl rejects unknown keys with CorrelationServiceException.
 */
public interface ICorrelationService {

  /**
   * Get table parameters for each correlation table available from the correlation table manager
   * @return an array of CorrelationTableParameters with data on each correlation table known to the
   * Correlation Table Manager
   */
  public CorrelationTableParameters[] getTableParameters() throws java.rmi.RemoteException;

  /**
   * Get entries from the correlation table.
   * @param tableKey the key name of the correlation table to be polled
   * @return an array of CorrelationRecord instances from the given correlation table
   */
  public CorrelationRecord[] getCorrelationRecordsFromTable(String tableKey) throws CorrelationServiceException, java.rmi.RemoteException;

  /**
   * Remove a single entry from the table with the given key
   * @param tableKey the key name of the correlation table to be removed from
   * @param correlationId the Correlation ID of the entry to be removed from the table
   */
  public void removeCorrelationRecord(String tableKey, String correlationId) throws CorrelationServiceException, java.rmi.RemoteException;

  /**
   * Clears out the correlation table with the given key.
   * @param tableKey the key name of the correlation table to be purged
   * @return the number of entries removed
   */
  public int clearCorrelationTable(String tableKey) throws CorrelationServiceException, java.rmi.RemoteException;
}
