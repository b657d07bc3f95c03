/*
 * Declares the apply side of approvals. It saves applies, returns paged listings for applicants
 * and approvers as untyped maps for a language type, and searches by content. It also looks
 * applies up by template or apply id, counts, moves the current process step and builds
 * statistics. Two helpers return a Double between two time strings for a user and a date adjusted
 * by an int.
 */
package com.ym.tlifang.service.approval;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.approval.ApprovalUserApply;
import com.ym.tlifang.model.approval.DealTimeModel;
import com.ym.tlifang.model.approval.LeaveModel;
import com.ym.tlifang.model.approval.StatisticsListModel;
import com.ym.tlifang.model.approval.StatisticsModel;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The public methods of ApprovalUserApplyServiceImpl, as its Dubbo callers see them.
 */
public interface ApprovalUserApplyService {

    ApprovalUserApply save(ApprovalUserApply approvalUserApply);

    Map findByUserIdAndCompanyIdAndType(Long userId,Long companyId, String type, Integer pageNo, Integer pageSize,String languageType);

    Map findApprovalUserIdAndCompanyIdAndType(Long userId, Long companyId, String type, Integer pageNo, Integer pageSize,String languageType);

    /**
     * Unlike the two listings above, type here is a Long, so it cannot take their String type
     * values.
     */
    Map findApprovalUserIdAndCompanyId(Long userId, Long companyId, Long type, Integer pageNo, Integer pageSize,String languageType);

    List<ApprovalUserApply> findByUserIdAndCompanyIdAndContent(Long userId, Long companyId, String content);

    List<ApprovalUserApply> findByTemplateId(Long templateId);

    ApprovalUserApply findByApplyId(Long applyId);

    Object findMapByApplyId(Long applyId);

    int findApprovalByParamsCount(Long userId, Long companyId, String allotState, String turnState);

    void updateByApplyId(Long currentProcessId, Long applyId);

    void updateRecord(Long userId, Long companyId, Long applyId);

    /**
     * Declares the checked ParseException, so every caller must catch or rethrow it.
     */
    PageInfo<StatisticsListModel> findByStatisticsList(StatisticsModel statisticsModel,Long companyId) throws ParseException;

    Double findTime(String startTime, String endTime, Long userId, Long companyId);

    List<DealTimeModel> deal(LeaveModel leaveModel);

    Date addDateNum(Date date, int num);
}
