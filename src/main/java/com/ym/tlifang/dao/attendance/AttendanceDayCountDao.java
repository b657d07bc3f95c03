/*
 * Spring Data repository for a company's per-day sign-in statistics; its finder matches companyId
 * and the date text exactly and applies no delFlag filter.
 */
package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceDayCount;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface AttendanceDayCountDao extends BaseDao<AttendanceDayCount> {

    /**
     * Description: 获取公司某日的打卡统计
     * @Param: [companyId, date]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceDayCount>
     */
    List<AttendanceDayCount> findByCompanyIdAndRecordDate(Long companyId, String date);

}
