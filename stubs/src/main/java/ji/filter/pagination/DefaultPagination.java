// Stand-in for the viewer's pagination: keeps count and state and tells its listeners.
package ji.filter.pagination;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultPagination implements Pagination {

    private final List<PaginationListener> listeners = new CopyOnWriteArrayList<>();
    private int pageCount;
    private State state = State.COUNTING;

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setPageCount(int pageCount, boolean notify) {
        this.pageCount = pageCount;
        if (notify) {
            tell();
        }
    }

    @Override
    public void setState(State state) {
        this.state = state;
        tell();
    }

    private void tell() {
        for (PaginationListener listener : listeners) {
            listener.paginationChanged(this);
        }
    }

    @Override
    public void addListener(PaginationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PaginationListener listener) {
        listeners.remove(listener);
    }
}
