/*
 * Produces and reads daily payment statistics per application. dataStatistics walks every
 * application and pages through its bills whose pay or refund time matches the given day. It adds
 * up paid and refunded counts and amounts per trade channel into one PaySataStatistics object and
 * inserts that row once paging runs dry. queryDataStatistics reads those stored rows for one
 * application over a data_time range, sums their channel counters and amounts, and turns them into
 * totals and channel shares. The two methods share only the statistics table, so query results
 * depend on rows that earlier dataStatistics runs inserted.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayBill;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsReqVO;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PayDataStatisticsResp;
import com.tormeria.aggregation.payment.common.vo.datastatistics.PaySataStatistics;
import com.tormeria.aggregation.payment.server.enums.OrderStatusEnum;
import com.tormeria.aggregation.payment.server.service.BaseService;
import com.tormeria.aggregation.payment.server.service.PayBillDataStatisticsService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PayBillDataStatisticsServiceImpl extends BaseService implements PayBillDataStatisticsService {
    private static final Logger log = LoggerFactory.getLogger(PayBillDataStatisticsServiceImpl.class);



    /**
     * Each call inserts one new row per application and does not look for an existing row with the
     * same dataTime. Two runs for one date therefore leave two rows, and queryDataStatistics adds
     * both.
     */
    @Override
    public void dataStatistics(LocalDate localDate) {
        long start = System.currentTimeMillis();
        log.info("执行开始:" + start);
        // Bill tradeChannel values are compared against these three constants. A bill on any other
        // channel still counts toward the paid or refunded totals, but toward no channel counter.
        String WX = "WECHAT";//微信
        String Ali = "ALIPAY";//阿里
        String AGG = "UNKNOWN";//汇聚
        // Page size: bills are fetched 500 at a time.
        int pageNum = 500;
        // A wrapper around an empty PayApply adds no conditions, so every application row is
        // processed.
        QueryWrapper<PayApply> queryWrapper = new QueryWrapper<>(new PayApply());
        List<PayApply> payApplies = payApplyMapper.selectList(queryWrapper);

        payApplies.stream().forEach(payApply -> {
            String applyId = payApply.getApplyCode();

            PaySataStatistics paySataStatistics = new PaySataStatistics();
            paySataStatistics.setApplyCode(applyId);
            // statisticsDate records when the run happened. dataTime holds the summarised day in
            // LocalDate's yyyy-MM-dd text, which is the field queryDataStatistics filters on.
            paySataStatistics.setStatisticsDate(new Date());
            paySataStatistics.setDataTime(localDate.toString());

            int currentPage = 1;
            // One-element arrays act as counters because the forEach lambda below may only capture
            // effectively final locals. sumPay counts PAID bills and sumRefund counts
            // HAVE_A_REFUND bills across all pages.
            int[] sumPay = {0};
            int[] sumRefund = {0};
            while (true){
                PayBill queryPayBill = new PayBill();
                //查询当天产生的流水，条件为支付时间或者退款时间为当天
                queryPayBill.setMchCode(applyId);
                QueryWrapper<PayBill> payBillQueryWrapper1 = new QueryWrapper<>(queryPayBill);
                //支付时间
                payBillQueryWrapper1.like("pay_time",localDate.toString());
                // MyBatis-Plus brackets the wrapper's own conditions after the entity's mchCode, so
                // the filter is "mch_code = ? AND (pay_time LIKE ? OR refund_time LIKE ?)".
                payBillQueryWrapper1.or().like("refund_time",localDate.toString());

                // Paging starts at 1 (MyBatis-Plus pages are 1-based) and increments after each non-empty page. The loop ends only
                // when a page returns no records.
                IPage<PayBill> payBillPage = payBillMapper.selectPage(new Page<>(currentPage, pageNum), payBillQueryWrapper1);
                // The total is the same on every page of one query. payCount therefore ends as the
                // number of matching bills of any status, not only paid ones.
                paySataStatistics.setPayCount((int) payBillPage.getTotal());
                // An empty page means every bill has been seen, or that there were none. Only then
                // are percentages computed and the row inserted, so an application without bills
                // still gets a row.
                if (CollectionUtils.isEmpty(payBillPage.getRecords())) {
                    if(Objects.nonNull(paySataStatistics)){
                        // cout counts only paid and refunded bills, so bills with other statuses
                        // add to payCount but not to the percentage base.
                        int cout = sumPay[0]+sumRefund[0];
                        log.info("支付成功与退款成功总数量为:"+cout);
                        if(cout>0){
                            String condition = ".00";
                            // With pattern #.00 a zero share formats as ".00", so a channel with
                            // no bills keeps its percentage field unset. Example: 3 WeChat bills
                            // out of cout 4 give "75.00", while 0 Alipay bills give ".00", which
                            // is skipped.
                            DecimalFormat df = new DecimalFormat("#.00");
                            String str = df.format(((double) (paySataStatistics.getWechatPayCount()+paySataStatistics.getWechatRefundCount()) / cout) * 100);
                            String str1 = df.format(((double) (paySataStatistics.getAliPayCount()+paySataStatistics.getAliRefundCount()) / cout) * 100);
                            String str2 = df.format(((double) (paySataStatistics.getYlPayCount()+paySataStatistics.getYlRefundCount()) / cout) * 100);
                            String str3 = df.format(((double) (paySataStatistics.getAggregationPayCount()+paySataStatistics.getAggregationRefundCount())  / cout) * 100);
                            if(!condition.equals(str)){
                                paySataStatistics.setWechatPercentage(str);
                            }
                            if(!condition.equals(str1)){
                                paySataStatistics.setAliPercentage(str1);
                            }
                            if(!condition.equals(str2)){
                                paySataStatistics.setYlPercentage(str2);
                            }
                            if(!condition.equals(str3)){
                                paySataStatistics.setAggregationPercentage(str3);
                            }

                        }
                        paySataStatisticsMapper.insert(paySataStatistics);
                    }
                    break;
                }
                // The page number advances before the records are processed, so the next pass asks
                // for the following page. The loop exits only through the empty-page break.
                currentPage++;
                payBillPage.getRecords().forEach(payBill -> {
                    if(payBill.getStatus().equals(OrderStatusEnum.PAID.getValue())){
                        sumPay[0]++;

                        // The running total is kept as decimal text. The stored text is parsed,
                        // the bill's dealAmount is added with BigDecimal and the sum is written
                        // back, so "10.50" plus 2.25 becomes "12.75" without floating-point
                        // rounding. A blank value starts from 0.
                        String pricesStr = StringUtils.isBlank(paySataStatistics.getPayPrices()) ? "0" : paySataStatistics.getPayPrices();
                        BigDecimal newPriceStr = new BigDecimal(pricesStr).add(payBill.getDealAmount());
                        paySataStatistics.setPayPrices(newPriceStr.toString());
                        if(WX.equals(payBill.getTradeChannel())){
                            paySataStatistics.setWechatPayCount(paySataStatistics.getWechatPayCount()+1);
                            // Per-channel amounts, unlike the total, accumulate as doubles parsed
                            // from the BigDecimal text.
                            paySataStatistics.setWechatPayPrice(paySataStatistics.getWechatPayPrice() + Double.parseDouble(payBill.getDealAmount().toString()));
                        }else if(Ali.equals(payBill.getTradeChannel())){
                            paySataStatistics.setAliPayCount(paySataStatistics.getAliPayCount()+1);
                            paySataStatistics.setAliPayPrice(paySataStatistics.getAliPayPrice() + Double.parseDouble(payBill.getDealAmount().toString()));
                        }else if(AGG.equals(payBill.getTradeChannel())){
                            paySataStatistics.setAggregationPayCount(paySataStatistics.getAggregationPayCount()+1);
                            paySataStatistics.setAggregationPayPrice(paySataStatistics.getAggregationPayPrice() + Double.parseDouble(payBill.getDealAmount().toString()));
                        }

                    }else if(payBill.getStatus().equals(OrderStatusEnum.HAVE_A_REFUND.getValue())){//统计退款
                        //统计退款数量
                        sumRefund[0]++;
                        String pricesStr = StringUtils.isBlank(paySataStatistics.getRefundPrices())?"0":paySataStatistics.getRefundPrices();
                        // A refunded bill with no refundAmount still counts as a refund, but adds
                        // 0 to the refund total and nothing to its channel refund amount.
                        BigDecimal newPriceStr = new BigDecimal(pricesStr).add(Objects.isNull(payBill.getRefundAmount()) ? new BigDecimal("0") : payBill.getRefundAmount());
                        paySataStatistics.setRefundPrices(newPriceStr.toString());
                        //退款的渠道
                        if(WX.equals(payBill.getTradeChannel())){
                            if(Objects.nonNull(payBill.getRefundAmount())){
                                paySataStatistics.setWechatRefundPrice(paySataStatistics.getWechatRefundPrice() + Double.parseDouble(payBill.getRefundAmount().toString()));
                            }
                            paySataStatistics.setWechatRefundCount(paySataStatistics.getWechatRefundCount()+1);
                        }else if(Ali.equals(payBill.getTradeChannel())){
                            paySataStatistics.setAliRefundCount(paySataStatistics.getAliRefundCount()+1);
                            if(Objects.nonNull(payBill.getRefundAmount())){
                                paySataStatistics.setAliRefundPrice(paySataStatistics.getAliRefundPrice() + Double.parseDouble(payBill.getRefundAmount().toString()));
                            }
                        }else if(AGG.equals(payBill.getTradeChannel())){
                            paySataStatistics.setAggregationRefundCount(
                                paySataStatistics.getAggregationRefundCount()+1);
                            if(Objects.nonNull(payBill.getRefundAmount())){
                                paySataStatistics.setAggregationRefundPrice(paySataStatistics.getAggregationRefundPrice() + Double.parseDouble(payBill.getRefundAmount().toString()));
                            }
                        }

                    }
                });

            }

        });
        long end = System.currentTimeMillis();
        // Elapsed wall-clock milliseconds for the whole run over all applications.
        System.out.println("本次执行时间:"+(end-start));
    }

    /**
     * Returns the matching rows unchanged in result, plus totals over them. With no matching rows,
     * counts are "0", percentages are "0" and amounts are "0.00".
     */
    @Override
    public PayDataStatisticsResp queryDataStatistics(PayDataStatisticsReqVO payDataStatisticsReqVO) {
        QueryWrapper<PaySataStatistics> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("apply_code",payDataStatisticsReqVO.getApplyCode());
        // Both bounds are inclusive and are passed as the toString text of the request's start and
        // end values, compared against the stored data_time text.
        queryWrapper.between("data_time",payDataStatisticsReqVO.getStartTime().toString(),payDataStatisticsReqVO.getEndTime().toString());
        List<PaySataStatistics> paySataStatistics = paySataStatisticsMapper.selectList(queryWrapper);

        PayDataStatisticsResp payDataStatisticsResp = new PayDataStatisticsResp();
        payDataStatisticsResp.setResult(paySataStatistics);
        log.info("查询结果:"+paySataStatistics);
        // These AtomicReferences only serve as mutable boxes the forEach lambda can update; the
        // loop itself runs sequentially.
        AtomicReference<Integer> sumAWechatPayCount = new AtomicReference<>(0);
        AtomicReference<Integer> sumAWechatRefundCount = new AtomicReference<>(0);
        AtomicReference<Double> sumAWechatPayPrice = new AtomicReference<>(0d);
        AtomicReference<Double> sumAWechatRefundPrice = new AtomicReference<>(0d);

        AtomicReference<Integer> sumAliPayCount = new AtomicReference<>(0);
        AtomicReference<Integer> sumAliRefundCount = new AtomicReference<>(0);
        AtomicReference<Double> sumAliPayPrice = new AtomicReference<>(0d);
        AtomicReference<Double> sumAliRefundPrice = new AtomicReference<>(0d);


        AtomicReference<Integer> sumYlPayCount = new AtomicReference<>(0);
        AtomicReference<Integer> sumYlRefundCount = new AtomicReference<>(0);

        AtomicReference<Integer> sumAggregationPayCount = new AtomicReference<>(0);
        AtomicReference<Integer> sumAggregationRefundCount = new AtomicReference<>(0);

        AtomicReference<Double> aggregationPayPrice = new AtomicReference<>(0d);
        AtomicReference<Double> aggregationRefundPrice = new AtomicReference<>(0d);


        paySataStatistics.forEach(data->{
            sumAWechatPayCount.set(sumAWechatPayCount.get() + data.getWechatPayCount());
            sumAWechatRefundCount.set(sumAWechatRefundCount.get() + data.getWechatRefundCount());
            sumAWechatPayPrice.set(sumAWechatPayPrice.get() + data.getWechatPayPrice());
            sumAWechatRefundPrice.set(sumAWechatRefundPrice.get() + data.getWechatRefundPrice());

            sumAliPayCount.set(sumAliPayCount.get() + data.getAliPayCount());
            sumAliRefundCount.set(sumAliRefundCount.get() + data.getAliRefundCount());
            sumAliPayPrice.set(sumAliPayPrice.get() + data.getAliPayPrice());
            sumAliRefundPrice.set(sumAliRefundPrice.get() + data.getAliRefundPrice());

            sumYlPayCount.set(sumYlPayCount.get() + data.getYlPayCount());
            sumYlRefundCount.set(sumYlRefundCount.get() + data.getYlRefundCount());

            sumAggregationPayCount.set(sumAggregationPayCount.get() + data.getAggregationPayCount());
            sumAggregationRefundCount.set(sumAggregationRefundCount.get() + data.getAggregationRefundCount());

            aggregationPayPrice.set(aggregationPayPrice.get() + data.getAggregationPayPrice());
            aggregationRefundPrice.set(aggregationRefundPrice.get() + data.getAggregationRefundPrice());


        });
        // The percentage base adds the pay and refund counts of all four channel groups, including
        // Yl. Example: WeChat with 6 paid and 2 refunded plus Alipay with 2 paid gives cout 10, so
        // WeChat gets 80.00 and Alipay 20.00.
        int cout = sumAWechatPayCount.get()+sumAWechatRefundCount.get()+sumAliPayCount.get()
                +sumAliRefundCount.get()+sumYlPayCount.get()+sumYlRefundCount.get()+sumAggregationPayCount.get()+sumAggregationRefundCount.get();
        // Pattern #0.00 keeps at least one integer digit and exactly two decimals, so 0.5 formats
        // as "0.50" and zero as "0.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        String condition = ".00";
        // Percentages are computed only when cout is positive; otherwise they are reported as 0.
        if(cout>0){

            String str = df.format(((double) (sumAWechatPayCount.get()+sumAWechatRefundCount.get()) / cout) * 100);
            String str1 = df.format(((double) (sumAliPayCount.get()+sumAliRefundCount.get()) / cout) * 100);
            String str2 = df.format(((double) (sumYlPayCount.get()+sumYlRefundCount.get()) / cout) * 100);
            String str3 = df.format(((double) (sumAggregationPayCount.get()+sumAggregationRefundCount.get())  / cout) * 100);
            payDataStatisticsResp.setWechatPercentage(!str.equals(condition) ? str : "0");
            payDataStatisticsResp.setYlPercentage(!str2.equals(condition) ? str2 : "0");
            payDataStatisticsResp.setAliPercentage(!str1.equals(condition) ? str1 : "0");
            payDataStatisticsResp.setAggregationPercentage(!str3.equals(condition) ? str3 : "0");

        } else {
            payDataStatisticsResp.setWechatPercentage("0");
            payDataStatisticsResp.setYlPercentage("0");
            payDataStatisticsResp.setAliPercentage("0");
            payDataStatisticsResp.setAggregationPercentage("0");
        }

        // Counts are sent as plain integer strings, unlike the amounts below, which go through the
        // two-decimal format.
        payDataStatisticsResp.setWechatSumPayNum(sumAWechatPayCount.get().toString());
        payDataStatisticsResp.setAliSumPayNum(sumAliPayCount.get().toString());
        payDataStatisticsResp.setYlSumPayNum(sumYlPayCount.get().toString());
        payDataStatisticsResp.setAggregationSumNum(sumAggregationPayCount.get().toString());

        String condition1 = df.format(sumAWechatPayPrice.get());
        String condition2 = df.format(sumAliPayPrice.get());
        String condition3 = df.format(aggregationPayPrice.get());
        payDataStatisticsResp.setWechatSumPayPrices(!condition1.equals(condition) ? condition1 : "0");
        payDataStatisticsResp.setAliSumPayPrices(!condition2.equals(condition) ? condition2 : "0");
        payDataStatisticsResp.setAggregationSumPayPrices(!condition3.equals(condition) ? condition3 : "0");


        // Refund amounts use the same two-decimal format as pay amounts, and there is no Yl refund
        // amount.
        String condition01 = df.format(sumAWechatRefundPrice.get());
        String condition02 = df.format(sumAliRefundPrice.get());
        String condition03 = df.format(aggregationRefundPrice.get());
        payDataStatisticsResp.setWechatSumRefundPrices(!condition01.equals(condition) ? condition01 : "0");
        payDataStatisticsResp.setAliSumRefundPrices(!condition02.equals(condition) ? condition02 : "0");
        payDataStatisticsResp.setAggregationSumRefundPrices(!condition03.equals(condition) ? condition03 : "0");

        payDataStatisticsResp.setWechatSumRefundNum(sumAWechatRefundCount.get().toString());
        payDataStatisticsResp.setAliSumRefundNum(sumAliRefundCount.get().toString());
        payDataStatisticsResp.setAggregationSumRefundNum(sumAggregationRefundCount.get().toString());
        return payDataStatisticsResp;
    }
}
