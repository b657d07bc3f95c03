/*
 * Declares saving apply form values, finding one by apply and field id, listing an apply's values
 * of one field type as strings, picking apply ids for a user, company, sign and begin–end range,
 * and counting by apply ids.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalUserApplyForm;
import java.util.List;

/**
 * The public methods of ApprovalUserApplyFormServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalUserApplyFormService {

    ApprovalUserApplyForm save(ApprovalUserApplyForm approvalUserApplyForm);

    ApprovalUserApplyForm findByApplyIdAndFieldId(Long applyId, Long fieldId);

    List<String> findByApplyId(Long applyId, String fieldType);

    List<Long> getApplyIds(Long userId, Long companyId, String sign, String begin, String end);

    Integer countByApplyIds(List applyIds);
}
