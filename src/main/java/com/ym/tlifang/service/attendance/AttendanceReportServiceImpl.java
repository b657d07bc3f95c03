/*
 * Reads and saves attendance reports by company, date and shift class. findReportList loads the
 * non-deleted reports for a company and date, then attaches each one's user list from
 * AttendanceReportUserService, one lookup per report. findMaxByCompanyIdAndClassesId picks the
 * report with the latest record time.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.attendance.AttendanceReport;
import com.ym.tlifang.attendance.AttendanceReportUser;
import com.ym.tlifang.dao.attendance.AttendanceReportDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.user.UserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceReportService.class, timeout = 30000, retries = -1)
public class AttendanceReportServiceImpl extends AbstractBaseService<AttendanceReport, AttendanceReportDao> implements AttendanceReportService {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private AttendanceUserRecordService attendanceUserRecordService;
    @Autowired
    private AttendanceWeekdayService attendanceWeekdayService;
    @Autowired
    private AttendanceWorkdayService attendanceWorkdayService;
    @Autowired
    private AttendanceClassesService attendanceClassesService;
    @Autowired
    private AttendanceUserService attendanceUserService;
    @Autowired
    private UserService userService;
    @Autowired
    private CompanyUserRelationService companyUserRelationService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private AttendanceReportUserService attendanceReportUserService;

    @Override
    public AttendanceReport save(AttendanceReport attendanceReport) {
        return super.save(attendanceReport);
    }

    @Override
    public List<AttendanceReport> findReportList(Long companyId, String date) {
        List<AttendanceReport> attendanceReportList = dao.findByCompanyIdAndDateAndDelFlagFalse(companyId, date);
        for (AttendanceReport attendanceReport:attendanceReportList){
            // There is one extra lookup per report, so ten reports cost ten calls after the main
            // query, and a date with no reports makes none.
            List<AttendanceReportUser> attendanceReportUserList=attendanceReportUserService.findByReportUser(attendanceReport.getId());
            attendanceReport.setAttendanceReportUserList(attendanceReportUserList);
        }
        return attendanceReportList;
    }


    @Override
    public AttendanceReport findByCompanyIdAndDateAndClassesId(Long companyId, String date, Long classesId) {
        // Deleted reports are excluded, and the date is matched as an exact string.
        return dao.findByCompanyIdAndDateAndClassesIdAndDelFlagFalse(companyId,date,classesId);
    }
    @Override
    public AttendanceReport findMaxByCompanyIdAndClassesId(Long companyId, Long classesId) {
        // The query sorts by record time descending, so the first element is the latest. A null or
        // empty list gives null.
        List<AttendanceReport> attendanceReports = dao.findByCompanyIdAndClassesIdAndDelFlagFalseOrderByRecordTimeDesc(companyId, classesId);
        if(attendanceReports != null && attendanceReports.size()>0){
            return attendanceReports.get(0);
        }
        return null;
    }
}
