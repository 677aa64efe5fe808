/*
 * Turns the renderer's document and pagination callbacks into a finished or error status and into
 * the shared Pagination that host listeners watch. The calls must come in the expected order:
 * paginationStart sets COUNTING, paginationEnd stores the page count, and docOpenEnd then marks
 * success only if the state is still COUNTING. A docOpenEnd with no paginationStart before it, or
 * one after paginationError, is recorded as an error with Pagination FAILED. Rendering callbacks
 * are ignored.
 */
package com.ibm.dv.extension.html;

import com.sanatech.util.api.StatusListener;

import ji.filter.FilterStatus;
import ji.filter.pagination.DefaultPagination;
import ji.filter.pagination.Pagination;

public class StatusTracker implements FilterStatus, StatusListener {

    /**
     * Shared with HTMLDecoder, which attaches and removes the host pagination listener on this
     * object.
     */
    Pagination pagination = new DefaultPagination();

    //STATUS TRACKING
    private enum State {

        COUNTING, FINISHED_SUCCESS, FINISHED_ERROR
    };

    private State status;

   
    public int getPageCount() {
        return pagination.getPageCount();
    }

    public boolean isFinished() {
        // Null until the first pagination or open-end callback arrives, which counts as not
        // finished.
        if (status == null) {
            return false;
        }
        switch (status) {
            case COUNTING:
                return false;
            case FINISHED_ERROR:
                return true;
            case FINISHED_SUCCESS:
                return true;
        }
        return false;
    }

    public boolean isAborted(final int pageCount) {
        return false;
    }

    public int getErrorCode() {
        if (status == State.FINISHED_ERROR) {
            // error code reported when opening or paginating failed
            return 1853;
        }
        return 0;
    }

    public boolean hasError() {
        return status == State.FINISHED_ERROR;
    }

    @Override
    public void docOpenStart() {
    }

    @Override
    public void docOpenEnd() {
        // Success needs paginationStart to have run and no paginationError since then, because an
        // error moves the state away from COUNTING.
        if (status == State.COUNTING) {
            status = State.FINISHED_SUCCESS;
            pagination.setState(Pagination.State.COMPLETE);
        } else {
            status = State.FINISHED_ERROR;
            pagination.setState(Pagination.State.FAILED);
        }

    }

    @Override
    public void paginationStart(int pageCount) {
        status = State.COUNTING;

    }

    @Override
    public void paginationEnd(int pageCount) {
        // Stores the count and leaves status unchanged; docOpenEnd decides between COMPLETE and
        // FAILED.
        pagination.setPageCount(pageCount, true);
    }

    @Override
    public void paginationError(int page, int errorCode) {
        // A later docOpenEnd finds the state not COUNTING and keeps it as an error.
        status = State.FINISHED_ERROR;
        pagination.setState(Pagination.State.FAILED);
    }

    @Override
    public void renderingStart(int page) {
    }

    @Override
    public void renderingEnd(int page) {
    }

    @Override
    public void renderingError(int page, int errorCode) {
    }

    @Override
    public void pageUpdate(int page) {
    }

    @Override
    public Pagination getPagination() {
        return pagination;
    }

}
