/*
 * Queries project statistics snapshots keyed by company, an optional department, project and user,
 * and a recordTime string. The max queries find the newest snapshot time, and that exact string is
 * then passed to the finders, which compare recordTime by equality. The level of a row depends on
 * which of departmentId, projectId and userId are null: company, department, project or user.
 */
package com.ym.tlifang.dao.statement;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.statement.ProjectStatistics;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface ProjectStatisticsDao extends BaseDao<ProjectStatistics> {

    /**
     * Returns the department-level rows of one snapshot: department set, project and user null.
     */
    List<ProjectStatistics> findByCompanyIdAndDepartmentIdIsNotNullAndProjectIdIsNullAndUserIdIsNullAndRecordTimeAndDelFlagFalse(Long companyId, String recordTime);

    List<ProjectStatistics> findByCompanyIdAndDepartmentIdAndUserIdIsNotNullAndRecordTimeAndDelFlagFalse(Long companyId, Long departmentId, String recordTime);

    /**
     * The date argument goes straight into LIKE, so the caller supplies the pattern, for example a
     * day prefix followed by %. max over strings compares them lexicographically. Returns null
     * when nothing matches.
     */
    @Query("select max(bean.recordTime) from ProjectStatistics bean where bean.companyId = ?1 and bean.departmentId is not null " +
            " and bean.recordTime like ?2 and bean.delFlag = false ")
    String findMaxRecordTimeByCompanyIdAndDate(Long companyId, String date);

    /**
     * Pages user-level rows ranked by projectNum. This finder and the other two paged ones have no
     * delFlag condition.
     */
    Page<ProjectStatistics> findByCompanyIdAndRecordTimeAndUserIdIsNotNullOrderByProjectNumDesc(Long companyId, String recordTime, Pageable pageable);

    Page<ProjectStatistics> findByCompanyIdAndDepartmentIdAndRecordTimeAndUserIdIsNotNullOrderByProjectNumDesc(Long companyId, Long departmentId, String recordTime, Pageable pageable);

    /**
     * Returns the newest snapshot time among company-level rows only, or null when there are none.
     */
    @Query("select max(bean.recordTime) from ProjectStatistics bean where bean.companyId = ?1 and bean.departmentId is null " +
            " and bean.userId is null and bean.delFlag = false ")
    String findMaxRecordTimeByCompanyId(Long companyId);

    /**
     * Returns the single company-level row of a snapshot. A derived single-result finder throws if
     * more than one row matches.
     */
    ProjectStatistics findByCompanyIdAndRecordTimeAndDepartmentIdIsNullAndProjectIdIsNullAndUserIdIsNullAndDelFlagFalse(Long companyId, String recordTime);

    /**
     * Ranks project-level rows, those with a project set and no user, by projectNum.
     */
    Page<ProjectStatistics> findByCompanyIdAndRecordTimeAndProjectIdIsNotNullAndUserIdIsNullOrderByProjectNumDesc(Long companyId, String recordTime, Pageable pageable);

    ProjectStatistics findByCompanyIdAndDepartmentIdAndUserIdIsNullAndProjectIdIsNullAndRecordTimeAndDelFlagFalse(Long companyId, Long departmentId, String recordTime);

    /**
     * Returns one user's summary row within a department, not tied to a project.
     */
    ProjectStatistics findByCompanyIdAndDepartmentIdAndUserIdAndProjectIdIsNullAndRecordTimeAndDelFlagFalse(Long companyId, Long departmentId, Long userId, String recordTime);

    ProjectStatistics findByCompanyIdAndProjectIdAndRecordTimeAndDelFlagFalse(Long companyId, Long projectId, String recordTime);
}
