package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceClasses;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Derived finders skip soft-deleted rows through DelFlagFalse and return null when nothing
 * matches. The native queries join tlf_company, so classes of a soft-deleted company are left out.
 * findCompanyId groups by company_id and so yields one row per company with an enabled class,
 * status '1', and the first of its class names in sort order.
 */
@Repository
public interface AttendanceClassesDao extends BaseDao<AttendanceClasses> {
    /**
     * 查询公司班次列表接口使用
     * @param companyId
     * @return
     */
    List<AttendanceClasses> findByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * 通过id 获取
     * @param id
     * @return
     */
    AttendanceClasses findByIdAndDelFlagFalse(Long id);


    /**
     * Description:  通过id 和 status 获取
     * @Param: [id]
     * @return: com.ym.tlifang.attendance.AttendanceClasses
     */
    AttendanceClasses findByIdAndDelFlagFalseAndStatusTrue(Long id);

    /**
     * Description:  获取有效的考勤组
     * @Param: []
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceClasses>
     */
    @Query(value = "select a.*  from tlf_attendance_classes a join tlf_company b on a.company_id = b.id where a.del_flag = '0' and b.del_flag = '0'",
            nativeQuery = true)
    List<AttendanceClasses> findByDelFlagFalse();

    /**
     * Description:  获取有启用考勤组的公司
     * @Param: []
     * @return: java.util.List<java.lang.Object [ ]>
     */
    @Query(value = "select a.company_id,min(a.class_name) from tlf_attendance_classes a JOIN tlf_company  b on a.company_id = b.id where a.del_flag = '0' and a.status = '1' and b.del_flag = '0' group by a.company_id",
            nativeQuery = true)
    List<Object[]> findCompanyId();


}
