// Stand-in for the HTML renderer's image decoding failure.
package com.sanatech.util.api;

public class MultiFormatImageDecoderFailedException extends Exception {

    public MultiFormatImageDecoderFailedException(Throwable cause) {
        super(cause);
    }
}
