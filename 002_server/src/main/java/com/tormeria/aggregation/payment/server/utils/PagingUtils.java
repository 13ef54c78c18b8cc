/*
 * Cuts one page out of a list already held in memory and wraps it in a PageResult with total, page
 * count, page number and page size. It returns null for an empty list, for a page past the end, or
 * when any exception is thrown.
 */
package com.tormeria.aggregation.payment.server.utils;

import com.tormeria.framework.page.PageResult;

import java.util.List;

public class PagingUtils {
    public static <T> PageResult<T> paging(Integer page, List<T> allData, Integer currentSize) {

        try{
            if(allData.size()==0){
                return null;
            }
            // 请求的页数为空或0时按第1页返回
            if(page==null || page==0){
                page=1;
            }
            // 当前页数
            int currentPage ;
            // 总页数
            int pages ;
            // 总条数
            long total = allData.size();
            if (total<currentSize){
                pages=1;
            }else{
                // 求总页数，和每页的大小有关系
                if(total%currentSize==0){
                    pages=(int)(total/currentSize);
                }else{
                    // Rounds up: 25 rows with size 10 give 25/10+1 = 3 pages. A size of 0 throws
                    // ArithmeticException at the modulo above, which the catch turns into null.
                    pages=(int)(total/currentSize+1);
                }
            }

            if(page==1){
                currentPage = 0;
            }else{
                // 求开始位置（每页大小为10时：第一页从0开始，第二页从10开始，第三页从20开始）
                currentPage = (page-1)*currentSize;
            }
            // 定义结束位置
            int finalRecord;
            if(currentSize>=total){
                finalRecord = (int)total;
            }else if(page==pages){
                finalRecord = (int)total;
            }else{
                finalRecord = currentPage+currentSize;
            }
            List<T> datas=null;
            // With 25 rows and size 10, page 5 starts at 40, beyond 25, so null is returned; page
            // 3 starts at 20 and ends at 25 because it is the last page.
            if(currentPage > total || finalRecord > total){
                return null;
            }else if(currentSize>=total){
                datas = allData;
            }else{
                datas = allData.subList(currentPage,finalRecord);
            }
            PageResult<T> pageResult = new PageResult<>();
            pageResult.setTotal(Integer.parseInt(String.valueOf(total)));
            pageResult.setTotalPages(pages);
            pageResult.setContent(datas);
            pageResult.setPageNum(page);
            pageResult.setPageSize(currentSize);

            return pageResult;
        }catch(Exception e){
            return null;
        }
    }
}
