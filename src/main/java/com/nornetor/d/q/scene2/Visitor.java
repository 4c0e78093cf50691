package com.nornetor.d.q.scene2;

/**
 * Callbacks for visiting targets and sources, for service events on links, and for adding links.
 */
public interface Visitor {
    public abstract void visitTarget(Target c);
    public abstract void visitSource(Source c);
    public abstract void onServiceEvent(Link c);
    public abstract void add(Link c);
}
