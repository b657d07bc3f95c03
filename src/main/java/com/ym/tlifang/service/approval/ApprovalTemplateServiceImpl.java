/*
 * Manages approval templates through the inherited dao and exposes them as a Dubbo service with a
 * 30-second timeout. Most methods pass straight to the dao, some of them filtering on the delete
 * flag. saveInitTemplate gives a company its own copies of every template that has no company and
 * is not deleted. It uses the form service and the form type service so that each copied form and
 * form type points at the new parent ids.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.approval.ApprovalTemplateForm;
import com.ym.tlifang.approval.ApprovalTemplateFormType;
import com.ym.tlifang.dao.approval.ApprovalTemplateDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.util.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateServiceImpl extends AbstractBaseService<ApprovalTemplate, ApprovalTemplateDao> implements ApprovalTemplateService {

    /**
     * Used by saveInitTemplate to save the copied forms.
     */
    @Autowired
    private ApprovalTemplateFormService approvalTemplateFormService;

    /**
     * Used by saveInitTemplate to save the copied form types under their new form ids.
     */
    @Autowired
    private ApprovalTemplateFormTypeService approvalTemplateFormTypeService;

    @Override
    public ApprovalTemplate save(ApprovalTemplate approvalTemplate){
        return super.save(approvalTemplate);

    }

    /**
     * Skips deleted templates. findByIdNotDelFlag and findByOne both call dao.findById without
     * that filter.
     */
    @Override
    public ApprovalTemplate findById(Long templateId) {
        return dao.findByIdAndDelFlagFalse(templateId);
    }

    @Override
    public ApprovalTemplate findByIdNotDelFlag(Long templateId) {
        return dao.findById(templateId);
    }

    public ApprovalTemplate findByOne(Long templateId){
        return dao.findById(templateId);
    }


    @Override
    public List<ApprovalTemplate> findByCompanyId(Long companyId) {
        return dao.findByCompanyIdAndDelFlagFalse(companyId);
    }

    /**
     * Matches on company and state together and leaves out deleted templates.
     */
    public List<ApprovalTemplate> findByCompanyIdAndState(Long companyId,String state) {
        return dao.findByCompanyIdAndStateAndDelFlagFalse(companyId,state);
    }

    @Override
    public void saveInitTemplate(Long companyId,String languageType) {

        // The sources are the templates with a null company id and no delete flag. Each one is
        // copied once per call, so calling again for the same company saves a second set.
        List<ApprovalTemplate> approvalTemplates = dao.findByCompanyIdIsNullAndDelFlagFalse();
        for(ApprovalTemplate approvalTemplate:approvalTemplates){
            ApprovalTemplate template = new ApprovalTemplate();
            template.init(approvalTemplate);
            template.setEnName(approvalTemplate.getEnName());
            template.setCompanyId(companyId);
            // Each copy is tied to the target company and gets defaultis "1". The other fields
            // come from init with the source template.
            template.setDefaultis("1");
            // The saved result is kept because its id is needed below as the templateId of each
            // copied form.
            template = super.save(template);

            List<ApprovalTemplateForm> approvalTemplateFormList = approvalTemplate.getApprovalTemplateFormSet();
            // Forms are copied only when the project's StringUtils.isEmpty check reports that the
            // source template's form list has content.
            if(!StringUtils.isEmpty(approvalTemplateFormList)){
                Iterator<ApprovalTemplateForm> approvalTemplateFormIt = approvalTemplateFormList.iterator();
                while (approvalTemplateFormIt.hasNext()){
                    ApprovalTemplateForm approvalTemplateForm = approvalTemplateFormIt.next();
                    ApprovalTemplateForm templateForm = new ApprovalTemplateForm();
                    templateForm.init(approvalTemplateForm);
                    templateForm.setEnName(approvalTemplateForm.getEnName());
                    templateForm.setTemplateId(template.getId());
                    // The saved form is kept so that its id can become the parent of each copied
                    // form type.
                    templateForm = approvalTemplateFormService.save(templateForm);
                    List<ApprovalTemplateFormType> approvalTemplateFormTypeSet = approvalTemplateForm.getApprovalTemplateFormTypeSet();
                    if(!StringUtils.isEmpty(approvalTemplateFormTypeSet)){
                        Iterator<ApprovalTemplateFormType> approvalTemplateFormTypeIt = approvalTemplateFormTypeSet.iterator();
                        while (approvalTemplateFormTypeIt.hasNext()){
                            ApprovalTemplateFormType approvalTemplateFormType = approvalTemplateFormTypeIt.next();
                            // A new form type is built from the new form id plus the source's
                            // label, value and type. Its English name is then set separately.
                            ApprovalTemplateFormType templateFormType = new ApprovalTemplateFormType(templateForm.getId(),approvalTemplateFormType.getLabel(),approvalTemplateFormType.getValue(),approvalTemplateFormType.getType());
                            templateFormType.setEnName(approvalTemplateFormType.getEnName());
                            approvalTemplateFormTypeService.save(templateFormType);
                        }
                    }
                }
            }

        }
    }

    public ApprovalTemplate findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    /**
     * Gives back the first match in the dao's order, or null when nothing matches. Any further
     * matches are ignored.
     */
    @Override
    public ApprovalTemplate findByCompanyIdAndStateAndSign(Long companyId, String state, String sign) {
        List<ApprovalTemplate> list = dao.findByCompanyIdAndStateAndSignAndDelFlagFalse(companyId,state,sign);
        ApprovalTemplate approvalTemplate=null;
        if(list!=null&&list.size()!=0){
            approvalTemplate=list.get(0);
        }
        return approvalTemplate;
    }

    /**
     * Returns ids, not templates, for every template of this type whose delete flag is not set.
     */
    public List<Long> findByTypeAndDelFlagFalse(String type) {
        return dao.findByTypeAndDelFlagFalse(type);
    }

}
