package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceReportUser;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The monthly counts group by user_id inside a subquery, so each returns distinct users, not rows.
 * Full attendance means attendance_times equals attendance_success. The failure queries compare
 * fail_attendance_array with the literal text '[]': an empty list must be stored exactly as '[]'
 * to count as no failure, and a NULL column matches neither side. findCompanyIdAndUserId filters
 * on b in WHERE, so its LEFT JOIN acts as an inner join. It returns null on no match and throws if
 * more than one row matches. findMemberStatistics: a null departmentId (?2) disables the
 * department filter. update_date must fall in [startDate, endDate). The attendance figures add up
 * the member's own report rows of the months from startDate to endDate. ?5 and ?6 feed MySQL LIMIT
 * offset,count, so the offset is a row count: page 3 at size 20 is offset 40, limit 20. Each row
 * holds 17 columns in select order, from userId at index 0 to report_use_num at index 16.
 * findAttendanceNum takes date before companyId. A null name or department skips that filter;
 * otherwise the match is exact.
 */
@Repository
public interface AttendanceReportUserDao extends BaseDao<AttendanceReportUser> {

    /**
     * Description: 获取员工某日的考勤报表
     * @Param: [companyId, userId, date]
     * @return: com.ym.tlifang.attendance.AttendanceReportUser
     */
    @Query(value = "SELECT a.* FROM tlf_attendance_report_user a LEFT JOIN tlf_attendance_report b ON a.report_id = b.id WHERE b.company_id = ?1 AND a.user_id = ?2 AND b.date = ?3",
            nativeQuery = true)
    AttendanceReportUser findCompanyIdAndUserId(Long companyId, Long userId, String date);

    /**
     * Description: 按部门名排序获取报表下的员工记录
     * @Param: [reportId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceReportUser>
     */
    List<AttendanceReportUser> findByReportIdOrderByDepartName(Long reportId);

    /**
     * Description: 月出勤总人数
     * @Param:
     * @return:
     */
    @Query(value = "SELECT count(c.id) FROM (SELECT a.id FROM `tlf_attendance_report_user` a join tlf_attendance_report b on a.report_id = b.id WHERE b.company_id = ?1 and date =?2 GROUP BY a.user_id) c",
            nativeQuery = true)
    Integer findMonthPeople(Long companyId, String date);

    /**
     * Description: 全勤人数
     * @Param:
     * @return:
     */
    @Query(value = "SELECT count(c.id) FROM (SELECT a.id FROM `tlf_attendance_report_user` a join tlf_attendance_report b on a.report_id = b.id WHERE b.company_id = ?1 and b.date =?2 and a.attendance_times = a.attendance_success GROUP BY a.user_id) c",
            nativeQuery = true)
    Integer findMonthSignOut(Long companyId, String date);

    /**
     * Description: 考勤异常人数
     * @Param: [companyId, date]
     * @return: java.lang.Integer
     */
    @Query(value = "SELECT count(c.id) FROM (SELECT a.id FROM `tlf_attendance_report_user` a join tlf_attendance_report b on a.report_id = b.id WHERE b.company_id = ?1 and b.date =?2  and a.fail_attendance_array != '[]'  GROUP BY a.user_id) c",
            nativeQuery = true)
    Integer findMonthFail(Long companyId, String date);


    /**
     * Description: 获取成员的统计
     @param companyId
     @param departmentId
     @param startDate
     @param endDate
     @return
     */
    @Query(value = "select        company.userId,\n" +
            "       company.userName,\n" +
            "       company.userAvatar,\n" +
            "       company.companyId,\n" +
            "       company.departmentId,\n" +
            "       company.companyName,\n" +
            "\n" +
            "       sum(reportUser.attendance_success),\n" +
            "       fc.sign_back_num,\n" +
            "       sum(reportUser.later_num),\n" +
            "       sum(reportUser.early_num),\n" +
            "       group_concat(nullif(reportUser.fail_attendance_array, '[]')),\n" +
            "       sum(reportUser.outside_Times),\n" +
            "       fc.approve_use_num,\n" +
            "\n" +
            "       (select count(id)\n" +
            "        from tlf_project_user\n" +
            "        where user_id = company.userId\n" +
            "          and company_id = company.companyId) as projectNum,\n" +
            "\n" +
            "       (select max(completed_num)\n" +
            "        from tlf_task_statistics\n" +
            "        where user_id = company.userId\n" +
            "          and company_id = company.companyId) as completeTaskNum,\n" +
            "\n" +
            "       (select count(id)\n" +
            "        from tlf_meeting\n" +
            "        where initiator_id = company.userId\n" +
            "          and company_id = company.companyId) as meetingNum,\n" +
            "       fc.report_use_num\n" +
            "\n" +
            "from (\n" +
            "       select u.id           as userId,\n" +
            "              u.name         as userName,\n" +
            "              u.avatar       as userAvatar,\n" +
            "              cur.company_id as companyId,\n" +
            "              c.name         as companyName,\n" +
            "              c.id           as departmentId\n" +
            "       from tlf_company_user_relation cur\n" +
            "              left join tlf_company c on cur.department_id = c.id\n" +
            "              left join tlf_user u on cur.user_id = u.id\n" +
            "       where cur.company_id = ?1\n" +
            "         and case when ?2 is null then department_id else cur.department_id = ?2 end\n" +
            "         and c.del_flag = 0\n" +
            "         and cur.del_flag = 0\n" +
            "         and cur.update_date >= ?3\n" +
            "         and cur.update_date < ?4\n" +
            "     ) as company\n" +
            "\n" +
            "       left join tlf_attendance_report report on company.companyId = report.company_id and report.del_flag = 0 and report.date between left(?3, 7) and left(?4, 7)\n" +
            "       left join tlf_attendance_report_user reportUser on report.id = reportUser.report_id and reportUser.user_id = company.userId and reportUser.del_flag = 0\n" +
            "       left join tlf_function_count fc on company.companyId = fc.company_id\n" +
            "\n" +
            "where fc.del_flag = 0\n" +
            "group by userId,userName,userAvatar,companyId,departmentId,companyName,fc.sign_back_num,fc.approve_use_num,fc.report_use_num limit ?5,?6\n",
            nativeQuery = true)
    List<Object[]> findMemberStatistics(Long companyId, Long departmentId, String startDate, String endDate, Integer
            offset, Integer limit);

    /**
     * Description: 获取统计中的考勤情况
     * @Param: [companyId, userId, date]
     * @return: java.util.List<java.lang.Object [ ]>
     */
    @Query(value = "SELECT a.user_id,a.fail_attendance_array FROM `tlf_attendance_report_user` a join tlf_attendance_report b ON a.report_id = b.id WHERE b.company_id = ?1 and a.user_id = ?2 and b.date = ?3 AND a.fail_attendance_array != '[]'",
            nativeQuery = true)
    List<Object[]> findAttendanceFail(Long companyId, Long userId, String date);

    /**
     * Description: 获取公司的考勤人数
     * @Param: [date, companyId, name, department]
     * @return: java.lang.Integer
     */
    @Query(value = "SELECT\n" +
            " count(a.id) FROM\n" +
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
            "  a.depart_name = ?4\n" +
            " END\n" +
            ")", nativeQuery = true)
    Integer findAttendanceNum(String date, Long companyId, String name, String department);
}
