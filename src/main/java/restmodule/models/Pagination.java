package restmodule.models;

import java.util.List;

/**
 * One page of a list and whether it is the last page (it came back shorter than asked).
 */
public class Pagination<T> {

    private final List<T> items;
    /**
     * Given by the caller, not worked out from items: 7 items for a page size of 20 gives true.
     */
    private final boolean isLastPage;

    public Pagination(List<T> items, boolean isLastPage) {
        this.items = items;
        this.isLastPage = isLastPage;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isLastPage() {
        return isLastPage;
    }
}
