/*
 * Callback interface with four methods, each given the Spring concerned: update, at rest,
 * activation and end-state change.
 */
package com.evvolio.sxzb.util.togglebutton;

public interface SpringListener {

    public void onSpringUpdate(Spring spring);

    public void onSpringAtRest(Spring spring);

    public void onSpringActivate(Spring spring);

    public void onSpringEndStateChange(Spring spring);
}
