package com.jalmedex.licensing;

// Marker type for the package-private LicenseFileFilter constructor.
/*package*/ class SyntheticArg {
}
