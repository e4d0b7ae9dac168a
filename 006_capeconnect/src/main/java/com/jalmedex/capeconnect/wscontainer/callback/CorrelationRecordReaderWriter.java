/*
 * Stores correlation records in a file through FileConfigStore and loads them back into an
 * ICorrelationTable. The constructor checks whether the file exists. An existing file is opened as
 * it is; otherwise a new store is created with the STORE_ROOT element and marked empty, so
 * readToTable has nothing to load. writeFromTable replaces the stored CorrelationTableData with a
 * snapshot of every table entry plus a timestamp, then writes the store.
 */
package com.jalmedex.capeconnect.wscontainer.callback;

import com.jalmedex.capeconnect.application.correlation.ICorrelationTable;
import com.jalmedex.capeconnect.application.correlation.ICorrelationTableReaderWriter;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.configstore.ConfigStoreException;
import com.jalmedex.capeconnect.configstore.impl.FileConfigStore;

import java.io.File;
import java.net.MalformedURLException;

import javax.xml.namespace.QName;

public class CorrelationRecordReaderWriter implements ICorrelationTableReaderWriter {
    private static final QName STORE_ROOT = 
        new QName("http://www.jalmedex.com/capeconnect/41/correlation", "CapeConnect");

    /**
     * Id of the single CorrelationTableData object in the store. Reads and writes use the same id.
     */
    private static final String STORE_ID = "CorrelationTable"; 
    
    private ConfigStore store;
    /**
     * True only when the file was missing at construction. writeFromTable doesn't reset it, so on
     * this instance readToTable still returns at once after a write.
     */
    private boolean isEmpty;
    
    public CorrelationRecordReaderWriter(File storeFile) 
        throws MalformedURLException, ConfigStoreException {
        
        if (storeFile.exists()) {
            store = new FileConfigStore(storeFile.toURL());
            isEmpty = false;
        } else {
            store = new FileConfigStore(storeFile.toURL(), STORE_ROOT);
            isEmpty = true;
        }
    }

    /**
     * @see com.jalmedex.capeconnect.application.correlation.ICorrelationTableReaderWriter#readToTable(com.jalmedex.capeconnect.application.correlation.ICorrelationTable)
     */
    public void readToTable(ICorrelationTable table) throws ConfigStoreException {
        if (isEmpty) {
            return;
        }
        CorrelationTableData tableData = (CorrelationTableData)
            store.getObject(STORE_ID, CorrelationTableData.class);
        // Each record is put under its own correlationId. A null array adds nothing to the table.
        CorrelationRecord[] records = tableData.getCorrelationRecords();
        if (records != null) {
            int count = records.length;
            for (int i = 0; i < count; i++) {
                table.putEntry(records[i].getCorrelationId(), records[i]);
            }
        }
    }

    /**
     * @see com.jalmedex.capeconnect.application.correlation.ICorrelationTableReaderWriter#writeFromTable(com.jalmedex.capeconnect.application.correlation.ICorrelationTable)
     */
    public void writeFromTable(ICorrelationTable table) throws ConfigStoreException {
        
        CorrelationRecord[] records;
        // An empty table still saves an empty array, so the written file drops any records saved
        // earlier.
        if (table.size() == 0) {
            records = new CorrelationRecord[0];
            
        } else {
            records = (CorrelationRecord[])
                table.getAllEntries().toArray(new CorrelationRecord[table.size()]);
        }
        CorrelationTableData tabledata = new CorrelationTableData();
        tabledata.setCorrelationRecords(records);
        // Records the save time in milliseconds since the epoch.
        tabledata.setTimestamp(System.currentTimeMillis());
        // The data is saved under STORE_ID, then the whole store is written out to the file.
        store.saveObject(STORE_ID, tabledata);    
        store.write();
    }
}
