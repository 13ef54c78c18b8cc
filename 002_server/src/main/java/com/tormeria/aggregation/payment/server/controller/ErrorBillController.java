/*
 * Serves the error-bill HTTP endpoints, and most of them hand their arguments straight to
 * ErrorBillService and wrap its result in BaseResponse. The export endpoint works differently: it
 * loads the unpaged list that matches the filter, builds an .xlsx workbook in memory with Apache
 * POI and streams it as a file download. The controller keeps no state of its own beyond the
 * injected service, so requests do not depend on each other.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.ErrorBill;
import com.tormeria.aggregation.payment.common.vo.RequestErrorBillVo;
import com.tormeria.aggregation.payment.server.service.ErrorBillService;
import com.tormeria.aggregation.payment.server.utils.DateUtils;
import com.tormeria.framework.response.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 差错账单接口
 *
 */
@Api(tags = "差错账单接口")
@RestController
@RequestMapping("errorBill")
public class ErrorBillController {

    /**
     * Injected by Spring and shared by every handler in this controller.
     */
    @Autowired
    ErrorBillService errorBillService;

    /**
     * 分页获取差错账单
     */
    @PostMapping("getByQuery")
    @ApiOperation(value = "分页查询差错账单")
    public BaseResponse<IPage<ErrorBill>> getByQuery(@RequestBody RequestErrorBillVo requestErrorBillVo) {
        // The service does the paging from the filter object, and the page comes back to the
        // client unchanged.
        IPage<ErrorBill> page = errorBillService.getByQuery(requestErrorBillVo);
        return BaseResponse.success(page);
    }


    /**
     * 按查询条件导出差错账单excel
     */
    @GetMapping("exportListByQuery")
    @ApiOperation("根据查询导出excel")
    public void exportListByQuery(RequestErrorBillVo requestErrorBillVo, HttpServletResponse response) {
        // Uses the same filter type as the paged query, but with no paging. Because this is a GET
        // without @RequestBody, the filter fields are bound from query parameters.
        List<ErrorBill> errorBills = errorBillService.getByQueryList(requestErrorBillVo);
        // With no matching bills the method returns before writing anything, so the client gets an
        // empty response rather than an empty workbook.
        if (errorBills.size() == 0) {
            return;
        }
        try {
            errorBills.forEach(System.out::print);
            // Clears any headers or buffered output before the download headers are set.
            response.reset();
            response.setContentType("application/octet-stream");
            // URLEncoder turns the Chinese file name into percent-escaped UTF-8 so the header
            // value stays ASCII.
            String name = URLEncoder.encode("差错记录", "UTF-8") + ".xlsx";
            response.setHeader("Content-Disposition", "attachment;filename=" + name);
            ServletOutputStream out = response.getOutputStream();
            // The try-with-resources block closes the workbook even when writing fails.
            try (XSSFWorkbook workBook = new XSSFWorkbook()) {
            XSSFSheet sheet = workBook.createSheet();
            // Row 0 is the header, and its six columns line up with the six cells filled for each
            // bill below.
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("对账日期");
            head.createCell(1).setCellValue("对账批次编号");
            head.createCell(2).setCellValue("差错编号");
            head.createCell(3).setCellValue("对账渠道");
            head.createCell(4).setCellValue("差错类型");
            head.createCell(5).setCellValue("处理状态");
            // Data rows start under the header, and i goes up once per bill, so n bills fill rows
            // 1 through n.
            int i = 1;
            for (ErrorBill errorBill : errorBills) {
                Row headi = sheet.createRow(i);
                // The reconciliation date is reformatted through DateUtils.strDate2StrDate before
                // it is written as text.
                headi.createCell(0).setCellValue(DateUtils.strDate2StrDate(errorBill.getContrastDate()));
                headi.createCell(1).setCellValue(errorBill.getBatchNumber());
                headi.createCell(2).setCellValue(errorBill.getErrorNumber());
                headi.createCell(3).setCellValue(errorBill.getChannel());
                headi.createCell(4).setCellValue(errorBill.getErrorType());
                // State 0 is shown as pending and any other value as processed, so both 1 and 2
                // would print 已处理.
                headi.createCell(5).setCellValue(errorBill.getProcessingState() == 0 ? "待处理" : "已处理");
                i++;
            }
            workBook.write(out);
            out.flush();
            out.close();
            }
        } catch (Exception e) {
            // After a failure the status can change to 500 only if nothing has been committed yet.
            // Once bytes have reached the client, the partial download stands.
            e.printStackTrace();
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }


    /**
     * 根据对账编号获取差错账单
     */
    @GetMapping("getByBatchNumber")
    @ApiOperation(value = "根据对账编号查询差错账单")
    public BaseResponse<List<ErrorBill>> getByBatchNumber(
            @RequestParam(value = "batchNumber") String batchNumber) {
        // The batch number is passed to the service as given, and the list it returns is wrapped
        // in the response.
        return BaseResponse.success(errorBillService.getByBatchNumber(batchNumber));
    }

    /**
     * 获取差错账单详情
     */
    @GetMapping("getById")
    @ApiOperation(value = "根据id查看详情")
    public BaseResponse<ErrorBill> getById(
            @RequestParam(value = "id") Long id) {
        // The detail lookup is by primary id, and the service result is wrapped as is.
        return BaseResponse.success(errorBillService.getById(id));
    }

    /**
     * 差错账单处理
     */
    @ApiOperation(value = "更改差错状态")
    @GetMapping("updateState")
    public BaseResponse updateState(
            @RequestParam(value = "id") Long id,
            @RequestParam(value = "remake") String remake) {
        // The service builds the BaseResponse itself, so success or error is decided there. The
        // remake text is forwarded with the id.
        return errorBillService.updateState(id,remake);
    }


}
