package com.jalmedex.logger.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.jalmedex.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.junit.jupiter.api.Test;

/**
 * Log4JProvider switching debug on for loggers already made.
 */
class Log4JProviderTest
{
    @Test
    void debugForAllReachesExistingLoggers()
    {
        Category root = Category.getRoot();
        Level old = root.getLevel();
        try {
            root.setLevel(Level.INFO);
            Log4JProvider provider = new Log4JProvider();
            Logger logger = provider.createNewLogger("test.log4jprovider.existing");
            assertFalse(logger.isDebugEnabled());
            Map loggers = new HashMap();
            loggers.put("test.log4jprovider.existing", logger);
            provider.setDebugEnabledForAll(loggers);
            assertTrue(logger.isDebugEnabled());
        } finally {
            root.setLevel(old);
        }
    }
}
