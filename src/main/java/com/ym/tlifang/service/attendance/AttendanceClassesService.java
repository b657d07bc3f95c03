/*
 * Declares saving attendance classes, listing live ones per company or overall, fetching one by id
 * with or without a status check, scheduling the next notice time of one class, and listing
 * company ids as raw Object arrays.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceClasses;
import java.util.List;

/**
 * The public methods of AttendanceClassesServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceClassesService {

    AttendanceClasses save(AttendanceClasses attendanceClasses);

    List<AttendanceClasses> findByCompanyIdAndDelFlagFalse(Long companyId);

    AttendanceClasses findById(Long id);

    AttendanceClasses findByIdAndStatusTrue(Long id);

    boolean setNextNoticeTimeScheduleTask(Long companyId, Long classId);

    List<AttendanceClasses> findByDelFlagFalse();

    List<Object[]> findCompanyId();
}
