package com.hp.systinet.dql.impl.translator;

/**
 * Just a holder for the peer context.
 * NamedPeerContext = alias + peer context
 *
 */
class NamedPeerContext {

    private String alias;
    private SelectContext peerContext;

    /**
     * This only pairs the alias with its peer context; neither value is checked.
     */
    public NamedPeerContext(String alias, SelectContext peerContext) {
        this.alias = alias;
        this.peerContext = peerContext;
    }

    public String getAlias() {
        return alias;
    }

    public SelectContext getPeerContext() {
        return peerContext;
    }


}
