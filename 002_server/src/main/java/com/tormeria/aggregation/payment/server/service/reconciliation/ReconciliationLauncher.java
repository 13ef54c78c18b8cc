/*
 * Runs the daily reconciliation over every handler held in ReconciliationTypeFactory's registry.
 * The map field refers to the factory's live map, so it sees handlers registered after this bean
 * is created. launcher saves channel bills, then platform bills, then reconciles with one batch
 * number for the run. polymerization copies a day's reconciliation rows into the aggregate table.
 */
package com.tormeria.aggregation.payment.server.service.reconciliation;

import com.tormeria.aggregation.payment.common.model.Reconciliation;
import com.tormeria.aggregation.payment.server.constant.URLConstant;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationMapper;
import com.tormeria.aggregation.payment.server.mapper.ReconciliationPolymerizationMapper;
import com.tormeria.aggregation.payment.server.utils.UniqueKeyGenerator;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class ReconciliationLauncher implements IReconciliationService {

    private static final Logger log = LoggerFactory.getLogger(ReconciliationLauncher.class);
    /**
     * 异常情况，重试最大次数
     * 目前定长为 3
     */
    public final static Integer MAX_RETRY_TIMES = 3;

    /**
     * 此处map是与第三方标识互相关联的，即code
     */
    private Map<String, AReconciliationBill> map = ReconciliationTypeFactory.getMap();

    @Resource
    private ReconciliationMapper reconciliationMapper;
    @Resource
    private ReconciliationPolymerizationMapper reconciliationPolymerizationMapper;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private URLConstant urlConstant;

    /**
     * Each phase is a terminal parallel forEach that returns only after every handler has
     * finished. So all channel bills are saved before any platform bill, and both are saved before
     * reconciliation begins.
     */
    @Override
    public void launcher(String billDate) {
        // 保存第三方流水
        saveChannelBill(billDate);

        // 保存后台流水
        savePlatFormBill(billDate);

        // 对账
        reconciliation(billDate);
    }




    @Override
    public void polymerization(String billDate) {
        // Every reconciliation row for billDate is passed to insertList in a single call.
        List<Reconciliation> reconciliations = reconciliationMapper.selectListByBillDate(billDate);

        reconciliationPolymerizationMapper.insertList(reconciliations);
    }

    /**
     * 保存第三方流水
     *
     * @param billDate
     */
    private void saveChannelBill(String billDate) {
        // Handlers run concurrently on the common fork-join pool. An exception from one handler is
        // rethrown here, so launcher skips the later phases.
        map.entrySet().parallelStream().forEach(entry -> {
            entry.getValue().saveChannelBill(billDate);
        });
    }

    /**
     * 保存后台流水
     *
     * @param billDate
     */
    private void savePlatFormBill(String billDate) {
        //根据支付方式，区分第三方对账流水、补全聚合支付平台流水。
        map.entrySet().parallelStream().forEach(entry -> {
            entry.getValue().savePlatformBill(billDate);
        });
    }

    /**
     * 对账
     *
     * @param billDate
     */
    private void reconciliation(String billDate) {
        // 批次号
        String batchNumber = UniqueKeyGenerator.generateViewId();

        // The batch number is generated once, before the loop, so every handler's results in this
        // run share it.
        map.entrySet().parallelStream().forEach(entry -> {
            entry.getValue().reconciliationBill(billDate, batchNumber);
        });
    }
}
