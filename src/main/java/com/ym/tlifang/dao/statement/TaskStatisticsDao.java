/*
 * Queries task statistics snapshots keyed by company, an optional department and user, and a
 * recordTime string. The max query finds the newest department-level snapshot, and its value is
 * then passed to the finders that match recordTime exactly. A null userId marks a department
 * summary, and a set userId marks a per-user row.
 */
package com.ym.tlifang.dao.statement;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.statement.TaskStatistics;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskStatisticsDao extends BaseDao<TaskStatistics> {

    /**
     * The caller supplies the LIKE pattern for recordTime. Returns null when no department row
     * matches.
     */
    @Query("select max(bean.recordTime) from TaskStatistics bean where bean.companyId = ?1 and bean.departmentId is not null " +
            " and bean.recordTime like ?2 and bean.delFlag = false ")
    String findMaxRecordTimeByCompanyIdAndDate(Long companyId, String date);

    List<TaskStatistics> findByCompanyIdAndDepartmentIdIsNotNullAndUserIdIsNullAndRecordTimeAndDelFlagFalse(Long companyId, String recordTime);

    /**
     * Pages per-user rows, with the largest taskNum first.
     */
    Page<TaskStatistics> findByCompanyIdAndRecordTimeAndUserIdIsNotNullAndDelFlagFalseOrderByTaskNumDesc(Long companyId, String recordTime, Pageable pageable);

    Page<TaskStatistics> findByCompanyIdAndDepartmentIdAndRecordTimeAndUserIdIsNotNullAndDelFlagFalseOrderByTaskNumDesc(Long companyId, Long departmentId, String recordTime, Pageable pageable);

    /**
     * This finder and the next one have no delFlag condition, unlike the others here.
     */
    TaskStatistics findByCompanyIdAndDepartmentIdAndUserIdNullAndRecordTime(Long companyId, Long departmentId, String recordTime);

    TaskStatistics findByCompanyIdAndDepartmentIdAndUserIdAndRecordTime(Long companyId, Long departmentId, Long userId, String recordTime);
}
