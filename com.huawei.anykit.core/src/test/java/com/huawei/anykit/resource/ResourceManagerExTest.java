/*
 * Checks ResourceManagerEx lookups in the core bundle. A known key returns its text, and an
 * unknown key comes back as the key itself.
 */
package com.huawei.anykit.resource;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceManagerExTest {

    @Test
    public void knownKeyGivesItsTextAndUnknownKeyComesBackAsItself() {
        ResourceManagerEx resources = new ResourceManagerEx("com.huawei.anykit.core");
        assertEquals("Exit", resources.getString("Exit"));
        assertEquals("NO_SUCH_KEY", resources.getString("NO_SUCH_KEY"));
    }
}
