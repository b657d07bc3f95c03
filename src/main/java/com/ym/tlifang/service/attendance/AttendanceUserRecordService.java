/*
 * Declares per-user clock-in records and what is drawn from them: punch counts and statuses for a
 * day, and records saved and listed per company, user and date. It gives web and app views of a
 * person's records, early and late flags, success counts, daily totals, personal detail, abnormal
 * totals per user and a month grid. Two getAttendanceTime overloads return the time slots for a
 * date.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.attendance.AttendanceHolidays;
import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.attendance.AttendanceUserRecord;
import com.ym.tlifang.attendance.AttendanceWeekday;
import com.ym.tlifang.attendance.AttendanceWorkday;
import com.ym.tlifang.model.attendance.AttendancePersonalDetailModel;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The public methods of AttendanceUserRecordServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceUserRecordService {

    Integer findDegree(Long userId, Long companyId, String attendanceDate);

    /**
     * Declares ParseException; the day's times come as strings, with a Date, a punch degree and
     * Integer before and after values.
     */
    List<String> findStatusAndType(Long userId, List<String> attendanceTimes, Date date, Integer degree, Long companyId, Integer before, Integer after) throws ParseException;

    AttendanceUserRecord save(AttendanceUserRecord attendanceUserRecord);

    List<AttendanceUserRecord> findByCompanyId(Long companyId);

    AttendanceUserRecord findByUserId(Long userId, Long companyId);

    List<Integer> findAttendance(Long userId, Long companyId, String date);

    List<AttendanceUserRecord> findByTrueAttendance(Long userId, Long companyId, String date);

    Map<String, Object> findWebPersonRecord(Long userId, Long companyId, String date);

    List<AttendanceUserRecord> findAppPersonRecord(Long userId, Long companyId, String attendanceDate);

    /**
     * Declares a plain Exception and takes the department as a String, returning one Boolean per
     * flag.
     */
    List<Boolean> updateEarlyLater(String department, Long userId, Long companyId, String attendanceDate) throws Exception;

    List<AttendanceUserRecord> findByCompanyIdDate(Long companyId, String attendanceDate);

    Integer findSuccessTime(Long userId, String attendanceDate, Long companyId);

    void saveDayCount(String lastDay);

    ResultModel<List<AttendancePersonalDetailModel>> findPersonalDetail(Long userId, Long companyId, String lastDay, String type, String languageType);

    /**
     * Overloads the next method by argument list: this one works from a class, holidays, weekdays
     * and a workday map keyed by string, and returns typed AttendanceTime values; the other takes
     * one string and returns a raw List.
     */
    List<AttendanceTime> getAttendanceTime(Date date, AttendanceClasses attendanceClasses, List<AttendanceHolidays> attendanceHolidays, List<AttendanceWeekday> attendanceWeekdays, Map<String, AttendanceWorkday> attendanceWorkdayMap);

    List getAttendanceTime(String timeArray);

    /**
     * The result is keyed by a Long id, with an Integer total for the given signResult.
     */
    Map<Long, Integer> findTotalAbnormalTime(Long companyId, String attendanceDate, String signResult);

    Map<String, Map<String,List<String>>> findMonthRecord(Long companyId, String attendanceDate,String language);
}
