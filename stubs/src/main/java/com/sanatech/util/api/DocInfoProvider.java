// Stand-in for the HTML renderer's document information interface; nothing here reads it.
package com.sanatech.util.api;

public interface DocInfoProvider {
}
