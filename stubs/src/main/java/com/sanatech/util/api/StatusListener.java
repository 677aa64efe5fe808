// Stand-in for the HTML renderer's status listener interface.
package com.sanatech.util.api;

public interface StatusListener {

    void docOpenStart();

    void docOpenEnd();

    void paginationStart(int pageCount);

    void paginationEnd(int pageCount);

    void paginationError(int page, int errorCode);

    void renderingStart(int page);

    void renderingEnd(int page);

    void renderingError(int page, int errorCode);

    void pageUpdate(int page);
}
