package com.jalmedex.licensing;

import com.jalmedex.utils.ArrayUtils;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A feature set decoded from a license code.
 */
public class FeatureSetImpl implements FeatureSet {

    private static final I18NHelper resources = I18NHelper.getInstance(FeatureSetImpl.featureSetImplClass == null ? (featureSetImplClass = classForName("com.jalmedex.licensing.FeatureSetImpl")) : FeatureSetImpl.featureSetImplClass);

    private long code, features, product;

    private transient Long[] enabled;
    private transient String[] enabledIds;
    private transient String[] enabledDescriptions;
    private transient Long[] disabled;
    private transient String[] disabledIds;
    private transient String[] disabledDescriptions;

    /**
     * Constructs an instance of this class with the given featureSet.
     */
    FeatureSetImpl(Long code) {
        this(code.longValue());
    }

    /**
     * Constructs an instance of this class with the given featureSet.
     */
    FeatureSetImpl(long code) {
        this.code = code;
        product = getProductCode(code);
        features = code >> 1;
    }

    /**
     * Returns true if the given feature is enabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is enabled
     */
    public boolean isEnabled(Long feature) {
        long checkValue = feature.longValue();
        long checkProduct = getProductCode(checkValue);
        boolean isProduct = product == checkProduct;
        long checkFeature = checkValue >> 1;
        boolean isFeature = ((checkFeature & features) == checkFeature);

        return (isProduct && isFeature);
    }

    /**
     * Returns an array of all enabled features in this instance.
     *
     * @return An array with all enabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getEnabled() {
        if (enabled == null) {
            Set featureCol = LicensingUtils.getCodes();
            List enabledList = new ArrayList(featureCol.size());
            for (Iterator iter = featureCol.iterator(); iter.hasNext(); ) {
                Long feature = (Long)iter.next();
                if (isEnabled(feature)) {
                    enabledList.add(feature);
                }
            }

            enabled = new Long[enabledList.size()];
            for (int i=0; i < enabled.length; i++) {
                enabled[i] = (Long)enabledList.get(i);
            }
        }

        return enabled;
    }

    /**
     * Returns an array of all enabled feature ids in this instance.
     *
     * @return An array with all enabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getEnabledIds() {
        if (enabledIds == null) {
            Long[] enabled = getEnabled();
            enabledIds = new String[enabled.length];
            for (int i=0; i < enabledIds.length; i++) {
                enabledIds[i] = LicensingUtils.getId(enabled[i]);
            }
        }

        return enabledIds;
    }

    /**
     * Returns an array of all enabled feature descriptions in this instance.
     *
     * @return An array with all enabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getEnabledDescriptions() {
        if (enabledDescriptions == null) {
            String[] ids = getEnabledIds();
            enabledDescriptions = new String[ids.length];
            for (int i=0; i<enabledDescriptions.length; i++) {
                enabledDescriptions[i] = LicensingUtils.getDescription(ids[i]);
            }
        }

        return enabledDescriptions;
    }

    /**
     * Returns true if the given feature is disabled in this instance.
     *
     * @param feature The feature to verify
     * @return True if the given feature is disabled
     */
    public boolean isDisabled(Long feature) {
        return !isEnabled(feature);
    }

    /**
     * Returns an array of all disabled features in this instance.
     *
     * @return An array with all disabled features, if none are, then
     * an empty array is returned
     */
    public Long[] getDisabled() {
        if (disabled == null) {
            Set featureCol = LicensingUtils.getCodes();
            List disabledList = new ArrayList(featureCol.size());
            for (Iterator iter = featureCol.iterator(); iter.hasNext(); ) {
                Long feature = (Long)iter.next();
                if (isDisabled(feature)) {
                    disabledList.add(feature);
                }
            }

            disabled = new Long[disabledList.size()];
            for (int i = 0; i < disabled.length; i++) {
                disabled[i] = (Long)disabledList.get(i);
            }
        }

        return disabled;
    }

    /**
     * Returns an array of all disabled feature ids in this instance.
     *
     * @return An array with all disabled features ids, if none are, then
     * an empty array is returned
     */
    public String[] getDisabledIds() {
        if (disabledIds == null) {
            Long[] ids = getDisabled();
            disabledIds = new String[ids.length];
            for(int i=0; i < ids.length; i++) {
                disabledIds[i] = LicensingUtils.getId(ids[i]);
            }
        }

        return disabledIds;
    }

    /**
     * Returns an array of all disabled feature descriptions in this instance.
     *
     * @return An array with all disabled features' descriptions, if none are,
     * then an empty array is returned
     */
    public String[] getDisabledDescriptions() {
        if (disabledDescriptions == null) {
            String[] ids = getDisabledIds();
            disabledDescriptions = new String[ids.length];
            for (int i=0; i<ids.length; i++) {
                disabledDescriptions[i] = LicensingUtils.getDescription(ids[i]);
            }
        }

        return disabledDescriptions;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer(getClass().getName());
        buff.append("[");
        buff.append("code").append('=').append(code);
        buff.append(", ");
        buff.append("enabled").append('=').append(ArrayUtils.toString(getEnabledDescriptions()));
        buff.append(']');

        return buff.toString();
    }

    protected short getProductCode() {
        return getProductCode(code);
    }

    protected static short getProductCode(long code) {
        return (short)(code & 0x0001);
    }

    // Loads the named class, rethrowing a missing class as an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    static Class featureSetImplClass;
}
