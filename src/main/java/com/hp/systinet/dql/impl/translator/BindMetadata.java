/*
 * Carries one bind condition through translation together with the DQL clause it belongs to. It
 * also holds the SQL logical condition produced from it, which stays null until set, and a current
 * artifact index that starts at -1 before any index is assigned.
 */
package com.hp.systinet.dql.impl.translator;

import com.hp.systinet.dql.model.BindCondition;
import com.hp.systinet.dql.sql.model.LogicalCondition;

/**
 * Metadata necessary to translate bind conditions
 */
public class BindMetadata {

    private BindCondition bindCondition;
    private DqlClause dqlClause;
    private LogicalCondition translation;
    /**
     * -1 is only the initial value; this class never checks or resets it.
     */
    private int currentArtifactIndex = -1;

    public BindMetadata(BindCondition bindCondition, DqlClause dqlClause) {
        this.bindCondition = bindCondition;
        this.dqlClause = dqlClause;
    }

    public BindCondition getBindCondition() {
        return bindCondition;
    }

    public DqlClause getDqlClause() {
        return dqlClause;
    }

    public LogicalCondition getTranslation() {
        return translation;
    }

    public void setTranslation(LogicalCondition translation) {
        this.translation = translation;
    }

    public void setCurrentArtifactIndex(int currentArtifactIndex) {
        this.currentArtifactIndex = currentArtifactIndex;
    }

    public int getCurrentArtifactIndex() {
        return currentArtifactIndex;
    }
}
