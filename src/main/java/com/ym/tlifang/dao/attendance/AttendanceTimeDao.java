package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceTime;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * deleteAllBy is a soft delete that sets del_flag to 1 and returns the number of rows changed. As
 * a bulk JPQL/native update it bypasses the persistence context, so AttendanceTime entities
 * already loaded keep their old del_flag. findByMongodbId does not filter del_flag.
 */
@Repository
public interface AttendanceTimeDao extends BaseDao<AttendanceTime> {
    /**
     * Description: 通过班次获取
     * @Param: [classesId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceTime>
     */
    List<AttendanceTime> findByClassesIdAndDelFlagFalse(Long classesId);

    /**
     * Description: 通过班次设置获取
     * @Param: [workdayId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceTime>
     */
    List<AttendanceTime> findByWorkdayIdAndDelFlagFalse(Long workdayId);

    /**
     * Description:  mongodb 查询使用
     * @Param: [mongodbId]
     * @return: com.ym.tlifang.attendance.AttendanceTime
     */
    AttendanceTime findByMongodbId(String mongodbId);

    /**
     * Description:  删除全部的时间
     * @Param: [classesId]
     * @return: int
     */
    @Modifying
    @Query(value = "UPDATE tlf_attendance_time SET del_flag = 1 WHERE classes_id = ?1 and del_flag = 0",
            nativeQuery = true)
    int deleteAllBy(Long classesId);

}
