package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceReport;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @description: 考勤报表
 **/
@Repository
public interface AttendanceReportDao extends BaseDao<AttendanceReport> {

    /**
     * Description:  获取每天公司的考勤报表
     * @Param:
     * @return:
     */
    List<AttendanceReport> findByCompanyIdAndDateAndDelFlagFalse(Long companyId, String date);

    /**
     * Description:  获取每天的考勤组的考勤报表
     * @Param:
     * @return:
     */
    AttendanceReport findByCompanyIdAndDateAndClassesIdAndDelFlagFalse(Long companyId, String date, Long classesId);

    /**
     * 按记录时间倒序获取
     * @param companyId
     * @param classesId
     * @return
     */
    List<AttendanceReport> findByCompanyIdAndClassesIdAndDelFlagFalseOrderByRecordTimeDesc(Long companyId, Long classesId);

}
