/*
 * Holds each class's weekday work settings, where each live workday row marks the days of the week
 * that are working days. The seven per-day finders answer whether the class works on a given day,
 * and deleteAllBy soft-deletes all live rows of a class.
 */
package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AttendanceWorkdayDao extends BaseDao<AttendanceWorkday> {
    /**
     * Description: 通过班次找到所有上班时间设置的记录
     * @Param: [classesId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceWorkday>
     */
    List<AttendanceWorkday> findByClassesIdAndDelFlagFalse(Long classesId);

    /**
     * Description:  单纯找周几上班设置
     * @Param:
     * @return:
     */
    AttendanceWorkday findByClassesIdAndDelFlagFalseAndMonTrue(Long classesId);

    /**
     * Works like the Monday finder: returns null when no live row of the class marks Tuesday, and
     * throws when several do.
     */
    AttendanceWorkday findByClassesIdAndDelFlagFalseAndTueTrue(Long classesId);

    AttendanceWorkday findByClassesIdAndDelFlagFalseAndWedTrue(Long classesId);

    AttendanceWorkday findByClassesIdAndDelFlagFalseAndThuTrue(Long classesId);

    AttendanceWorkday findByClassesIdAndDelFlagFalseAndFriTrue(Long classesId);

    AttendanceWorkday findByClassesIdAndDelFlagFalseAndSatTrue(Long classesId);

    /**
     * Sunday check; all seven finders share one shape and differ only in the day column they test.
     */
    AttendanceWorkday findByClassesIdAndDelFlagFalseAndSunTrue(Long classesId);

    /**
     * Description:  删除全部的上班日
     * @Param: [classesId]
     * @return: int
     */
    @Modifying
    @Query(value = "UPDATE tlf_attendance_workday SET del_flag = 1 WHERE classes_id = ?1 and del_flag = 0 ", nativeQuery = true)
    int deleteAllBy(Long classesId);

}
