/*
 * Serves project statistics snapshots over Dubbo, reading rows from ProjectStatisticsDao and
 * filling display fields from the company, user and project services. Each snapshot carries a
 * record time. The list and page methods first ask the DAO for the latest record time, either
 * within a date prefix or for the whole company, and then query rows at exactly that time. Which
 * of the department, project and user ids are null picks the row kind: company totals, department
 * rows, project rows or member rows. Names are set on the returned entities before they are handed
 * back.
 */
package com.ym.tlifang.service.statement;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.dao.statement.ProjectStatisticsDao;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.statement.ProjectStatistics;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

/**
 * Exposed to remote callers with a 30000 ms call timeout, and also registered as a Spring bean.
 */
@Component
@Service(interfaceClass = ProjectStatisticsService.class,timeout = 30000, retries = -1)
public class ProjectStatisticsImpl extends AbstractBaseService<ProjectStatistics,ProjectStatisticsDao> implements
		ProjectStatisticsService {
	@Autowired
	private CompanyService companyService;
	@Autowired
	private UserService userService;
	@Autowired
	private ProjectService projectService;
	@Override
	public ProjectStatistics save(ProjectStatistics projectStatistics) {
		return super.save(projectStatistics);
	}
	/**
	 * With no department, returns department-level rows at the latest record time, each given its
	 * department name; with a department, returns that department's member rows, whose names stay
	 * unset. The date is a prefix: "abc" becomes the pattern "abc%", so the newest record time
	 * starting with it is used.
	 */
	public List<ProjectStatistics> findByCompanyIdAndDate(Long companyId,
			Long departmentId, String date) {
		date = dao.findMaxRecordTimeByCompanyIdAndDate(companyId, date + "%");
		List<ProjectStatistics> list = null;
		if (StringUtils.isEmpty(departmentId)) {
			list = dao
					.findByCompanyIdAndDepartmentIdIsNotNullAndProjectIdIsNullAndUserIdIsNullAndRecordTimeAndDelFlagFalse(
							companyId, date);
			for (ProjectStatistics projectStatistics : list) {
				Company department = companyService
						.findByDepartmentId(projectStatistics.getDepartmentId());
				if (department != null) {
					projectStatistics.setDepartmentName(department.getName());
				}
			}
		} else {
			list = dao
					.findByCompanyIdAndDepartmentIdAndUserIdIsNotNullAndRecordTimeAndDelFlagFalse(
							companyId, departmentId, date);
		}
		return list;
	}
	public PageInfo<ProjectStatistics> findMembersByCompanyIdAndDate(
			Long companyId, String date, Long departmentId, Integer pageNo,
			Integer pageSize) {
		// pageNo is 1-based with a default of 1, and pageSize defaults to 20; PageRequest counts
		// pages from 0, so pageNo 3 with size 20 asks for index 2, rows 40 to 59.
		pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
		Pageable pageable = new PageRequest(pageNo - 1,
				StringUtils.isEmpty(pageSize) ? 20 : pageSize);
		date = dao.findMaxRecordTimeByCompanyIdAndDate(companyId, date + "%");
		Page<ProjectStatistics> page = null;
		if (StringUtils.isEmpty(departmentId)) {
			page = dao
					.findByCompanyIdAndRecordTimeAndUserIdIsNotNullOrderByProjectNumDesc(
							companyId, date, pageable);
		} else {
			page = dao
					.findByCompanyIdAndDepartmentIdAndRecordTimeAndUserIdIsNotNullOrderByProjectNumDesc(
							companyId, departmentId, date, pageable);
		}
		// The loop sets names on the entities the page holds, so they show in the PageInfo built
		// from the page below; a missing department or user leaves those fields unset.
		List<ProjectStatistics> list = page.getContent();
		for (ProjectStatistics projectStatistics : list) {
			Company department = companyService.findByDepartmentId(projectStatistics.getDepartmentId());
			if (department != null) {
				projectStatistics.setDepartmentName(department.getName());
			}
			User user = userService.findById(projectStatistics.getUserId());
			if (user != null) {
				projectStatistics.setUserName(user.getName());
				projectStatistics.setUserImage(user.getAvatar());
				projectStatistics.setUserSex(user.getSex());
			}
		}
		return PageInfo.fromPage(page);
	}
	public PageInfo<ProjectStatistics> findProjectsByCompanyId(
			Long companyId, Integer pageNo, Integer pageSize) {
		pageNo = StringUtils.isEmpty(pageNo) ? 1 : pageNo;
		Pageable pageable = new PageRequest(pageNo - 1,
				StringUtils.isEmpty(pageSize) ? 20 : pageSize);
		Page<ProjectStatistics> page = null;
		// Uses the company's newest record time of any date, then reads project rows ordered by
		// project count, highest first.
		String date = dao.findMaxRecordTimeByCompanyId(companyId);
		page = dao.findByCompanyIdAndRecordTimeAndProjectIdIsNotNullAndUserIdIsNullOrderByProjectNumDesc(companyId,date,pageable);
		List<ProjectStatistics> list = page.getContent();
		for(ProjectStatistics projectStatistics : list){
			Project project = projectService.findByProjectId(projectStatistics.getProjectId());
			if (project != null) {
				projectStatistics.setProjectName(project.getName());
			}
			// The user shown is the project's owner, looked up only when the project was found.
			User user = project == null ? null : userService.findById(project.getOwnerId());
			if (user != null) {
				projectStatistics.setUserName(user.getName());
				projectStatistics.setUserImage(user.getAvatar());
				projectStatistics.setUserSex(user.getSex());
			}
		}
		return PageInfo.fromPage(page);
	}
	
	
	@Override
	public ProjectStatistics findByCompanyId(Long companyId) {
		String date = dao.findMaxRecordTimeByCompanyId(companyId);
		ProjectStatistics projectStatistics = dao
				.findByCompanyIdAndRecordTimeAndDepartmentIdIsNullAndProjectIdIsNullAndUserIdIsNullAndDelFlagFalse(
						companyId, date);
		// Returns an empty entity, not null, when the company-total row is absent.
		if(projectStatistics == null){
			projectStatistics = new ProjectStatistics();
		}
		return projectStatistics;
	}
	
	/**
	 * This lookup and the two below match the record time exactly and return the single row at the
	 * department, member or project level.
	 */
	@Override
	public ProjectStatistics findLastRecord(Long companyId, Long departmentId,
			String recordTime) {
		return dao.findByCompanyIdAndDepartmentIdAndUserIdIsNullAndProjectIdIsNullAndRecordTimeAndDelFlagFalse(companyId, departmentId, recordTime);
	}
	
	@Override
	public ProjectStatistics findByLastRecord(Long companyId, Long departmentId,
			Long userId, String recordTime) {
		return dao.findByCompanyIdAndDepartmentIdAndUserIdAndProjectIdIsNullAndRecordTimeAndDelFlagFalse(companyId, departmentId, userId, recordTime);
	}
	
	@Override
	public ProjectStatistics findProjectByLastRecord(Long companyId,
			Long projectId, String recordTime) {
		return dao.findByCompanyIdAndProjectIdAndRecordTimeAndDelFlagFalse(companyId, projectId, recordTime);
	}
	
}
