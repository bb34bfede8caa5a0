/*
 * Each open() call builds a new StreamDataSource from the fixed timeout and a fresh stream from
 * the provider. An IOException from the provider is rethrown as an unchecked SourceException that
 * keeps its message and cause.
 */
package unnamed;

import java.io.IOException;

/**
 * Creates data sources from a stream provider.
 */
public class DataSourceFactory implements SourceFactory
{

    DataSourceFactory(int timeoutMs, StreamProvider urlProvider)
    {
        timeout = timeoutMs;
        source = urlProvider;
    }

    @Override
    public DataSource open() {
        try {
            return new StreamDataSource(timeout, source.openStream());
        } catch (IOException e) {
            throw new SourceException(e.getMessage(), e);
        }
    }

    private final int timeout;
    private final StreamProvider source;
}
