/*
 * Declares Wi-Fi setups for attendance: saving from a WifiModel and deleting by id for a user,
 * both returning an untyped ResultModel, listing a company's entries, and fetching some by ids.
 */
package com.ym.tlifang.service.attendance;

import com.ym.tlifang.ResultModel;
import com.ym.tlifang.attendance.AttendanceWifi;
import com.ym.tlifang.model.attendance.WifiModel;
import java.util.List;

/**
 * The public methods of AttendanceWifiServiceImpl, as its Dubbo callers see them.
 */
public interface AttendanceWifiService {

    ResultModel saveWifi(WifiModel wifiModel, String languageType);

    ResultModel deleteWifi(Long id,Long userId,String languageType);

    ResultModel<List<AttendanceWifi>> findAllWifi(Long companyId,String languageType);

    /**
     * Takes Integer ids, while deleteWifi takes a Long id.
     */
    List<AttendanceWifi> findSomeWifi(List<Integer> ids);
}
