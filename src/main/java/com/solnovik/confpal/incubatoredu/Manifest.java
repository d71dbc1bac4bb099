/*
 * Holds the custom C2D_MESSAGE permission name as a constant string.
 */
package com.solnovik.confpal.incubatoredu;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.solnovik.confpal.incubatoredu.permission.C2D_MESSAGE";
    }
}
