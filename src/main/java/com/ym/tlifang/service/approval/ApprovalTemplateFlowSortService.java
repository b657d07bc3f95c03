/*
 * Declares saving flow sort entries, finding one by flow id, and, for one apply, both its flow
 * ids, typed BigInteger rather than Long, and its flow entities.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplateFlow;
import com.ym.tlifang.approval.ApprovalTemplateFlowSort;
import java.math.BigInteger;
import java.util.List;

/**
 * The public methods of ApprovalTemplateFlowSortServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateFlowSortService {

    ApprovalTemplateFlowSort save(ApprovalTemplateFlowSort approvalTemplateFlowSort);

    ApprovalTemplateFlowSort findByFlowId(Long flowId);

    List<BigInteger> findFlowIdsByApplyId(Long applyId);

    List<ApprovalTemplateFlow> findByApplyId(Long applyId);
}
