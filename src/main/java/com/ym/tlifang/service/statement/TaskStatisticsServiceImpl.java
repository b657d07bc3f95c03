/*
 * Serves task statistics snapshots over Dubbo from TaskStatisticsDao, adding department and user
 * names from the company and user services. The list and page methods turn a date prefix into the
 * newest matching record time. They then read rows at exactly that time: department rows with a
 * null user, or member rows with a user set.
 */
package com.ym.tlifang.service.statement;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.dao.statement.TaskStatisticsDao;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.statement.TaskStatistics;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskStatisticsService.class, timeout = 30000, retries = -1)
public class TaskStatisticsServiceImpl extends AbstractBaseService<TaskStatistics, TaskStatisticsDao> implements
		TaskStatisticsService {
	@Autowired
	private CompanyService companyService;
	@Autowired
	private UserService userService;

	@Override
	public TaskStatistics save(TaskStatistics taskStatistics) {
		return super.save(taskStatistics);
	}

	/**
	 * The date becomes the pattern date + "%"; only rows not flagged deleted are returned, each
	 * given its department's name when that department is found.
	 */
	public List<TaskStatistics> findByCompanyIdAndDate(Long companyId, String date) {
		date = dao.findMaxRecordTimeByCompanyIdAndDate(companyId, date + "%");
		List<TaskStatistics> list = dao.findByCompanyIdAndDepartmentIdIsNotNullAndUserIdIsNullAndRecordTimeAndDelFlagFalse(companyId, date);
		for (TaskStatistics taskStatistics : list) {
			Company department = companyService.findByDepartmentId(taskStatistics.getDepartmentId());
			if (department != null) {
				taskStatistics.setDepartmentName(department.getName());
			}
		}
		return list;
	}

	public PageInfo<TaskStatistics> findMembersByCompanyIdAndDate(Long companyId, String date, Long departmentId,
			Integer pageNo, Integer pageSize) {
		// Page numbers are 1-based with a default of 1, and pages hold 20 rows unless pageSize is
		// given; pageNo 2 maps to PageRequest index 1. Without a department, every member of the
		// company is paged, ordered by task count descending.
		pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
		Pageable pageable = new PageRequest(pageNo - 1, StringUtils.isEmpty(pageSize) ? 20 : pageSize);
		date = dao.findMaxRecordTimeByCompanyIdAndDate(companyId, date + "%");
		Page<TaskStatistics> page = null;
		if (StringUtils.isEmpty(departmentId)) {
			page = dao.findByCompanyIdAndRecordTimeAndUserIdIsNotNullAndDelFlagFalseOrderByTaskNumDesc(companyId, date, pageable);
		} else {
			page = dao.findByCompanyIdAndDepartmentIdAndRecordTimeAndUserIdIsNotNullAndDelFlagFalseOrderByTaskNumDesc(companyId,
					departmentId, date, pageable);
		}
		List<TaskStatistics> list = page.getContent();
		// Names are set on the page's own entities, so PageInfo.fromPage carries them; a missing
		// department or user leaves those fields unset.
		for (TaskStatistics taskStatistics : list) {
			Company department = companyService.findByDepartmentId(taskStatistics.getDepartmentId());
			if (department != null) {
				taskStatistics.setDepartmentName(department.getName());
			}
			User user = userService.findById(taskStatistics.getUserId());
			if (user != null) {
				taskStatistics.setUserName(user.getName());
				taskStatistics.setUserImage(user.getAvatar());
				taskStatistics.setUserSex(user.getSex());
			}
		}
		return PageInfo.fromPage(page);
	}

	/**
	 * This lookup and the next match one row at the exact record time: the department row when the
	 * user id is null, and a member row otherwise. Neither applies a delFlag condition.
	 */
	@Override
	public TaskStatistics findLastRecord(Long companyId, Long departmentId, String recordTime) {
		return dao.findByCompanyIdAndDepartmentIdAndUserIdNullAndRecordTime(companyId, departmentId, recordTime);
	}

	@Override
	public TaskStatistics findLastRecordByUser(Long companyId, Long departmentId, Long userId, String recordTime) {
		return dao.findByCompanyIdAndDepartmentIdAndUserIdAndRecordTime(companyId, departmentId, userId, recordTime);
	}

}
