/*
 * Records which users belong to which attendance class, and answers membership lookups and head
 * counts. The finders skip soft-deleted rows. The native count also requires the class to be
 * enabled (status '1') and not deleted, and joins the class's workday settings to the given
 * weekday. deleteAllBy soft-deletes every live member of a class.
 */
package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceUser;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * countByCompanyIdAndDelFlagFalse maps dayOfWeek 1 to Sunday and 2 through 7 to Monday through
 * Saturday; for example, 4 tests wed = 1. Any other value leaves the CASE null, so nothing is
 * counted. A member is counted once per matching workday row.
 * findByUserIdAndCompanyIdAndDelFlagFalse throws if the user is in several live classes of the
 * company. deleteAllBy touches only live rows, so a repeat call returns 0.
 */
@Repository
public interface AttendanceUserDao extends BaseDao<AttendanceUser> {
    /**
     * Description: 找出这个考勤组的所有设置好的人员
     * @Param: [classesId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceUser>
     */
    List<AttendanceUser> findByClassesIdAndDelFlagFalse(Long classesId);

    /**
     * 根据classId 查询这个班次拥有的人员
     * @param classesId
     * @return
     */
    @Query(value = "select a.userId from AttendanceUser a where a.classesId = ?1 and a.delFlag = false ")
    List<Long> findByClassesIdUAndUserId(Long classesId);


    /**
     * Description: 找出当前查询的员工
     * @Param: [classesId, userId]
     * @return: com.ym.tlifang.attendance.AttendanceUser
     */
    AttendanceUser findByClassesIdAndUserIdAndDelFlagFalse(Long classesId, Long userId);

    /**
     * Description:    通过userId 和公司id获取考勤班次
     * @Param: [userId, companyId]
     * @return: com.ym.tlifang.attendance.AttendanceUser
     */
    AttendanceUser findByUserIdAndCompanyIdAndDelFlagFalse(Long userId, Long companyId);


    /**
     * 获取公司所有班次人员
     * @param companyId
     * @return
     */
    List<AttendanceUser> findByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * Description: 找出每日/次工作的人数
     * @Param: [companyId, dayOfWeek]
     * @return: java.lang.Integer
     */
    @Query(value = "SELECT COUNT(c.id) FROM (SELECT a.id,a.classes_id FROM tlf_attendance_user a JOIN tlf_attendance_workday b on a.classes_id = b.classes_id WHERE company_id = ?1 and a.del_flag = 0 and b.del_flag = 0 and CASE ?2 WHEN 2 THEN mon = 1  WHEN 3 THEN tue = 1  WHEN 4 THEN wed = 1  WHEN 5 THEN thu = 1  WHEN 6 THEN fri = 1  WHEN 7 THEN sat = 1 WHEN 1 THEN sun = 1  END ) c JOIN tlf_attendance_classes d ON c.classes_id = d.id WHERE d.`status` = '1' AND d.del_flag = 0",
            nativeQuery = true)
    Integer countByCompanyIdAndDelFlagFalse(Long companyId,Integer dayOfWeek);

    /**
     * Description:  删除全部的人员
     * @Param: [classesId]
     * @return: int
     */
    @Modifying
    @Query(value = "UPDATE tlf_attendance_user SET del_flag = 1 WHERE classes_id = ?1 and del_flag = 0 ", nativeQuery = true)
    int deleteAllBy(Long classesId);

}
