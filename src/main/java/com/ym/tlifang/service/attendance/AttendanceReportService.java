package com.ym.tlifang.service.attendance;

import com.ym.tlifang.attendance.AttendanceReport;
import java.util.List;

/**
 * The public methods of AttendanceReportServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceReportService {

    AttendanceReport save(AttendanceReport attendanceReport);

    List<AttendanceReport> findReportList(Long companyId, String date);

    AttendanceReport findByCompanyIdAndDateAndClassesId(Long companyId, String date, Long classesId);

    AttendanceReport findMaxByCompanyIdAndClassesId(Long companyId, Long classesId);
}
