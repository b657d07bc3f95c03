/*
 * Declares saving approval templates and reading them by id (two id variants plus findByOne), by
 * company, by company and state, by company, state and sign, or by mongodbId; seeding a company's
 * initial templates for a language type; and listing ids of one type.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplate;
import java.util.List;

/**
 * The public methods of ApprovalTemplateServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateService {

    ApprovalTemplate save(ApprovalTemplate approvalTemplate);

    ApprovalTemplate findById(Long templateId);

    ApprovalTemplate findByIdNotDelFlag(Long templateId);

    ApprovalTemplate findByOne(Long templateId);

    List<ApprovalTemplate> findByCompanyId(Long companyId);

    List<ApprovalTemplate> findByCompanyIdAndState(Long companyId,String state);

    void saveInitTemplate(Long companyId,String languageType);

    ApprovalTemplate findByMongodbId(String mongodbId);

    ApprovalTemplate findByCompanyIdAndStateAndSign(Long companyId, String state, String sign);

    List<Long> findByTypeAndDelFlagFalse(String type);
}
