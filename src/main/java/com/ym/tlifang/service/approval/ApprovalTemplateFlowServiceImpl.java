/*
 * Stores and finds approval flow records through the inherited dao, exposed as a Dubbo service
 * with a 30-second call timeout. Lookups by id and by apply id skip rows whose delete flag is set,
 * while the string-id pair lookup and update pass straight to the dao.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.dao.approval.ApprovalTemplateFlowDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateFlowService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateFlowServiceImpl extends AbstractBaseService<ApprovalTemplateFlow, ApprovalTemplateFlowDao> implements ApprovalTemplateFlowService {


    @Override
    public ApprovalTemplateFlow save(ApprovalTemplateFlow approvalTemplateFlow){
        return super.save(approvalTemplateFlow);

    }

    public ApprovalTemplateFlow findByProcessId(Long processId) {
        // The process id is used as the flow's own primary id, so a deleted flow gives whatever
        // the dao returns for no match.
        return dao.findByIdAndDelFlagFalse(processId);
    }

    /**
     * Status, apply id and reply content are written together in one dao call for the row matched
     * by the two string ids.
     */
    public void updateByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId, String status,Long applyId, String replyContent) {
        dao.updateByMongotemplateIdAndMongodbId(mongotemplateId,mongodbId,status,applyId, replyContent);
    }

    public ApprovalTemplateFlow findByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId) {
        return dao.findByMongotemplateIdAndMongodbId(mongotemplateId,mongodbId);
    }

    public List<ApprovalTemplateFlow> findByApplyId(Long applyId){
        return dao.findByApplyIdAndDelFlagFalse(applyId);
    }

}
