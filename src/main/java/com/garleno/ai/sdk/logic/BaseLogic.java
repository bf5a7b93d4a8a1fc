/*
 * The base for logic parts that use the shared manager's services. The manager reference is fixed
 * at construction and is exposed only to subclasses.
 */
package com.garleno.ai.sdk.logic;

/**
 * A part of the SDK's logic, run by the logic manager that owns it.
 */
public abstract class BaseLogic {
    private final GarleNoLogicManager garleNoLogicManager;

    protected BaseLogic(GarleNoLogicManager garleNoLogicManager) {
        this.garleNoLogicManager = garleNoLogicManager;
    }

    protected GarleNoLogicManager getGarleNoLogicManager() {
        return garleNoLogicManager;
    }

    /**
     * Releases what the logic holds; the manager stays reachable.
     */
    public void cleanup() {
    }
}
