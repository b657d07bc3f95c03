/*
 * Gives clients what they need to upload to QiNiu storage: an upload token for the configured
 * bucket name, plus the base URL and that name.
 */
package com.ym.tlifang.service.file;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.model.sys.QiNiuModel;
import com.ym.tlifang.util.QiNiuUtil;
import com.ym.tlifang.util.qiniu.QiNiuConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = QiNiuService.class, timeout = 30000, retries = -1)
public class QiNiuServiceImpl implements QiNiuService {

    @Autowired
    private QiNiuConfig qiNiuConfig;

    /**
     * A new token is requested on every call and nothing is cached.
     */
    public QiNiuModel getQiNiuModel() {
        return new QiNiuModel(QiNiuUtil.getUpToken(qiNiuConfig.getName()),
                qiNiuConfig.getBaseUrl(), qiNiuConfig.getName());
    }
}
