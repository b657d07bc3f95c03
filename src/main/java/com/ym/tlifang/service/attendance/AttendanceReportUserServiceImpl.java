/*
 * Serves attendance report rows per user over Dubbo and Spring. Most methods hand their arguments
 * straight to the DAO for single rows or monthly counts. Three methods build views. One gives
 * member statistics over a month or year range, with paging. One lists a user's failed-attendance
 * dates for a month. One runs a native SQL listing of the month, filtered by name and department,
 * in pages of ten. In each, DAO or EntityManager rows become model objects, and the page metadata
 * is worked out next to them.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceReportUser;
import com.ym.tlifang.dao.attendance.AttendanceReportUserDao;
import com.ym.tlifang.model.attendance.AttendancePersonalDetailModel;
import com.ym.tlifang.model.attendance.GetNewMonthCountModel;
import com.ym.tlifang.model.statistics.MemberStatisticsModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
* @Description: 打卡情况统计
*/

@Component
@Service(interfaceClass=AttendanceReportUserService.class,timeout=30000,retries=-1)
public class AttendanceReportUserServiceImpl extends AbstractBaseService<AttendanceReportUser, AttendanceReportUserDao> implements AttendanceReportUserService {
    /**
     * Used only to count the members of a company or department, which sets the page count in
     * findMemberStatisticsByCompany.
     */
    @Autowired
    CompanyUserRelationService companyUserRelationService;
    /**
     * Runs the native SQL in findNewAttendanceCount.
     */
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public AttendanceReportUser save(AttendanceReportUser attendanceReportUser) {
        return super.save(attendanceReportUser);
    }

    @Override
    public List<AttendanceReportUser> findByReportUser(Long reportId) {
        return dao.findByReportIdOrderByDepartName(reportId);
    }

    @Override
    public AttendanceReportUser findByReportIdAndUserId(Long companyId, Long userId, String date) {
        return dao.findCompanyIdAndUserId(companyId,userId,date);
    }

    //本月考勤人数
    @Override
    public Integer findMonthPeople(Long companyId, String date) {
        return dao.findMonthPeople(companyId,date);
    }

    //本月缺卡人次
    @Override
    public Integer findMonthSignOut(Long companyId, String date) {
        return dao.findMonthSignOut(companyId,date);
    }

    //本月打卡失败人次
    @Override
    public  Integer findMonthFail(Long companyId, String date) {
        return dao.findMonthFail(companyId,date);
    }

