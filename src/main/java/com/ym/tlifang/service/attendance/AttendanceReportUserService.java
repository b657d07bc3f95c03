/*
 * Declares per-user attendance report rows. It saves them, lists them by report and finds one for
 * a company, user and date. It counts people, sign-outs and failures per month. It builds member
 * statistics by department and interval, a personal detail result and a paged monthly summary
 * filtered by user and department names.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceReportUser;
import com.ym.tlifang.model.attendance.AttendancePersonalDetailModel;
import com.ym.tlifang.model.attendance.GetNewMonthCountModel;
import com.ym.tlifang.model.statistics.MemberStatisticsModel;
import java.text.ParseException;
import java.util.List;

/**
 * The public methods of AttendanceReportUserServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceReportUserService {

    AttendanceReportUser save(AttendanceReportUser attendanceReportUser);

    List<AttendanceReportUser> findByReportUser(Long reportId);

    /**
     * Despite its name, this method takes a company id, a user id and a date, not a report id.
     */
    AttendanceReportUser findByReportIdAndUserId(Long companyId, Long userId, String date);

    Integer findMonthPeople(Long companyId, String date);

    Integer findMonthSignOut(Long companyId, String date);

    Integer findMonthFail(Long companyId, String date);

    /**
     * Declares the checked ParseException; the range comes as start and end strings plus an
     * intervalType, paged by pageNo and pageSize.
     */
    List<MemberStatisticsModel> findMemberStatisticsByCompany(Long companyId, Long departmentId, Integer intervalType, String startTime, String endTime, Integer pageNo, Integer pageSize) throws ParseException;

    ResultModel<List<AttendancePersonalDetailModel>> findPersonalDetail(Long userId, Long companyId, String lastDay,String languageType) throws Exception;

    PageInfo<GetNewMonthCountModel> findNewAttendanceCount(String date, Long companyId, String userName, String departName, Integer pageNo);
}
