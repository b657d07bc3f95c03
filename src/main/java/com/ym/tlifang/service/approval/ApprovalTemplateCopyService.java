/*
 * Declares saving an approval template copy, fetching or updating one by a pair of string ids, and
 * listing an apply's copy recipients as user models.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.approval.ApprovalTemplateCopy;
import com.ym.tlifang.model.user.UserModel;
import java.util.List;

/**
 * The public methods of ApprovalTemplateCopyServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalTemplateCopyService {

    ApprovalTemplateCopy save(ApprovalTemplateCopy approvalTemplateCopy);

    ApprovalTemplateCopy findByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId);

    void updateByMongotemplateIdAndMongodbId(String mongotemplateId, String mongodbId, Long applyId);

    List<UserModel> findCopyListByApplyId(Long applyId);
}
