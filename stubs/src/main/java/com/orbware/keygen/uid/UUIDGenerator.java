/*
 * Stand-in for com.orbware.keygen.uid.UUIDGenerator, the maker's older in-house key generator
 * (not served by any registry). Written from its caller in 002_com (services.UtilityService).
 */
package com.orbware.keygen.uid;

import java.util.UUID;

/** Makes random UUIDs. */
public class UUIDGenerator {

    private static final UUIDGenerator DEFAULT = new UUIDGenerator();

    public static UUIDGenerator getDefaultInstance() {
        return DEFAULT;
    }

    public UUID newUUID() {
        return UUID.randomUUID();
    }
}
