/*
 * Stores and looks up the form type entries that belong to a template form, through the inherited
 * dao, exposed as a Dubbo service with a 30-second timeout. The list and single-entry reads skip
 * rows whose delete flag is set.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplateFormType;
import com.ym.tlifang.dao.approval.ApprovalTemplateFormTypeDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateFormTypeService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateFormTypeServiceImpl extends AbstractBaseService<ApprovalTemplateFormType, ApprovalTemplateFormTypeDao> implements ApprovalTemplateFormTypeService {


    @Override
    public ApprovalTemplateFormType save(ApprovalTemplateFormType approvalTemplateFormType){
        return super.save(approvalTemplateFormType);

    }

    public List<ApprovalTemplateFormType> findListByTemplateFormId(Long templateFormId) {
        return dao.findByTemplateFormIdAndDelFlagFalse(templateFormId);
    }

    /**
     * Returns only the ids of the entries for the given form, for callers that do not need whole
     * entities.
     */
    public List<Long> findIdsByTemplateFormId(Long templateFormId) {
        return dao.findIdsByTemplateFormId(templateFormId);
    }

    public ApprovalTemplateFormType findById(Long templateFormTypeId) {
        return dao.findByIdAndDelFlagFalse(templateFormTypeId);
    }

}
