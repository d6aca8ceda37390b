/*
 * Checks the log factory service. It starts with a default factory whose loggers are
 * YFCLogCategory instances, it can be switched to another factory by class name, and it keeps its
 * current factory when the named class cannot be found.
 */
package com.obbenor.baseutil.log;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.obbenor.woodstock.util.frame.log.base.ISCILogger;

class SCILogFactoryServiceTest {

    /**
     * Shared by every logger the list factory creates. Because it is static, its entries outlive a
     * single test.
     */
    static final List<String> logged = new ArrayList<String>();

    /**
     * Its loggers report debug as enabled and write category:message into the shared list for both
     * debug and info.
     */
    public static class ListLogFactory implements ISCILogFactory {
        public ISCILogger getLogger(String category) {
            return new ISCILogger() {
                public boolean isDebugEnabled() {
                    return true;
                }
                public void debug(Object message) {
                    logged.add(category + ":" + message);
                }
                public void info(Object message) {
                    logged.add(category + ":" + message);
                }
            };
        }
    }

    @Test
    void givesTheDefaultLoggerThenTheFactorySet() {
        SCILogFactoryService service = SCILogFactoryService.getInstance();
        ISCILogger logger = service.getLogFactory().getLogger("Feature1.Feature2");
        assertEquals("com.pelmevel.yfc.log.YFCLogCategory", logger.getClass().getName());
        logger.info("default logger works");

        // Switches factories by passing the class name, not an instance.
        service.setLogFactory(ListLogFactory.class.getName());
        service.getLogFactory().getLogger("Feature1").debug("TEST");
        assertEquals(List.of("Feature1:TEST"), logged);
        // An unknown class name raises a RuntimeException, and the check that follows shows the
        // list factory is still the one in use.
        assertThrows(RuntimeException.class, () -> service.setLogFactory("no.such.Factory"));
        assertTrue(service.getLogFactory() instanceof ListLogFactory);
    }
}
