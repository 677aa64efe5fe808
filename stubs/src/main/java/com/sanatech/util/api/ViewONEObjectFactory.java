// Stand-in for the HTML renderer's factory of resource locators and image decoders.
package com.sanatech.util.api;

import java.io.InputStream;

public interface ViewONEObjectFactory {

    ResourceLocator createResourceLocator(String path);

    MultiFormatImageDecoder createMultiFormatImageDecoder(ResourceLocator rl);

    MultiFormatImageDecoder createMultiFormatImageDecoder(InputStream objectStream, int hashcode, String mimeType);

    DocInfoProvider createDocInfoProvider();
}
