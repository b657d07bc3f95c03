/*
 * Declares a Boolean check for a company's day total on a given last day, saving day totals, and
 * building day and month counts wrapped in ResultModel, each taking a languageType.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceDayTotal;
import com.ym.tlifang.model.attendance.DayCountModel;
import com.ym.tlifang.model.attendance.MonthCountModel;

/**
 * The public methods of AttendanceDayTotalServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceDayTotalService {

    Boolean findAttendanceDayTotal(Long companyId, String lastDay);

    AttendanceDayTotal save(AttendanceDayTotal attendanceDayTotal);

    ResultModel<DayCountModel> findDayCount(Long companyId, String dayDate,String languageType);

    ResultModel<MonthCountModel> findMonthCount(Long companyId, String monthDate,String languageType);
}
