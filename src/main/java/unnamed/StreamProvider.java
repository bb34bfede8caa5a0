package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a new input stream on each call.
 */
public interface StreamProvider
{
    InputStream openStream() throws IOException;
}
