package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayCallback;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestCallBackVo;
import com.tormeria.aggregation.payment.common.vo.paycallbackvo.RequestPagePayCallBackVo;

/**
 * 业务服务回调配置
 */
public interface PayCallbackService {

    /**
     * save
     *
     * @param payCallbackVo
     */
    void save(RequestCallBackVo payCallbackVo);

    /**
     * update
     *
     * @param payCallback
     */
    void update(PayCallback payCallback);

    /**
     * get
     *
     * @param id
     * @return
     */
    PayCallback getById(Long id);

    /**
     * 根据id删除
     *
     * @param id
     * @return
     */
    int delete(Long id);

    /**
     * 分页查询
     *
     * @param requestPagePayCallBackVo
     * @return
     */
    IPage<PayCallback> getPage(RequestPagePayCallBackVo requestPagePayCallBackVo);

    /**
     * 根据商户号和业务编码查询
     *
     * @param mchCode
     * @param serviceCode
     * @return
     */
    PayCallback getByServiceCodeAndMchCode(String mchCode, String serviceCode);

    /**
     * 校验业务编码是否重复
     *
     * @param id
     * @param mchCode
     * @param serviceCode
     * @return
     */
    Boolean checkServiceCode(Long id, String mchCode, String serviceCode);
}
