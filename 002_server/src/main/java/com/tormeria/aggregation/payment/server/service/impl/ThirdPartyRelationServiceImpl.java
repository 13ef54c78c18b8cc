/*
 * Stores third-party platform application relations, and saving one also creates the matching
 * profit-sharing bind for the applicant. Save and update both copy the incoming VO into a
 * ThirdPartyRelation by matching property names, then write it through ThirdPartyRelationMapper.
 * The bind record takes the applicant's hyUid as main merchant, the apply channel as channel and
 * the login number as merchant name.
 */
package com.tormeria.aggregation.payment.server.service.impl;

import com.tormeria.aggregation.payment.common.model.ProfitSharingBind;
import com.tormeria.aggregation.payment.common.model.ThirdPartyRelation;
import com.tormeria.aggregation.payment.common.vo.ThirdPartyRelationVO;
import com.tormeria.aggregation.payment.server.mapper.ProfitSharingBindMapper;
import com.tormeria.aggregation.payment.server.mapper.ThirdPartyRelationMapper;
import com.tormeria.aggregation.payment.server.service.ThirdPartyRelationService;
import com.tormeria.aggregation.payment.server.utils.Md5Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 第三方平台申请关系
 */
@Service
public class ThirdPartyRelationServiceImpl implements ThirdPartyRelationService {
  private static final Logger log = LoggerFactory.getLogger(ThirdPartyRelationServiceImpl.class);

  @Autowired
  private ThirdPartyRelationMapper relationMapper;

  @Autowired
  private ProfitSharingBindMapper bindMapper;


  @Override
  public ThirdPartyRelation getRelationInfoByApplyCode(String applyCode) {
    ThirdPartyRelation infoByApplyCode = relationMapper.getRelationInfoByApplyCode(applyCode);
    return infoByApplyCode;
  }

  @Override
  public int save(ThirdPartyRelationVO partyRelationVO) {

    ThirdPartyRelation partyRelation = new ThirdPartyRelation();
    BeanUtils.copyProperties(partyRelationVO,partyRelation);
    // The returned count reflects only this relation insert. The bind insert below does not affect
    // it.
    int insertSelective = relationMapper.insertSelective(partyRelation);
    //新增分账绑定关系
    ProfitSharingBind profitSharingBind = new ProfitSharingBind();
    String hyUid = partyRelationVO.getHyUid();
    profitSharingBind.setMainMerchant(hyUid);
    profitSharingBind.setChannel(partyRelationVO.getApplyChannel());
    profitSharingBind.setMainMerchantName(partyRelationVO.getHyLoginNumber());
    // The bind code is hashed from hyUid with the same Md5Utils.get12Char that
    // ProfitSharingBindServiceImpl.save uses, but no parent code is set here.
    profitSharingBind.setBindCode(Md5Utils.get12Char(hyUid));
    bindMapper.insertSelective(profitSharingBind);

    return insertSelective;
  }

  @Override
  public int update(ThirdPartyRelationVO partyRelationVO) {
    ThirdPartyRelation relation = new ThirdPartyRelation();
    BeanUtils.copyProperties(partyRelationVO,relation);
    int keySelective = relationMapper.updateByPrimaryKeySelective(relation);
    return keySelective;
  }
}
