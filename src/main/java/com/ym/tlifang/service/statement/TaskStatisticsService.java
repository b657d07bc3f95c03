/*
 * Declares the remote operations on TaskStatistics rows: saving, listing a company's rows for a
 * date, paging rows for a date and department, and single-row lookups by department or by member
 * with a recordTime string.
 */
package com.ym.tlifang.service.statement;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.statement.TaskStatistics;
import java.util.List;

/**
 * The public methods of TaskStatisticsServiceImpl, as its Dubbo callers see them.
 */
public interface TaskStatisticsService {

    TaskStatistics save(TaskStatistics taskStatistics);

    List<TaskStatistics> findByCompanyIdAndDate(Long companyId, String date);

    /**
     * date precedes departmentId, the same order as
     * ProjectStatisticsService.findMembersByCompanyIdAndDate.
     */
    PageInfo<TaskStatistics> findMembersByCompanyIdAndDate(Long companyId, String date, Long departmentId, Integer pageNo, Integer pageSize);

    TaskStatistics findLastRecord(Long companyId, Long departmentId, String recordTime);

    TaskStatistics findLastRecordByUser(Long companyId, Long departmentId, Long userId, String recordTime);
}
