/*
 * Declares weekday entries of an attendance class: saving, lookups for a class on a Date (a list,
 * one by type, a raw list, today's), the class's legal entries, and one matching a date string and
 * type.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceWeekday;
import java.util.Date;
import java.util.List;

/**
 * The public methods of AttendanceWeekdayServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceWeekdayService {

    AttendanceWeekday save(AttendanceWeekday attendanceWeekday);

    List<AttendanceWeekday> findByClassId(Long classesId, Date day);

    AttendanceWeekday findByType(Long classesId, Date day);

    List findByTypeTwo(Long classesId, Date day);

    List<AttendanceWeekday> findLegal(Long classesId);

    AttendanceWeekday findWorkday(Long classesId, String date, String type);

    List<AttendanceWeekday> findToday(Long classesId, Date day);
}
