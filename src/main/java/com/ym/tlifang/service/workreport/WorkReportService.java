/*
 * Declares the remote operations on work reports: saving, the copy, receive and tab queries by
 * detail id, a paged mailbox, single and batch lookups, and an unread count.
 */
package com.ym.tlifang.service.workreport;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.workreport.WorkReport;
import java.util.List;

/**
 * The public methods of WorkReportServiceImpl, as its Dubbo callers see them.
 */
public interface WorkReportService {

    WorkReport save(WorkReport workReport);

    List<WorkReport> copyTo(Long detailId);

    /**
     * type selects which mailbox view is paged for the user in the company.
     */
    PageInfo<WorkReport> mailbox(Long companyId, Long userId, String type, Integer pageNo, Integer pageSize);

    WorkReport receive(Long detailId);

    WorkReport findByIdAndDelFlagFalse(Long workReportId);

    /**
     * The count is keyed by receiver, sent-out status, looked flag and delFlag, and comes back as
     * a primitive int.
     */
    int countByCompanyIdAndReceiveIdAndSendOutTrueAndLookedFalseAndDelFlagFalse(Long companyId, Long userId);

    List<WorkReport> findTabTwo(Long detailId);

    List<WorkReport> findAllReceive(Long detailId);

    List<WorkReport> findByIdInAndDelFlagFalse(List<Long> ids);
}
