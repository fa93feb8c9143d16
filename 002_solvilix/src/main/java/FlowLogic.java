import com.solvilix.flowlogic.core.bootstrap.Unpacker;

import java.io.IOException;

/**
 * This is the ULTRA-lightweight FlowLogic Application starter.
 */

public class FlowLogic {
    public static void main(String [] args) throws IOException {
        // Command-line arguments are passed through unchanged to the bootstrap Unpacker, which
        // does all startup work.
        Unpacker.main(args);
    }
}
