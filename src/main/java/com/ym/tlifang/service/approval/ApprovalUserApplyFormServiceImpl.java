/*
 * Stores and queries the field values a user fills in on an approval application, through the
 * inherited dao, exposed as a Dubbo service with a 30-second timeout. getApplyIds turns raw query
 * results into Long application ids.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalUserApplyForm;
import com.ym.tlifang.dao.approval.ApprovalUserApplyFormDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalUserApplyFormService.class,timeout = 30000,retries = -1)
public class ApprovalUserApplyFormServiceImpl extends AbstractBaseService<ApprovalUserApplyForm, ApprovalUserApplyFormDao> implements ApprovalUserApplyFormService {


    @Override
    public ApprovalUserApplyForm save(ApprovalUserApplyForm approvalUserApplyForm){
        return super.save(approvalUserApplyForm);

    }

    /**
     * Finds one field value by application and field id and skips deleted rows.
     */
    public ApprovalUserApplyForm findByApplyIdAndFieldId(Long applyId, Long fieldId) {
        return dao.findByApplyIdAndFieldIdAndDelFlagFalse(applyId,fieldId);
    }


    @Override
    public List<String> findByApplyId(Long applyId, String fieldType) {
        return dao.findByApplyId(applyId, fieldType);
    }

    @Override
    public List<Long> getApplyIds(Long userId, Long companyId, String sign, String begin, String end) {
        // The dao result is looped over directly, so it must not be null. An empty result gives an
        // empty list.
        List<Object> objects = dao.findByParams(userId,companyId,sign,begin,end);
        List<Long> data = new ArrayList<>();
        for(Object obj:objects){
            // Each value is converted through its text form, so a numeric 42 becomes "42" and then
            // 42L. Text that is not a number throws NumberFormatException.
            data.add(Long.valueOf(obj.toString()));
        }
        return data;
    }

    @Override
    public Integer countByApplyIds(List applyIds) {
        return dao.countByApplyIds(applyIds);
    }

}
