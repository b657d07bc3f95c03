/*
 * Records the previous day's task figures for every company, first per sub-department and then per
 * approved member for each department the member is related to. Each level looks up the stored
 * record for its key and that day or starts a new one, fills in ongoing, completed and overdue
 * counts, and saves it. The total is not queried but taken as completed plus ongoing, and the
 * delay rate is overdue divided by that total, or zero when the total is zero.
 */
package com.ym.tlifang.service.job.statement;

import com.ym.tlifang.Constants;
import com.ym.tlifang.company.Company;
import com.ym.tlifang.company.CompanyMemberInfo;
import com.ym.tlifang.company.CompanyUserRelation;
import com.ym.tlifang.service.company.CompanyMemberInfoService;
import com.ym.tlifang.service.company.CompanyService;
import com.ym.tlifang.service.company.CompanyUserRelationService;
import com.ym.tlifang.service.statement.TaskStatisticsService;
import com.ym.tlifang.service.task.TaskService;
import com.ym.tlifang.statement.TaskStatistics;
import com.ym.tlifang.util.DateUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 任务统计定时任务
 */
@Component
public class TaskStatisticsJob {
    @Autowired
    private TaskStatisticsService taskStatisticsService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private CompanyService companyService;
    @Autowired
    private CompanyMemberInfoService companyMemberInfoService;
    @Autowired
    private CompanyUserRelationService companyUserRelationService;

    /**
     * Runs daily at 02:30 server time (second, minute, hour fields) and, like the project job,
     * records figures under yesterday's date.
     */
    @Scheduled(cron = "0 30 2 * * ?")
    public void count(){
        String lastDayStr = DateUtils.getYearMonthStr(DateUtils.addDateNum(new Date(),-1),"day");//获取前一天的日期
        List<Long> companyIds = companyService.findCompanyIds();//获取所有的companyId
        for(Long companyId :companyIds){
            //<-----部门------>
            List<Company> departmentList = companyService.findByParentIdAndDelFlagFalse(companyId);//获得公司下的部门
            TaskStatistics taskStatistics = null;
            for (Company department : departmentList){
                // Department records are looked up by company, department and day; a missing one
                // is replaced by a new object that gets its keys below.
                taskStatistics = taskStatisticsService.findLastRecord(companyId,department.getId(),lastDayStr);
                if(taskStatistics==null){
                    taskStatistics = new TaskStatistics();
                }
                taskStatistics.setRecordTime(lastDayStr);//记录时间
                // The value from findByDepartId is stored as the department's ongoing task count.
                taskStatistics.setOngoingNum(taskService.findByDepartId(department.getId()));//进行中
                taskStatistics.setCompletedNum(taskService.findCompete(department.getId()));//已完成
                taskStatistics.setOverdueNum(taskService.findOverDue(department.getId(),DateUtils.parseDate(lastDayStr)));//逾期
                // The total covers only completed and ongoing tasks: 8 completed plus 4 ongoing
                // gives 12, and 3 overdue then gives a delay rate of 0.25.
                taskStatistics.setTaskNum(taskStatistics.getCompletedNum()+taskStatistics.getOngoingNum());
                taskStatistics.setCompanyId(companyId);//公司id
                taskStatistics.setDepartmentId(department.getId());
                BigDecimal delayRate = BigDecimal.valueOf(0);
                // A department with no completed or ongoing tasks keeps a delay rate of zero,
                // which avoids dividing by zero.
                if(taskStatistics.getTaskNum()!=0){
                    delayRate= BigDecimal.valueOf (Double.valueOf(taskStatistics.getOverdueNum()).doubleValue()/taskStatistics.getTaskNum());
                }
                taskStatistics.setDelayRate(delayRate);
                taskStatisticsService.save(taskStatistics);
            }
            //<--公司个人--->
            List<CompanyMemberInfo> companyMemberInfoList = companyMemberInfoService.findByCompanyIdAndStatus(companyId,Constants.AuditStatus.adopt.getType());//公司人员
            for (CompanyMemberInfo companyMemberInfo:companyMemberInfoList){
                for(Company department:departmentList){
                    // Only departments the member has a relation row with produce a personal
                    // record; the rest are skipped.
                    CompanyUserRelation companyUserRelation= companyUserRelationService.findByUserIdAndCompanyIdAndDepartmentId(companyMemberInfo.getUserId(),companyId,department.getId());
                    if(companyUserRelation!=null){
                        taskStatistics = taskStatisticsService.findLastRecordByUser(companyId,department.getId(),companyMemberInfo.getUserId(),lastDayStr);
                        if(taskStatistics==null){
                            taskStatistics = new TaskStatistics();
                        }
                        // These queries take the company and user but no department, so a member
                        // in two departments gets the same figures stored in both records.
                        taskStatistics.setOngoingNum(taskService.findByUserStatus(companyId,companyMemberInfo.getUserId(),"0"));//公司进行中
                        taskStatistics.setCompletedNum(taskService.findByUserStatus(companyId,companyMemberInfo.getUserId(),"1"));//公司已完成
                        // Overdue is counted among the user's status "0" tasks, using yesterday's
                        // date as the cutoff.
                        taskStatistics.setOverdueNum(taskService.findByUserStatusDate(companyId,companyMemberInfo.getUserId(),"0",DateUtils.parseDate(lastDayStr)));//公司逾期
                        taskStatistics.setTaskNum(taskStatistics.getCompletedNum()+taskStatistics.getOngoingNum());
                        BigDecimal delayRate = BigDecimal.valueOf(0);
                        if(taskStatistics.getTaskNum()!=0){
                            delayRate= BigDecimal.valueOf (Double.valueOf(taskStatistics.getOverdueNum()).doubleValue()/taskStatistics.getTaskNum());
                        }
                        taskStatistics.setDelayRate(delayRate);
                        taskStatistics.setCompanyId(companyId);//公司
                        taskStatistics.setDepartmentId(department.getId());
                        taskStatistics.setUserId(companyMemberInfo.getUserId());
                        taskStatistics.setRecordTime(lastDayStr);//记录时间
                        // Each save stores one record per member and department for the day, keyed
                        // by company, department, user and date.
                        taskStatisticsService.save(taskStatistics);
                    }
                }
            }


        }
    }
}
