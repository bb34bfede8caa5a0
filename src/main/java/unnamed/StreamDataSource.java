package unnamed;

import java.io.InputStream;

/**
 * A data source over an open stream, with the timeout it was opened with.
 */
public class StreamDataSource implements DataSource
{
    StreamDataSource(int timeoutMs, InputStream stream)
    {
        timeout = timeoutMs;
        this.stream = stream;
    }

    public InputStream getStream()
    {
        return stream;
    }

    private final int timeout;
    private final InputStream stream;
}
