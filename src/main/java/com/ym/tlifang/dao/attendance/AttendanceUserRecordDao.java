package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceUserRecord;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The counting queries read sign_result codes as their own comments state: 1 or 4 for sign-in, 2
 * or 3 for sign-out, 4 for late, 3 for early leave. Each groups by user_id, so it counts users,
 * not punches. countSignIn and countSignOut match attendance_date exactly. countLater, countLeave
 * and the monthly queries use LIKE, so a date prefix ending in '%' covers a whole month.
 * findTotalAbnormalTime returns {user_id, SUM(through_time)} only for users with matching rows.
 * findMonthRecord rows are {user_id, attendance_date, sign_result, time}.
 */
@Repository
public interface AttendanceUserRecordDao extends BaseDao<AttendanceUserRecord> {
    /**
     * Description: 当前天的打卡记录
     * @Param: [userId, date, companyId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceUserRecord>
     */
    List<AttendanceUserRecord> findByUserIdAndAttendanceDateAndCompanyIdOrderByIdDesc(Long userId, String date, Long companyId);

    /**
     * Description:  按状态获取当天的打卡记录
     * @Param: [userId, attendanceDate, status, companyId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceUserRecord>
     */
    List<AttendanceUserRecord> findByUserIdAndAttendanceDateAndStatusLikeAndCompanyId(Long userId, String attendanceDate, String status, Long companyId);

    /**
     * 考勤记录使用 企业id
     * @param companyId
     * @return
     */
    List<AttendanceUserRecord> findByCompanyIdOrderByCreateDateDesc(Long companyId);

    /**
     * Description:  按状态找出打卡记录
     * @Param: [userId, companyId, attendanceDate, status]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceUserRecord>
     */
    List<AttendanceUserRecord> findByUserIdAndCompanyIdAndAttendanceDateLikeAndStatusLike(Long userId, Long companyId, String attendanceDate, String status);

    /**
     * Description:  找出这个人的上班记录
     * @Param: [userId, companyId, date]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceUserRecord>
     */
    List<AttendanceUserRecord> findByUserIdAndCompanyIdAndAttendanceDateLike(Long userId, Long companyId, String date);

    /**
     * 考勤当天统计使用
     * @param companyId
     * @param attendanceDate
     * @return
     */
    List<AttendanceUserRecord> findByCompanyIdAndAttendanceDate(Long companyId, String attendanceDate);

    /**
     * 当日签到人数
     * @param companyId
     * @param attendanceDate
     * @return
     */
    @Query(value = "SELECT count(b.id) from (SELECT id from tlf_attendance_user_record where company_id = ?1 and sign_result in (1,4) AND attendance_date = ?2 GROUP BY user_id) b",
            nativeQuery = true)
    Integer countSignIn(Long companyId, String attendanceDate);

    /**
     * 当日签退人数
     * @param companyId
     * @param attendanceDate
     * @return
     */
    @Query(value = "SELECT count(b.id) from (SELECT id from tlf_attendance_user_record where company_id = ?1 and sign_result in (2,3) AND attendance_date = ?2 GROUP BY user_id) b",
            nativeQuery = true)
    Integer countSignOut(Long companyId, String attendanceDate);

    /**
     * 迟到人数
     * @param companyId
     * @param attendanceDate
     * @return
     */
    @Query(value = "SELECT count(b.id) from (SELECT id from tlf_attendance_user_record where company_id = ?1 and sign_result = 4 AND attendance_date like ?2 GROUP BY user_id) b",
            nativeQuery = true)
    Integer countLater(Long companyId, String attendanceDate);

    /**
     * 早退人数
     * @param companyId
     * @param attendanceDate
     * @return
     */
    @Query(value = "SELECT count(b.id) from (SELECT id from tlf_attendance_user_record where company_id = ?1 and sign_result = 3 AND attendance_date like ?2 GROUP BY user_id) b",
            nativeQuery = true)
    Integer countLeave(Long companyId, String attendanceDate);

    /**
     * Description: 获取统计下的迟到早退信息
     @param userId
     @param companyId
     @param date
     @param status
     @return
     */
    List<AttendanceUserRecord> findByUserIdAndCompanyIdAndAttendanceDateLikeAndSignResultAndSignTimeNotNullOrderByCreateDateDesc(
            Long userId, Long companyId, String date, String status);

    /**
     * Description: 获取月统计中的异常时间
     * @Param: [companyId, date, type]
     * @return: java.util.List<java.lang.Object [ ]>
     */
    @Query(value = "SELECT user_id,SUM(through_time) FROM tlf_attendance_user_record WHERE company_id = ?1 AND attendance_date like ?2 AND sign_result = ?3 GROUP BY user_id",
            nativeQuery = true)
    List<Object[]> findTotalAbnormalTime(Long companyId, String date, String type);

    /**
     * Description: 获取当月记录
     * @Param: [companyId, date]
     * @return: java.util.List<java.lang.Object [ ]>
     */
    @Query(value = "select user_id,attendance_date,sign_result,time from tlf_attendance_user_record WHERE company_id = ?1 and attendance_date like ?2 ",
            nativeQuery = true)
    List<Object[]> findMonthRecord(Long companyId, String date);
}
