package com.belronor.android.framework.wxdata.weather.wo;

/**
 * Ranks alert severity from 0 to 3 and maps either a text label or a numeric id back to a level.
 * Null, unknown or unmatched input falls back to ADVISORY.
 */
public enum AlertType {
	STATEMENT(0, "statement"), ADVISORY(1, "advisory"), WATCH(2, "watch"), WARNING(3, "warning");

	public final int severity;
	public final String strSeverity;

	AlertType(final int severity, final String strSeverity) {
		this.severity = severity;
		this.strSeverity = strSeverity;
	}

	/**
	 * Get severity type from string. default is "advisory"
	 */
	public static AlertType getTypeFromString(final String severity) {
		AlertType type = ADVISORY;

		if (null != severity) {
			final String lowerSeverity = severity.toLowerCase();

			// The first match in declaration order wins. "Watch/Warning" lowercases to text
			// containing "watch" before "warning" is tried, so it yields WATCH. "Flood Warning"
			// yields WARNING.
			for (final AlertType t : AlertType.values()) {
				if (lowerSeverity.contains(t.strSeverity)) {
					type = t;
					break;
				}
			}
		}

		return type;
	}

	/**
	 * Get severity type from id. default is "advisory"
	 */
	public static AlertType getTypeFromId(final int severity) {
		AlertType type = ADVISORY;

		// An id outside 0 to 3, such as 7, matches nothing and keeps ADVISORY.
		for (final AlertType t : AlertType.values()) {
			if (t.severity == severity) {
				type = t;
				break;
			}
		}

		return type;
	}
}
