package com.ym.tlifang.service.file;

import com.ym.tlifang.model.sys.QiNiuModel;

/**
 * The public methods of QiNiuServiceImpl, as its Dubbo callers see them.
 */
public interface QiNiuService {

    QiNiuModel getQiNiuModel();
}
