/*
 * Serves task data over Dubbo: it runs queries and counts through the inherited TaskDao, then
 * fills in returned tasks with user data, unescaped text and subtask counts before handing them
 * back. When a repeating task is handled, updateTaskStatus saves a fresh copy whose due date comes
 * from the JSON loop rule via calculationDateDue and its two custom helpers, then copies the old
 * task's concern and panel rows onto the new id. updateRemind stores a reminder time on the task
 * and mirrors it as a Redis key that expires at that time. Statistics methods turn raw Object[]
 * rows from the DAO into model objects with computed rates and page counts.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.PageInfo;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.task.TaskDao;
import com.ym.tlifang.model.project.ProjectTaskStatisticsModel;
import com.ym.tlifang.model.task.TaskCountModel;
import com.ym.tlifang.model.user.UserModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.task.subtask.SubtaskService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskConcern;
import com.ym.tlifang.task.TaskPanelRelation;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.DateUtils;
import com.ym.tlifang.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskService.class,timeout = 100000,retries= -1)
public class TaskServiceImpl extends AbstractBaseService<Task,TaskDao> implements TaskService {
    protected final Logger logger=LoggerFactory.getLogger(getClass());

    @Autowired
    private UserService userService;

    @Autowired
    private TaskConcernService taskConcernService;

    @Autowired
    private TaskPanelRelationService taskPanelRelationService;

    /**
     * Holds the reminder keys written by updateRemind.
     */
    @Autowired
    private StringRedisTemplate redis;

    @Autowired
    private SubtaskService subtaskService;

    @Autowired
    private TaskService taskService;

    @Override
    public Task save(Task task) {
        return super.save(task);
    }

    @Override
    public Task findOne(Long taskId) {
        return dao.findOne(taskId);
    }

    /**
     * Reads through dao.findById with the flag false, while findOne above goes through
     * dao.findOne; updateRemind looks tasks up through this method.
     */
    @Override
    public Task findByTaskId(Long taskId) {
        return dao.findById(taskId, false);
    }

    /**
     * Picks one of four DAO queries: an empty sortType selects the "Sort" variants, a non-empty
     * one the plain variants, and in each pair an empty companyId drops the company filter.
     */
    public List<Task> findByTypeAndStatusAndCreatorIdOrAssigneeId(Long companyId, String status,Long userId,String sortType) {
        List<Task> taskList = null;
        if (StringUtils.isEmpty(sortType)){
            if (StringUtils.isEmpty(companyId)){
                taskList = dao.findByUserIdAndTaskStatusSort(userId, status);
            }else {
                taskList = dao.findByUserIdAndTaskStatusAndCompanyIdSort(userId, status,companyId);
            }

        }else {
            if (StringUtils.isEmpty(companyId)){
                taskList = dao.findByUserIdAndTaskStatus(userId, status);
            }else {
                taskList = dao.findByUserIdAndTaskStatusAndCompanyId(userId, status,companyId);
            }
        }

        // Every returned task gets its assignee as a UserModel, plus its title and description
        // un-escaped from Java escapes, so stored text such as "a\nb" comes back with a real line
        // break.
        if (taskList != null ){
            for(Task task:taskList){
                task.setAssignee(UserModel.getUserModel(userService.findById(task.getAssigneeId())));
                task.setTitle(StringEscapeUtils.unescapeJava(task.getTitle()));
                task.setDescription(StringEscapeUtils.unescapeJava(task.getDescription()));
            }
        }

        return taskList;
    }

    public void updateLoop(Long taskId, String loop) {
        dao.updateLoop(taskId,loop);
    }

    @Override
    public Integer countByProjectIdAndUpdateDateAndDelFlagFalse(Long projectId) {
        return dao.countByProjectIdAndUpdateDateAndDelFlagFalse(projectId);
    }

    @Override
    public Integer countByProjectIdAndStatusAndDelFlagFalse(Long projectId, String status) {
        return dao.countByProjectIdAndStatusAndDelFlagFalse(projectId, status);
    }

    @Override
    public Integer countByProjectIdAndDelFlagFalse(Long projectId) {
        return dao.countByProjectIdAndDelFlagFalse(projectId);
    }

    /**
     * Does nothing when loop is blank or its type is noRepeat; otherwise it saves newTask as a new
     * open task (status "0") and carries over the followers and board placement of the task whose
     * id is taskId.
     */
    public void updateTaskStatus(Long taskId, Task oldTask, Task newTask, String loop) {
        if(StringUtils.isNotBlank(loop)){
            JSONObject loopTask = new JSONObject(loop);
            Object type = loopTask.get("type");
            if (StringUtils.isEmpty(type) || ! type.toString().equals(Constants.LoopTaskType.noRepeat.getType())){
                newTask.setLoop(null);
                newTask.setStatus("0");
                newTask.setCreateDate(new Date());
                newTask.setUpdateDate(new Date());
                // The next due date is derived from oldTask's due date and the loop rule; with no
                // old due date the new task has none.
                newTask.setDateDue(! StringUtils.isEmpty(oldTask.getDateDue()) ? calculationDateDue(oldTask.getDateDue(), loopTask):null);
                newTask.setTaskLabelRelationList(null);
                // The save must come first, because updateLoop and the copied concern and panel
                // rows all need the id it assigns; the loop is cleared on the entity and then
                // written afterwards through dao.updateLoop.
                newTask = super.save(newTask);
                this.updateLoop(newTask.getId(), loop);

                //刷新关注人
                List<TaskConcern> taskConcerns = taskConcernService.findListByTaskId(taskId);
                for (TaskConcern data:taskConcerns) {
                    // Each copy keeps the original user, status, sort order and task status, and
                    // only points at the new task id.
                    TaskConcern taskConcern = new TaskConcern(newTask.getId(),data.getUserId(),data.getStatus(),data.getSort());
                    taskConcern.setTaskStatus(data.getTaskStatus());
                    taskConcernService.save(taskConcern);
                }

                //刷新看板
                TaskPanelRelation oldTaskPanelRelation = taskPanelRelationService.findByTaskId(taskId, false);
                // A panel relation is copied only when the old task has one, keeping the same
                // panel and sort position.
                if (!StringUtils.isEmpty(oldTaskPanelRelation)){
                    TaskPanelRelation newTaskPanelRelation = new TaskPanelRelation(oldTaskPanelRelation.getPanelId(),newTask.getId(),oldTaskPanelRelation.getSort());
                    taskPanelRelationService.save(newTaskPanelRelation);
                }
            }
        }
    }

    /**
     * Returns a map from each date string that the DAO reports for the user's month to the tasks
     * starting on that day, each task carrying its creator User.
     */
    public Map<String,Object> findByCompanyIdAndCreatorIdAndDate(Long companyId, Long userId, String date) {
        List<String> dateList = null;
        List<Task> taskList = null;
        if (StringUtils.isEmpty(companyId)){
            dateList = dao.findUserMonthDateList(userId,date);
            // taskList is fetched only when dateList is non-empty; with an empty dateList the
            // grouping loop below never runs, so the result is an empty map.
            if (dateList != null && dateList.size()>0){
                taskList = dao.findListByDate(userId,date);
            }
        }else {
            dateList = dao.findUserMonthDateListByCompanyId(userId, companyId, date);
            if (dateList != null && dateList.size()>0){
                taskList = dao.findListByCompanyIdAndDate(userId,companyId,date);
            }
        }

        Map<String,Object> map = new HashMap<String,Object>();
        for (String dateStr : dateList){
            List dataTaskList = new ArrayList();
            for (Task task : taskList){
                // A task is put under a date key when its start date falls on the same calendar
                // day as the parsed key, and a creator lookup is made for each such match.
                if (DateUtils.isSameDay(DateUtils.parseDate(dateStr),task.getDateStart())){
                    User user = userService.findById(task.getCreatorId());
                    task.setUser(user);
                    dataTaskList.add(task);
                }
            }

            map.put(dateStr,dataTaskList);
        }

        return map;
    }

    @Override
    public List<Task> findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(Long companyId, Long assigneeId,String status) {
        return dao.findByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(companyId, assigneeId, status);
    }

    @Override
    public List<Task> findByCompanyIdAndStatusAndDelFlagFalse(Long companyId, String status) {
        return dao.findByCompanyIdAndStatusAndDelFlagFalse(companyId, status);
    }

    public Task findByMongodbId(String mongodbId) {
        return dao.findByMongodbId(mongodbId);
    }

    public ResultModel<Task> updateRemind(Long taskId, String date,String languageType) throws ParseException {
        // date is a Unix timestamp string and is parsed with Long.valueOf, so non-numeric text
        // throws NumberFormatException; an empty date clears the reminder.
        Date remindDate =  StringUtils.isEmpty(date)?null:DateUtils.getDateByUnixTimestamp(Long.valueOf(date));
        Task task =findByTaskId(taskId);
        if (StringUtils.isEmpty(task)){
            return  ResultModel.error(ResultStatus.TASK_NO_EXIST,languageType);
        }
        task.setRemindDate(remindDate);
        task =super.save(task);

        // Only a reminder in the future touches Redis: the key SCHEDULE_TASK plus the task id is
        // created with itself as value and set to expire at the remind time, or, if it already
        // exists, just has its expiry moved; a cleared or past reminder leaves any existing key as
        // it is.
        if(!StringUtils.isEmpty(task.getRemindDate())){
            if(task.getRemindDate().after(new Date())){
                String key=Constants.SCHEDULE_TASK+task.getId();
                if(!redis.hasKey(key)){
                    redis.boundValueOps(key).set(key);
                    redis.boundValueOps(key).expireAt(task.getRemindDate());
                }else {
                    redis.boundValueOps(key).expireAt(task.getRemindDate());
                }
            }
        }

        return  ResultModel.suc(task,languageType);
    }

    /**
     * These count wrappers narrow the DAO's number through intValue before widening it to long.
     */
    @Override
    public Long findByDepartId(Long departmentId) {
        return (long) dao.findByDepartId(departmentId).intValue();
    }

    @Override
    public Long findCompete(Long departmentId) {
        return (long) dao.findByDepartIdAndCompete(departmentId).intValue();
    }

    @Override
    public Long findOverDue(Long departmentId, Date date) {
        return (long) dao.findOverDue(departmentId,date).intValue();
    }

    @Override
    public Long findByUserStatus(Long companyId, Long assigneeId, String status) {
        return  (long) dao.countByCompanyIdAndAssigneeIdAndStatusAndDelFlagFalse(companyId, assigneeId, status).intValue();
    }

    @Override
    public Long findByUserStatusDate(Long companyId, Long assigneeId, String status, Date date) {
        return  (long) dao.countByCompanyIdAndAssigneeIdAndStatusAndDateDueBeforeAndDelFlagFalse(companyId, assigneeId, status, date).intValue();
    }

    @Override
    public Long findByDepartIdAndAll(Long departmentId) {

        return dao.findByDepartIdAndAll(departmentId);
    }

    @Override
    public Long countOverdueNumByProjectId(Long projectId,Date date) {
        return dao.countOverdueNumByProjectId(projectId, date);
    }

    /**
     * pageNo defaults to 1 and pageSize to 10, and the page number becomes zero-based for
     * PageRequest: pageNo 3 with size 10 gives PageRequest(2, 10), rows 21 to 30.
     */
    public PageInfo<Task> findByWorkPage(Long companyId, String status, Long userId, Integer pageNo,Integer pageSize) {
        pageNo = StringUtils.isEmpty(pageNo)?1:pageNo;
        Pageable pageable = new PageRequest(pageNo - 1,StringUtils.isEmpty(pageSize)?10:pageSize);
        PageInfo<Task> pageInfo;
        if (StringUtils.isEmpty(companyId)){
            pageInfo = PageInfo.fromPage(dao.findByUserIdAndTaskStatusPage(userId, status, pageable));
        }else {
            pageInfo = PageInfo.fromPage(dao.findByUserIdAndTaskStatusAndCompanyIdPage(userId, status, companyId, pageable));
        }

        List<Task> tasks = pageInfo.getRows();
        for(Task task:tasks){
            task.setAssignee(UserModel.getUserModel(userService.findById(task.getAssigneeId())));
            task.setTitle(StringEscapeUtils.unescapeJava(task.getTitle()));
            task.setDescription(StringEscapeUtils.unescapeJava(task.getDescription()));
            // Each row costs two more subtask count queries plus one user lookup, so a page of 10
            // makes 30 extra calls.
            task.setSubtaskNum(subtaskService.countByTaskId(task.getId()));
            task.setSubtaskCompleteNum(subtaskService.countByTaskIdAndStatus(task.getId(), Constants.Subtask.complete.getType()));
        }

        pageInfo.setRows(tasks);
        return pageInfo;
    }

    /**
     * Same paging defaults as findByWorkPage; each task also has its project set to null before
     * the rows are copied into a new list and returned.
     */
    public ResultModel<PageInfo<Task>> findByAppProjectIdAndTaskNameLike(Integer pageNo,Integer pageSize,Long projectId, String taskName, String languageType) {
        pageNo = StringUtils.isEmpty(pageNo)?1:pageNo;
        Pageable pageable = new PageRequest(pageNo - 1,StringUtils.isEmpty(pageSize)?10:pageSize);
        PageInfo<Task> taskPageInfo = PageInfo.fromPage(dao.findByProjectIdAndTitleLikeAndDelFlagFalseOrderByCreateDateDesc(projectId, taskName,pageable));
        List<Task> taskList = new ArrayList<Task>();
        for (Task  task : taskPageInfo.getRows()){
            task.setProject(null);
            task.setAssignee(UserModel.getUserModel(userService.findById(task.getAssigneeId())));
            task.setTitle(StringEscapeUtils.unescapeJava(task.getTitle()));
            task.setDescription(StringEscapeUtils.unescapeJava(task.getDescription()));
            task.setSubtaskNum(subtaskService.countByTaskId(task.getId()));
            task.setSubtaskCompleteNum(subtaskService.countByTaskIdAndStatus(task.getId(), Constants.Subtask.complete.getType()));
            taskList.add(task);
        }
        taskPageInfo.setRows(taskList);
        return ResultModel.suc(taskPageInfo,languageType);
    }

    public ResultModel<ProjectTaskStatisticsModel> findByTaskStatistics(Long projectId) {
        List<Object[]>taskStatistics = dao.findByTaskStatistics(projectId);
        ProjectTaskStatisticsModel taskModel = new ProjectTaskStatisticsModel();
        taskModel.setProjectId(projectId);
        // Columns are read by position: new yesterday, completed yesterday, total, completed,
        // unfinished, overdue, completed overdue; if several rows come back, the last one wins.
        for (Object[] row : taskStatistics){
            taskModel.setYesterdayNewNum(Integer.parseInt(row[0].toString()));
            taskModel.setYesterdayCompletedNum(Integer.parseInt(row[1].toString()));
            taskModel.setProjectTaskNum(Integer.parseInt(row[2].toString()));
            taskModel.setCompletedNum(Integer.parseInt(row[3].toString()));
            taskModel.setUnfinishedNum(Integer.parseInt(row[4].toString()));
            taskModel.setOverdueNum(Integer.parseInt(row[5].toString()));
            taskModel.setOverdueCompletedNum(Integer.parseInt(row[6].toString()));
        }

        //完成比率
        BigDecimal finishRate = BigDecimal.valueOf(0);
        // Both rates are plain fractions of the project total and stay 0 when the total is 0; for
        // example 3 completed and 2 overdue of 8 give a finish rate of 0.375 and an overdue rate
        // of 0.25.
        if (taskModel.getProjectTaskNum() != 0 ){
            finishRate = BigDecimal.valueOf(Double.valueOf(taskModel.getCompletedNum()).doubleValue()/taskModel.getProjectTaskNum());
        }
        taskModel.setFinishRate(finishRate);

        //逾期率
        BigDecimal overdueRate = BigDecimal.valueOf(0);
        if (taskModel.getProjectTaskNum() != 0 ){
            overdueRate = BigDecimal.valueOf(Double.valueOf(taskModel.getOverdueNum()).doubleValue()/taskModel.getProjectTaskNum());
        }
        taskModel.setOverdueRate(overdueRate);
        return ResultModel.suc(taskModel);
    }

    /**
     * 计算loop
     */
    public Date calculationDateDue(Date oldDateDue,JSONObject loopTask){
        Date dateDue = new Date();

        switch (loopTask.getInt("type")){
            case 1:   //loopTaskDetail  每天
                dateDue = DateUtils.addDateNum(oldDateDue, 1);
                break;
            case 2:   //loopTaskDetail  每周
                dateDue = DateUtils.addDateWeek(oldDateDue, 1);
                break;
            case 3:    //loopTaskDetail  每月
                dateDue = DateUtils.getNextMonth(oldDateDue);
                break;
            case 4:    //loopTaskDetail  每年
                dateDue = DateUtils.addDateYear(oldDateDue, 1);
                break;
            case 5:    //loopTaskDetail  每工作日
                String week = DateUtils.getDateWeek(oldDateDue);
                // A Friday, Saturday or Sunday due date jumps to the Monday of its week plus 7
                // days, which is the coming Monday; for example Friday goes to the next Monday,
                // while Wednesday simply goes to Thursday.
                if ("Fri".equals(week) || "Sat".equals(week) || "Sun".equals(week)){
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(DateUtils.getThisWeekMonday(oldDateDue));
                    cal.add(Calendar.DATE,7) ;
                    dateDue = cal.getTime();
                }else {
                    dateDue = DateUtils.addDateNum(oldDateDue, 1);
                }
                break;
            case 6:  //自定义
                JSONArray info = loopTask.getJSONArray("info");
                // If customType is neither weekly nor monthly, dateDue keeps the current time set
                // at the top of the method.
                Integer now = Constants.ZERO_INTEGER;
                Calendar calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTime(oldDateDue);
                if (Constants.LoopTaskType.customWeekly.getType().equals(loopTask.getString("customType"))){
                    // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 and
                    // mapping 0 to 7 gives Monday=1 through Sunday=7, the numbering expected in
                    // info.
                    now = calendar.get(Calendar.DAY_OF_WEEK)-1==0?7 : calendar.get(Calendar.DAY_OF_WEEK)-1;
                    dateDue = customWeeklyDeadline(calendar,info,now);
                }

                if (Constants.LoopTaskType.customManthly.getType().equals(loopTask.getString("customType"))){
                    now = calendar.get(Calendar.DAY_OF_MONTH);
                    dateDue = customManthlyDeadline(calendar,info,now,oldDateDue);
                }

                break;

            default:
                dateDue = null;
        }
        return dateDue;
    }

    /**
     * Moves calendar in place to the next weekday listed in info, which is read as ascending with
     * the earliest day first and the latest last. With info [1,3,5] and now 3, the entry 5 is the
     * first greater value, so 2 days are added and the result is Friday. With now 5, no entry is
     * greater, so 7 days and then 1-5 are added, 3 days in all, giving the next Monday. An empty
     * info array leaves the date unchanged.
     */
    Date customWeeklyDeadline(Calendar calendar ,JSONArray info ,Integer now){
        int firstIndex = 0;
        int lastIndex = info.length()-1;
        for (int i = 0 ; i <= info.length()-1 ;i++ ){
            if (info.getInt(i) > now){
                calendar.add(Calendar.DATE,info.getInt(i)-now);
                break;
            }else{
                if (now >= info.getInt(lastIndex)) {
                    calendar.add(Calendar.DATE, 7);
                    calendar.add(Calendar.DATE, info.getInt(firstIndex)-now);
                    break;
                }
            }
        }
        return calendar.getTime();
    }

    /**
     * Same search over ascending days of the month. From day 20 with info [5,31] in a 30-day
     * month, adding 11 days lands in the next month, so the day is reset to the first entry, 5.
     * When now is at or past the last entry, the day is set to the first entry and then moved
     * forward a month with DateUtils.getNextMonth.
     */
    Date customManthlyDeadline(Calendar calendar ,JSONArray info ,Integer now,Date oldDateDue){
        int firstIndex = 0;
        int lastIndex = info.length()-1;
        for (int i = 0 ; i <= info.length()-1 ;i++ ){
            if (info.getInt(i) > now){
                calendar.add(Calendar.DATE,info.getInt(i)-now);
                if (!DateUtils.formatDate(calendar.getTime(),"yyyy-MM").equals(DateUtils.formatDate(oldDateDue,"yyyy-MM"))){
                    calendar.set(Calendar.DAY_OF_MONTH,info.getInt(firstIndex));
                }
                break;
            }else{
                if (now >= info.getInt(lastIndex)) {
                    calendar.set(Calendar.DAY_OF_MONTH, info.getInt(firstIndex));
                    calendar.setTime(DateUtils.getNextMonth(calendar.getTime()));
                    break;
                }
            }
        }
        return calendar.getTime();
    }

    public PageInfo taskCount(String date, Long projectId, Integer pageNo, Integer pages) {

        // pages is the page size. A null pageNo means page 1; the query takes the row offset.
        Integer pageNoSql= StringUtils.isEmpty(pageNo)?1:pageNo;
        List<Object[]>list =new ArrayList<Object[]>();
        PageInfo pageInfo =new PageInfo();
        int total=0;
        // The offset from the page number is passed with the page size as row limit, e.g. page 3
        // of size 10 starts at offset 20.
        list=dao.taskCount(date,projectId,(pageNoSql - 1) * pages, pages);

        // The total is counted per project only, without the date filter used for the page rows.
        total=dao.taskStatisticsCount(projectId);

        if (list!=null&&list.size()>0){
            // Ceiling division of the total by the page size: 25 rows with size 10 give 3 pages.
            pageInfo.setPages((total + pages - 1) / pages);
            pageInfo.setPageNo(pageNo);
            pageInfo.setTotal(total);
            pageInfo.setRows(taskCountList(list));
        }
        // When the query returns no rows the PageInfo comes back unfilled, with no total or page
        // count set.
        return pageInfo;
    }

    public int taskStatisticsCount(Long projectId) {
        return dao.taskStatisticsCount(projectId);
    }

    /**
     * Converts each row by position: name, unfinished count, finished count, total, overdue value
     * and overdue rate; the last two are parsed as double and wrapped in BigDecimal.
     */
    private List<TaskCountModel> taskCountList(List<Object[]> list){

        List<TaskCountModel> taskCountModels =new ArrayList<>();
        TaskCountModel taskCountModel;
        for (int i=0;i<list.size();i++){
            Object[] objects = list.get(i);
            taskCountModel=new TaskCountModel();
            taskCountModel.setName(objects[0].toString());
            taskCountModel.setNofinish(Long.parseLong(objects[1].toString()));
            taskCountModel.setFinish(Long.parseLong(objects[2].toString()));
            taskCountModel.setTaskCounts(Long.parseLong(objects[3].toString()));
            //逾期
            taskCountModel.setDue( BigDecimal.valueOf(Double.parseDouble(objects[4].toString())));
            //逾期率
            taskCountModel.setDueRate(BigDecimal.valueOf(Double.parseDouble(objects[5].toString())));
            taskCountModels.add(taskCountModel);
        }

        return taskCountModels;
    }
    /**
     * Delegates to dao.findByIdInAndDelFlagFalse, so this method's spelling differs from the DAO
     * query it calls.
     */
    @Override
    public List<Task> findByIdInAAndDelFlagFalse(List<Long> ids) {
        return dao.findByIdInAndDelFlagFalse(ids);
    }
}
