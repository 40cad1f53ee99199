/*
 * Keeps named string variables that workbench expressions can test, and pushes each change to
 * listeners. getInstance creates the single instance lazily and registers it with the menu service
 * only when a workbench is running at that moment; an instance created earlier stays unregistered.
 * Readers get copies taken under the instance lock. setChanged fires its event outside the lock
 * and includes only the keys it just set.
 */
package com.huawei.anykit.core.menu;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.IMenuService;

/**
 * Holds the menu variables ("show", "noshow", ...) that menu contributions test in their
 * expressions. Created in a running workbench, it registers itself with the menu service.
 */
public final class ChangeVariableProvider extends AbstractSourceProvider {

    private static ChangeVariableProvider instance = null;

    private final Map<String, String> variables = new HashMap<String, String>();

    private ChangeVariableProvider() {
    }

    public static synchronized ChangeVariableProvider getInstance() {
        if (instance == null) {
            instance = new ChangeVariableProvider();
            if (PlatformUI.isWorkbenchRunning()) {
                IMenuService menuService = (IMenuService) PlatformUI.getWorkbench().getService(IMenuService.class);
                menuService.addSourceProvider(instance);
            }
        }
        return instance;
    }

    /**
     * Returns a copy, so callers holding the result do not see later changes.
     */
    public synchronized Map getCurrentState() {
        return new HashMap<String, String>(variables);
    }

    public synchronized String[] getProvidedSourceNames() {
        return variables.keySet().toArray(new String[0]);
    }

    public void dispose() {
    }

    public void setChanged(String key, String value) {
        setChanged(new String[] { key }, value);
    }

    /**
     * Sets every key to the value and tells the listeners.
     */
    public void setChanged(String[] keys, String value) {
        Map<String, String> changed = new HashMap<String, String>();
        synchronized (this) {
            for (String key : keys) {
                variables.put(key, value);
                changed.put(key, value);
            }
        }
        // Fired after the synchronized block with only the keys just set. An empty keys array
        // still fires, with an empty map.
        fireSourceChanged(ISources.WORKBENCH, changed);
    }
}
