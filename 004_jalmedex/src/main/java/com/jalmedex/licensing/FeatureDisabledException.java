package com.jalmedex.licensing;

import com.jalmedex.utils.I18NHelper;

/**
 * Thrown when a feature is disabled.
 */
public class FeatureDisabledException extends LicensingException {

    private static final I18NHelper resources = I18NHelper.getInstance(FeatureDisabledException.licensingExceptionClass == null ? (licensingExceptionClass = classForName("com.jalmedex.licensing.LicensingException")) : FeatureDisabledException.licensingExceptionClass);

	private Long feature;

    /**
     * Constructs a FeatureDisabledException with the specified feature.
     */
    public FeatureDisabledException(Long feature) {
        super(resources.msg("feature.disabled", LicensingUtils.getDescription(feature)));
        this.feature = feature;
    }

    /**
     * Constructs a FeatureDisabledException with the specified detail
     * message and feature.
     */
    public FeatureDisabledException(String msg, Long feature) {
        super(msg);
        this.feature = feature;
    }

    /**
     * Returns the feature that threw the exception.
     */
    public Long getFeature() {
        return feature;
    }

    /**
     * Returns the id of the feature that threw the exception.
     */
    public String getFeatureId() {
        return LicensingUtils.getId(getFeature());
    }

    /**
     * Returns the description of the feature that threw the exception.
     */
    public String getFeatureDescription() {
        return LicensingUtils.getDescription(getFeature());
    }

	// Loads the named class, rethrowing a missing class as an error.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	static Class licensingExceptionClass;
}
