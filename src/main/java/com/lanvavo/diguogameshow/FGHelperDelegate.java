/*
 * Lets a host object supply an identifier string through getAdjustId.
 */
package com.lanvavo.diguogameshow;

public interface FGHelperDelegate {

    String getAdjustId();
}
