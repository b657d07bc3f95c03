/*
 * Reads company-level statistics rows through Spring Data derived queries and builds a live
 * activity summary for one company with a native SQL query. Both finders skip soft-deleted rows
 * and return the newest recordTime first.
 */
package com.ym.tlifang.dao.statement;

import com.ym.tlifang.dao.BaseDao;
import com.ym.tlifang.statement.CompanyStatistics;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CompanyStatisticsDao extends BaseDao<CompanyStatistics> {

    /**
     * A null departmentId marks a company-wide row, so department rows are excluded here. The next
     * finder returns only the rows of one department.
     */
    List<CompanyStatistics> findByCompanyIdAndDepartmentIdIsNullAndDelFlagFalseOrderByRecordTimeDesc(Long companyId);

    List<CompanyStatistics> findByCompanyIdAndDepartmentIdAndDelFlagFalseOrderByRecordTimeDesc(Long companyId, Long departmentId);

    /**
     * Each column is a correlated subquery over a separate table that counts rows with del_flag 0.
     * Approvals reach the company through their template. fileSummary sums file sizes, so it is
     * null when the company has no undeleted files. An unknown company id yields no row.
     */
    @Query(value = "select c.id companyId,\n" +
            "       (select count(id) from tlf_attendance_user_record where company_id = c.id and del_flag = 0) as attendanceSummary,\n" +
            "       (select count(aua.id) from tlf_approval_user_apply aua  LEFT JOIN tlf_approval_template tat on tat.id = aua.template_id where tat.company_id = c.id and aua.del_flag = 0) as approvalSummary,\n" +
            "       (select count(id) from tlf_task where company_id = c.id and del_flag = 0) as taskSummary,\n" +
            "       (select count(id) from tlf_project where company_id = c.id and del_flag = 0) as projectSummary,\n" +
            "       (select count(id) from tlf_work_report where company_id = c.id and del_flag = 0) as reportSummary,\n" +
            "       (select count(id) from tlf_meeting where company_id = c.id and del_flag = 0) as meetingSummary,\n" +
            "       (select sum(size) from tlf_file where company_id = c.id and del_flag = 0) as fileSummary\n" +
            "       from tlf_company c where c.id = ?1\n", nativeQuery = true)
    Object[] findByCompanyId(Long companyId);
}
