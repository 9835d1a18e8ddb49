package com.belronor.android.framework.settings;

import java.util.HashMap;

/**
 * Named text parameters of a config element (an ad's or the analytics' &lt;Parameter name=".."&gt;).
 */
public class ConfigParameters extends HashMap<String, String> {

    /**
     * HashMap is Serializable, so this subclass declares its own version id.
     */
    private static final long serialVersionUID = 1L;

    public ConfigParameters() {
        super();
    }

    public ConfigParameters(int initialCapacity) {
        super(initialCapacity);
    }
}
