/*
 * Stores and looks up template forms through the inherited dao, exposed as a Dubbo service with a
 * 30-second timeout. addForm runs three dao updates for one template and folds their row counts
 * into a single success flag.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplateForm;
import com.ym.tlifang.dao.approval.ApprovalTemplateFormDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateFormService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateFormServiceImpl extends AbstractBaseService<ApprovalTemplateForm, ApprovalTemplateFormDao> implements ApprovalTemplateFormService {


    @Override
    public ApprovalTemplateForm save(ApprovalTemplateForm approvalTemplateForm){
        return super.save(approvalTemplateForm);

    }

    public List<Long> findIdsByTemplateId(Long templateId) {
        return dao.findTemplateFormIdByTemplateId(templateId);
    }

    public ApprovalTemplateForm findById(Long templateFormId) {
        return dao.findByIdAndDelFlagFalse(templateFormId);
    }

    public List<ApprovalTemplateForm> findListByTemplateId(Long templateId) {
        return dao.findByTemplateIdAndDelFlagFalse(templateId);
    }

    /**
     * The three dao calls run in order: Starting, Ending, then hours. The result is 1 when every
     * count is zero or more, so counts 0, 2, 1 give 1. It is 0 only when a count is negative.
     */
    public int addForm(Long templateId) {
        int startRows = dao.Starting(templateId);
        int endRows = dao.Ending(templateId);
        int hourRows = dao.hours(templateId);
        if(startRows >= 0 && endRows >= 0 && hourRows >= 0){
            return 1;
        }else{
            return 0;
        }
    }

}
