/*
 * Supplies the HTML renderer with resource access and image decoding, both backed by the viewer's
 * filter services. Each path becomes a ResourceLocator that reads from the ResourceProvider each
 * time it is asked, without caching. Image decoders are built from a locator's stream, the hash of
 * its location string and its MIME type, and the decoding itself happens in BufferedImageDecoder.
 * Document-info providers are not supplied, and null is returned for them.
 */
package com.ibm.dv.extension.html;

import com.sanatech.util.api.DocInfoProvider;
import com.sanatech.util.api.MultiFormatImageDecoder;
import com.sanatech.util.api.ResourceLocator;
import com.sanatech.util.api.ViewONEObjectFactory;

import java.io.InputStream;

import ji.filter.FilterResources;
import ji.filter.ResourceProvider;
import ji.logging.jiLogger;

public class ObjectFactory implements ViewONEObjectFactory {

    private final FilterResources resources;
    private final ResourceProvider resourceProvider;
    private final jiLogger logger;
    public ObjectFactory(FilterResources resources, ResourceProvider resourceProvider, jiLogger logger) {
        this.resources = resources;
        this.resourceProvider = resourceProvider;
        this.logger = logger;
    }

    @Override
    public ResourceLocator createResourceLocator(String path) {
        // The locator holds only the path and opens a new stream on each request, so callers own
        // and close each stream.
        return new ResourceLocator() {
            @Override
            public InputStream getExternalResource() {
                try {
                    return resourceProvider.openResource(path);
                } catch (Throwable ex) {
                      logger.log("Getting external resource", ex);
                }
                return null;
            }

            @Override
            public String getMimeType() {
                return resourceProvider.getMimeType(path);
            }

            // The user agent is ignored and failures are not logged, unlike the no-argument
            // variant.
            public InputStream getExternalResource(final String userAgent) {
                try {
                    return resourceProvider.openResource(path);
                } catch (Throwable ex) {
                    // unavailable resources are reported as null
                }
                return null;
            }

            @Override
            public String toString() {
                // The provider's location string also serves as the decoder hash key in
                // createMultiFormatImageDecoder.
                return resourceProvider.getLocation(path);
            }
        };
    }

    @Override
    public MultiFormatImageDecoder createMultiFormatImageDecoder(ResourceLocator rl) {
        // The stream is opened here and decoded at once by the BufferedImageDecoder constructor; a
        // null stream leads to a decoder that reports a stored failure or no image.
        return createMultiFormatImageDecoder(rl.getExternalResource(),
                rl.toString().hashCode(),
                rl.getMimeType());
    }

    @Override
    public MultiFormatImageDecoder createMultiFormatImageDecoder(InputStream objectStream, int hashcode, String mimeType) {
        // Decoding happens inside this constructor, so any failure shows up later when the image
        // is requested.
        return new BufferedImageDecoder(resources, objectStream, hashcode, mimeType);
    }

    @Override
    public DocInfoProvider createDocInfoProvider() {
        // No document-info provider is supplied.
        return null;
    }

}
