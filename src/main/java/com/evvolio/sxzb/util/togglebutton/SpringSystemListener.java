/*
 * Callback pair taking the BaseSpringSystem, named for before and after integration.
 */
package com.evvolio.sxzb.util.togglebutton;

public interface SpringSystemListener {

    public void onBeforeIntegrate(BaseSpringSystem springSystem);

    public void onAfterIntegrate(BaseSpringSystem springSystem);

}
