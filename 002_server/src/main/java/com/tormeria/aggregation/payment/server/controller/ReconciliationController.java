/*
 * Serves reconciliation over HTTP, mostly by handing each request straight to a service. List and
 * detail queries go to ReconciliationService. A manual bill re-pull picks a channel handler
 * through ReconciliationTypeFactory. An Excel export builds a workbook in memory and streams it
 * into the servlet response. A developer route runs IReconciliationService's launcher and then
 * polymerization for each given date. The controller keeps no state of its own beyond its injected
 * services.
 */
package com.tormeria.aggregation.payment.server.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.common.vo.ReWriteBillVO;
import com.tormeria.aggregation.payment.common.vo.RequestBillVo;
import com.tormeria.aggregation.payment.common.vo.RequestReconciliationVo;
import com.tormeria.aggregation.payment.server.enums.ContrastEnum;
import com.tormeria.aggregation.payment.server.service.ReconciliationService;
import com.tormeria.aggregation.payment.server.service.reconciliation.AReconciliationBill;
import com.tormeria.aggregation.payment.server.service.reconciliation.IReconciliationService;
import com.tormeria.aggregation.payment.server.service.reconciliation.ReconciliationTypeFactory;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 对账记录表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("reconciliation")
@Api(tags = "对账接口")
public class ReconciliationController {

    private static final Logger log = LoggerFactory.getLogger(ReconciliationController.class);

    @Autowired
    ReconciliationService reconciliationService;

    @Autowired
    private IReconciliationService iReconciliationService;

    @PostMapping("system")
    @ApiOperation(value = "生成对账")
    public BaseResponse systemReconciliation(@RequestBody RequestBillVo requestBillVo){

        return BaseResponse.success();
    }

    /**
     * 查询对账列表
     * @param requestReconciliationVo
     * @return
     */
    @PostMapping("getListByQuery")
    @ApiOperation(value = "查询对账列表")
    public BaseResponse<IPage<Reconciliation>> getListByQuery(@RequestBody RequestReconciliationVo requestReconciliationVo){

        // Returns one page of reconciliation records, as built by the service from the query VO,
        // wrapped in a success response.
        return BaseResponse.success(reconciliationService.getListByQuery(requestReconciliationVo));
    }


    @PostMapping("reWriteBills")
    @ApiOperation(value = "商户一天账单手动拉取重写")
    public BaseResponse<Object> reWriteBills(@RequestBody ReWriteBillVO reWriteBillVO){

        // The handler that re-pulls the bills is chosen by the request's platform value, so each
        // channel supplies its own reWriteBills.
        AReconciliationBill channel = ReconciliationTypeFactory.getChannel(reWriteBillVO.getPlantform());
        //日期转化为 yyyyMMdd格式
        String billDate = reWriteBillVO.getBillDate();
        // Strips dashes so a yyyy-MM-dd date becomes yyyyMMdd; a date already in yyyyMMdd passes
        // through unchanged.
        String replaceAll = billDate.replaceAll("-", "");
        // The VO is changed in place before the call, so the channel handler only ever sees the
        // compact date form.
        reWriteBillVO.setBillDate(replaceAll);
        Boolean aBoolean = channel.reWriteBills(reWriteBillVO);

        // A true result maps to a plain success; a false result maps to an error carrying an empty
        // message.
        return  aBoolean ? BaseResponse.success() : BaseResponse.error("");
    }

    /**
     * 根据查询导出excel
     * @param requestReconciliationVo
     */
    @GetMapping("exportListByQuery")
    @ApiOperation(value = "根据查询导出excel")
    public void exportListByQuery(RequestReconciliationVo requestReconciliationVo, HttpServletResponse response) {
        // Unlike getListByQuery, this fetches the full matching list without paging, and every
        // record becomes one sheet row.
        List<Reconciliation> reconciliationList = reconciliationService.getByQuery(requestReconciliationVo);

        // With no matches the method returns before touching the response, so no headers are set
        // and no file is attached.
        if (reconciliationList.size() == 0) {
            return;
        }
        try {
            // Reset clears any buffered headers or content so the download headers below are the
            // only ones sent.
            response.reset();
            response.setContentType("application/octet-stream");       // 文件格式
            // The name is URL-encoded as UTF-8 so non-ASCII text fits in the header, and ".xlsx"
            // is appended after encoding.
            String name = java.net.URLEncoder.encode("对账数据", "UTF-8") + ".xlsx";
            response.setHeader("Content-Disposition", "attachment;filename=" + name);      // 动态设置文件名
            ServletOutputStream out = response.getOutputStream();

            // Try-with-resources closes the workbook even if writing fails; the output stream
            // belongs to the servlet container.
            try (XSSFWorkbook workBook = new XSSFWorkbook()) {
            XSSFSheet sheet = workBook.createSheet();
            // Row 0 holds the eight column titles (cells 0–7), and each data row fills the same
            // cells in the same order.
            Row head = sheet.createRow(0);
            head.createCell(0).setCellValue("对账日期");
            head.createCell(1).setCellValue("对账批次编号");
            head.createCell(2).setCellValue("对账渠道");
            head.createCell(3).setCellValue("对账结果");
            head.createCell(4).setCellValue("对账金额");
            head.createCell(5).setCellValue("对账笔数");
            head.createCell(6).setCellValue("差错金额");
            head.createCell(7).setCellValue("差错数");
            // Data rows start at index 1 so the header row is not overwritten; i advances once per
            // record.
            int i = 1;
            for (Reconciliation reconciliation : reconciliationList) {
                Row headi = sheet.createRow(i);
                headi.createCell(0).setCellValue(DateUtils.strDate2StrDate(reconciliation.getContrastDate()));
                headi.createCell(1).setCellValue(reconciliation.getBatchNumber());
                headi.createCell(2).setCellValue(reconciliation.getChannel());
                // The stored result code is turned into display text through ContrastEnum rather
                // than written raw.
                headi.createCell(3).setCellValue(ContrastEnum.getByValue(reconciliation.getResults()).getDisplay());
                // Amounts are written as their toString text, so these spreadsheet cells hold
                // strings rather than numbers.
                headi.createCell(4).setCellValue(reconciliation.getContrastAmount().toString());
                headi.createCell(5).setCellValue(reconciliation.getContrastCount());
                headi.createCell(6).setCellValue(reconciliation.getErrorAmount().toString());
                headi.createCell(7).setCellValue(reconciliation.getErrorCount());
                i+=1;
            }
            workBook.write(out);
            out.flush();
            out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Once bytes have been committed the headers are already sent, so the status can only
            // be switched to 500 before that point.
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }


    /**
     * 根据id查询对账单详情
     * @param id
     * @return
     */
    @GetMapping("getById")
    @ApiOperation(value = "根据id查询对账单详情")
    public BaseResponse<Reconciliation> getById(@RequestParam("id") Long id){

        // Looks up one record by primary key and wraps whatever the service returns in a success
        // response.
        return BaseResponse.success(reconciliationService.getById(id));
    }

    @GetMapping("/test")
    @ApiOperation(value = "只作为开发人员测试使用，拉取指定日期的账单并对账")
    public BaseResponse<Object> testReconBills(String billDates){

        // billDates is a comma-separated list; each date is run in turn, and launcher always runs
        // before polymerization for that date.
        String [] split = billDates.split(",");

        for (String billDate : split){
            iReconciliationService.launcher(billDate);

            iReconciliationService.polymerization(billDate);
        }

        return BaseResponse.success();
    }

}
