package com.tormeria.aggregation.payment.common.vo.transfer;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 证书上传结果：文件名和证书内容
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CrtUploadResp {

  /**
   * 证书文件名
   */
  private String name;

  /**
   * 证书内容
   */
  private String content;

}
