package com.solvilix.fcsviewer;

import java.io.IOException;

/**
 * This is a simple wrapper that delegates to the bootstrap Unpacker.
 */


public class Unpacker {
    /**
     * Keeps this class name usable as an entry point by forwarding arguments unchanged to the
     * bootstrap Unpacker.
     */
    public static void main (String [] args) throws IOException {
        com.solvilix.flowlogic.core.bootstrap.Unpacker.main(args);        
    }       
}
