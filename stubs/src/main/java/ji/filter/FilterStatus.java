// Stand-in for the viewer's view of a filter's status.
package ji.filter;

import ji.filter.pagination.Pagination;

public interface FilterStatus {

    Pagination getPagination();

    int getErrorCode();
}
