package com.hp.systinet.dql.impl;

import org.hp.systinet.localization.L10n;

/**
 * One finding of DQL validation.
 */
public class DqlStatusItem {

    /**
     * Weight of a finding: an error stops the translation, a warning goes into the result.
     */
    public enum Severity {
        ERROR, WARNING
    }

    /**
     * Weight of the finding.
     */
    private final Severity severity;

    /**
     * Description of the finding.
     */
    private final L10n message;

    /**
     * An item is fixed once built: both fields are final and have no setters.
     */
    public DqlStatusItem(Severity severity, L10n message) {
        this.severity = severity;
        this.message = message;
    }

    public Severity getSeverity() {
        return severity;
    }

    public L10n getMessage() {
        return message;
    }
}
