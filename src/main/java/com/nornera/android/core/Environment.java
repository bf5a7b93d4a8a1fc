/*
 * Holds process-wide constants: a random session id, made when the class is first loaded, and
 * three core Module instances whose valid flags the whole SDK shares.
 */
package com.nornera.android.core;

import java.util.UUID;

/**
 * Process-wide facts of the SDK: the session this process runs and the core modules.
 */
public class Environment
{
    /**
     * A new id for each process start.
     */
    public static final String SESSION_IDENTIFIER = UUID.randomUUID().toString();

    public static class CoreModulesManager
    {
        public static final Module SDK = new Module("SDK");
        public static final Module ERROR_UPLOAD = new Module("Error Upload");
        public static final Module PERMISSIONS = new Module("Permissions");
    }
}
