/*
 * Returns bill rows for a date range and a list of apply codes. The one method passes all three
 * arguments unchanged to ChannelBillMapper's business-list query and wraps the resulting rows in a
 * success response.
 */
package com.tormeria.aggregation.payment.server.service.business;

import com.tormeria.aggregation.payment.common.vo.business.BusinessBillVO;
import com.tormeria.aggregation.payment.server.mapper.ChannelBillMapper;
import com.tormeria.framework.response.BaseResponse;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BusinessBillServiceImpl implements BusinessBillService {
    private static final Logger log = LoggerFactory.getLogger(BusinessBillServiceImpl.class);

    @Resource
    private ChannelBillMapper channelBillMapper;

    @Override
    public BaseResponse getBillsByDate(String beginDate, List<String> applyCodeList,String endDate) {
        List<BusinessBillVO> businessBillVOS = channelBillMapper.selectBusinessListByApplyCode(beginDate, applyCodeList,endDate);
        // Whatever the mapper returns, including an empty list, is wrapped as a success, since
        // this method has no failure branch.
        return BaseResponse.success(businessBillVOS);
    }

}
