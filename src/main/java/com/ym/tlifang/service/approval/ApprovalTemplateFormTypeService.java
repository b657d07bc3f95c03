package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplateFormType;
import java.util.List;

/**
 * The public methods of ApprovalTemplateFormTypeServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateFormTypeService {

    ApprovalTemplateFormType save(ApprovalTemplateFormType approvalTemplateFormType);

    List<ApprovalTemplateFormType> findListByTemplateFormId(Long templateFormId);

    List<Long> findIdsByTemplateFormId(Long templateFormId);

    ApprovalTemplateFormType findById(Long templateFormTypeId);
}
