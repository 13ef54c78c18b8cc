package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestMchVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestPageMchVo;

import java.util.List;

/**
 * 支付商户
 */
public interface PayMchService {

    /**
     * save
     *
     * @param mchVo
     */
    void save(RequestMchVo mchVo);

    /**
     * update
     *
     * @param payMch
     */
    void update(PayMch payMch);

    /**
     * 根据id获取商户
     *
     * @param id
     * @return
     */
    PayMch getById(Long id);

    /**
     * 根据id删除商户
     *
     * @param id
     * @return
     */
    int delete(Long id);

    /**
     * 分页获取支付商户
     *
     * @param pageVo
     * @return
     */
    IPage<PayMch> getPage(RequestPageMchVo pageVo);


    /**
     * 根据商户码查询商户
     * @return
     */
    PayMch getByCode(String code);

    /**
     * 验证商户名称是否存在
     * @param mchName
     * @return
     */
    PayMch checkMchName(String mchName);

    /**
     * 验证商户码是否存在
     * @param mchCode
     * @return
     */
    PayMch checkMchCode(String mchCode);

    /**
     * 修改商户时名称是否重复
     * @param id
     * @param name
     * @return
     */
    Boolean updateCheckName(Long id, String name);

    /**
     * 修改商户商户码时是否重复
     * @param id
     * @param mchCode
     * @return
     */
    Boolean updateCheckCode(Long id, String mchCode);

    /**
     * 查询商户码集合
     * @return
     */
    List<PayMch> getAllPayMch();

    /**
     * 根据申请码查询商户信息
     * @return
     */
    PayMch getByApplyCode(String applyCode);

}
