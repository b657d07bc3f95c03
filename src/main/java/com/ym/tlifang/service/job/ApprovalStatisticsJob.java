/*
 * Runs once a day and moves each non-deleted attendance class's report forward by one day, up to
 * yesterday. count() finds or opens the class's monthly AttendanceReport, advances its record time
 * and saves it. For an active class with users, it then updates each user's AttendanceReportUser:
 * it classifies the day as rest, success, late, early or failed, appends the day of month to JSON
 * arrays, adds to counters, and refreshes the month's leave, retroactive-punch and overtime
 * figures through getApprovalCount. After all classes it stores a daily count for yesterday. Any
 * exception ends the run and is only printed.
 */
package com.ym.tlifang.service.job;

import com.ym.tlifang.Constants;
import com.ym.tlifang.approval.ApprovalTemplate;
import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.attendance.AttendanceReport;
import com.ym.tlifang.attendance.AttendanceReportUser;
import com.ym.tlifang.attendance.AttendanceUser;
import com.ym.tlifang.attendance.AttendanceUserRecord;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.service.approval.ApprovalTemplateService;
import com.ym.tlifang.service.approval.ApprovalUserApplyFormService;
import com.ym.tlifang.service.attendance.AttendanceClassesService;
import com.ym.tlifang.service.attendance.AttendanceHolidaysService;
import com.ym.tlifang.service.attendance.AttendanceOutsideService;
import com.ym.tlifang.service.attendance.AttendanceReportService;
import com.ym.tlifang.service.attendance.AttendanceReportUserService;
import com.ym.tlifang.service.attendance.AttendanceUserRecordService;
import com.ym.tlifang.service.attendance.AttendanceUserService;
import com.ym.tlifang.service.attendance.AttendanceWeekdayService;
import com.ym.tlifang.service.attendance.AttendanceWorkdayService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ApprovalStatisticsJob {

    @Autowired
    private AttendanceClassesService attendanceClassesService;
    @Autowired
    private AttendanceReportService attendanceReportService;
    @Autowired
    private AttendanceUserService attendanceUserService;
    @Autowired
    private AttendanceReportUserService attendanceReportUserService;
    @Autowired
    private CompanyUserRelationService companyUserRelationService;
    @Autowired
    private AttendanceWorkdayService attendanceWorkdayService;
    @Autowired
    private AttendanceWeekdayService attendanceWeekdayService;
    @Autowired
    private AttendanceUserRecordService attendanceUserRecordService;
    @Autowired
    private ApprovalUserApplyFormService approvalUserApplyFormService;
    @Autowired
    private ApprovalTemplateService approvalTemplateService;
    @Autowired
    private AttendanceOutsideService attendanceOutsideService;
    @Autowired
    private AttendanceHolidaysService attendanceHolidaysService;

    /**
     * 每天晚上0点30分开始汇总打卡数据
     */
    @Scheduled(cron = "0 30 0 * * ?")
    public void count(){
        // Set on each path below to the day processed for the current class, and later passed to
        // getApprovalCount to pick the month.
        String dateStr = "";
        // Yesterday as a day string whose third dash-separated part is the day of month (see the
        // split below); no report may move past it.
        String lastDayStr = DateUtils.getYearMonthStr(DateUtils.addDateNum(new Date(), -1), "day");
        try {
            List<AttendanceClasses> classes = attendanceClassesService.findByDelFlagFalse();
            for (AttendanceClasses attendanceClasses : classes) {
                List<AttendanceUser> attendanceUserList = attendanceUserService.findByClassesId(attendanceClasses.getId());
                // The latest report for this company and class decides which day comes next; with
                // none yet, the class starts at yesterday.
                AttendanceReport report = attendanceReportService.findMaxByCompanyIdAndClassesId(attendanceClasses.getCompanyId(), attendanceClasses.getId());
                if (report == null) {
                    List monthAndDays = DateUtils.monthAndDayTime(lastDayStr);
                    report = new AttendanceReport(attendanceClasses.getCompanyId(), attendanceClasses.getId(), (String)monthAndDays.get(0),(Integer) monthAndDays.get(1),lastDayStr);
                    dateStr = lastDayStr;
                } else {
                    dateStr = report.getRecordTime();
                    // A report covers one month. After the month's last day, the next day opens a
                    // new report. setRecordTime below then sets its record time.
                    if (DateUtils.isLastDayOfMonth(DateUtils.parseDate(dateStr))) {
                        dateStr = DateUtils.getForwardDateStr(dateStr, 1, "day");
                        List monthAndDays = DateUtils.monthAndDayTime(dateStr);
                        report = new AttendanceReport(attendanceClasses.getCompanyId(), attendanceClasses.getId(), (String)monthAndDays.get(0),(Integer) monthAndDays.get(1),lastDayStr);
                    } else {
                        // Mid-month the same report is kept and only moves to the next day.
                        dateStr = DateUtils.getForwardDateStr(dateStr, 1, "day");
                    }
                    // A report already at yesterday would move to today, which is later, so the
                    // class is skipped. A report several days behind moves only one day per run,
                    // e.g. a record time three days ago becomes two days ago. The comparison is on
                    // strings, so it orders days only while both use the same zero-padded layout.
                    if (dateStr.compareTo(lastDayStr) > 0) {
                        continue;
                    }
                    report.setRecordTime(dateStr);
                }
                // The saved instance is kept because its id links the user rows below. It is saved
                // even for an inactive or userless class, so its record time still moves on.
                report = attendanceReportService.save(report);
                if (attendanceUserList.size() == 0 || !attendanceClasses.getStatus()) {
                    continue;
                }
                // Day of month of the processed day, e.g. a record time ending in -07 gives 7;
                // this number goes into the day arrays.
                String[] days = report.getRecordTime().split("-");
                Integer day = Integer.parseInt(days[2]);
                for (AttendanceUser attendanceUser : attendanceUserList) {
                    // An existing row is looked up by company, user and the report's date. Without
                    // one, a fresh row starts with empty JSON arrays and zero counters, so the
                    // additions below start from nothing.
                    AttendanceReportUser attendanceReportUser = attendanceReportUserService.findByReportIdAndUserId(report.getCompanyId(), attendanceUser.getUserId(), report.getDate());
                    if (attendanceReportUser == null) {
                        attendanceReportUser = new AttendanceReportUser(null, attendanceUser.getUserId(), attendanceUser.getUser().getName(), report.getId(),
                                "[]","[]","[]","[]","[]", 0, 0, 0, 0, 0, 0, 0 ,0);
                    }
                    // Builds the department label. Each relation whose department is not the
                    // company itself adds its name, and a lone relation is used even when it is
                    // the company, e.g. departments A and B give "A/B".
                    List<CompanyUserRelation> companyUserRelationList = companyUserRelationService.findByUserIdAndCompanyIdAndDelFlagFalse(attendanceUser.getUserId(), attendanceUser.getCompanyId());
                    StringBuffer stringBuffer = new StringBuffer();
                    for (CompanyUserRelation companyUserRelation : companyUserRelationList) {
                        if (!companyUserRelation.getDepartmentId().equals(companyUserRelation.getCompanyId()) || companyUserRelationList.size() == 1) {
                            stringBuffer.append(companyUserRelation.getDepartment().getName() + "/");
                        }
                    }
                    // Drops the trailing slash; when no relation qualifies, the label stays empty.
                    if (stringBuffer.length() != 0) {
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    attendanceReportUser.setDepartName(stringBuffer.toString());
                    // The stored arrays are parsed, extended with this day's number and written
                    // back below, so each run appends at most one day per user.
                    List<Integer> restArray = JsonUtil.jackson.readValue(attendanceReportUser.getRestArray(), List.class);
                    List<Integer> laterArray = JsonUtil.jackson.readValue(attendanceReportUser.getLaterArray(), List.class);
                    List<Integer> earlyArray = JsonUtil.jackson.readValue(attendanceReportUser.getEarlyArray(), List.class);
                    List<Integer> approvalArray = JsonUtil.jackson.readValue(attendanceReportUser.getApprovalArray(), List.class);
                    List<Integer> failAttendance = JsonUtil.jackson.readValue(attendanceReportUser.getFailAttendanceArray(), List.class);
                    // Classification order: a weekday rule of type "2" makes a working day.
                    // Otherwise a type "1" weekday rule, or a holiday record for classes with
                    // legal holidays on, makes a rest day. Otherwise a dated workday entry makes a
                    // working day, and anything else is rest.
                    AttendanceWeekday attendanceWeekday = attendanceWeekdayService.findWorkday(attendanceClasses.getId(), report.getRecordTime(), "2");
                    if (attendanceWeekday != null) {
                        // A working day adds one expected attendance.
                        attendanceReportUser.setAttendanceTimes(attendanceReportUser.getAttendanceTimes() + 1);
                        List<AttendanceUserRecord> attendanceUserRecordList = attendanceUserRecordService.findByTrueAttendance(attendanceUser.getUserId(), attendanceUser.getCompanyId(), report.getRecordTime());
                        // With any qualifying record the day is a success. With none,
                        // updateEarlyLater decides the category: its first flag means late,
                        // otherwise its second means early, otherwise the day is failed, so late
                        // wins when both are set.
                        if (attendanceUserRecordList.size() == 0) {
                            List<Boolean> earlyLater = attendanceUserRecordService.updateEarlyLater(attendanceReportUser.getDepartName(), attendanceUser.getUserId(), attendanceUser.getCompanyId(), report.getRecordTime());
                            if (earlyLater.get(0)) {
                                laterArray.add(day);
                            } else if (earlyLater.get(1)) {
                                earlyArray.add(day);
                            } else {
                                failAttendance.add(day);
                            }
                        } else {
                            attendanceReportUser.setAttendanceSuccess(attendanceReportUser.getAttendanceSuccess() + 1);
                        }
                    } else {
                        attendanceWeekday = attendanceWeekdayService.findWorkday(attendanceClasses.getId(), report.getRecordTime(), "1");
                        AttendanceHolidays attendanceHolidays = null;
                        // Holiday records are only checked when the class has legal holidays
                        // enabled.
                        if (attendanceClasses.getLegal()){
                            attendanceHolidays = attendanceHolidaysService.findByDate(report.getRecordTime());
                        }
                        if (attendanceWeekday != null || attendanceHolidays != null) {
                            restArray.add(day);
                        } else {
                            // No weekday rule or holiday matched, so only a workday entry for this
                            // exact date can make it a working day. It then follows the same
                            // success and late/early/fail rules as above, with the size test
                            // written the other way round.
                            AttendanceWorkday attendanceWorkday = attendanceWorkdayService.findByClassesId(attendanceClasses.getId(), DateUtils.parseDate(report.getRecordTime()));
                            if (attendanceWorkday != null) {
                                attendanceReportUser.setAttendanceTimes(attendanceReportUser.getAttendanceTimes() + 1);
                                List<AttendanceUserRecord> attendanceUserRecordList = attendanceUserRecordService.findByTrueAttendance(attendanceUser.getUserId(), attendanceUser.getCompanyId(), report.getRecordTime());
                                if (attendanceUserRecordList.size() != 0) {
                                    attendanceReportUser.setAttendanceSuccess(attendanceReportUser.getAttendanceSuccess() + 1);
                                } else {
                                    List<Boolean> earlyLater = attendanceUserRecordService.updateEarlyLater(attendanceReportUser.getDepartName(), attendanceUser.getUserId(), attendanceUser.getCompanyId(), report.getRecordTime());
                                    if (earlyLater.get(0)) {
                                        laterArray.add(day);
                                    } else if (earlyLater.get(1)) {
                                        earlyArray.add(day);
                                    } else {
                                        failAttendance.add(day);
                                    }
                                }
                            } else {
                                // No rule makes the day a working day, so it is recorded as rest.
                                restArray.add(day);
                            }
                        }
                    }
                    // Late and early totals grow by the second and third values findAttendance
                    // returns for this day, separate from the arrays above.
                    List<Integer> earlyLaterList = attendanceUserRecordService.findAttendance(attendanceUser.getUserId(), attendanceUser.getCompanyId(), report.getRecordTime());
                    attendanceReportUser.setLaterNum(attendanceReportUser.getLaterNum() + earlyLaterList.get(1));
                    attendanceReportUser.setEarlyNum(attendanceReportUser.getEarlyNum() + earlyLaterList.get(2));
                    attendanceReportUser.setEarlyArray(JsonUtil.jackson.writeValueAsString(earlyArray));
                    attendanceReportUser.setLaterArray(JsonUtil.jackson.writeValueAsString(laterArray));
                    attendanceReportUser.setFailAttendanceArray(JsonUtil.jackson.writeValueAsString(failAttendance));
                    attendanceReportUser.setRestArray(JsonUtil.jackson.writeValueAsString(restArray));
                    // The link to the current report is set on every save, whether the row was
                    // found or newly made.
                    attendanceReportUser.setReportId(report.getId());
                    // The outside-attendance count is replaced with the value for the report's
                    // date rather than added to.
                    attendanceReportUser.setOutsideTimes(attendanceOutsideService.personMonth(attendanceUser.getCompanyId(),attendanceUser.getUserId(),report.getDate()));
                    // dateStr equals the record time here, so the approval figures cover that
                    // day's month. The row is changed in place, so the return value is not used.
                    getApprovalCount(attendanceUser.getUserId(), attendanceClasses.getCompanyId(), dateStr, attendanceReportUser, report.getDayTimes());
                    attendanceReportUserService.save(attendanceReportUser);
                }
            }
            // Runs once after every class is processed, and only when nothing earlier in the run
            // threw.
            attendanceUserRecordService.saveDayCount(lastDayStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the month's leave, retroactive-punch and overtime figures for one user and writes
     * them onto the given row. Each figure changes only when the company has an active template
     * for that type; otherwise the row keeps its old value. dayNum is the report's day count and
     * is used as the last day for leaves that end after the month.
     */
    private AttendanceReportUser getApprovalCount(Long userId, Long companyId, String dateStr, AttendanceReportUser attendanceReportUser, Integer dayNum) throws Exception {
        //请假
        if (getOpenFlag(companyId, Constants.AttendanceCount.leave.getType())) {
            // The month window is half-open: from the first of dateStr's month up to, but not
            // including, the first of the next month.
            String monthBegin = DateUtils.getMonthBegin(dateStr, 0), nextMonthBegin = DateUtils.getMonthBegin(dateStr, 1);
            List<Long> leaveIds = approvalUserApplyFormService.getApplyIds(userId, companyId, Constants.AttendanceCount.leave.getType(), monthBegin, nextMonthBegin);
            // The leave total comes from getDuration, so it is 0 when there are no applications.
            attendanceReportUser.setLeaveNum(getDuration(leaveIds));
            List<Integer> approvalArray = new ArrayList<>();
            if (leaveIds != null && leaveIds.size() > 0) {
                for (Long leaveId : leaveIds) {
                    List<String> dateList = approvalUserApplyFormService.findByApplyId(leaveId, Constants.TemplateFormType.datetime.getType());
                    // Only forms with exactly two datetime values count. Days are inclusive, e.g.
                    // 5 to 7 adds 5, 6, 7. A leave that starts before the month counts from day 1,
                    // one that ends after it up to the month's last day.
                    if (dateList != null && dateList.size() == 2) {
                        int first = dateList.get(0).compareTo(monthBegin) < 0 ? 1 : Integer.valueOf(DateUtils.getDay(dateList.get(0)));
                        int last = dateList.get(1).compareTo(nextMonthBegin) >= 0 ? dayNum : Integer.valueOf(DateUtils.getDay(dateList.get(1)));
                        for (int i = first; i <= last; i++) {
                            approvalArray.add(i);
                        }
                    }
                }
                // Overlapping leaves repeat days, so the list passes through a HashSet, e.g. 5–7
                // and 6–8 give 5, 6, 7, 8 once each; the final order is the set's iteration order.
                Collections.sort(approvalArray);
                Set set = new HashSet(approvalArray);
                approvalArray.clear();
                approvalArray.addAll(set);//转为set去重
            }
            // Written whenever leave counting is on, so a month with no leave stores "[]".
            attendanceReportUser.setApprovalArray(JsonUtil.jackson.writeValueAsString(approvalArray));
        }

        //补卡
        if (getOpenFlag(companyId, Constants.AttendanceCount.retroactive.getType())) {
            // The retroactive-punch figure is the number of applications in the month, or 0 when
            // the lookup returns null.
            List<Long> retroactiveIds = approvalUserApplyFormService.getApplyIds(userId, companyId, Constants.AttendanceCount.retroactive.getType(), DateUtils.getMonthBegin(dateStr, 0), DateUtils.getMonthBegin(dateStr, 1));
            attendanceReportUser.setRetroactiveNum(retroactiveIds == null ? 0 : retroactiveIds.size());
        }
        //加班
        if (getOpenFlag(companyId, Constants.AttendanceCount.overtime.getType())) {
            List<Long> overtimeIds = approvalUserApplyFormService.getApplyIds(userId, companyId, Constants.AttendanceCount.overtime.getType(), DateUtils.getMonthBegin(dateStr, 0), DateUtils.getMonthBegin(dateStr, 1));
            // Overtime stores the total from countByApplyIds, not the number of applications.
            attendanceReportUser.setAddWork(getDuration(overtimeIds));
        }


        return attendanceReportUser;
    }

    /**
     * Returns 0 without querying when the list is null or empty; otherwise returns the total
     * countByApplyIds gives for those applications.
     */
    private Integer getDuration(List<Long> applyIds) {
        Integer count = 0;
        if (applyIds != null && applyIds.size() > 0) {
            count = approvalUserApplyFormService.countByApplyIds(applyIds);
        }
        return count;
    }

    /**
     * True exactly when the company has a template with state "1" for the given sign.
     */
    private boolean getOpenFlag(Long companyId, String sign) {
        ApprovalTemplate approvalTemplate = approvalTemplateService.findByCompanyIdAndStateAndSign(companyId, "1", sign);
        if (approvalTemplate != null) {
            return true;
        }
        return false;
    }
}
