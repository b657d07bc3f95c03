/*
 * Declares saving approval flow entries and finding them by process id, by a pair of string ids or
 * by apply id, plus one update that takes a status, an apply id and reply content for the entry
 * keyed by the string pair.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplateFlow;
import java.util.List;

/**
 * The public methods of ApprovalTemplateFlowServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateFlowService {

    ApprovalTemplateFlow save(ApprovalTemplateFlow approvalTemplateFlow);

    ApprovalTemplateFlow findByProcessId(Long processId);

    void updateByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId, String status,Long applyId, String replyContent);

    ApprovalTemplateFlow findByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId);

    List<ApprovalTemplateFlow> findByApplyId(Long applyId);
}
