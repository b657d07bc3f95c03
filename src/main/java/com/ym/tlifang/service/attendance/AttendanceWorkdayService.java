/*
 * Declares workdays of an attendance class: saving one or many, listing live ones, the one for a
 * date, all of them in a map keyed by string, removing all, and a list of reminder strings from a
 * date, remind value, flags and a count.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceWorkday;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The public methods of AttendanceWorkdayServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceWorkdayService {

    AttendanceWorkday save(AttendanceWorkday attendanceWorkday);

    List<AttendanceWorkday> findByClassesIdAndDelFlagFalse(Long classesId);

    AttendanceWorkday findByClassesId(Long classesId, Date date);

    List<String> getRemind(Long classId, Date date, String remind, Boolean downRemind, Boolean isNow,Boolean legal,int number);

    Map<String,AttendanceWorkday> getAllWorkDay(Long classesId);

    void deleteAllWorkDay(Long classId);

    List<AttendanceWorkday> saveAll(List<AttendanceWorkday> attendanceWorkdays);
}
