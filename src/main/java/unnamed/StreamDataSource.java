package unnamed;

import java.io.InputStream;

/**
 * A data source over an open stream.
 */
public class StreamDataSource implements DataSource
{
    StreamDataSource(int timeoutMs, InputStream stream)
    {
        this.stream = stream;
    }

    private final InputStream stream;
}
