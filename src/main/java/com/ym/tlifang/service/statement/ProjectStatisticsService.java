/*
 * Declares the remote operations on ProjectStatistics rows: saving one row, listing or paging a
 * company's rows for a date, and single-row lookups keyed by company, department, member or
 * project together with a recordTime string. Page results come back as PageInfo of
 * ProjectStatistics.
 */
package com.ym.tlifang.service.statement;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.statement.ProjectStatistics;
import java.util.List;

/**
 * The public methods of ProjectStatisticsImpl, as its Dubbo callers see them.
 */
public interface ProjectStatisticsService {

    ProjectStatistics save(ProjectStatistics projectStatistics);

    List<ProjectStatistics> findByCompanyIdAndDate(Long companyId, Long departmentId, String date);

    /**
     * The argument order differs from findByCompanyIdAndDate: here date comes before departmentId,
     * so a swapped call still compiles only if the types happen to match, and they don't.
     */
    PageInfo<ProjectStatistics> findMembersByCompanyIdAndDate( Long companyId, String date, Long departmentId, Integer pageNo, Integer pageSize);

    PageInfo<ProjectStatistics> findProjectsByCompanyId( Long companyId, Integer pageNo, Integer pageSize);

    ProjectStatistics findByCompanyId(Long companyId);

    ProjectStatistics findLastRecord(Long companyId, Long departmentId, String recordTime);

    /**
     * Takes the same keys as findLastRecord plus a userId, narrowing the lookup to one member of
     * the department.
     */
    ProjectStatistics findByLastRecord(Long companyId, Long departmentId, Long userId, String recordTime);

    ProjectStatistics findProjectByLastRecord(Long companyId, Long projectId, String recordTime);
}
