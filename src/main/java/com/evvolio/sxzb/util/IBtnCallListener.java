package com.evvolio.sxzb.util;

/**
 * Declares one no-argument callback, transferMsg, for implementers to supply and callers to
 * invoke.
 */
public interface IBtnCallListener {
    public void transferMsg();
}
