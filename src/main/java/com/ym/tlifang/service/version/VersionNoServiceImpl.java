/*
 * Looks up the newest active, not-deleted version record for a platform type and returns it
 * wrapped in a ResultModel, putting the Chinese update message in place of the default one when
 * the language is CN. Only the strings "1" and "2" select a record, and both go through the same
 * query and language step; every other value returns a parameter error.
 */
package com.ym.tlifang.service.version;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.version.VersionNoDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.version.VersionNo;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Service(interfaceClass = VersionNoService.class)
public class VersionNoServiceImpl extends AbstractBaseService<VersionNo, VersionNoDao> implements VersionNoService {

    @Override
    @Transactional(readOnly = true)
    public ResultModel findLastVerionNo(String type, String language) {
        try {
            // 只接受平台类型 1 和 2
            int platformType = Integer.parseInt(type);
            VersionNo version = null;
            if ("1".equals(type)) {
                version = dao.findFirstByTypeAndStateTrueAndDelFlagFalseOrderByIdDesc(platformType);
                if (version != null && Constants.LanguageType.CN.getName().equals(language)) {
                    version.setUpdateMsg(version.getZhUpdateMsg());
                }
                // A missing record is still returned as success, with a null payload.
                return ResultModel.suc(version, language);
            } else if ("2".equals(type)) {
                version = dao.findFirstByTypeAndStateTrueAndDelFlagFalseOrderByIdDesc(platformType);
                if (version != null && Constants.LanguageType.CN.getName().equals(language)) {
                    version.setUpdateMsg(version.getZhUpdateMsg());
                }
                return ResultModel.suc(version, language);
            }
        } catch (NumberFormatException e) {
        }
        return ResultModel.error(ResultStatus.PARAM_ERROR, language);
    }

}
