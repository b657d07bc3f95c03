/*
 * Manages a company's attendance Wi-Fi list. It adds entries in bulk, keyed by MAC address, with a
 * cap of 50 live entries per company, soft-deletes one entry by setting its delete flag, and reads
 * entries by company or by a list of ids. Every read and count skips flagged rows, and most
 * results are wrapped in a ResultModel built with the caller's language type.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.attendance.AttendanceWifi;
import com.ym.tlifang.dao.attendance.AttendanceWifiDao;
import com.ym.tlifang.model.attendance.WifiDetailModel;
import com.ym.tlifang.model.attendance.WifiModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyMemberInfoService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceWifiService.class, timeout = 30000, retries = -1)
public class AttendanceWifiServiceImpl extends AbstractBaseService<AttendanceWifi, AttendanceWifiDao> implements AttendanceWifiService {

    @Autowired
    private CompanyMemberInfoService companyMemberInfoService;

    public ResultModel saveWifi(WifiModel wifiModel, String languageType) {
        List<WifiDetailModel> wifiDetailModels = wifiModel.getWifiDetailModelList();
        Integer wifiNum = dao.countByCompanyIdAndDelFlagFalse(wifiModel.getCompanyId());
        // The cap counts live entries plus the whole request before duplicate MACs are skipped.
        // For example, 48 stored plus 3 submitted gives 51 > 50, so nothing is saved even if some
        // of those MACs already exist.
        if (wifiNum+wifiDetailModels.size()>50){
            return ResultModel.error(ResultStatus.WIFI_THROUGH, languageType);
        }
        for (WifiDetailModel wifiDetailModel : wifiDetailModels) {
            // A MAC that is already live for the company is skipped without an error, so
            // resubmitting a list adds only the new MACs.
            AttendanceWifi attendanceWifi = dao.findByCompanyIdAndAndMacAndDelFlagFalse(wifiModel.getCompanyId(),wifiDetailModel.getMac());
            if (attendanceWifi==null) {
                attendanceWifi = new AttendanceWifi(wifiModel.getCompanyId(), wifiDetailModel.getName(), wifiDetailModel.getMac());
                super.save(attendanceWifi);
            }
        }
        return ResultModel.ok(languageType);
    }

    public ResultModel deleteWifi(Long id,Long userId,String languageType) {
        AttendanceWifi attendanceWifi = dao.findByIdAndDelFlagFalse(id);
        if (attendanceWifi!=null) {
            // A true result from havePower stops the delete and returns a WIFI_NO_EXIST error,
            // leaving the row untouched.
            Boolean notManager = companyMemberInfoService.havePower(attendanceWifi.getCompanyId(),userId);
            if (notManager) {
                return ResultModel.error(ResultStatus.WIFI_NO_EXIST, languageType);
            }
            // The row is kept but drops out of every DelFlagFalse query, including the count in
            // saveWifi, which frees one of the 50 slots.
            attendanceWifi.setDelFlag(true);
            super.save(attendanceWifi);
        }
        // A missing or already deleted id still returns ok.
        return ResultModel.ok(languageType);
    }

    public ResultModel<List<AttendanceWifi>> findAllWifi(Long companyId,String languageType) {
        return ResultModel.suc(dao.findByCompanyIdAndDelFlagFalse(companyId), languageType);
    }

    /**
     * One query is made per id. Missing or deleted ids are dropped, so the list can be shorter
     * than ids, and it keeps their order.
     */
    public List<AttendanceWifi> findSomeWifi(List<Integer> ids) {
        List<AttendanceWifi> attendanceWifiList = new ArrayList<>();
        for (Integer id : ids) {
            AttendanceWifi attendanceWifi = dao.findByIdAndDelFlagFalse(id.longValue());
            if (attendanceWifi!=null) {
                attendanceWifiList.add(attendanceWifi);
            }
        }
        return attendanceWifiList;
    }
}
