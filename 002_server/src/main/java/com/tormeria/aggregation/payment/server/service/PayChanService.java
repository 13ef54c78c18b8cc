package com.tormeria.aggregation.payment.server.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.vo.chanvo.RequestChanVo;

import java.util.List;

/**
 * 支付渠道
 */
public interface PayChanService {

    /**
     * save
     *
     * @param requestChanVo
     */
    void save(RequestChanVo requestChanVo);

    /**
     * update
     *
     * @param payChan
     */
    void update(PayChan payChan);

    /**
     * get
     *
     * @param id
     * @return
     */
    PayChan getById(Long id);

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
     * @param pageNum
     * @param pageSize
     * @return
     */
    IPage<PayChan> getPage(int pageNum, int pageSize);

    /**
     * 根据渠道编码查询
     *
     * @param code
     * @return
     */
    PayChan getByCode(String code);

    /**
     * 校验渠道名称是否重复
     *
     * @param id
     * @param name
     * @return
     */
    Boolean checkChanName(Long id, String name);

    /**
     * 校验渠道编码是否重复
     *
     * @param id
     * @param code
     * @return
     */
    Boolean checkChanCode(Long id, String code);

    /**
     * 查询所有渠道
     *
     * @return
     */
    List<PayChan> getAllPayChan();
}
