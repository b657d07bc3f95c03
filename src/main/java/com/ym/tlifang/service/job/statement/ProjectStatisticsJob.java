/*
 * Builds the previous day's project statistics for every company, at four levels in turn: each
 * sub-department, each approved member in each department they are related to, each non-deleted
 * project, and the company as a whole. Each level looks up the record already stored for its key
 * and that day, or starts a new one if none is found. It then overwrites the counts and key fields
 * and saves the record, so a repeat run on the same day reuses any record the lookup finds. Delay
 * rates are overdue divided by total, or zero when the total is zero.
 */
package com.ym.tlifang.service.job.statement;

import com.ym.tlifang.Constants;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.service.company.CompanyMemberInfoService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.project.ProjectService;
import com.ym.tlifang.service.statement.ProjectStatisticsService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.statement.ProjectStatistics;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 项目统计定时任务
 */
@Component
public class ProjectStatisticsJob {
    @Autowired
    private ProjectStatisticsService projectStatisticsService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private ProjectService projectService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private CompanyMemberInfoService companyMemberInfoService;
    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    /**
     * Spring cron fields are second, minute, hour, so this runs every day at 01:30 server time and
     * records figures for the day just ended.
     */
    @Scheduled(cron ="0 30 1 * * ?")
    public void count(){
        // The day-granularity string is both the record's key for the day and, parsed back with
        // DateUtils.parseDate, the cutoff for every overdue count below, so all levels of one run
        // agree on the date.
        String lastDayStr = DateUtils.getYearMonthStr(DateUtils.addDateNum(new Date(),-1),"day");//获取前一天的日期
        List<Long> companyIds = companyService.findCompanyIds();  //获取所有的companyId
        for(Long companyId : companyIds){
            /**
             * 公司的统计记录
             */
            List<Company> departmentList = companyService.findByParentIdAndDelFlagFalse(companyId); //根据公司id找到子部门
            // One variable is shared by all four sections, but every use first reassigns it from a
            // lookup or a new object, so no values carry over from one record to the next.
            ProjectStatistics projectStatistics=null;
            for(Company department : departmentList){
                /**
                 * 部门的统计记录
                 */
                projectStatistics = projectStatisticsService.findLastRecord(companyId,department.getId(),lastDayStr); //获取部门的统计记录
                // If no department record exists for this company, department and day, a blank one
                // is created; the key fields are set further down, so new and reused records end
                // up keyed the same way.
                if(StringUtils.isEmpty(projectStatistics)){
                    projectStatistics = new ProjectStatistics();
                }
                projectStatistics.setProjectNum(projectService.findProjectNumByDepartmentId(department.getId())); //项目总数
                projectStatistics.setCompletedNum(projectService.findCompeteNumByDepartmentId(department.getId()));//部门已完成项目数
                projectStatistics.setOngoingNum(projectService.findOngoingNumByDepartmentId(department.getId()));//部门进行中项目数
                projectStatistics.setStopNum(projectService.findStopNumByDepartmentId(department.getId()));//暂停状态
                projectStatistics.setTaskNum(taskService.findByDepartIdAndAll(department.getId()));//任务总数
                // Overdue projects are counted against yesterday's date, not the current time, so
                // the figure matches the day named in recordTime.
                projectStatistics.setOverdueNum(projectService.findOverdueNumByDepartmentId(department.getId(),DateUtils.parseDate(lastDayStr)));
                BigDecimal delayRate = BigDecimal.valueOf(0);
                // Guards the division; a department with no projects keeps a delay rate of zero
                // instead of failing on divide-by-zero.
                if(projectStatistics.getProjectNum()!=0){
                    // The overdue count is widened to double before dividing, so the rate keeps
                    // its fraction: 3 overdue of 12 projects gives 0.25, where long division would
                    // give 0.
                    delayRate= BigDecimal.valueOf (Double.valueOf(projectStatistics.getOverdueNum()).doubleValue()/projectStatistics.getProjectNum());//延期率
                }
                projectStatistics.setDelayRate(delayRate);
                projectStatistics.setRecordTime(lastDayStr);
                projectStatistics.setCompanyId(companyId);
                projectStatistics.setDepartmentId(department.getId());
                projectStatisticsService.save(projectStatistics);
            }
            /**
             * 公司成员
             */
            List<CompanyMemberInfo> companyMemberInfoList= companyMemberInfoService.findByCompanyIdAndStatus(companyId, Constants.AuditStatus.adopt.getType());
            // Every approved member is checked against every department, so the work grows as
            // members times departments; a member related to two departments gets two separate
            // records.
            for (CompanyMemberInfo companyMemberInfo :companyMemberInfoList ){
                for(Company department :departmentList){
                    CompanyUserRelation companyUserRelation = companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(companyMemberInfo.getUserId(),companyId,department.getId());
                    // Departments the member has no relation row for are skipped, so no personal
                    // record is created there.
                    if(companyUserRelation!=null){
                        // Personal records are looked up by company, department, user and day,
                        // keeping them apart from the department-level records, which carry no
                        // user.
                        projectStatistics = projectStatisticsService.findByLastRecord(companyId,department.getId(),companyMemberInfo.getUserId(),lastDayStr);  //获取部门中的每个用户的项目统计记录
                        if(projectStatistics==null){
                            projectStatistics = new ProjectStatistics();
                        }
                        projectStatistics.setProjectNum(projectService.findProjectNumByDepartmentIdAndUserId(department.getId(),companyMemberInfo.getUserId()));//部门中个人项目总数
                        projectStatistics.setCompletedNum(projectService.findCompeteNumByDepartmentIdAndUserId(department.getId(),companyMemberInfo.getUserId()));//已完成
                        projectStatistics.setOngoingNum(projectService.findOngoingNumByDepartmentIdAndUserId(department.getId(),companyMemberInfo.getUserId()));//进行中
                        projectStatistics.setStopNum(projectService.findStopNumByDepartmentIdAndUserId(department.getId(),companyMemberInfo.getUserId()));//暂停状态
                        projectStatistics.setOverdueNum(projectService.findOverdueNumByDepartmentIdAndUserIdAndDateDue(department.getId(),companyMemberInfo.getUserId(),DateUtils.parseDate(lastDayStr)));//逾期
                        BigDecimal delayRate = BigDecimal.valueOf(0);
                        // Same zero guard as the department level: a member with no projects in
                        // this department gets a delay rate of zero.
                        if(projectStatistics.getProjectNum()!=0){
                            delayRate= BigDecimal.valueOf (Double.valueOf(projectStatistics.getOverdueNum()).doubleValue()/projectStatistics.getProjectNum());//延期率
                        }
                        projectStatistics.setDelayRate(delayRate);
                        projectStatistics.setDepartmentId(department.getId());
                        projectStatistics.setCompanyId(companyMemberInfo.getCompanyId());
                        projectStatistics.setRecordTime(lastDayStr);
                        projectStatistics.setUserId(companyMemberInfo.getUserId());
                        projectStatisticsService.save(projectStatistics);
                    }
                }
            }
            /**
             * 项目
             */
            List<Project> projectList = projectService.findByCompanyIdAndDelFlagFalse(companyId);
            // Skips the project section when the company has no non-deleted projects.
            if(!StringUtils.isEmpty(projectList)){
                for (Project project : projectList){
                    // Project records are keyed by company, project and day; department and user
                    // are left unset at this level.
                    projectStatistics = projectStatisticsService.findProjectByLastRecord(companyId, project.getId(),lastDayStr);
                    if (projectStatistics==null){
                        projectStatistics = new ProjectStatistics();
                    }
                    // Unlike the other levels, a project's counts are about its tasks: member
                    // count, total tasks, and tasks in status "0" and "1".
                    projectStatistics.setMemberNum(projectService.findMemberNumByCompanyIdAndProjectId(companyId,project.getId()));//项目成员数量
                    projectStatistics.setTaskNum(taskService.countByProjectIdAndDelFlagFalse(project.getId()).longValue());
                    projectStatistics.setOngoingNum(taskService.countByProjectIdAndStatusAndDelFlagFalse(project.getId(),"0").longValue());//进行中的任务数量
                    projectStatistics.setCompletedNum(taskService.countByProjectIdAndStatusAndDelFlagFalse(project.getId(),"1").longValue());//已完成的任务数量
                    projectStatistics.setOverdueNum(taskService.countOverdueNumByProjectId(project.getId(),DateUtils.parseDate(lastDayStr)));//逾期任务数量
                    BigDecimal delayRate = BigDecimal.valueOf(0);
                    // Here the delay rate is overdue tasks over all non-deleted tasks of the
                    // project, for example 2 overdue of 8 tasks gives 0.25; no tasks leaves it at
                    // zero.
                    if(projectStatistics.getTaskNum()!=0){
                        delayRate= BigDecimal.valueOf (Double.valueOf(projectStatistics.getOverdueNum()).doubleValue()/projectStatistics.getTaskNum());
                    }
                    projectStatistics.setDelayRate(delayRate);//延期率
                    projectStatistics.setCompanyId(companyId);
                    projectStatistics.setProjectId(project.getId());
                    projectStatistics.setRecordTime(lastDayStr);
                    projectStatisticsService.save(projectStatistics);
                }
            }
            // Company-wide figures. The day's company record (no department, user or project) is
            // reused like the others, and no overdue count or delay rate is set at this level.
            projectStatistics = projectStatisticsService.findLastRecord(companyId, null, lastDayStr);
            if(projectStatistics==null){
                projectStatistics = new ProjectStatistics();
            }
            projectStatistics.setProjectNum(projectService.findByCompanyIdAndStatusIsNull(companyId));//公司项目总数
            // Completed, ongoing and paused project counts each come from a company-wide query
            // with the matching Constants.ProjectStatus type.
            projectStatistics.setCompletedNum(projectService.findByCompanyIdAndStatus(companyId, Constants.ProjectStatus.projectAccomplish.getType()));//公司已完成项目数量
            projectStatistics.setOngoingNum(projectService.findByCompanyIdAndStatus(companyId, Constants.ProjectStatus.projectConduct.getType()));//公司进行中项目数量
            projectStatistics.setStopNum(projectService.findByCompanyIdAndStatus(companyId, Constants.ProjectStatus.projectDiscontinue.getType()));//暂停状态
            projectStatistics.setCompanyId(companyId);
            projectStatistics.setRecordTime(lastDayStr);
            // Saved last for each company, after its department, member and project records.
            projectStatisticsService.save(projectStatistics);

        }
    }
}
