// Stand-in for the viewer's pagination listener.
package ji.filter.pagination;

public interface PaginationListener {

    void paginationChanged(Pagination pagination);
}
