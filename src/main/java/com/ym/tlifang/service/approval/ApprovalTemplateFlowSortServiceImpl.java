/*
 * Stores and looks up approval flow sort records through the inherited dao, exposed as a Dubbo
 * service with a 30-second timeout. Queries by apply id go through this dao even when they return
 * flow ids or flow entities.
 */
package com.ym.tlifang.service.approval;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.approval.ApprovalTemplateFlowSort;
import com.ym.tlifang.dao.approval.ApprovalTemplateFlowSortDao;
import com.ym.tlifang.service.AbstractBaseService;

import java.math.BigInteger;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = ApprovalTemplateFlowSortService.class,timeout = 30000,retries = -1)
public class ApprovalTemplateFlowSortServiceImpl extends AbstractBaseService<ApprovalTemplateFlowSort, ApprovalTemplateFlowSortDao> implements ApprovalTemplateFlowSortService {


    @Override
    public ApprovalTemplateFlowSort save(ApprovalTemplateFlowSort approvalTemplateFlowSort){
        return super.save(approvalTemplateFlowSort);

    }

    public ApprovalTemplateFlowSort findByFlowId(Long flowId) {
        return dao.findByFlowIdAndDelFlagFalse(flowId);

    }

    /**
     * The ids come back typed BigInteger, not Long, so callers must convert them before using them
     * as Long keys.
     */
    public List<BigInteger> findFlowIdsByApplyId(Long applyId) {
        return dao.findFlowIdsByApplyId(applyId);
    }

    /**
     * Returns ApprovalTemplateFlow entities, not sort records, even though the query goes through
     * the sort dao.
     */
    @Override
    public List<ApprovalTemplateFlow> findByApplyId(Long applyId) {
        return dao.findByApplyId(applyId);
    }

}
