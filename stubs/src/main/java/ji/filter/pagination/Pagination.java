// Stand-in for the viewer's pagination state of an open document.
package ji.filter.pagination;

public interface Pagination {

    enum State {
        COUNTING, COMPLETE, FAILED
    }

    int getPageCount();

    State getState();

    /**
     * Stores the count; when notify is set, the listeners are told.
     */
    void setPageCount(int pageCount, boolean notify);

    void setState(State state);

    void addListener(PaginationListener listener);

    void removeListener(PaginationListener listener);
}
