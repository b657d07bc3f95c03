/*
 * Finds the holiday row whose date text equals the argument; returns null when none matches and
 * throws when several do.
 */
package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.dao.BaseDao;

import org.springframework.stereotype.Repository;

@Repository
public interface AttendanceHolidaysDao extends BaseDao<AttendanceHolidays> {
    /**
     * Description: 通过日期获取节假日
     * @Param: [date]
     * @return: com.ym.tlifang.attendance.AttendanceHolidays
     */
    AttendanceHolidays findByDate(String date);

}
