/*
 * Declares out-of-office attendance records: saving them and fetching one by id, paged company
 * listings filtered by date and name, and per-user monthly counts. It also returns raw record maps
 * and Object arrays for a company and date, and an Integer time figure.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.attendance.AttendanceOutside;
import java.util.List;
import java.util.Map;

/**
 * The public methods of AttendanceOutsideServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceOutsideService {

    AttendanceOutside save(AttendanceOutside attendanceOutside);

    PageInfo<AttendanceOutside> findByCompanyId(Long companyId, String date, String name, Integer pageNo, Integer pageSize);

    Integer personMonth(Long companyId, Long userId, String date);

    /**
     * Declares a plain Exception, so every caller must catch or rethrow it; unlike the other
     * listing, it takes a type and a month string.
     */
    PageInfo<AttendanceOutside> getOutsize(String type, String monthDate, Long companyId, Long userId, Integer pageNo, Integer pageSize) throws Exception;

    List<AttendanceOutside> findByCompanyIdAndDate(Long companyId, String date);

    List<Map<String, Object>> findOutsideRecords(Long userId, Long companyId, String date);

    Integer findOutsideTime(Long companyId, String date);

    Integer countByCompanyIdAndUserIdAndDateLike(Long companyId, Long userId, String date);

    AttendanceOutside findById(Long attendanceOutsideId);

    List<Object[]> findAllOutside(Long companyId,String date);
}
