/*
 * Collects status items from DQL processing in the order they are added and reports whether any
 * item has ERROR or WARNING severity. The getter returns the internal list itself, so items added
 * through it are also seen by both checks.
 */
package com.hp.systinet.dql.impl;

import java.util.ArrayList;
import java.util.List;

public class DqlStatus {
    private List<DqlStatusItem> dqlStatusItems = new ArrayList<DqlStatusItem>();

    public void addValidationResultItem(DqlStatusItem dqlStatusItem) {
        dqlStatusItems.add(dqlStatusItem);
    }

    public List<DqlStatusItem> getValidationResultItems() {
        return dqlStatusItems;
    }

    public boolean containsError() {
        for (DqlStatusItem dqlStatusItem : dqlStatusItems) {
            if (dqlStatusItem.getSeverity() == DqlStatusItem.Severity.ERROR) return true;
        }
        return false;
    }

    public boolean containsWarning() {
        for (DqlStatusItem dqlStatusItem : dqlStatusItems) {
            if (dqlStatusItem.getSeverity() == DqlStatusItem.Severity.WARNING) return true;
        }
        return false;
    }

}