    /**
     * 获取成员统计
     * @param departmentId 部门id
     * @param companyId 公司id
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param intervalType 区间类型（1为月，2为年）
     * @throws ParseException
     */
    public List<MemberStatisticsModel> findMemberStatisticsByCompany(Long companyId, Long departmentId, Integer intervalType, String startTime, String endTime, Integer pageNo, Integer pageSize) throws ParseException {
        // Turns the range strings into day-level bounds before the DAO query. intervalType must
        // not be null, since a switch on a null Integer throws. Any value other than 1 or 2 passes
        // startTime and endTime through unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        switch (intervalType){
            case 1:
                startTime = DateUtils.formatDate(sdf.parse(startTime), "yyyy-MM-dd");
                // The parsed end month starts on its first day, so moving to the actual maximum
                // gives the last day: a 30-day month gives the 30th, and February in a leap year
                // the 29th.
                calendar.setTime(sdf.parse(endTime));
                calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                endTime = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd");
                break;
            case 2:
                sdf = new SimpleDateFormat("yyyy");
                startTime = DateUtils.formatDateTime(sdf.parse(startTime));
                // When the end year is the current year, the end bound is today's date moved by -1
                // through DateUtils.addDateNum, not the end of the year.
                if (DateFormatUtils.format(new Date(),"yyyy").equals(endTime))
                    endTime = new SimpleDateFormat("yyyy-MM-dd").format(DateUtils.addDateNum(new Date(), -1));
                else{
                    calendar.setTime(sdf.parse(endTime));
                    // Parsing "yyyy" gives the first day of January, and setting the month gives
                    // the first day of December. Rolling the day by -1 then wraps inside the month
                    // without changing it, so day 1 becomes the 31st.
                    calendar.set(Calendar.MONTH,Calendar.DECEMBER);
                    calendar.roll(Calendar.DAY_OF_MONTH,-1);
                    endTime = DateUtils.formatDateTime(calendar.getTime());
                }
                break;
        }
        Integer num = companyUserRelationService.findNumberOfMembers(companyId, departmentId);
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageNo(StringUtils.isEmpty(pageNo) ? 1 : pageNo);
        // Page count is members over page size rounded up, so 25 members at size 10 gives 3.
        // pageSize must be set.
        pageInfo.setPages((int)Math.ceil((double)num / pageSize));
        // Converts the page number into a row offset for the DAO. An empty pageNo or page 1 gives
        // 0; page 3 at size 10 gives 20.
        pageNo = StringUtils.isEmpty(pageNo) || pageNo.equals(1) ? 0 : (pageNo-1) * pageSize;
        // A raw list whose element 0 is the PageInfo and whose later elements are the models, so
        // callers must read the first entry differently.
        List memberStatisticsList = new ArrayList();
        memberStatisticsList.add(pageInfo);
        // Each row is read by position. Columns 0 to 5 are user and department identity, 6 to 9
        // sign and lateness counts, 10 the absence list, and 11 to 16 further activity counts.
        List<Object[]> result = dao.findMemberStatistics(companyId, departmentId, startTime, endTime,pageNo,pageSize);
        MemberStatisticsModel memberStatisticsModel = null;
        for(Object[] row:result){
            memberStatisticsModel = new MemberStatisticsModel();
            memberStatisticsModel.setUserId(Long.valueOf(row[0].toString()));
            memberStatisticsModel.setUserName(row[1].toString());
            memberStatisticsModel.setUserAvatar(row[2].toString());
            memberStatisticsModel.setCompanyId(Long.valueOf(row[3].toString()));
            memberStatisticsModel.setDepartmentId(Long.valueOf(row[4].toString()));
            memberStatisticsModel.setDepartmentName(row[5].toString());
            // Columns 6 to 9, 11 and 14 turn null into 0. Columns 0 to 5, 12, 13, 15 and 16 are
            // parsed without a null check, so they must hold a value.
            memberStatisticsModel.setSignedNum(row[6] == null ? 0 :Integer.valueOf(row[6].toString()));
            memberStatisticsModel.setSignBackNum(row[7] == null ? 0 : Integer.valueOf(row[7].toString()));
            memberStatisticsModel.setLaterNum(row[8] == null ? 0 : Integer.valueOf(row[8].toString()));
            memberStatisticsModel.setEarlyNum(row[9] == null ? 0 : Integer.valueOf(row[9].toString()));
            // Absences are stored as a JSON list of days and counted by entries, so "[3,5,9]"
            // gives 3 and "[]" 0.
            String absences = row[10] == null ? "" : row[10].toString().replaceAll("[\\[\\]\\s]", "");
            memberStatisticsModel.setAbsenteeismNum(absences.isEmpty() ? 0 : absences.split(",").length);
            memberStatisticsModel.setOutsideNum(row[11] == null ? 0 :Integer.valueOf(row[11].toString()));
            memberStatisticsModel.setApproveNum(Integer.valueOf(row[12].toString()));
            memberStatisticsModel.setProjectNum(Integer.valueOf(row[13].toString()));
            memberStatisticsModel.setTaskNum(row[14] == null ? 0 :Integer.valueOf(row[14].toString()));
            memberStatisticsModel.setMeetingNum(Integer.valueOf(row[15].toString()));
            memberStatisticsModel.setReportUseMum(Integer.valueOf(row[16].toString()));
            memberStatisticsList.add(memberStatisticsModel);
        }
        return memberStatisticsList;
    }

    public ResultModel<List<AttendancePersonalDetailModel>> findPersonalDetail(Long userId, Long companyId, String lastDay,String languageType) throws Exception {
        // Column 1 of each row is a JSON array of day numbers. Each day becomes a date string: day
        // 7 gives lastDay + "-07", so lastDay is expected to be a year-month prefix.
        List<Object[]> objectList = dao.findAttendanceFail(companyId, userId, lastDay);
        List<AttendancePersonalDetailModel> attendancePersonalDetailModelList = new ArrayList<>();
        for (Object[] objects : objectList){
            List<Integer> failAttendance = JsonUtil.jackson.readValue(objects[1].toString(), List.class);
            for (Integer day:failAttendance){
                AttendancePersonalDetailModel attendancePersonalDetailModel = new AttendancePersonalDetailModel();
                attendancePersonalDetailModel.setDate(lastDay +"-"+ (day<10?"0"+ day:day));
                // A day whose string equals the value DateUtils.getDate() returns is left out of
                // the list.
                if(attendancePersonalDetailModel.getDate().equals(DateUtils.getDate())){
                    continue;
                }
                attendancePersonalDetailModelList.add(attendancePersonalDetailModel);
            }
        }
        return ResultModel.suc(attendancePersonalDetailModelList,languageType);

    }

    public PageInfo<GetNewMonthCountModel> findNewAttendanceCount(String date, Long companyId, String userName, String departName, Integer pageNo) {
        // The department filter becomes a LIKE substring pattern, while userName must match
        // exactly.
        if(!StringUtils.isEmpty(departName)){
            departName = "%" + departName +"%";
        }

        // The join to the report supplies the month and company filters, and the join to the user
        // supplies the avatar. A null ?3 or ?4 makes its CASE true, which switches that filter
        // off.
        String sql = "SELECT\n" +
                " a.id AS id,\n" +
                " a.user_name ,\n" +
                " a.depart_name,\n" +
                " a.user_id,\n" +
                " a.attendance_times,\n" +
                " a.attendance_success,\n" +
                " a.fail_attendance_array,\n" +
                " a.leave_num,\n" +
                " a.later_num,\n" +
                " a.early_num,\n" +
                " a.retroactive_num, a.outside_Times AS outside_times,\n" +
                " c.avatar\n" +
                "FROM\n" +
                " `tlf_attendance_report_user` a\n" +
                "LEFT JOIN tlf_attendance_report b ON a.report_id = b.id\n" +
                "LEFT JOIN tlf_user c ON a.user_id = c.id\n" +
                "WHERE\n" +
                " b.date = ?1\n" +
                "AND b.company_id = ?2\n" +
                "AND (\n" +
                " CASE\n" +
                " WHEN ?3 IS NULL THEN\n" +
                "  1 = 1\n" +
                " ELSE\n" +
                "  a.user_name = ?3\n" +
                " END\n" +
                ")\n" +
                "AND (\n" +
                " CASE\n" +
                " WHEN ?4 IS NULL THEN\n" +
                "  1 = 1\n" +
                " ELSE\n" +
                "  a.depart_name like ?4\n" +
                " END\n" +
                ") limit ?5,10";
        // The row offset is 10 * (pageNo - 1), so page 1 starts at 0 and page 3 at 20. pageNo must
        // be a non-null value of at least 1 to match the fixed page size of 10.
        List<GetNewMonthCountModel> getNewMonthCountModels = entityManager.createNativeQuery(sql, GetNewMonthCountModel.class).
                setParameter(1,date).setParameter(2,companyId).setParameter(3,userName).setParameter(4,departName).setParameter(5,10 * (pageNo-1)).getResultList();
        for (GetNewMonthCountModel getNewMonthCountModel:getNewMonthCountModels) {
            try {
                // The failure count is the length of the stored JSON array. If parsing fails, the
                // stack trace is printed and the count stays unset for that row.
                getNewMonthCountModel.setFailAttendanceNum(JsonUtil.jackson.readValue(getNewMonthCountModel.getFailAttendanceArray(), List.class).size());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PageInfo<GetNewMonthCountModel> getNewMonthCountModelPageInfo = new PageInfo<>();
        getNewMonthCountModelPageInfo.setRows(getNewMonthCountModels);
        getNewMonthCountModelPageInfo.setPageNo(pageNo);
        // The total comes from a separate DAO count that gets the same filters, including the
        // already wrapped department pattern.
        Integer total = dao.findAttendanceNum(date,companyId,userName,departName);
        getNewMonthCountModelPageInfo.setTotal(total);
        // Page count is total / 10 rounded up, e.g. 25 rows gives 3 and 20 rows 2.
        getNewMonthCountModelPageInfo.setPages((total + 9) / 10);
        return getNewMonthCountModelPageInfo;
    }


}
