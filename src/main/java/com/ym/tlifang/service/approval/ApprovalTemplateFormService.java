package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplateForm;
import java.util.List;

/**
 * The public methods of ApprovalTemplateFormServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateFormService {

    ApprovalTemplateForm save(ApprovalTemplateForm approvalTemplateForm);

    List<Long> findIdsByTemplateId(Long templateId);

    ApprovalTemplateForm findById(Long templateFormId);

    List<ApprovalTemplateForm> findListByTemplateId(Long templateId);

    int addForm(Long templateId);
}
