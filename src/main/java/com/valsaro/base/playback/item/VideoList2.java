package com.valsaro.base.playback.item;

import java.util.ArrayList;

/**
 * A playlist loaded page by page, with the position of the item now playing (order, -1 before
 * the first one is taken).
 */
public class VideoList2<T> extends ArrayList<T> {

    private int order = -1;
    private int orderType = 0;
    private int page = 0;
    private int pageSize = 0;
    // -1 while the server has not told how many there are
    private int total = -1;

    public T current() {
        if (order < 0 && size() > 0) {
            order = 0;
        }
        return order >= 0 && order < size() ? get(order) : null;
    }

    public boolean hasNext() {
        return order + 1 < size();
    }

    public T next() {
        order++;
        return get(order);
    }

    public boolean hasPrevious() {
        return order > 0;
    }

    public T previous() {
        order--;
        return get(order);
    }

    /** Items after the current one. */
    public int leftOver() {
        return size() - 1 - order;
    }

    /** Items before the current one. */
    public int previousCount() {
        return order > 0 ? order : 0;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** The server's count of all items. */
    public void setCount(int count) {
        this.total = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    /** True while the server holds more items than are loaded. */
    public boolean canLoadMore() {
        return total < 0 || size() < total;
    }

    @Override
    public void clear() {
        super.clear();
        order = -1;
        page = 0;
        total = -1;
    }
}
