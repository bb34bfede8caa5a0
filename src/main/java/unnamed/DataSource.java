package unnamed;

import java.io.InputStream;

/**
 * A source of data read as a stream.
 */
public interface DataSource
{
    InputStream getStream();
}
