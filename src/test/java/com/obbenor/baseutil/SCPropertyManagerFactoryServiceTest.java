/*
 * Checks that the default property manager factory hands out one shared manager per name. It also
 * checks that the manager answers plain, grouped, typed and defaulted lookups from properties
 * added under a group.
 */
package com.obbenor.baseutil;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class SCPropertyManagerFactoryServiceTest {

    @Test
    void defaultFactoryGivesManagersAnsweringFromAddedProperties() {
        ISCPropertyManager manager = SCPropertyManagerFactoryService.getInstance().getFactory().getPropertyManager("cust1");
        Properties props = new Properties();
        props.setProperty("name", "value");
        props.setProperty("app.flag", "true");
        props.setProperty("app.count", "7");
        props.setProperty("size", "12345678901");
        manager.addProperties("app", props);

        assertSame(manager, SCPropertyManagerFactoryService.getInstance().getFactory().getPropertyManager("cust1"));
        assertEquals("value", manager.getProperty("name"));
        assertEquals("dflt", manager.getProperty("missing", "dflt"));
        // A group lookup reads the key group.name, so app plus count finds app.count. The plain
        // count lookup further down finds nothing and falls back to its default of 3.
        assertEquals("7", manager.getProperty("app", "count", null));
        assertTrue(manager.getBooleanProperty("app", "flag", false));
        assertTrue(manager.getBooleanProperty("missing", true));
        assertEquals(7, manager.getIntProperty("app", "count", 0));
        assertEquals(3, manager.getIntProperty("count", 3));
        assertEquals(12345678901L, manager.getLongProperty("size", 0L));
        // Likewise app plus size looks for app.size, which was never set, so the default 5 is
        // returned even though size holds a value beyond the int range.
        assertEquals(5L, manager.getLongProperty("app", "size", 5L));
        // The group's Properties object comes back as the very instance that was added.
        assertSame(props, manager.getProperties("app"));
    }
}
