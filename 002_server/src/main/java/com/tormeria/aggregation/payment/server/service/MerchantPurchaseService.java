package com.tormeria.aggregation.payment.server.service;

import com.github.binarywang.wxpay.bean.applyment.enums.ApplymentStateEnum;
import com.tormeria.aggregation.payment.common.vo.CountVO;
import com.tormeria.aggregation.payment.common.vo.GoodsVO;
import com.tormeria.aggregation.payment.common.vo.ListVO;
import com.tormeria.aggregation.payment.common.vo.MerchantPurchaseVO;
import com.tormeria.aggregation.payment.common.vo.QualificationsVO;
import com.tormeria.aggregation.payment.common.vo.QueryVO;
import com.tormeria.framework.page.PageResult;

import java.util.List;

/**
 * 微信特约商户进件
 */
public interface MerchantPurchaseService {

    /**
     * 进件列表分页查询
     *
     * @param listVO
     * @return
     */
    PageResult<ListVO> listQuery(ListVO listVO);

    /**
     * 进件状态统计
     *
     * @return
     */
    List<CountVO> countList();

    /**
     * 写入特约商户号
     *
     * @param subMchid
     * @param uuid
     */
    void fixList(String subMchid, String uuid);

    /**
     * 写入申请单号和状态
     *
     * @param applymentId
     * @param status
     * @param uuid
     */
    void fix(String applymentId, int status, String uuid);

    /**
     * 更新申请单状态
     *
     * @param applymentState
     * @param uuid
     * @param subMchid
     */
    void updateStatus(ApplymentStateEnum applymentState, String uuid, String subMchid);

    /**
     * 开户银行查询
     *
     * @return
     */
    List<String> accountTypeQuery();

    /**
     * 其他银行查询
     *
     * @return
     */
    List<String> otherBank();

    /**
     * 售卖商品查询
     *
     * @return
     */
    List<GoodsVO> selectGoods();

    /**
     * 特殊资质查询
     *
     * @param settlementRulesId
     * @return
     */
    List<QualificationsVO> settlementRulesIdQuery(String settlementRulesId);

    /**
     * 按主体类型查询
     *
     * @param subjectType
     * @return
     */
    List<QueryVO> queryBySubjectType(String subjectType);

    /**
     * 开户支行查询
     *
     * @param city
     * @param bankName
     * @return
     */
    List<String> provinceCityQuery(String city, String bankName);

    /**
     * 保存草稿
     *
     * @param merchantPurchaseVO
     * @param uuid
     */
    void insertDraft(MerchantPurchaseVO merchantPurchaseVO, String uuid);

    /**
     * 查看草稿
     *
     * @param uuid
     * @return
     */
    MerchantPurchaseVO showDraft(String uuid);

    /**
     * 删除草稿
     *
     * @param uuid
     * @param type
     */
    void deleteDraft(String uuid, String type);
}
