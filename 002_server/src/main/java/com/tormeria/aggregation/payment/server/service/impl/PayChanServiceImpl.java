/*
 * Stores and reads payment channels through PayChanMapper, copying request objects into PayChan
 * entities before insert. Lookups by code count only channels with status 1, while lookups by name
 * ignore status. The two check methods decide whether a name or code is free: with a null id they
 * act as a create check, and with an id they act as an edit check that lets the record keep its
 * own value.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.tormeria.aggregation.payment.common.model.PayChan;
import com.tormeria.aggregation.payment.common.vo.chanvo.RequestChanVo;
import com.tormeria.aggregation.payment.server.mapper.PayChanMapper;
import com.tormeria.aggregation.payment.server.service.PayChanService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @projectName: aggregation-service
 * @description: 渠道服务实现类
 **/
@Service
public class PayChanServiceImpl implements PayChanService {

    private static final Logger log = LoggerFactory.getLogger(PayChanServiceImpl.class);

    @Autowired
    private PayChanMapper payChanMapper;

    @Override
    public void save(RequestChanVo requestChanVo) {
        PayChan payChan = new PayChan();
        // Properties are copied by matching name and type, so any PayChan field with no
        // counterpart in the request stays null in the inserted row.
        BeanUtils.copyProperties(requestChanVo,payChan);
        payChanMapper.insert(payChan);

    }

    @Override
    public void update(PayChan payChan) {
        payChanMapper.updateById(payChan);
    }

    @Override
    public PayChan getById(Long id) {
        return payChanMapper.selectById(id);
    }

    @Override
    public int delete(Long id) {
        PayChan payChan = new PayChan();
        payChan.setStatus(-1);
        payChan.setId(id);
        // The row is removed by id, and the mapper's affected-row count is returned, so 0 means no
        // channel had that id.
        return payChanMapper.deleteById(id);
    }

    @Override
    public IPage<PayChan> getPage(int pageNum, int pageSize) {
        // A null wrapper applies no condition, so the page covers every channel whatever its
        // status.
        return payChanMapper.selectPage(new Page<>(pageNum,pageSize),null);
    }

    @Override
    public PayChan getByCode(String code) {
        PayChan wrapperPayChan = new PayChan();
        wrapperPayChan.setCode(code);
        wrapperPayChan.setStatus(1);
        // A wrapper built from an entity turns each non-null field into an equality test, giving
        // code = ? and status = 1 here.
        QueryWrapper<PayChan> wrapper = new QueryWrapper<>(wrapperPayChan);
        return payChanMapper.selectOne(wrapper);
    }


    @Override
    public Boolean checkChanName(Long id, String name) {
        PayChan wrapperPayChan = new PayChan();
        wrapperPayChan.setName(name);
        QueryWrapper<PayChan> wrapper = new QueryWrapper<>();
        // Only the name is set on the entity, so a channel of any status can block the name.
        wrapper.setEntity(wrapperPayChan);
        PayChan payChan = payChanMapper.selectOne(wrapper);
        // With no id this is a create check, and the name is free only when no channel holds it.
        if(null == id){
            if (null == payChan) {
                return true;
            }
            return false;
        }else {
            if(null != payChan){
                // On edit, a match is a conflict only when it belongs to another record, for
                // example name held by id 7 while editing id 5 gives false, and held by id 5 gives
                // true.
                if(!payChan.getId().equals(id)){
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public Boolean checkChanCode(Long id, String code) {
        // getByCode only sees status 1 channels, so a code held only by inactive channels counts
        // as free.
        PayChan payChan = getByCode(code);
        if(null == id){
            if (null == payChan) {
                return true;
            }
            return false;
        }else {
            if(null != payChan){
                if(!payChan.getId().equals(id)){
                    return false;
                }
            }
            return true;
        }
    }


    @Override
    public List<PayChan> getAllPayChan() {
        // Passing null lists every channel with no filter.
        return payChanMapper.selectList(null);
    }
}
