// Working replacement for the GIS client library's message lookup (not served by any registry): messages of a
// resource bundle, formatted with MessageFormat; also the cal10n message conveyor of a LocLogger (enum keys by name).
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageParameterObj;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceManager implements IMessageConveyor {
    private final ResourceBundle bundle;

    public ResourceManager(String baseName) {
        this.bundle = ResourceBundle.getBundle(baseName);
    }

    /** The message under key with {0}, {1}... filled from args; a missing key answers the key itself. */
    public String getMessage(String key, Object... args) {
        try {
            return MessageFormat.format(bundle.getString(key), args);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    @Override
    public <E extends Enum<?>> String getMessage(E key, Object... args) {
        return getMessage(key.name(), args);
    }

    @Override
    public String getMessage(MessageParameterObj obj) {
        return getMessage(obj.getKey().name(), obj.getArgs());
    }
}
