/*
 * Reads a company's daily sign-in total, either by exact date or as the highest record_date
 * matching a LIKE pattern.
 */
package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceDayTotal;
import com.ym.tlifang.dao.BaseDao;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The exact finder returns null on no match and throws on duplicates. The LIKE query adds no
 * wildcards itself, and LIMIT 1 keeps its result to one row.
 */
@Repository
public interface AttendanceDayTotalDao extends BaseDao<AttendanceDayTotal> {
    /**
     * Description: 获取公司日打卡总量
     * @Param: [companyId, date]
     * @return: com.ym.tlifang.attendance.AttendanceDayTotal
     */
    AttendanceDayTotal findByCompanyIdAndRecordDate(Long companyId, String date);

    /**
     * Description: 按日期模糊匹配获取最近一条日打卡总量
     * @Param: [companyId, date]
     * @return: com.ym.tlifang.attendance.AttendanceDayTotal
     */
    @Query(value = " SELECT  * FROM `tlf_attendance_day_total` WHERE company_id = ?1 AND record_date LIKE ?2 ORDER BY  record_date desc limit 1", nativeQuery = true)
    AttendanceDayTotal findByCompanyIdAndRecordDateLike(Long companyId, String date);


}
