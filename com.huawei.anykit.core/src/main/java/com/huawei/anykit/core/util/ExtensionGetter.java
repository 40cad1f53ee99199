package com.huawei.anykit.core.util;

import com.huawei.anykit.log.logmgr.LogManager;
import com.huawei.anykit.log.logmgr.LogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the contributions of an extension point. An absent registry or extension point gives an
 * empty result; a class that cannot be created is logged and left out.
 */
public class ExtensionGetter {

    /**
     * @return the objects created from the attribute of every element with the given name
     */
    public List<Object> getExtension(String pointId, String elementName, String attribute) {
        return getExtension(pointId, elementName, attribute, true);
    }

    /**
     * @param isExecutable true: the created objects, false: the attribute strings
     */
    public List<Object> getExtension(String pointId, String elementName, String attribute, boolean isExecutable) {
        List<Object> result = new ArrayList<Object>();
        for (IConfigurationElement element : getElements(pointId, elementName)) {
            Object value = isExecutable ? create(element, attribute) : element.getAttribute(attribute);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * @return the objects created from the attribute, keyed by the value of keyAttribute
     */
    public Map<String, Object> getExtension(String pointId, String elementName, String attribute,
            String keyAttribute) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (IConfigurationElement element : getElements(pointId, elementName)) {
            Object value = create(element, attribute);
            if (value != null) {
                result.put(element.getAttribute(keyAttribute), value);
            }
        }
        return result;
    }

    private List<IConfigurationElement> getElements(String pointId, String elementName) {
        List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry == null ? null : registry.getExtensionPoint(pointId);
        if (point == null) {
            return elements;
        }
        for (IConfigurationElement element : point.getConfigurationElements()) {
            if (element.getName().equals(elementName)) {
                elements.add(element);
            }
        }
        return elements;
    }

    private Object create(IConfigurationElement element, String attribute) {
        try {
            return element.createExecutableExtension(attribute);
        } catch (CoreException e) {
            LogManager.recordLog(LogType.error, e.getMessage(), e);
            return null;
        }
    }
}
