// Stand-in for the environment the viewer hands to its filters: logger, resources, and the
// registered filters (found with java.util.ServiceLoader).
package ji.filter;

import java.util.ServiceLoader;

import ji.logging.jiLogger;

public class FilterEnvironment {

    private final jiLogger logger = new jiLogger();

    private final FilterResources resources = new FilterResources(logger);

    public jiLogger getLogger() {
        return logger;
    }

    public FilterResources getResources() {
        return resources;
    }

    public ResourceProvider getResourceProvider(String location) {
        return new ResourceProvider(location);
    }

    /**
     * A new instance of the registered filter for the MIME type, or null when none is registered.
     */
    public DocumentFilter i(String mimeType) {
        for (DocumentFilter filter : ServiceLoader.load(DocumentFilter.class)) {
            if (filter.getMimeType().equals(mimeType)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * A new in-memory document to write into.
     */
    public n b() {
        return new n();
    }
}
