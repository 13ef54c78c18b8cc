/*
 * Manages merchants through PayMchMapper and resolves a merchant from an application code.
 * Resolution first asks the merchant mapper directly, then falls back to the application record
 * and its merchant link, and throws when neither path finds a merchant. Name and code checks count
 * only merchants with status 1. The update checks let a record keep its own name or code.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.BaseEntity;
import com.tormeria.aggregation.payment.common.model.PayApply;
import com.tormeria.aggregation.payment.common.model.PayMch;
import com.tormeria.aggregation.payment.common.model.PayMchAppLink;
import com.tormeria.aggregation.payment.common.vo.mchvo.MchPageVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestMchVo;
import com.tormeria.aggregation.payment.common.vo.mchvo.RequestPageMchVo;
import com.tormeria.aggregation.payment.server.mapper.PayApplyMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchAppLinkMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchMapper;
import com.tormeria.aggregation.payment.server.service.PayMchService;
import com.tormeria.aggregation.payment.server.utils.StringUtil;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @projectName: aggregation-service
 * @description: 商户服务实现类
 **/
@Service
public class PayMchServiceImpl implements PayMchService {

    private static final Logger log = LoggerFactory.getLogger(PayMchServiceImpl.class);
    @Autowired
    private PayMchMapper payMchMapper;

    @Autowired
    private PayApplyMapper payApplyMapper;

    @Autowired
    private PayMchAppLinkMapper payMchAppLinkMapper;

    @Override
    public void save(RequestMchVo requestMchVo) {
        PayMch payMch = new PayMch();
        // Fields are copied by matching name and type, and anything the request lacks stays null
        // in the inserted row.
        BeanUtils.copyProperties(requestMchVo,payMch);
        payMchMapper.insert(payMch);
    }

    @Override
    public void update(PayMch payMch) {
        payMchMapper.updateById(payMch);
    }

    @Override
    public PayMch getById(Long id) {
        return payMchMapper.selectById(id);
    }

    @Override
    public int delete(Long id) {
        PayMch payMch = new PayMch();
        payMch.setId(id);
        payMch.setStatus(0);
        // Deletion goes by id alone, and the returned count is 0 when no merchant had that id.
        int count = payMchMapper.deleteById(id);
        return count;
    }

    @Override
    public IPage<PayMch> getPage(RequestPageMchVo requestPageMchVo) {
        PayMch payMchWrapper = new PayMch();
        MchPageVo mchPageVo = requestPageMchVo.getMchPageVo();
        QueryWrapper<PayMch> wrapper = new QueryWrapper<>();
        // The optional filter adds a LIKE on name when the name is non-empty and sets status on
        // the entity, so a null status leaves status unfiltered.
        if(null != mchPageVo){
            if(StringUtil.isNotEmpty(mchPageVo.getName())){
                wrapper.like("name",mchPageVo.getName());
            }
            payMchWrapper.setStatus(mchPageVo.getStatus());
        }
        // Non-null entity fields become equality conditions, and with no filter the entity is
        // empty and every merchant is paged.
        wrapper.setEntity(payMchWrapper);
        if(null != mchPageVo){
            wrapper.like(StringUtil.isNotEmpty(mchPageVo.getName()),"name",mchPageVo.getName());
        }
        // Paging numbers come straight from the request and are passed to MyBatis-Plus Page
        // unchanged.
        return payMchMapper.selectPage(new Page<>(requestPageMchVo.getPageNum(),requestPageMchVo.getPageSize()),wrapper);
    }

    @Override
    public PayMch getByCode(String code) {
        // The code is treated as an application code, so this throws IllegalArgumentException on
        // the same inputs as getByApplyCode.
        return this.getByApplyCode(code);
    }



    @Override
    public PayMch checkMchName(String name) {

        // Only the code column is selected, so the result serves as a presence check, and null
        // means no active merchant holds the name.
        return payMchMapper.selectOne(new LambdaQueryWrapper<PayMch>()
                .select(PayMch::getCode)
                .eq(PayMch::getName,name)
                .eq(PayMch::getStatus,1)
        );
    }

    @Override
    public PayMch checkMchCode(String code) {
        return payMchMapper.selectOne(new LambdaQueryWrapper<PayMch>()
                .select(PayMch::getCode)
                .eq(PayMch::getCode,code)
                .eq(PayMch::getStatus,1)
        );
    }

    @Override
    public Boolean updateCheckName(Long id, String name) {
        // The id column is selected as well because the result is compared by id below.
        PayMch payMch = payMchMapper.selectOne(new LambdaQueryWrapper<PayMch>()
                .select(PayMch::getName, BaseEntity::getId)
                .eq(PayMch::getName,name)
                .eq(PayMch::getStatus,1)
        );
        if(null != payMch){
            // The id must not be null here, because it is the receiver of equals. A name held by
            // id 3 gives true for id 3 and false for id 4.
            if(!id.equals(payMch.getId())){
                return false;
            }
        }
        return true;
    }

    @Override
    public Boolean updateCheckCode(Long id, String code) {
        PayMch payMch = payMchMapper.selectOne(new LambdaQueryWrapper<PayMch>()
                .select(PayMch::getCode, BaseEntity::getId)
                .eq(PayMch::getCode,code)
                .eq(PayMch::getStatus,1)
        );
        if(null != payMch){
            // Same rule as the name check: a code held by another active merchant returns false,
            // and a code that is unused or held by the same id returns true.
            if(!id.equals(payMch.getId())){
                return false;
            }
        }
        return true;
    }

    @Override
    public List<PayMch> getAllPayMch() {
        PayMch payMchWrapper = new PayMch();
        payMchWrapper.setStatus(1);
        // The entity wrapper gives status = 1, so only active merchants are listed.
        QueryWrapper<PayMch> wrapper = new QueryWrapper<>(payMchWrapper);
        return payMchMapper.selectList(wrapper);
    }

    /**
     * 根据应用编号获取商户信息
     * @param applyCode
     * @return
     */
    @Override
    public PayMch getByApplyCode(String applyCode) {
        // A direct lookup is tried first, and the link tables are read only when it finds nothing.
        PayMch payMch = payMchMapper.selectPayMchByApplyCode(applyCode);
        if(payMch == null){
            PayApply payApply = payApplyMapper.getByApplyCode(applyCode);
            // An unknown application code fails here with IllegalArgumentException, which also
            // keeps payApply non-null for the next line.
            Optional.ofNullable(payApply).orElseThrow(()->new IllegalArgumentException("应用编码无效请检查。applyCode="+applyCode));

            PayMchAppLink payMchAppLink = payMchAppLinkMapper.selectOneByApplyId(payApply.getId());
            // A missing link leaves payMch null, and the check below then throws the same
            // exception as for an unknown code.
            payMch = payMchAppLink == null ? null : payMchMapper.selectById(payMchAppLink.getPayMchId());
        }

        Optional.ofNullable(payMch).orElseThrow(()->new IllegalArgumentException("应用编码无效请检查。applyCode="+applyCode));
        return payMch;
    }

}
