package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceOutside;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The Spring Data Like keyword adds no wildcards, so each date or departArray argument is used as
 * the full pattern and the caller adds '%'. DateIsNotLike removes rows matching the second
 * pattern. Only the finders that name DelFlagFalse filter soft-deleted rows. findOutsideTime
 * groups by user_id before counting, so it returns the number of users, not records: three records
 * for one user count as 1. countByCompanyIdAndUserIdAndDateLike counts records.
 * findDateByUserIdAndCompanyIdAndDateLike returns maps keyed "outSideDate". findAllOutside rows
 * are {user_id, date}.
 */
@Repository
public interface AttendanceOutsideDao extends BaseDao<AttendanceOutside> {

    /**
     * 所有外勤申请 时间排序
     * @param companyId 公司Id
     * @param pageable
     * @return
     */
    Page<AttendanceOutside> findByCompanyIdOrderByCreateDateDesc(Long companyId, Pageable pageable);

    /**
     * 按外勤日期查询
     * @param companyId
     * @param date
     * @return
     */
    Page<AttendanceOutside> findByCompanyIdAndDateLikeOrderByCreateDateDesc(Long companyId, String date, Pageable pageable);

    /**
     * 按部门查询
     * @param companyId
     * @param departArray
     * @return
     */
    Page<AttendanceOutside> findByCompanyIdAndDepartArrayLikeOrderByCreateDateDesc(Long companyId, String departArray, Pageable pageable);

    /**
     * 按时间 和 部门 查询
     * @param companyId
     * @param date
     * @param departArray
     * @return
     */
    Page<AttendanceOutside> findByCompanyIdAndDateLikeAndDepartArrayLikeOrderByCreateDateDesc(Long companyId, String date, String departArray, Pageable pageable);

    /**
     * 外勤申请记录
     * @param companyId
     * @param userId
     * @param date
     * @return
     */
    List<AttendanceOutside> findByCompanyIdAndUserIdAndDateLike(Long companyId, Long userId, String date);

    /**
     * Description: 获取所有考勤的申请记录
     * @Param: [companyId, pageable]
     * @return: org.springframework.data.domain.Page<com.ym.tlifang.attendance.AttendanceOutside>
     */
    Page<AttendanceOutside> findByCompanyIdAndDelFlagFalseOrderByCreateDateDesc(Long companyId, Pageable pageable);

    /**
     * Description: 获取当月考勤的申请记录
     * @Param: [companyId, date]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceOutside>
     */
    List<AttendanceOutside> findByCompanyIdAndDateLike(Long companyId, String date);

    /**
     * Description: 获取用户的外勤日期
     * @Param: [userId, companyId, date]
     * @return: java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    @Query(value = "select new map(date as outSideDate) from AttendanceOutside where userId = ?1 and companyId = ?2 and date like ?3")
    List<Map<String, Object>>findDateByUserIdAndCompanyIdAndDateLike(Long userId, Long companyId, String date);

    /**
     * Description: 获取外勤人数
     * @Param: [companyId, date]
     * @return: java.lang.Integer
     */
    @Query(value = "SELECT COUNT(b.id) FROM (SELECT id from tlf_attendance_outside where company_id = ?1 AND date like ?2 GROUP BY user_id) b",
            nativeQuery = true)
    Integer findOutsideTime(Long companyId, String date);

    /**
     * Description: 分页获取用户匹配 date 且不匹配 dates 的外勤记录
     * @Param: [companyId, userId, date, dates, pageable]
     * @return: org.springframework.data.domain.Page<com.ym.tlifang.attendance.AttendanceOutside>
     */
    Page<AttendanceOutside> findByCompanyIdAndUserIdAndDateLikeAndDateIsNotLikeOrderByCreateDateDesc(Long companyId, Long userId, String date, String dates, Pageable pageable);

    /**
     * Description: 统计用户的外勤次数
     * @Param: [companyId, userId, date]
     * @return: java.lang.Integer
     */
    Integer countByCompanyIdAndUserIdAndDateLike(Long companyId, Long userId, String date);

    /**
     * Description: 通过id 获取
     * @Param: [id]
     * @return: com.ym.tlifang.attendance.AttendanceOutside
     */
    AttendanceOutside findByIdAndDelFlagFalse(Long id);

    /**
     * 获取公司外勤的用户和日期
     * @param companyId
     * @param date
     * @return
     */
    @Query(value = "select user_id,date from tlf_attendance_outside WHERE company_id = ?1 and date like ?2", nativeQuery = true)
    List<Object[]> findAllOutside(Long companyId, String date);
}
