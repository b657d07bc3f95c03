/*
 * Declares attendance time slots: saving one or many, listing live slots of a class or a workday,
 * finding one by mongodbId, and removing all slots of a class.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceTime;
import java.util.List;

/**
 * The public methods of AttendanceTimeServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceTimeService {

    AttendanceTime save(AttendanceTime attendanceTime);

    List<AttendanceTime> findByClassesIdAndDelFlagFalse(Long classesId);

    List<AttendanceTime> findByWorkdayIdAndDelFlagFalse(Long workdayId);

    AttendanceTime findByMongodbId(String mongodbId);

    void deleteAllClassTime(Long classesId);

    List<AttendanceTime> saveAll(List<AttendanceTime> attendanceTime);
}
