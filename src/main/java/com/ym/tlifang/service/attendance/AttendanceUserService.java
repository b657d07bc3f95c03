/*
 * Declares class membership of attendance users: saving, listing by class as entities or as user
 * ids, finding one by class and user or by user and company, listing and counting live users per
 * company with a workday filter, and removing all users of a class.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceUser;
import java.util.List;

/**
 * The public methods of AttendanceUserServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceUserService {

    AttendanceUser save(AttendanceUser attendanceUser);

    List<AttendanceUser> findByClassesId(Long classesId);

    List<Long> findByClassesIdUserId(Long classesId);

    AttendanceUser findByClassesIdAndUserId(Long classesId,Long userId);

    AttendanceUser findByUserIdAndDelFlagFalse(Long userId, Long companyId);

    List<AttendanceUser> findByCompanyIdAndDelFlagFalse(Long companyId);

    Integer countByCompanyIdAndDelFlagFalse( Long companyId,Integer workday);

    void deleteAllUser(Long classId);
}
