package com.solvilix.fcsviewer;

/**
 * Wrapper for FCSViewer Unpacker.
 */
public final class Unpacker {
    
    /**
     * Main entry point.
     * @param args Command line arguments
     * @throws java.lang.Exception General assertion
     */
    public static void main( String[] args ) throws Exception {
        // Kept as a second entry point that forwards unchanged arguments to the bootstrap
        // launcher.
        com.solvilix.flowlogic.core.bootstrap.Unpacker.main( args );
    }
}
