/*
 * Stand-in for the maker's framework class com.tormeria.framework.page.PageResult, which no
 * registry serves. Written from its callers: one page of content with its totals.
 */
package com.tormeria.framework.page;

import java.io.Serializable;
import java.util.List;

public class PageResult<T> implements Serializable {

    private List<T> content;
    private Integer total;
    private int totalPages;
    private int pageNum;
    private int pageSize;

    public List<T> getContent() {
        return content;
    }

    public void setContent(List<T> content) {
        this.content = content;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
