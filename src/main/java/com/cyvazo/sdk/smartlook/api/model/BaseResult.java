/*
 * Base class for response models, exposing a read-only ok flag whose final getter cannot be
 * overridden by subclasses.
 */
package com.cyvazo.sdk.smartlook.api.model;

public abstract class BaseResult {

    private boolean ok;

    public final boolean getOk() {
        return ok;
    }
}
