package com.jalmedex.capeconnect.wscontainer.callback;

/**
 * Holder saved as one object in the correlation store: every correlation record plus the time, in
 * milliseconds, of the write that produced it.
 */
public class CorrelationTableData {
    private long timestamp;
    private CorrelationRecord[] correlationRecords;
    
    public CorrelationTableData() {
        super();
    }

    /**
     * @return Returns the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return Returns the correlationRecords.
     */
    public CorrelationRecord[] getCorrelationRecords() {
        return correlationRecords;
    }

    /**
     * @param correlationRecords The correlationRecords to set.
     */
    public void setCorrelationRecords(CorrelationRecord[] correlationRecords) {
        this.correlationRecords = correlationRecords;
    }
}
