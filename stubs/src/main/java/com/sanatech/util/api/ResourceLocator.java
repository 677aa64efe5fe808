// Stand-in for the HTML renderer's locator of a resource that a document refers to.
package com.sanatech.util.api;

import java.io.InputStream;

public interface ResourceLocator {

    InputStream getExternalResource();

    String getMimeType();
}
