/*
 * Manages which users follow a task, and notifies each user added. A concern row carries a status
 * string and a delFlag for soft deletion; the replace method treats status "1" as active and "0"
 * as inactive. addDelTaskConcern drives the flow. It reads and saves rows through the injected
 * TaskConcernService, looks users up through UserService, records a notice through NoticeService
 * and sends a mobile push through XgPushService.
 */
package com.ym.tlifang.service.task;

import com.alibaba.dubbo.config.annotation.Service;
import com.ym.tlifang.Constants;
import com.ym.tlifang.ResultModel;
import com.ym.tlifang.ResultStatus;
import com.ym.tlifang.dao.task.TaskConcernDao;
import com.ym.tlifang.model.task.TaskAddAndDelConcernsModel;
import com.ym.tlifang.service.AbstractBaseService;
import com.ym.tlifang.service.push.XgPushService;
import com.ym.tlifang.service.system.NoticeService;
import com.ym.tlifang.service.user.UserService;
import com.ym.tlifang.task.Task;
import com.ym.tlifang.task.TaskConcern;
import com.ym.tlifang.user.User;
import com.ym.tlifang.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Service(interfaceClass = TaskConcernService.class,timeout = 30000,retries=-1)
public class TaskConcernServiceImpl extends AbstractBaseService<TaskConcern, TaskConcernDao> implements TaskConcernService{

    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private UserService userService;
    @Autowired
    private TaskConcernService taskConcernService;
    @Autowired
    private NoticeService noticeService;
    @Autowired
    private XgPushService xgPushService;

    @Override
    public TaskConcern save(TaskConcern taskConcern) {
        return super.save(taskConcern);
    }

    @Override
    public List<TaskConcern> findListByTaskId(Long taskId) {
        // Filters on status "1" alone, so inactive rows are left out.
        return dao.findAllByTaskIdAndStatus(taskId,"1");
    }

    @Override
    public List<Long> findUserByTaskId(Long taskId) {
        // addDelTaskConcern reads this list after deactivating the active rows, and treats a user
        // id found in it as having a row to reactivate.
        return dao.findUserIdByTaskId(taskId);
    }

    @Override
    public TaskConcern findByTaskIdAndUserId(Long taskId, Long userId) {
        // Status is not part of this match, so an inactive row is still returned while a
        // soft-deleted one is not.
        return dao.findByTaskIdAndUserIdAndDelFlag(taskId,userId,false);
    }

    /**
     * Unlike findByTaskIdAndUserId, the caller picks delFlag, and the stored task status must also
     * match.
     */
    public TaskConcern findByTaskIdAndUserIdAndTaskStatus(Long taskId, Long userId,String taskStatus,Boolean delFlag) {
        return dao.findByTaskIdAndUserIdAndTaskStatusAndDelFlag(taskId,userId,taskStatus,delFlag);
    }

    /**
     * Replaces the task's concerns with taskConcernsModel.getUserIds(). Every active concern
     * (status "1") is first set to "0". Each listed user then has an existing row reactivated or a
     * new row created with status "1" and the task's status. The loop stops at the first unknown
     * user or mismatched row and returns that error. Users handled before that point keep their
     * changes.
     */
    public ResultModel addDelTaskConcern(String name,Task task,TaskAddAndDelConcernsModel taskConcernsModel,String languageType) {
        // Deactivation runs first, so a user left out of the new list keeps a row that now has
        // status "0".
        List<TaskConcern> activeConcerns = taskConcernService.findListByTaskId(task.getId());
        if (activeConcerns.size() > 0){
            for (TaskConcern taskConcern : activeConcerns){
                taskConcern.setStatus("0");
                taskConcernService.save(taskConcern);
            }
        }
        // The list is read once, after deactivation, so rows created later in the loop do not show
        // up in it.
        List<Long> concernUserIds = taskConcernService.findUserByTaskId(task.getId());
        for (Long userId : taskConcernsModel.getUserIds()){
            // Each listed user is loaded before any row is touched for them, and an unknown id
            // stops the whole call. Users processed earlier in the list have also already been
            // notified.
            User user = userService.findOne(userId);
            if (user == null){
                return ResultModel.error(ResultStatus.ACCOUNT_NO_EXIST,languageType);
            }
            boolean hasConcern = concernUserIds.contains(userId);
            // concern is looked up with delFlag false, so a soft-deleted row counts as absent here.
            TaskConcern concern = taskConcernService.findByTaskIdAndUserId(task.getId(), userId);
            if (hasConcern){
                // The user is in concernUserIds but has no non-deleted row, so there is nothing to
                // reactivate.
                if (StringUtils.isEmpty(concern)){
                    return ResultModel.error(ResultStatus.TASKCONCERN_NO_EXIST,languageType);
                }
                concern.setStatus("1");
                // Copies the task's current status onto the concern; this is the field
                // findByTaskIdAndUserIdAndTaskStatus filters on.
                concern.setTaskStatus(task.getStatus());
                taskConcernService.save(concern);
            }else{
                // The user is not in concernUserIds yet a non-deleted row exists; creating another
                // would duplicate it.
                if (!StringUtils.isEmpty(concern)){
                    return ResultModel.error(ResultStatus.TASKCONCERN_EXIST,languageType);
                }
                TaskConcern taskConcern = new TaskConcern();
                taskConcern.setTaskId(task.getId());
                taskConcern.setUserId(userId);
                taskConcern.setStatus("1");
                taskConcern.setTaskStatus(task.getStatus());
                taskConcernService.save(taskConcern);
            }
            // The notice payload holds the task id, a fixed action label, and the notice text in
            // Chinese and in English. It is built once per user, whether that user's row was
            // reactivated or created.
            Map map = new HashMap<>();
            map.put("taskId",task.getId());
            map.put("action","添加关注者");
            map.put("msg", Constants.NoticeContent.pointConcern.getName());
            map.put("msgEn", Constants.NoticeContent.pointConcern.getNameEnglish());
            // A failure to store the notice is logged and then swallowed, so the push and the
            // remaining users still run.
            try {
                noticeService.saveSendNotice(user.getId(), Constants.NoticeParentType.task, Constants.NoticeType.taskConcern, Constants.Originator.member, task.getCreatorId(), map,"1");
            } catch (Exception e) {
                this.logger.error(e.getMessage(), e);
                e.printStackTrace();
            }
            if ("0".equals("0")){
                // The push goes only to users with a non-blank push token. Its text joins the
                // caller's name, a fixed phrase and the task title.
                if (!StringUtils.isEmpty(user) && StringUtils.isNotBlank(user.getPushToken()) ) {
                    xgPushService.pushTokenIosOrAndroidBelievers(user.getPushToken(), Constants.TitleNotify.task.getName(), name + Constants.ContentNotify.taskParticipationAdd.getName() + task.getTitle() +"的任务参与者",null, Constants.IntentType.systemNotice.getType());
                }
            }else{
                if (!StringUtils.isEmpty(user) && StringUtils.isNotBlank(user.getPushToken()) ) {
                    xgPushService.pushTokenForeign(user.getPushToken(), Constants.TitleNotify.task.getEnglishName(), name +Constants.ContentNotify.taskParticipationAdd.getEnglishName()+ task.getTitle(), Constants.SHOWFLAG);
                }

            }
        }
        // Reached only when every listed user was handled. An empty user list just deactivates the
        // existing concerns and returns ok.
        return ResultModel.ok(languageType);
    }



}
