package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * date is a String, so DateAfter compares strings and follows calendar order only when every date
 * uses the same zero-padded format. The single-result finder throws if several active rows share
 * class, date and type.
 */
@Repository
public interface AttendanceWeekdayDao extends BaseDao<AttendanceWeekday> {
    /**
     * 获取班次在某日期之后的设置
     * @param classesId
     * @param date
     * @return
     */
    List<AttendanceWeekday> findByClassesIdAndDateAfterAndDelFlagFalse(Long classesId, String date);

    /**
     * 按日期和类型获取班次的设置
     * @param classesId
     * @param date
     * @param type
     * @return
     */
    AttendanceWeekday findByClassesIdAndDateAndTypeAndDelFlagFalse(Long classesId, String date, String type);

    /**
     * 按类型获取班次的设置
     * @param classesId
     * @param type
     * @return
     */
    List<AttendanceWeekday> findByClassesIdAndTypeAndDelFlagFalse(Long classesId, String type);

    /**
     * 按日期获取班次的设置
     * @param classesId
     * @param date
     * @return
     */
    List<AttendanceWeekday> findByClassesIdAndDateAndDelFlagFalse(Long classesId, String date);

}
