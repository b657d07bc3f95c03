package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceHolidays;
import java.util.List;

/**
 * The public methods of AttendanceHolidaysServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceHolidaysService {

    List<AttendanceHolidays> findHolidays();

    AttendanceHolidays findByDate(String date);
}
