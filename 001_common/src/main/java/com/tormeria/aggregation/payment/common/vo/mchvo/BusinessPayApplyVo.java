/*
 * Turns a PayApply model into a flat view of its name, code, key, id and type, either singly or
 * for a whole list in order; a null model gives an empty view, not null.
 */
package com.tormeria.aggregation.payment.common.vo.mchvo;

import com.tormeria.aggregation.payment.common.model.PayApply;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import org.springframework.beans.BeanUtils;

@Data
public class BusinessPayApplyVo {

    private String applyName;

    private String applyCode;

    private String applyKey;

    private String applyId;

    private String applyType;

    public static BusinessPayApplyVo convert(PayApply payApply) {
        BusinessPayApplyVo vo = new BusinessPayApplyVo();
        if (Objects.isNull(payApply)) {
            return vo;
        }
        // Copies by matching property name and assignable type, so PayApply properties with no
        // same-named field here are skipped and unmatched fields stay null.
        BeanUtils.copyProperties(payApply, vo);
        return vo;
    }

    public static List<BusinessPayApplyVo> convert(List<PayApply> list) {
        if (list.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<BusinessPayApplyVo> res = new ArrayList<>(list.size());
        list.forEach(e -> res.add(convert(e)));
        return res;
    }
}
