/*
 * Stores and queries field (outside) attendance check-ins for a company. Listing methods convert
 * 1-based page numbers into Spring Data page requests and choose a DAO query based on which
 * filters are present. Most date filters are matched as prefixes by appending "%". getOutsize also
 * fills each returned row with its parsed position, photo URLs and user, using EnclosureService
 * and UserService.
 */
package com.ym.tlifang.service.attendance;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.attendance.AttendanceOutside;
import com.ym.tlifang.dao.attendance.AttendanceOutsideDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.system.EnclosureService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.system.EnclosureEntity;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.JsonUtil;
import com.ym.tlifang.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = AttendanceOutsideService.class, timeout = 30000, retries = -1)
public class AttendanceOutsideServiceImpl extends AbstractBaseService<AttendanceOutside, AttendanceOutsideDao> implements AttendanceOutsideService {
    @Autowired
    private UserService userService;
    @Autowired
    private EnclosureService enclosureService;

    @Override
    public AttendanceOutside save(AttendanceOutside attendanceOutside) {
        return super.save(attendanceOutside);
    }

    @Override
    public PageInfo<AttendanceOutside> findByCompanyId(Long companyId, String date, String name, Integer pageNo, Integer pageSize) {
        Page<AttendanceOutside> attendanceOutsidesPage = null;
        // A null page number defaults to 1 and a null size to 10. PageRequest is zero-based, so
        // page 1 maps to index 0, and a page number of 0 or less is rejected by PageRequest.
        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        // Both filters are wrapped in "%" for contains matching, and the name text is matched
        // against the departArray column. With no filters, every company record is returned,
        // newest first.
        if (StringUtils.isNotBlank(date) && StringUtils.isNotBlank(name)) {
            name = "%" + name + "%";
            date = "%" + date + "%";
            attendanceOutsidesPage = dao.findByCompanyIdAndDateLikeAndDepartArrayLikeOrderByCreateDateDesc(companyId, date, name, pageable);
        } else if (StringUtils.isNotBlank(date)) {
            date = "%" + date + "%";
            attendanceOutsidesPage = dao.findByCompanyIdAndDateLikeOrderByCreateDateDesc(companyId, date, pageable);
        } else if (StringUtils.isNotBlank(name)) {
            name = "%" + name + "%";
            attendanceOutsidesPage = dao.findByCompanyIdAndDepartArrayLikeOrderByCreateDateDesc(companyId, name, pageable);
        } else {
            attendanceOutsidesPage = dao.findByCompanyIdOrderByCreateDateDesc(companyId, pageable);
        }
        return PageInfo.fromPage(attendanceOutsidesPage);
    }

    @Override
    public Integer personMonth(Long companyId, Long userId, String date) {
        // Counts by loading every matching record and taking the list size.
        return dao.findByCompanyIdAndUserIdAndDateLike(companyId, userId, date + "%").size();
    }

    @Override
    public PageInfo<AttendanceOutside> getOutsize(String type, String monthDate, Long companyId, Long userId, Integer pageNo, Integer pageSize) throws Exception {

        pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
        Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 10 : pageSize);
        Page<AttendanceOutside> attendanceOutsidesPage = null;
        // Type "0" returns the user's records in the given month except those dated today. Any
        // other type returns all non-deleted records of the company, regardless of user or month.
        if ("0".equals(type)) {
            attendanceOutsidesPage = dao.findByCompanyIdAndUserIdAndDateLikeAndDateIsNotLikeOrderByCreateDateDesc(companyId, userId, monthDate + "%", DateUtils.getDate() + "%", pageable);
        } else {
            attendanceOutsidesPage = dao.findByCompanyIdAndDelFlagFalseOrderByCreateDateDesc(companyId, pageable);
        }
        PageInfo pageInfo = PageInfo.fromPage(attendanceOutsidesPage);
        List<AttendanceOutside> pageInfoRows = pageInfo.getRows();
        for (AttendanceOutside attendanceOutside : pageInfoRows) {
            // The position column must be a JSON object holding latitude, longitude, address and
            // name. A missing key makes toString fail, and the exception leaves the method.
            Map<String, Object> map = JsonUtil.jackson.readValue(attendanceOutside.getPosition(), Map.class);
            attendanceOutside.setLatitude(map.get("latitude").toString());
            attendanceOutside.setLongitude(map.get("longitude").toString());
            attendanceOutside.setPositionAddress(map.get("address").toString());
            attendanceOutside.setPositionName(map.get("name").toString());

            // 设置外勤签到中的图片
            List<EnclosureEntity> enclosureEntityList = enclosureService.findAppendix(attendanceOutside.getId(), "6");
            // Photo URLs keep the order in which the enclosure lookup returns them, and a record
            // with no attachments gets an empty list.
            List<String> photos = new ArrayList<String>();
            for (EnclosureEntity enclosureEntity : enclosureEntityList) {
                photos.add(enclosureEntity.getUrl());
            }
            attendanceOutside.setPhotos(photos);

            // 设置外勤签到中用户信息
            User user = userService.findOne(attendanceOutside.getUserId());
            // Each row costs one attachment lookup and one user lookup, so a page of 10 rows makes
            // 20 extra calls.
            attendanceOutside.setUser(user);

        }
        pageInfo = pageInfo.setRows(pageInfoRows);
        return pageInfo;
    }

    @Override
    public List<AttendanceOutside> findByCompanyIdAndDate(Long companyId, String date) {
        // Appending "%" turns date into a prefix, so either a full day or a year-month value can
        // be passed.
        return dao.findByCompanyIdAndDateLike(companyId, date + "%");
    }

    @Override
    public List<Map<String, Object>> findOutsideRecords(Long userId, Long companyId, String date) {

        return dao.findDateByUserIdAndCompanyIdAndDateLike(userId, companyId, date + "%");
    }

    @Override
    public Integer findOutsideTime(Long companyId, String date) {
        return dao.findOutsideTime(companyId, date + "%");
    }

    @Override
    public Integer countByCompanyIdAndUserIdAndDateLike(Long companyId, Long userId, String date) {
        // Unlike the other date queries here, date is passed unchanged, so the caller must add any
        // wildcard itself.
        return dao.countByCompanyIdAndUserIdAndDateLike(companyId, userId, date);
    }

    @Override
    public AttendanceOutside findById(Long attendanceOutsideId) {
        // Deleted records are not returned.
        return dao.findByIdAndDelFlagFalse(attendanceOutsideId);
    }

    @Override
    public List<Object[]> findAllOutside(Long companyId,String date) {
        return dao.findAllOutside(companyId,date);
    }
}
