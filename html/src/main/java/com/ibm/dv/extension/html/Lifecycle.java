/*
 * Start and stop hooks that HTMLDecoder calls on activation; both do nothing.
 */
package com.ibm.dv.extension.html;

public class Lifecycle {

    public void start() {
    }

    public void stop() {
    }
}
