/*
 * Produces long identifiers in the range 0 to 2^32-1 by CRC32-hashing the clock time taken when
 * the instance is created together with an incrementing counter. One eagerly created instance
 * holds that state, and getUid delegates to its synchronized generator, so concurrent callers
 * never interleave updates to the shared checksum.
 */
package com.jalmedex.utils.uid;

import java.util.zip.CRC32;

public class UidGenerator {
	
	private static UidGenerator instance = new UidGenerator();
	private CRC32 crc = new CRC32();
	private int sequenceID;
	private int timeHigh,timeLow;
	
	private UidGenerator() {
		initUidGen();
	}
	
	private void initUidGen() {
		long now = System.currentTimeMillis();
		timeHigh = (int)(now >> 32);
		timeLow = (int)now;
	}
	
	private synchronized long generateUid() {
		// The checksum object is reused across calls, so it must be reset before each identifier
		// is computed.
		crc.reset();
		updateInt(timeHigh);
		updateInt(timeLow);
		updateInt(sequenceID++);
		return crc.getValue();
	}
	
	// CRC32.update(int) only consumes the low byte, so feed all four bytes
	private void updateInt(int value) {
		crc.update(value >>> 24);
		crc.update(value >>> 16);
		crc.update(value >>> 8);
		crc.update(value);
	}
	
	public static UidGenerator getInstance() {
        synchronized(UidGenerator.class) {
            if(instance == null)
                instance = new UidGenerator();
        }
        return instance;
    }
	
	public static void init() {
		instance = UidGenerator.getInstance();
	}
	
	public static long getUid() {
		return instance.generateUid();		
	}
	
}
