package com.jalmedex.capeconnect.transport.file.common;

/**
 * A simple 'enum' to identify the part type being written.  
 * Used by the FileNameConstructor class.
 */
public class PartType {
    public static PartType BODY = new PartType("body");
    public static PartType ATTACHMENT = new PartType("attachment");
    public static PartType FAULT = new PartType("fault");
    
    private String type;
    
    /**
     * The private constructor limits instances to the three constants, so callers compare them
     * with ==.
     */
    private PartType(String type) {
        this.type = type;
    }
    
    public String toString() {
        return this.type;
    }
}
