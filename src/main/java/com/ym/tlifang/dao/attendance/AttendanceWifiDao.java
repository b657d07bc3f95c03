package com.ym.tlifang.dao.attendance;

import com.ym.tlifang.attendance.AttendanceWifi;
import com.ym.tlifang.dao.BaseDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * mac is matched exactly, so the caller must use the same case and separator format as stored.
 * Single-result finders return null when no active row matches. The count excludes soft-deleted
 * wifi rows.
 */
@Repository
public interface AttendanceWifiDao extends BaseDao<AttendanceWifi> {
    /**
     * Description: 查询mac wifi 接口
     * @Param: [companyId, mac]
     * @return: com.ym.tlifang.attendance.AttendanceWifi
     */
    AttendanceWifi findByCompanyIdAndAndMacAndDelFlagFalse(Long companyId, String mac);

    /**
     * Description: 通过id 获取wifi
     * @Param: [id]
     * @return: com.ym.tlifang.attendance.AttendanceWifi
     */
    AttendanceWifi findByIdAndDelFlagFalse(Long id);

    /**
     * Description:  公司wifi 总量
     * @Param: [companyId]
     * @return: java.lang.Integer
     */
    Integer countByCompanyIdAndDelFlagFalse(Long companyId);

    /**
     * Description:  获取公司所有的wifi
     * @Param: [companyId]
     * @return: java.util.List<com.ym.tlifang.attendance.AttendanceWifi>
     */
    List<AttendanceWifi> findByCompanyIdAndDelFlagFalse(Long companyId);
}
